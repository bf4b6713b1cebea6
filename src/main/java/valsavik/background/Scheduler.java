package valsavik.background;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jcrontab.data.CrontabEntryBean;
import org.jcrontab.data.DataSource;

/**
 * Gestore dei task schedulati: ad ogni minuto (al secondo 0) legge le righe
 * del <code>CrontabSource</code> attraverso <code>CustomSource</code> e lancia,
 * ognuna nel proprio thread, quelle il cui orario corrisponde.
 */
public class Scheduler {
  private static CrontabSource crontabSource;
  private static Timer timer;
  private static boolean daemon;

  /**
   * Avvio da web application: i thread non trattengono la JVM.
   */
  public static void start(CrontabSource src) throws Exception {
    start(src, true);
  }

  /**
   * Con daemon false (Standalone) il thread dello scheduler tiene in vita il processo
   * anche dopo la fine del main.
   */
  public static synchronized void start(CrontabSource src, boolean daemon) {
    if (timer != null) timer.cancel();
    crontabSource = src;
    Scheduler.daemon = daemon;
    timer = new Timer("Scheduler", daemon);
    long nextMinute = (System.currentTimeMillis() / 60000 + 1) * 60000;
    timer.scheduleAtFixedRate(new TimerTask() {
      public void run() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(scheduledExecutionTime());
        runDue(c);
      }
    }, new Date(nextMinute), 60000);
  }

  public static CrontabSource getCrontabSource() {
    return crontabSource;
  }

  /**
   * Lancia le righe che corrispondono al minuto indicato e restituisce i thread avviati.
   */
  static List runDue(Calendar when) {
    List threads = new ArrayList();
    CrontabEntryBean[] entries;
    try {
      DataSource ds = new CustomSource();
      entries = ds.findAll();
    } catch (Exception e) {
      e.printStackTrace();
      return threads;
    }
    for (int i = 0; i < entries.length; i++) {
      final CrontabEntryBean ceb = entries[i];
      if (!ceb.matches(when)) continue;
      Thread t = new Thread("cron " + ceb) {
        public void run() {
          try {
            Class.forName(ceb.getClassName()).getMethod(ceb.getMethodName(), String[].class)
              .invoke(null, (Object) ceb.getExtraInfo());
          } catch (Throwable e) {
            System.out.println("Errore nell'esecuzione di " + ceb + ": " + e);
            e.printStackTrace();
          }
        }
      };
      t.setDaemon(daemon);
      t.start();
      threads.add(t);
    }
    return threads;
  }

  /**
   * Ferma lo scheduler e chiede ai task in esecuzione di terminare,
   * interrompendoli se non finiscono entro millis.
   */
  public static synchronized void stop(int millis) {
    if (timer == null) return;
    timer.cancel();
    timer = null;
    Iterator it = TaskCollector.getInstance().getTasksForUser(null);
    while (it.hasNext()) {
      Task t = (Task) it.next();
      t.stop();
      if (!t.waitFor(millis))
        t.interrupt();
    }
  }
}
