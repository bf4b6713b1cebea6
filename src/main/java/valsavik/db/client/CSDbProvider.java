/*
 * Reads the settings of one database connection from csj.ini-style properties, registers its JDBC
 * driver, and then exposes the settings through getters. init picks the mode. A non-empty
 * jdbc.<id>.driver means a direct driver set up under jdbc.* keys; otherwise the
 * db.<id>.datasource is reached through the JDBC-ODBC bridge with db.* keys. Every constructor
 * except the empty one runs init, so the getters show the result of the last init call. setDb then
 * uses _exec to run session statements on an opened connection, chosen by the database type.
 */
package valsavik.db.client;

import valsavik.db.jdbcwrapper.firebird.CSFBDriver;
import valsavik.exception.CSWrappedException;
import valsavik.lang.CSString;
import valsavik.lang.Encryption;
import valsavik.lang.csuti;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSUtility;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Classe che rappresenta un provider di connessioni a DB
 * La classe prende le informazioni relative alla sorgente dati dal file csj.ini
 * o da un insieme di Properties;
 * i metodi "get" restituiscono i parametri impostati dal costruttore
 */
public class CSDbProvider {

    /**
     * ODBC data source name; in ODBC mode it also forms the url.
     */
    private String db_source;
    private String user;
    private String pwd;
    private String db_type; /* tipo di database (es. I, D, O) */
    private String url;
    private String jdbcDriver; /* Nome del driver JDBC */

    /**
     * Set only by init(String); it stays null when the provider is built from Properties or a
     * context.
     */
    private String file_ini;
    private String dsName = "";
    private boolean autoCommit;

    public CSDbProvider() {
    }

    public CSDbProvider(String file_ini) {
        init(file_ini);
    }

    public CSDbProvider(CSPrjContext ctxt) {
        init(ctxt.getProperties(), ctxt.getAppClassLoader(), null);
    }

    /**
     * connId selects a named connection, whose keys carry it as a lower-case segment after db. or
     * jdbc.
     */
    public CSDbProvider(CSPrjContext ctxt, String connId) {
        init(ctxt.getProperties(), ctxt.getAppClassLoader(), connId);
    }

    public CSDbProvider(Properties csjProps) {
        init(csjProps, null, null);
    }

    public CSDbProvider(Properties csjProps, ClassLoader appClassLoader) {
        init(csjProps, appClassLoader, null);
    }

    /**
     * Throws IllegalArgumentException when neither the datasource key nor the driver key is set
     * for connId.
     */
    public void init(Properties csjProps, ClassLoader appClassLoader, String connId) {

        // Without an application loader, the driver class is loaded through the loader of this
        // class.
        if (appClassLoader == null)
            appClassLoader = getClass().getClassLoader(); //si prende il ClassLoader della classe che contiene questo metodo

        // Example: connId Main becomes main., so the keys read are db.main.datasource and
        // jdbc.main.driver; an empty id gives db.datasource and jdbc.driver.
        connId = CSString.trim(connId).toLowerCase();
        if (connId.length() > 0)
            connId += ".";

        db_source = CSString.trim(csjProps.getProperty("db." + connId + "datasource"));

        jdbcDriver = CSString.trim(csjProps.getProperty("jdbc." + connId + "driver"));
        if (db_source.length() == 0 && jdbcDriver.length() == 0) {
            throw new IllegalArgumentException("Connessione db " + connId + " non impostata nel file csj.ini");
        }

        try {
            // A configured driver takes precedence over a datasource when both are set.
            if (jdbcDriver.length() > 0) {
                //Connessione diretta
                if (jdbcDriver.equals("valsavik.db.jdbcwrapper.firebird.CSFBDriver")) {
                    // The Firebird wrapper is built directly with the application loader rather
                    // than through reflection.
                    DriverManager.registerDriver(new CSFBDriver(appClassLoader));
                } else {
                    // Other drivers are loaded and initialised with the application loader, then
                    // instantiated and registered with DriverManager.
                    Class c = Class.forName(jdbcDriver, true, appClassLoader);
                    DriverManager.registerDriver((Driver) c.newInstance());
                }

                url = csjProps.getProperty("jdbc." + connId + "url");

                // The encrypted key takes precedence: when present it is decrypted with
                // Encryption.decrypt, and the plain user key is ignored.
                user = csjProps.getProperty("jdbc." + connId + "userencrypted"); //criptato
                if (user == null) {
                    user = csjProps.getProperty("jdbc." + connId + "user");
                } else {
                    user = Encryption.decrypt("ENCRYPTION_KEY_PLACEHOLDER".toCharArray(), user);
                }

                // The password follows the same order.
                pwd = csjProps.getProperty("jdbc." + connId + "pwdencrypted");
                if (pwd == null) {
                    pwd = csjProps.getProperty("jdbc." + connId + "pwd");
                } else {
                    pwd = Encryption.decrypt("ENCRYPTION_KEY_PLACEHOLDER".toCharArray(), pwd);
                }

                db_type = csjProps.getProperty("jdbc." + connId + "dbtype");
                // autoCommit is true only for the text true in any letter case; a missing or
                // different value gives false, which setDb checks.
                autoCommit = CSString.trim(csjProps.getProperty("jdbc." + connId + "autocommit")).equalsIgnoreCase("true");
                // dsName is read only for direct drivers and stays "" in ODBC mode.
                dsName = CSString.trim(csjProps.getProperty("jdbc." + connId + "dsname"));

            } else { //ponte odbc
                // In bridge mode getDriver reports this bridge class name, not a configured value.
                jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
                Class.forName(jdbcDriver);

                // Example: datasource SALES gives the url jdbc:odbc:SALES.
                url = "jdbc:odbc:" + db_source;

                // Same encrypted-first lookup as the direct branch, but under db.<id> keys.
                user = csjProps.getProperty("db." + connId + "userencrypted");
                if (user == null) {
                    user = csjProps.getProperty("db." + connId + "user");
                } else {
                    user = Encryption.decrypt("ENCRYPTION_KEY_PLACEHOLDER".toCharArray(), user);
                }

                pwd = csjProps.getProperty("db." + connId + "pwdencrypted");
                if (pwd == null) {
                    pwd = csjProps.getProperty("db." + connId + "pwd");
                } else {
                    pwd = Encryption.decrypt("ENCRYPTION_KEY_PLACEHOLDER".toCharArray(), pwd);
                }

                db_type = csjProps.getProperty("db." + connId + "dbtype");
                autoCommit = CSString.trim(csjProps.getProperty("db." + connId + "autocommit")).equalsIgnoreCase("true");

            }

        } catch (ReflectiveOperationException | ClassCastException ex) {
            // A driver class that cannot be loaded or created is only printed: openConnection
            // reports it with an SQLException naming the driver.
            ex.printStackTrace();
        } catch (Exception ex) {
            // A value that cannot be decrypted stops the provider here, instead of leaving it with
            // a null user or password.
            throw new CSWrappedException(ex);
        }

    }

    /**
     * Reads the ini file through csuti.getIniProps and sets up the default connection; a read
     * failure is rethrown wrapped in CSWrappedException.
     */
    public void init(String file_ini) {
        try {
            this.file_ini = file_ini;
            init(csuti.getIniProps(file_ini), null, null);
        } catch (IOException ex) {
            throw new CSWrappedException(ex);
        }
    }

    public String getDriver() {
        return jdbcDriver;
    }

    public String getUrl() {
        return url;
    }

    public String getDbSource() {
        return db_source;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }

    public String getDbType() {
        return db_type;
    }

    public String getIniFileName() {
        return file_ini;
    }

    public boolean getAutoCommit() {
        return autoCommit;
    }

    public String getDSName() {
        return dsName;
    }


    public void setDb(Connection con) {
        if (db_type.equalsIgnoreCase("I") && !autoCommit) {
            try {
                _exec(con, "SET LOCK MODE TO WAIT 60");
                _exec(con, "SET ISOLATION TO DIRTY READ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (db_type.equalsIgnoreCase("D") && !autoCommit) {
            try {
                _exec(con, "SET LOCK MODE TO WAIT 60");
                _exec(con, "SET ISOLATION TO DIRTY READ");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (db_type.equalsIgnoreCase("O")) {
            try {
                _exec(con, "ALTER SESSION SET NLS_SORT=BINARY");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The statement is closed in finally whether or not execute succeeds, and any SQLException
     * still reaches the caller.
     */
    private void _exec(Connection con, String sql) throws SQLException {
        Statement st = null;
        try {
            st = con.createStatement();
            st.execute(sql);
        } finally {
            CSUtility.close(null, st);
        }
    }

}
