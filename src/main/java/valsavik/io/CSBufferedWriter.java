/*
 * Adds line-oriented writes to BufferedWriter: writeln writes the text and then newLine, and
 * println only delegates to writeln.
 */
package valsavik.io;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * BufferedWriter con la scrittura per righe.
 */
public class CSBufferedWriter extends BufferedWriter
{

  public CSBufferedWriter(Writer out)
  {
    super(out);
  }

  /**
   * FileWriter(String) uses the platform default encoding.
   */
  public CSBufferedWriter(String fileName) throws IOException
  {
    super(new FileWriter(fileName));
  }

  public void writeln(String s) throws IOException {
    write(s);
    newLine();
  }

  public void writeln() throws IOException {
    newLine();
  }

  public void println(String s) throws IOException {
    writeln(s);
  }
}
