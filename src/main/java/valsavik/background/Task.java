package valsavik.background;

/**
 * Rappresenta un task schedulato in background.
 * <p>E' necessario che l'oggetto da eseguire implementi
 * l'interfaccia java.lang.Runnable.
 */
public class Task {

  /**
   * Ottiene il task corrente; il task viene assegnato al Thread
   * grazie a un ThreadLocal.<br>
   * Restituisce null se il thread corrente non sta eseguendo
   * un task. 
   */
  public static Task getCurretTask() {
    // Same result as getCurrentTask.
    return (Task) currentTask.get();
  }

  public static Task getCurrentTask() {
    return (Task) currentTask.get();
  }

  /**
   * Set only while run() executes, so outside a task it is null.
   */
  private static ThreadLocal currentTask = new ThreadLocal();

  private volatile boolean stopRequested = false;

  private volatile Thread thread;

  String userName;
  String label;
  int taskID;
  Throwable error;
  Runnable whatToRun;

  Task(int id, String userName, String label, Runnable whatToRun) {
    this.taskID = id;
    this.userName = userName;
    this.label = label;
    this.whatToRun = whatToRun;
  }

  public int getTaskID() {
    return taskID;
  }

  public String getLabel() {
    return label;
  }

  public String getClassName() {
    return whatToRun.getClass().getName();
  }

  public String getUserName() {
    return userName;
  }

  /**
   * Nelle user task, metodo che può convenientemente essere utilizzato
   * per controllare se è richiesto che il task termini la propria
   * esecuzione.
   */
  public boolean shouldRun() {
    return !stopRequested;
  }

  public boolean isStopRequested() {
    return stopRequested;
  }

  /**
   * Il thread che esegue il task.
   */
  public Thread getThread() {
    return thread;
  }

  /**
   * Always called on the executing thread. Any Throwable is caught and kept in error, and the
   * finally block always clears the thread-local and deregisters the task.
   */
  void run() {
    thread = Thread.currentThread();
    currentTask.set(this);
    try {
      whatToRun.run();
    } catch(Throwable t) {
      t.printStackTrace();
      error = t;
    } finally {
      currentTask.set(null);
      TaskCollector.getInstance().removeTask(this);
    }
  }

  /**
   * Imposta la richiesta di interrompere il task.<br>
   * Se la classe che implementa il Runnable del task controlla il
   * valore restituito da shouldRun() dovrebbe comportarsi di
   * conseguenza dopo la chiamata al metodo stop().
   */
  public void stop() {
    // Cooperative only: it neither interrupts nor halts the thread. Use interrupt for that.
    this.stopRequested = true;
  }

  /**
   * Attende che il thread su cui è in esecuzione il task abbia terminato
   * l'esecuzione.
   *
   * @param maxTime attesa massima in millisecondi
   * @return true se il thread ha terminato l'esecuzione, false nel caso
   * in cui si sia trattato di un timeout.
   */
  public boolean waitFor(long maxTime) {
    // A task that never started counts as finished.
    if (thread == null) return true; // task non avviato
    // Joining the current thread would block forever.
    if (thread == Thread.currentThread())
      throw new UnsupportedOperationException ("Non posso aspettare il thread corrente!!!");
    try {
      // A maxTime of 0 waits without limit.
      thread.join(maxTime);
    } catch(InterruptedException ex) {
      System.out.println("Background task '"+getClassName()+"' interrupted. ("+ex.getMessage()+")");
    }
    // After an interrupt, reports whether the thread has ended.
    return !thread.isAlive();
  }

  /**
   * Interrompe il thread.
   */
  public void interrupt() {
    try {
      if (thread != null)
        thread.interrupt();
    } catch(Throwable t) {
      t.printStackTrace();
    }
  }
}
