/*
 * Opens one JDBC connection through the ODBC bridge, using settings read from INI files, and keeps
 * it in a static field that every instance shares. The constructor works out the project INI name,
 * reads the data source, user and password, then calls connect. getConnection hands out the shared
 * connection, and disconnect closes and clears it. SQL warnings and errors are printed rather than
 * thrown, so callers only see a null connection.
 */
package valsavik.generatore.utility;

import valsavik.lang.csuti;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.StringTokenizer;

public class CSJsdDbConnection {
   
    public CSJsdDbConnection()
    {
    	 String ini_file=null;
    	 String path_prj=csuti.getIniString("c:\\ecwin\\ecwin.ini","File","Project");
    	 // Keeps the last backslash-separated token as the INI base name, e.g. a\\b\\demo gives
    	 // demo. A value with no backslash is used whole, and an empty value leaves ini_file null,
    	 // which builds "null.ini".
    	 StringTokenizer st = new StringTokenizer(path_prj,"\\");
    	 while(st.hasMoreElements()) {
    	 	ini_file=st.nextToken();
    	 }
    	String str_file="c:\\ecwin\\"+ini_file+".ini"; 
    	db_source=csuti.getIniString(str_file,"DB","DataSource");
    	if(db_source.length()==0) System.out.println("valore specificato nella chiave DataSource non valido");
        user=csuti.getIniString(str_file,"DB","User");
        pwd=csuti.getIniString(str_file,"DB","Pwd");

        // Connecting happens inside the constructor, so building an instance is what creates or
        // replaces the shared connection.
        connect();

        }
      /**
       * Because con is static, each successful call overwrites the connection that every other
       * instance and getConnection see.
       */
      public void connect(){
        try {
          // Load the driver
          Class.forName(driver);

          // Create a connection and print SQL warnings
          con = DriverManager.getConnection("jdbc:odbc:"+db_source, user, pwd);
          // With auto-commit off, nothing is saved until a caller commits on the returned
          // connection.
          con.setAutoCommit(false);
          CSJsdDbConnection.checkForWarning(con.getWarnings());

          // Print database metadata
          DatabaseMetaData dma = con.getMetaData();
          System.out.println("\nConnected to " + dma.getURL());
          System.out.println("Driver       " + dma.getDriverName());
          System.out.println("Version      " + dma.getDriverVersion());
          System.out.println("");

        }catch (SQLException ex) {
          CSJsdDbConnection.checkSQLException(ex);
          
        }catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      public void disconnect(){
        try {
          con.close();
          con=null;
        }catch (SQLException ex) {
          CSJsdDbConnection.checkSQLException(ex);
         }catch (Exception ex) {
          ex.printStackTrace();
        }

     }
      /**
       * Walks the whole warning chain and returns true if there was at least one warning.
       */
      static private boolean checkForWarning (SQLWarning warn)
         throws SQLException {

    	 boolean rc = false;

    	 // If a SQLWarning object was given, display the
    	 // warning messages.  Note that there could be
    	 // multiple warnings chained together

    	 if (warn != null) {
    		 System.out.println ("\n *** Warning ***\n");
    		 rc = true;
    		 while (warn != null) {
    			 System.out.println ("SQLState: " + warn.getSQLState ());
    			 System.out.println ("Message:  " + warn.getMessage ());
    			 System.out.println ("Vendor:   " + warn.getErrorCode ());
    			 System.out.println ("");
    			 warn = warn.getNextWarning ();
                         }
             }
    	 return rc;

       }
      /**
       * Prints each exception in the chain reached through getNextException, not only the first.
       */
      static void checkSQLException (SQLException ex)  {
    	 // A SQLException was generated.  Catch it and
    	 // display the error information.  Note that there
    	 // could be multiple error objects chained
    	 // together

    	 System.out.println ("\n*** SQLException caught ***\n");

    	 while (ex != null) {
    		 System.out.println ("SQLState: " + ex.getSQLState ());
    		 System.out.println ("Message:  " + ex.getMessage ());
    		 System.out.println ("Vendor:   " + ex.getErrorCode ());
    		 ex = ex.getNextException ();
    		 System.out.println ("");
    	 }
   }


     /**
      * Returns null before any connect succeeds and after disconnect.
      */
     public static Connection getConnection()
     {
         return con;
     }

     public static String getDriver()
     {
         return driver;
     }

      /**
       * Only affects connections made later, since connect reads driver when it loads the class.
       */
      public static void setDriver( String driver)
     {
            CSJsdDbConnection.driver = driver;
            
     }

     // Attributes
     public String url;
     public String db_source=null;
     public String user;
     public String pwd;
       private static Connection con = null;
       private static String driver="sun.jdbc.odbc.JdbcOdbcDriver";

   }
