/*
 * Opens JDBC-ODBC connections and names SQL type codes for messages.
 */
package valsavik.sql;

import valsavik.exception.CSDBException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

// Classe che interfaccia il DB

public class CSsql {
    
	public static Connection getConnection(String url) {
		
		// The argument is an ODBC data source name, connected with an empty user and password.
		// When the driver class is missing or the connect fails, a CSDBException is built and null
		// is returned, so callers must check for null.
		String url_db = "jdbc:odbc:"+url;
	    try {
	            // Carico il driver JDBC-ODBC
	            Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
	            return DriverManager.getConnection(url_db,"","");
	    } catch (ClassNotFoundException cnfe) {
	                new CSDBException("sun.jdbc.odbc.JdbcOdbcDriver not found "+cnfe);
	                return null;
	    } catch (SQLException e) {
	                new CSDBException("Fallito collegamento al db "+url_db+":"+e);
	                return null;
	    }
        
        
    }
	
	
	  // restituisce una stringa descrittiva del tipo SQL
	  public static String toString (int sqlType) {	      
	        // Four types get names; any other code comes back as its decimal number, e.g.
	        // Types.CHAR gives "1".
	        String type=null;
	        
	        if (sqlType == Types.INTEGER) {
	        	type = "INTEGER";
	        } 
	        else if (sqlType == Types.DATE) {
	        	type = "DATE";
	        }
	        else if (sqlType == Types.VARCHAR) {
	        	type = "VARCHAR";
	        }
	        else if (sqlType == Types.DOUBLE) {
	        	type = "DOUBLE";
	        } else {
	        	type = (new Integer(sqlType)).toString();
	        }
	        return type;
	  }

}
