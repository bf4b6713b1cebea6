/*
 * Implements the lock as a listening socket on 127.0.0.1. Only one process at a time can bind the
 * port, so owning the bound socket means owning the mutex. forkServer binds the port, starts a
 * daemon accept loop and waits up to half a second for that loop to report an accept error;
 * acquire reports the port if the server survived. Each client that connects is sent the bytes of
 * the mutex name and then disconnected. terminateServer sets the exit flag and closes the socket,
 * which ends the accept loop.
 */
package valsavik.background;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Logger;

class SocketMutexImpl {
  static Logger log = Logger.getLogger(SocketMutexImpl.class.getName());

  private static final int SERVERTHREAD_DELAY = 500;
  private String name;
  private InetAddress localhost;
  private int lockp;
  private byte[] bName;

  ServerSocket srvSock;
  ServerThread srvThread;
  private boolean acceptErr;

  SocketMutexImpl(int lockPort, String name) throws UnknownHostException {
    lockp = lockPort;
    this.name = name;
    bName = name.getBytes();
    // è necessario passare il byte array che contiene direttamente
    // gli indirizzi delle quattro componenti, in ordine decrescente!
    localhost = InetAddress.getByAddress(new byte[]{127,0,0,1});
  }

  private void forkServer() throws InterruptedException {
    // prova ad attivare un server sulla porta lockp; se non ci riesce
    // il mutex non viene acquisito
    log.finer("creazione server su porta "+lockp);
    try {
      // Binding fails if another socket already holds the port, which is how a second instance is
      // detected; 10 is the backlog.
      srvSock = new ServerSocket(lockp, 10, localhost);
      srvSock.setSoTimeout(0);
    } catch (IOException ex) {
      log.finer(ex.toString());
      terminateServer();
      return;
    }

    acceptErr = false;
    srvThread = new ServerThread(this);
    srvThread.start();
    // The accept thread calls notifyAll only when accept throws, so normally this wait just times
    // out after 500 ms and the lock is kept.
    synchronized(this) { wait(SERVERTHREAD_DELAY); }
    if (acceptErr) terminateServer();
  }

  private void terminateServer() {
    log.finer("chiusura server");
    if (srvThread != null)
      srvThread.exit = true;

    if (srvSock != null) try {
      srvSock.close();
    } catch(IOException e) {
    }

    srvThread = null;
    srvSock = null;
  }

  int acquire() throws InterruptedException {
    forkServer();
    // terminateServer sets srvThread to null, so a non-null thread means both the bind and the
    // wait succeeded.
    return srvThread != null ? lockp : -1;
  }

  void release() {
    terminateServer();
  }

  // ---------------------------------------------
  // threads
  // ---------------------------------------------

  private static class ServerThread extends Thread {
    boolean exit;
    private final SocketMutexImpl owner;

    ServerThread(SocketMutexImpl owner) {
      super("GlobalMutex_"+owner.name+"_"+owner.lockp);
      this.owner = owner;
      exit = false;
      setDaemon(true);
    }

    public void run() {
      try {
        while (!exit) {
          Socket cnn = owner.srvSock.accept();
          new ConnectionThread(owner, cnn).start();
        }
      } catch (IOException ex) {
        // terminateServer sets exit before closing the socket, so the exception that closing
        // causes is not counted as an accept error.
        if (!exit) {
          owner.acceptErr = true;
          log.info(ex.toString());
        }

        synchronized(owner) {
          owner.notifyAll();
        }
      }
    }

  }

  private static class ConnectionThread extends Thread {
    Socket cnn;
    private final SocketMutexImpl owner;

    public ConnectionThread(SocketMutexImpl owner, Socket cnn) {
      super("GlobalMutex_"+owner.name+"_"+owner.lockp+" (conn)");
      this.owner = owner;
      setDaemon(false);
      this.cnn = cnn;
    }

    public void run() {
      try {
        OutputStream os = cnn.getOutputStream();
        os.write(owner.bName);
        os.flush();
      } catch (IOException ex) {
        log.info(ex.toString());
      } finally {
        if (cnn != null) try {
          cnn.close();
        } catch(IOException e) {
        }
      }
    }
  }

}
