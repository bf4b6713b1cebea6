package valsavik.web;

import valsavik.db.client.CSFintoServerSelect;
import valsavik.log.Log;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

import java.sql.Connection;

import javax.servlet.ServletContext;

/**
 * DA NON USARE SE NON IN 
 * valsavik.db e in valsavik.*.bl.*
 */
public class ContextUtility
{
    static ServletContext sctxt; // contesto applicativo fornito dal
    // container

    static CSPrjContext csctxt; // gestore contesto frw di csys

    static ThreadLocal thWorkSession; // sessione CSSession legata al thread corrente

    // il metodo getCSSession restituisce sempre la CSSession relativa al
    // thread corrente; se non la trova (o e' chiusa) ne crea una nuova.
    // Con setThreadLocalSession si puo' legare al thread una sessione
    // gia' esistente.

    private static final int MIN_CHECK_PERIOD = 30 * 1000;

    private static CSSession globalSession;

    public static CSSession getCSSession()
    {
        if (thWorkSession == null)
        {
            thWorkSession = new ThreadLocal();
        }
        CSSession session = (CSSession) thWorkSession.get();
        if (session == null || session.isClosed())
        {
            try
            {
                synchronized (thWorkSession)
                {
                    if (System
                            .getProperty("ContextUtility.verbose") != null)
                    {
                        Log
                                .debug("ContextUtility.getCSSession() : apertura nuova sessione associata al thread '"
                                        + Thread.currentThread().getName()
                                        + "'");
                        String msg = "  ContextUtility.getCSSession() : metodo richiamato da :\n(solo uno warning, stampo stack trace ma proseguo normalmente...)";
                        new Exception(msg).printStackTrace();
                    }
                }
                Connection cnn = CSSession.openConnection(csctxt, false);
                session = new CSSession(cnn, csctxt);
                thWorkSession.set(session);
            }
            // qualunque errore viene solo registrato: il chiamante riceve
            // una sessione null
            catch (Throwable t)
            {
                Log.error(t.getMessage());
                t.printStackTrace();
            }
        }
        else
        {
            try
            {
                session.checkConnection(MIN_CHECK_PERIOD);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return session;
    }

    public static CSSession getGlobalSession()
    {
        if (globalSession == null)
        {
            globalSession = getCSSession();
        }
        if (globalSession != null)
        {
            try
            {
                // la chiamo x resetare l'instante di ultimo utilizzo, che vale
                // per la globale davvero...
                globalSession.checkConnection(MIN_CHECK_PERIOD);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return globalSession;
    }

    public static void close()
    {
        if (thWorkSession != null)
            thWorkSession.set(null);
        thWorkSession = null;
        if (globalSession != null)
        {
            globalSession.close();
        }
        globalSession = null;
    }

    // --- accessors ----

    public static ServletContext getServletContext()
    {
        return sctxt;
    }

    public static CSPrjContext getCSPrjContext()
    {
        return csctxt;
    }

    // --- mutators ----

    public static void setServletContext(ServletContext sctxt)
    {
        ContextUtility.sctxt = sctxt;
    }

    public static void setCSPrjContext(CSPrjContext csctxt)
    {
        ContextUtility.csctxt = csctxt;
        CSFintoServerSelect.dbProvider = csctxt == null ? null : csctxt.getDbProvider();
    }

    public static void setAttribute(String name, Object value)
    {
        sctxt.setAttribute(name, value);
    }

    public static boolean hasAttribute(String name)
    {
        return (sctxt.getAttribute(name) != null);
    }
    
    public static Object getAttribute(String name)
    {
        return sctxt.getAttribute(name);
    }
    
    public static void setThreadLocalSession(CSSession s)
    {
        if (thWorkSession == null)
            thWorkSession = new ThreadLocal();
        thWorkSession.set(s);
    }
}
