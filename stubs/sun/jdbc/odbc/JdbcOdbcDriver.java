/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which is gone from Java.
 * It takes "jdbc:odbc:<dsn>" URLs and hands the connection on to the JDBC URL that the
 * data-source setting names: an ini file (the system property "odbc.ini", else the
 * environment variable ODBCINI, else ./odbc.ini) with one section a data source:
 *   [dsn]
 *   url=jdbc:mariadb://localhost:3306/db
 *   user=...   (used when the caller gives none)
 *   pwd=...
 */
package sun.jdbc.odbc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.*;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The URL prefix this driver takes. */
    protected String prefix() {
        return "jdbc:odbc:";
    }

    /** The data-source name in a URL of this driver. */
    protected String dataSource(String url) {
        return url.substring(prefix().length());
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(prefix());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String dsn = dataSource(url);
        Properties ds = section(dsn);
        if (ds.getProperty("url") == null)
            throw new SQLException("Data source " + dsn + " not found");
        String user = info == null ? null : info.getProperty("user");
        String pwd = info == null ? null : info.getProperty("password");
        if (user == null || user.length() == 0) {
            user = ds.getProperty("user");
            pwd = ds.getProperty("pwd");
        }
        return DriverManager.getConnection(ds.getProperty("url"), user, pwd);
    }

    private static Properties section(String dsn) throws SQLException {
        String file = System.getProperty("odbc.ini", System.getenv("ODBCINI"));
        Properties p = new Properties();
        boolean in = false;
        try (BufferedReader r = new BufferedReader(new FileReader(file == null ? "odbc.ini" : file))) {
            for (String l; (l = r.readLine()) != null; ) {
                l = l.trim();
                if (l.startsWith("["))
                    in = l.equalsIgnoreCase("[" + dsn + "]");
                else if (in && l.indexOf('=') > 0)
                    p.setProperty(l.substring(0, l.indexOf('=')).trim().toLowerCase(), l.substring(l.indexOf('=') + 1).trim());
            }
        } catch (IOException e) {
            throw new SQLException("ODBC settings not readable: " + e.getMessage());
        }
        return p;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
