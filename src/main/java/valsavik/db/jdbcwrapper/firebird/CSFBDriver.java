/*
 * Implements java.sql.Driver by passing every call to one Jaybird FBDriver instance, created in
 * the constructor. That instance is loaded through the class loader the caller supplies, so
 * Jaybird is found among the application's classes. Construction fails with SQLException if that
 * loader cannot supply the driver.
 */
package valsavik.db.jdbcwrapper.firebird;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Driver Firebird: carica il driver Jaybird (org.firebirdsql.jdbc.FBDriver) con il class
 * loader dell'applicazione e gli passa ogni chiamata.
 */
public class CSFBDriver implements Driver
{
  private Driver fb;

  public CSFBDriver(ClassLoader appClassLoader) throws SQLException
  {
    // With initialize set to true, Class.forName runs FBDriver's static initialiser. Any failure
    // (missing class, no usable constructor, failed cast) becomes an SQLException that carries the
    // cause, so callers handle it like any other connection error.
    try { fb = (Driver) Class.forName("org.firebirdsql.jdbc.FBDriver", true, appClassLoader).getDeclaredConstructor().newInstance(); }
    catch (Exception ex) { throw new SQLException("CSFBDriver: driver Firebird (Jaybird) non caricato: " + ex, ex); }
  }

  public Connection connect(String url, Properties info) throws SQLException { return fb.connect(url, info); }

  public boolean acceptsURL(String url) throws SQLException { return fb.acceptsURL(url); }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException { return fb.getPropertyInfo(url, info); }

  public int getMajorVersion() { return fb.getMajorVersion(); }

  public int getMinorVersion() { return fb.getMinorVersion(); }

  public boolean jdbcCompliant() { return fb.jdbcCompliant(); }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException { return fb.getParentLogger(); }
}
