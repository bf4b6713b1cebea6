/*
 * Starts the scheduler as a separate process. It reads the csj ini file named by the first
 * argument and takes a GlobalMutex so that only one copy runs per lock port. It then checks the
 * crontab file, optionally sends output to a log file, and opens a database session with a
 * simulated web context. Finally it runs the scheduler from the file. A shutdown hook stops the
 * scheduler, and every failure ends the process with status 1.
 */
package valsavik.background;

import valsavik.lang.CSString;
import valsavik.lang.csuti;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.web.ContextUtility;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;

public class Standalone {
  private static void ___exit(Object msg) {
    // il messaggio va sullo std output, lo stack trace sullo std error
    System.out.println("CRON_ERR : "+msg.toString());
    System.out.flush();
    if (msg instanceof Throwable)
      ((Throwable) msg).printStackTrace(System.err);
    // System.exit also runs the shutdown hook registered in main.
    System.exit(1);
  }

  public static void main(String[] args) {
    try {
      if (args.length < 1) {
        ___exit("Parametro obbligatorio");
      }

      // args[0] == nome del file csj
      String csj = args[0];

      Runtime.getRuntime().addShutdownHook(new Thread() {

        public void run() {
          Scheduler.stop(200);
        }
      });

      Properties ini = csuti.getIniProps(csj);

      // controllo duplicato tramite GlobalMutex
      int lockPort = 11111;
      String sLockP = CSString.trim(ini.getProperty("schedula.lockport"));
      if (sLockP.length() > 0) {
        try {
          lockPort = Integer.parseInt(sLockP);
        } catch(Exception e) {
          ___exit("Valore '"+sLockP+"' non numerico nell'opzione schedula.lockport");
        }
      }

      String mutexName = CSString.trim(ini.getProperty("schedula.mutexname"));
      // Without schedula.mutexname the project name is used, so a project P locks under CRON_P.
      if (mutexName.length() == 0)
        mutexName = CSString.trim(ini.getProperty("misc.project"));

      GlobalMutex gm = GlobalMutex.acquire(lockPort, "CRON_"+mutexName);
      if (gm == null)
        ___exit("Programma gia' in esecuzione.");

      String cf = CSString.trim(ini.getProperty("schedula.crontabfile"));
      if (cf.equals("")) {
        ___exit("Opzione schedula.crontabfile non specificata in csj.ini!");
      }

      File crontabFile = new File(cf);
      if (!crontabFile.isFile()) {
        ___exit("File '" + crontabFile.getAbsolutePath() + "' non trovato!");
      }

      // This is printed before the log redirection below, so CRON_OK and any earlier CRON_ERR
      // lines reach the real standard output.
      System.out.println("CRON_OK : Programma avviato, lockPort="+gm.getLockPort());
      System.out.flush();

      // dirotta l'output sul file di log, se specificato
      String logFile = CSString.trim(ini.getProperty("schedula.logfile"));
      if (logFile.length() > 0) {
        // 0x1400000 is 20971520 bytes per file, with two rotating files opened in append mode.
        LogWrapper.setup(logFile, 0x1400000, 2, true);
      }

      // inizializza le connessioni come se si fosse in ambiente WEB!
      CSPrjContext ctxt = new CSPrjContext(ini);
      Connection con = CSSession.openConnection(ctxt, true);
      CSSession workSession = new CSSession(con, ctxt, -100);
      
      // simula un contesto WEB
      ContextUtility.setServletContext(new TestContextImpl());
      // The test servlet context, the project context and the thread-local session let code
      // written for the web application run in this process.
      ContextUtility.setCSPrjContext(workSession.getContext());
      ContextUtility.setThreadLocalSession(workSession);

      // collega il file con lo scheduler
      FileCrontabSource fcs = new FileCrontabSource(crontabFile);
      Scheduler.start(fcs,false);
    } catch(Exception e) {
      ___exit(e);
    }
  }
}
