/*
 * Servlet base class that gives subclasses a trace log, first-value request parameter lookup, and
 * opening and closing of JDBC connections. setAppName looks up the log file name in the ini file
 * through csuti.getIniString, and trace then appends to that file or falls back to standard
 * output. Each getConnection overload loads a driver class by name before asking DriverManager for
 * the connection, and returns null on failure.
 */
package valsavik.ec;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ECBase
    extends HttpServlet

{

/**
 *@serial
 */
    private static final long serialVersionUID = 1L;
    private String appname=null;
    private String logfname=null;

    void setAppName(String appname) {
      // Cleared first so that a null appname leaves trace writing to standard output; a missing
      // key yields an empty string rather than null, so trace tries to open the file, fails, and
      // prints to standard output.
      this.logfname=null;
      this.appname=appname;
      if (this.appname!=null) {
        logfname=csuti.getIniString(this.appname,"LogFname");
      }
    }
    void trace(String msg) {
        FileWriter f=null;


        // Prefixed with the runtime class name, so messages from each subclass can be told apart
        // in the shared log.
        msg=this.getClass().getName()+" : "+msg+"\n";
        if (logfname!=null) {
            try {
                // The file is opened in append mode and closed again on every call; any failure
                // prints the exception together with the message.
                f=new FileWriter(logfname,true);
                f.write(msg,0,msg.length());
                f.flush();
                f.close();
            } catch(Exception e) {
                System.out.println(e+"\n"+msg);
            }
        } else System.out.println(msg);
    }

    void trace(HttpServletResponse res,String msg) throws IOException {
        try {
            // Sends an HTTP 500 carrying the class name and message; if sending fails, the message
            // goes to the static log file in csuti instead.
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,this.getClass().getName()+" : "+msg);
        } catch(IOException e) {
            csuti.errore_log(this,msg);
        }
    }

    String getParameter(HttpServletRequest req, String name) {
        try {


            // When the parameter is absent, getParameterValues returns null and the dereference
            // throws, which the catch turns into null; for repeated parameters only the first
            // value is returned.
            return req.getParameterValues(name)[0];
        } catch(NullPointerException e) {
            return null;
        }
    }

    public Connection getConnection(String url_db)
    {
        Connection con = null;
        try {
            // Loading the driver class lets it register with DriverManager; any exception is
            // printed and the method returns null.
            Class.forName("JData1_2.sql.$Driver").newInstance();
            con = DriverManager.getConnection(url_db);

            return con;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    public Connection getConnection(String url_db,String user_id,String pwd)
    {
        Connection con = null;
        try {
            // Loads the JDBC-ODBC bridge driver; both a missing class and a failed connection are
            // traced and give null.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            con = DriverManager.getConnection(url_db,user_id,pwd);
            return con;
        } catch (ClassNotFoundException ex) {
            trace("Impossibile trovare la classe sun.jdbc.odbc.JdbcOdbcDriver");
            return null;
        } catch (SQLException e) {
            trace("Fallito collegamento al db "+url_db+":"+e);
            return null;
        }
    }

    public void closeConnection(Connection con) {
        try {
            // Any exception, including one from a null connection, is traced rather than rethrown.
            con.close();
        } catch (Exception e) {
            trace("Fallita chiusura Connection "+e);
        }
    }

    public void init(ServletConfig config)
        throws ServletException
   {
       super.init(config);
    }
}
