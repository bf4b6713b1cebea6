/*
 * A servlet filter that gives the session's PooledCSSession a database connection for the length
 * of a request and releases it afterwards. Requests whose lowercased URL matches the
 * excludePatterns regex pass straight through. All other requests run the whole chain inside a
 * lock on the HttpSession, so requests of one session are handled one at a time.
 */
package valsavik.utility;

import valsavik.web.ContextUtility;

import java.sql.SQLException;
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

/**
 * Opens the session's connection when it is absent and closes it when the nesting count drops
 * below 1. The count conta is kept per thread, so requests of other sessions do not change it.
 */
public class PoolingFilter implements Filter {
    
    private final ThreadLocal<Integer> conta = ThreadLocal.withInitial(() -> 0);
    private String excludePatterns = "";
    
    public PoolingFilter() {
    }


    public void init(FilterConfig fc) throws ServletException {
      conta.set(0);
      excludePatterns = fc.getInitParameter("excludePatterns");
    }
    
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws java.io.IOException, ServletException {
        
        HttpServletRequest httpRequest = (HttpServletRequest)req;
        HttpSession session = httpRequest.getSession();

        String url = ((HttpServletRequest)req).getRequestURL().toString();

        // find matches anywhere in the URL, so a pattern such as "\.css" excludes any URL that
        // contains .css.
        if (matchExcludePatterns(url)) {
            chain.doFilter(req, res);
            return;
        }
        synchronized(session) {
            PooledCSSession pooledSession = (PooledCSSession)session.getAttribute("workSession");
            // A connection is opened only when the session object exists and currently has none.
            // The count is then restarted at 0 before being raised to 1.
            if (pooledSession!=null && pooledSession.getConnection()==null) {
              try {
                pooledSession.setConnection(CSSession.openConnection(ContextUtility.getCSPrjContext()));
                conta.set(0);
              } catch (SQLException e) {
                  throw new ServletException(e);
              }
            }
            conta.set(conta.get()+1);
            try {
              chain.doFilter(req, res);
            } finally {
              conta.set(conta.get()-1);
              // The connection stays open after a URL ending in ctrl.do, after a nested pass, or
              // when the requested session id is no longer valid. The next request then finds it
              // non-null and reuses it.
              if (conta.get() < 1 && httpRequest.isRequestedSessionIdValid() && pooledSession!=null && !url.endsWith("ctrl.do")) pooledSession.resetConnection();
              if (!httpRequest.isRequestedSessionIdValid()) conta.set(0);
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
