/*
 * Stand-in for the JDataConnect driver (JData1_2.sql.$Driver), which no registry serves.
 * A JDataConnect server reaches an ODBC data source on its host: this stand-in takes
 * "jdbc:JDataConnect://<host>/<dsn>:<user>:<pwd>" URLs and hands the connection on to the
 * JDBC URL that the data-source setting names, as sun.jdbc.odbc.JdbcOdbcDriver describes.
 */
package JData1_2.sql;

import java.sql.DriverManager;
import java.sql.SQLException;

public class $Driver extends sun.jdbc.odbc.JdbcOdbcDriver {

    static {
        try {
            DriverManager.registerDriver(new $Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected String prefix() {
        return "jdbc:JDataConnect://";
    }

    protected String dataSource(String url) {
        String rest = url.substring(prefix().length());
        rest = rest.substring(rest.indexOf('/') + 1);
        return rest.indexOf(':') < 0 ? rest : rest.substring(0, rest.indexOf(':'));
    }
}
