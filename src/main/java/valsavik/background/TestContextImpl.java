/*
 * Implements ServletContext for code run outside a servlet container: attributes live in a private
 * Hashtable and the log methods print to the console. Almost every other method returns null, an
 * empty enumeration or a fixed constant, or does nothing. Code that reads resources, dispatchers,
 * registrations or init parameters through this context therefore always gets null or nothing
 * back.
 */
package valsavik.background;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * Contesto WEB fittizio per le esecuzioni fuori da un servlet container
 * (Standalone): conserva gli attributi e scrive i log su System.out;
 * gli altri metodi non fanno nulla.
 */
public class TestContextImpl implements ServletContext {
  private Hashtable attributes = new Hashtable();

  public Object getAttribute(String name) { return attributes.get(name); }
  /**
   * Keys come out in the Hashtable's own order, not in the order they were set.
   */
  public Enumeration<String> getAttributeNames() { return attributes.keys(); }
  public void setAttribute(String name, Object value) {
    // Hashtable.put throws NullPointerException on a null value, so a null removes the name
    // instead. A non-null value replaces any earlier one under the same name.
    if (value == null) attributes.remove(name); else attributes.put(name, value);
  }
  public void removeAttribute(String name) { attributes.remove(name); }
  public void log(String msg) { System.out.println(msg); }
  /**
   * The older form, with the exception first, just forwards to log(String, Throwable), so both
   * forms print the message and then the stack trace.
   */
  public void log(Exception e, String msg) { log(msg, e); }
  /**
   * The message goes to standard output and printStackTrace writes to standard error, so in a
   * shared console the two can appear interleaved.
   */
  public void log(String msg, Throwable t) { System.out.println(msg); t.printStackTrace(); }

  public String getContextPath() { return ""; }
  public ServletContext getContext(String uri) { return null; }
  /**
   * Declared and effective versions are both reported as Servlet 4.0.
   */
  public int getMajorVersion() { return 4; }
  public int getMinorVersion() { return 0; }
  public int getEffectiveMajorVersion() { return 4; }
  public int getEffectiveMinorVersion() { return 0; }
  public String getMimeType(String file) { return null; }
  public Set<String> getResourcePaths(String path) { return null; }
  public java.net.URL getResource(String path) { return null; }
  public InputStream getResourceAsStream(String path) { return null; }
  public RequestDispatcher getRequestDispatcher(String path) { return null; }
  public RequestDispatcher getNamedDispatcher(String name) { return null; }
  public Servlet getServlet(String name) { return null; }
  /**
   * Each call builds a new empty Hashtable, so callers walking these enumerations get an empty
   * sequence rather than null.
   */
  public Enumeration<Servlet> getServlets() { return new Hashtable().elements(); }
  public Enumeration<String> getServletNames() { return new Hashtable().keys(); }
  public String getRealPath(String path) { return null; }
  public String getServerInfo() { return "TestContextImpl"; }
  public String getInitParameter(String name) { return null; }
  public Enumeration<String> getInitParameterNames() { return new Hashtable().keys(); }
  /**
   * Returning false tells the caller that nothing was set, which matches getInitParameter always
   * answering null.
   */
  public boolean setInitParameter(String name, String value) { return false; }
  public String getServletContextName() { return null; }
  public ServletRegistration.Dynamic addServlet(String name, String className) { return null; }
  public ServletRegistration.Dynamic addServlet(String name, Servlet servlet) { return null; }
  public ServletRegistration.Dynamic addServlet(String name, Class<? extends Servlet> c) { return null; }
  public ServletRegistration.Dynamic addJspFile(String name, String jspFile) { return null; }
  public <T extends Servlet> T createServlet(Class<T> c) { return null; }
  public ServletRegistration getServletRegistration(String name) { return null; }
  public Map<String, ? extends ServletRegistration> getServletRegistrations() { return null; }
  public FilterRegistration.Dynamic addFilter(String name, String className) { return null; }
  public FilterRegistration.Dynamic addFilter(String name, Filter filter) { return null; }
  public FilterRegistration.Dynamic addFilter(String name, Class<? extends Filter> c) { return null; }
  public <T extends Filter> T createFilter(Class<T> c) { return null; }
  public FilterRegistration getFilterRegistration(String name) { return null; }
  public Map<String, ? extends FilterRegistration> getFilterRegistrations() { return null; }
  public SessionCookieConfig getSessionCookieConfig() { return null; }
  public void setSessionTrackingModes(Set<SessionTrackingMode> modes) { }
  public Set<SessionTrackingMode> getDefaultSessionTrackingModes() { return null; }
  public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() { return null; }
  public void addListener(String className) { }
  public <T extends EventListener> void addListener(T t) { }
  public void addListener(Class<? extends EventListener> c) { }
  public <T extends EventListener> T createListener(Class<T> c) { return null; }
  public JspConfigDescriptor getJspConfigDescriptor() { return null; }
  /**
   * Unlike the other lookups, this returns a real loader: the one that loaded this object's class.
   * Code that loads classes or resources through the context therefore still works.
   */
  public ClassLoader getClassLoader() { return getClass().getClassLoader(); }
  public void declareRoles(String... roles) { }
  public String getVirtualServerName() { return null; }
  public int getSessionTimeout() { return 0; }
  public void setSessionTimeout(int t) { }
  public String getRequestCharacterEncoding() { return null; }
  public void setRequestCharacterEncoding(String enc) { }
  public String getResponseCharacterEncoding() { return null; }
  public void setResponseCharacterEncoding(String enc) { }
}
