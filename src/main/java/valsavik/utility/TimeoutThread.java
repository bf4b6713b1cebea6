/*
 * Runs runImpl on a daemon thread and waits at most timeout milliseconds for it, reporting CLEAN,
 * ERROR, TIMEOUT or INTERRUPTED in a Response. exec holds mutex while it starts the thread, so the
 * worker's final notifyAll cannot run before wait has released the lock.
 */
package valsavik.utility;

public abstract class TimeoutThread extends Thread {

   public static final int CLEAN = 0;
   public static final int TIMEOUT = 1;
   public static final int ERROR = 2;
   public static final int INTERRUPTED = 3;

   public static class Response {
       public int status = -1;
       public Object responseValue;
   }

   private int timeout;
   private boolean error = false;
   private boolean completed = false;
   private Object mutex = new Object();
   
   
   private Response resp = new Response();

   public TimeoutThread(int timeout) {
      this.timeout = timeout;
      this.setDaemon(true);
   }

   /**
    * Can be called once per instance, since start throws IllegalThreadStateException on a second
    * call.
    */
   public Response exec() {
      synchronized (mutex) {
         this.start();
         try {
            // A timeout of 0 makes wait block until the worker notifies. On TIMEOUT the worker is
            // only interrupted, and it may still set responseValue later.
            mutex.wait(timeout);
         }
         catch (InterruptedException ex) {
             resp.status = INTERRUPTED;
             return resp;
         }
         if (error)
            resp.status = ERROR;
         else if (completed)
            resp.status = CLEAN;
         else {
            resp.status = TIMEOUT;
            interrupt();
         }
         return resp;
      }
   }

   public final void run() {
      try {
          resp.responseValue = runImpl();
         completed = true;
      }
      catch (InterruptedException t) {
         // Do nuthin
      }
      catch (Throwable t) {
         error = true;
      }
      finally {
         synchronized (mutex) {
            mutex.notifyAll();
         }
      }
   }

   public abstract Object runImpl() throws Throwable;

}
