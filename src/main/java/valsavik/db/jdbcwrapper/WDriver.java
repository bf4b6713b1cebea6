package valsavik.db.jdbcwrapper;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Driver per url "wrapper:&lt;url jdbc&gt;": toglie il prefisso e passa la connessione al
 * driver avvolto, o a quello che DriverManager trova per l'url se non ne e' stato dato uno.
 * Caricando la classe si registra in DriverManager.
 */
public class WDriver implements Driver
{
  public static final String PREFIX = "wrapper:";

  static {
    try { DriverManager.registerDriver(new WDriver(null)); }
    catch (SQLException ex) { ex.printStackTrace(); }
  }

  private Driver wrapped;

  public WDriver(Driver wrapped)
  {
    this.wrapped = wrapped;
  }

  private Driver target(String url) throws SQLException
  {
    return wrapped != null ? wrapped : DriverManager.getDriver(url.substring(PREFIX.length()));
  }

  public boolean acceptsURL(String url) throws SQLException
  {
    return url != null && url.startsWith(PREFIX) && target(url).acceptsURL(url.substring(PREFIX.length()));
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    return acceptsURL(url) ? target(url).connect(url.substring(PREFIX.length()), info) : null;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    return target(url).getPropertyInfo(url.substring(PREFIX.length()), info);
  }

  public int getMajorVersion() { return 1; }

  public int getMinorVersion() { return 0; }

  public boolean jdbcCompliant() { return false; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
