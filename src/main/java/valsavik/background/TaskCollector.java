/*
 * Keeps a process-wide registry of background tasks, reached through getInstance and indexed both
 * by numeric ID and by user name. runTask and syncRunTask take an ID from nextID and register the
 * task with addTask. They then run it on a new thread or on the caller's thread. The lookup, stop
 * and wait methods read the same two collections, which the synchronized methods guard with the
 * object's lock, and removeTask drops a task from both.
 */
package valsavik.background;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TaskCollector {

  // Solo i task schedulati oppure in esecuzione compaiono nella lista
  private HashMap globalTaskList = new HashMap();

  /**
   * Maps each user name to a Vector of that user's tasks, kept in step with globalTaskList by
   * addTask and removeTask.
   */
  private Hashtable users = new Hashtable();

  private static TaskCollector taskCollector;

  public static synchronized TaskCollector getInstance() {
    if (taskCollector == null)
      taskCollector = new TaskCollector();
    return taskCollector;
  }

  private synchronized void addTask(Task t) {
    Vector userTasks = (Vector) users.get(t.userName);
    if (userTasks == null) {
      userTasks = new Vector();
      users.put(t.userName, userTasks);
    }
    userTasks.add(t);
    globalTaskList.put(new Integer(t.getTaskID()), t);
  }

  /**
   * Returns true only when the ID was still in the global map, so removing the same task a second
   * time returns false.
   */
  synchronized boolean removeTask(Task t) {
    Vector userTasks = (Vector) users.get(t.userName);
    if (userTasks != null)
      userTasks.remove(t);
    return (globalTaskList.remove(new Integer(t.getTaskID())) != null);
  }

  public void runTask(String userName, String label, Runnable whatToRun) {
    // Uses priority 3 when none is given; Thread accepts values from MIN_PRIORITY 1 to
    // MAX_PRIORITY 10.
    runTask(userName, label, whatToRun, 3);
  }

  public void runTask(String userName, String label, Runnable whatToRun, int threadPriority) {
    final Task t = new Task(nextID(), userName, label, whatToRun);
    // The task is registered before its thread starts, so lookups can see it as soon as runTask
    // returns.
    addTask(t);

    Thread thread = new Thread() {
      public void run() {
        t.run();
      }
    };
    thread.setPriority(threadPriority);
    thread.start();
  }

  public void syncRunTask(String userName, String label, Runnable whatToRun) {
    final Task t = new Task(nextID(), userName, label, whatToRun);
    addTask(t);
    // Runs on the caller's thread, so syncRunTask returns only after the task's run returns.
    t.run(); // run local
  }

  private int currentTaskId = 0;

  private synchronized int nextID() {
    // IDs start at 0 and grow by one per task; the lock keeps two concurrent callers from getting
    // the same ID.
    return currentTaskId++;
  }

  public synchronized Task[] getTasksByClassName(String userName, String className) {
    Vector v = new Vector();
    Iterator it = getTasksForUser(userName);
    while (it != null && it.hasNext()) {
      Task t = (Task) it.next();
      if (t.getClassName().equals(className))
        v.addElement(t);
    }
    Task[] rv = new Task[v.size()];
    v.toArray(rv);
    return rv;
  }

  public synchronized Task getTask(int id) {
    return (Task) globalTaskList.get(new Integer(id));
  }

  public synchronized Iterator getTasksForUser(String userName) {
    // With a user name, iterates that user's stored Vector itself, or returns null for an unknown
    // user; with null, copies every user's tasks into a new Vector.
    if (userName != null) {
      Vector userTasks = (Vector) users.get(userName);
      return (userTasks == null) ? null : userTasks.iterator();
    }
    else {
      Vector rv = new Vector();
      Iterator it = users.values().iterator();
      while (it.hasNext()) {
        Vector tasks = (Vector) it.next();
        rv.addAll(tasks);
      }
      return rv.iterator();
    }
  }

  public boolean stopTask(int id) {
    Task t = getTask(id);
    if (t != null) {
      t.stop();
      return true;
    }
    else {
      return false;
    }
  }

  public boolean stopTask(String userName, String className) {
    Iterator it = getTasksForUser(userName);
    if (it == null) {
      return false;
    }
    boolean found = false;
    while (it.hasNext()) {
      Task t = (Task) it.next();
      // Stops every matching task, not just the first; returns false if the user is unknown or
      // nothing matched.
      if (t.getClassName().equals(className)) {
        t.stop();
        found = true;
      }
    }
    return found;
  }

  public void interruptAll() {
    Iterator it = globalTaskList.values().iterator();
    while (it.hasNext()) {
      Task t = (Task) it.next();
      t.stop();
      // Each task gets up to one second to finish after stop before it is interrupted.
      if (!t.waitFor(1000))
        t.interrupt();
    }
  }

  /**
   * Blocca tutte le chiamate finchè non è
   * conclusa l'esecuzione di tutti i task del
   * tipo specificato
   */
  public boolean waitFor(String userName, String className, long maxTime) throws InterruptedException {
    return waitFor(userName, new String[]{className}, maxTime);
  }

  /**
   * Blocca tutte le chiamate finchè non è conclusa l'esecuzione
   * di tutti i task delle classi o dei tipi specificati.
   */
  public boolean waitFor(String userName, String[] classNames, long maxTime) throws InterruptedException {
    long t = System.currentTimeMillis();

    boolean recheck;
    do {
      recheck = false;
      // Ci può essere un'altra istanza dell'oggetto da attendere!
      // Quindi rifacciamo il giro sempre finché non siamo sicuri
      // che nessuno è in esecuzione
      for (int i = 0; i < classNames.length; i++) {
        // Any listed task of this class that is not on the current thread counts here, so a task
        // never waits on itself.
        Task task = _getFirstRunningTask(userName, classNames[i]);
        if (task != null) {
          recheck |= true;
          // A maxTime of 0 waits without limit.
          if (maxTime == 0)
            task.waitFor(0);
          else {
            // Computes the remaining budget: with maxTime 5000 and 4200 ms already spent, it waits
            // 800 ms; below 1 ms it gives up and returns false.
            long timeToWait = maxTime - (System.currentTimeMillis() - t);
            if (timeToWait < 1)
              return false; // Time out
            task.waitFor(timeToWait);
          }
        }
      }
    } while (recheck);
    return true;
  }

  private Task _getFirstRunningTask(String userName, String className) {
    Task[] tasks = getTasksByClassName(userName, className);
    for (int j = 0; j < tasks.length; j++) {
      Task t = tasks[j];
      if (t.getClassName().equals(className) && t.getThread() != Thread.currentThread())
        return t;
    }
    return null;
  }

  protected boolean isRunning(String userName, String className) {
    return (_getFirstRunningTask(userName, className) != null);
  }

}
