/*
 * Gives a process a single-instance lock. acquire asks SocketMutexImpl to listen on a loopback
 * port and returns a handle only if that succeeds, otherwise null. The handle keeps the port and
 * name, and release closes the listener so another process can take the lock.
 */
package valsavik.background;

import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalMutex {
  static Logger log = Logger.getLogger(GlobalMutex.class.getName());

  public static GlobalMutex acquire(int lockPort, String name) {
    try {
      SocketMutexImpl sm = new SocketMutexImpl(lockPort, name);
      GlobalMutex rv = null;
      int p = sm.acquire();
      if (p > -1) {
        rv = new GlobalMutex();
        rv.lockPort = p;
        rv.name = name;
        rv.sm = sm;
      }
      return rv;
    } catch (UnknownHostException ex) {
      log.log(Level.SEVERE, null, ex);
      return null;
    } catch (InterruptedException ex) {
      log.log(Level.SEVERE, null, ex);
      return null;
    }
  }

  private int lockPort;
  private String name;
  private SocketMutexImpl sm;

  private GlobalMutex() {
  }

  public int getLockPort() {
    return lockPort;
  }

  public String getName() {
    return name;
  }

  public void release() {
    sm.release();
  }

  /**
   * A demo that takes the lock on port 11111 and then holds it until the process is stopped.
   */
  public static void main(String[] args) throws Exception {
    GlobalMutex gm = GlobalMutex.acquire(11111, "Provaaaa");
    if (gm == null) {
      log.info("applicazione già in esecuzione!!");
      return;
    }
    log.info("mutex acquisito: porta = "+gm.lockPort);
    while(true) {
      Thread.sleep(200);
    }
  }


}
