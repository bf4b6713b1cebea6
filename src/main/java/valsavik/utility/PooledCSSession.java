/*
 * A CSSession whose single connection is set and cleared by the pooling filters, and also
 * registered in the inherited connections map under "PooledCSSession".
 */
package valsavik.utility;

import java.sql.SQLException;

public class PooledCSSession extends CSSession {

    private java.sql.Connection con;
    
    public PooledCSSession(CSPrjContext ctxt,int userId)  {
        super(ctxt,userId,true);
    }

    public java.sql.Connection getConnection() {
        if (closed)
            throw new IllegalStateException("CSSession : chiamata getConnection() su una sessione gi\u00e0 chiusa.");
        
        return con;
    }

    /**
     * Close errors are ignored, but con is cleared in any case, so getConnection returns null and
     * a filter opens a new connection on the next request.
     */
    protected void resetConnection() {
        try {
            if (con != null) {
                con.close();
                connections.remove("PooledCSSession");
            }
        } catch (SQLException e2) {
           
        }
        con = null;
    }

    protected void setConnection(java.sql.Connection cnn) {
        this.con = cnn;
        connections.put("PooledCSSession",cnn);
    }


}
