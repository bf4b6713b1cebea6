/*
 * Sends everything written to System.out and System.err into the root java.util.logging logger, at
 * INFO and WARNING respectively. From there it goes to a rotating file that stores each message
 * text as is. setup installs the file handler and swaps the two streams. Each wrapper buffers
 * bytes and logs them as one record per line.
 */
package valsavik.background;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * <p>Description: Dirotta l'output su System.out e System.err verso un
 * unico logger</p>
 */

public class LogWrapper extends FilterOutputStream {

  static void setup(String fileNamePattern, int limit, int count, boolean append) throws IOException {
    try {
      Logger l = LogManager.getLogManager().getLogger("");
      l.setLevel(Level.INFO);
      Handler[] h = l.getHandlers();
      for (int i=0; i < h.length; i++)
        l.removeHandler(h[i]);
      Handler fh = new FileHandler(fileNamePattern, limit, count, append);
      fh.setFormatter(new StraightFormatter());
      l.addHandler(fh);
      System.setOut(new PrintStream(new LogWrapper("", Level.INFO)));
      System.setErr(new PrintStream(new LogWrapper("", Level.WARNING)));
    } catch(IOException e) {
      // origOut and origErr are captured when the class loads, so a failure puts back the streams
      // that were in place before setup.
      System.setOut(origOut);
      System.setErr(origErr);
      throw e;
    }
  }

  private static class StraightFormatter extends Formatter {
    public String format(LogRecord record) {
      return record.getMessage();
    }
  }

  static PrintStream origOut = System.out, origErr = System.err;
  private static final int MAX_BUF_SIZE = 0x2000; // 8kb;

  Logger log = Logger.getLogger("");
  Level lev;

  private LogWrapper(String loggerName, Level lev) {
    super(new ByteArrayOutputStream(MAX_BUF_SIZE));
    this.lev = lev;
  }

  public synchronized void write(int b) throws IOException {
    ByteArrayOutputStream baos = (ByteArrayOutputStream) out;
    super.write(b);
    // A record is emitted at each newline, newline included, or once 8192 bytes pile up, so a very
    // long line is split into several records.
    if (b == '\n' || baos.size() >= MAX_BUF_SIZE) {
      String s = baos.toString();
      baos.reset();
      log.log(lev, s);
    }
  }

}
