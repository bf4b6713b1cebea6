/*
 * A servlet filter that keeps one database connection per PooledCSSession while any request of
 * that session is inside the chain. Entry counts live in a WeakHashMap keyed by the session object
 * and guarded by mutex, so an entry can disappear once its session object is no longer referenced.
 * The first request to enter (count 0) discards any leftover connection and opens a fresh one, and
 * the last to leave releases it. Unlike PoolingFilter, the chain itself runs outside any lock, so
 * concurrent requests of one session share the connection.
 */
package valsavik.utility;

import valsavik.web.ContextUtility;

import java.sql.SQLException;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PoolingFilter2 implements Filter {
    
    private final Object mutex = new Object();
    private final WeakHashMap sessionCounters = new WeakHashMap();
    private String excludePatterns = "";
    
    public PoolingFilter2() {
    }


    public void init(FilterConfig fc) throws ServletException {
      excludePatterns = fc.getInitParameter("excludePatterns");
    }

    /**
     * A missing entry counts as 0. incr and decr call this while already holding mutex, which
     * works because Java monitors are reentrant.
     */
    private int getCount(PooledCSSession pcs) {
        Integer rv;
        synchronized(mutex) {
            rv = (Integer)sessionCounters.get(pcs);
        }
        return (rv == null) ? 0 : rv.intValue();
    }

    private int incr(PooledCSSession pcs) {
        int rv;
        synchronized(mutex) {
            rv = this.getCount(pcs) + 1;
            sessionCounters.put(pcs,new Integer(rv));
        }
        return rv;
    }

    private int decr(PooledCSSession pcs) {
        int rv;
        synchronized(mutex) {
            rv = getCount(pcs) - 1;
            sessionCounters.put(pcs,new Integer(rv));
        }
        return rv;
    }

    /**
     * getAttribute throws IllegalStateException on an invalidated session; that is mapped to null,
     * so the filter then skips that session.
     */
    private PooledCSSession getPooledCSSession(HttpSession hs) {
        try {
            return (PooledCSSession)hs.getAttribute("workSession");
        } catch (IllegalStateException ex) {
            return null;
        }
    }
    
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws java.io.IOException, ServletException {
        
        HttpServletRequest httpRequest = (HttpServletRequest)req;
        HttpSession session = httpRequest.getSession();

        String url = ((HttpServletRequest)req).getRequestURL().toString();

        if (matchExcludePatterns(url)) {
            chain.doFilter(req, res);
            return;
        }

        PooledCSSession pooledSession = getPooledCSSession(session);
        if (pooledSession!=null) {
            synchronized(pooledSession) {
                if (getCount(pooledSession) == 0) {
                    pooledSession.resetConnection();
                    try {
                        pooledSession.setConnection(CSSession.openConnection(ContextUtility.getCSPrjContext()));
                    } catch (SQLException ex) {
                        throw new ServletException(ex);
                    }
                }
                incr(pooledSession);
            }
        }
        try {
            chain.doFilter(req, res);
        } finally {
            if (pooledSession!=null) {
                synchronized(pooledSession) {
                    decr(pooledSession);
                    if (getCount(pooledSession) == 0)
                        pooledSession.resetConnection();
                }
            }
            // The attribute is read again after the chain. If the request stored a different
            // PooledCSSession, its connection is released here, since no count tracks it.
            PooledCSSession pcs = getPooledCSSession(session);
            if (pcs != pooledSession && pcs != null) {
              synchronized(pcs) {
                pcs.resetConnection();
                System.err.println("Nuova PooledCSSession aperta durante la request. Connessione rilasciata");
              }
            }
        }
    }
    
    public void destroy() {}

    private boolean matchExcludePatterns(String url) {
        Pattern p = Pattern.compile(excludePatterns);
        Matcher m = p.matcher(url.toLowerCase());
        return m.find();
    }

}
