package valsavik.db.client;

import valsavik.db.DBUtils;
import valsavik.exception.CSDBException;
import valsavik.exception.CSWrappedException;
import valsavik.utility.CSSession;
import valsavik.web.ContextUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.Vector;

/**
 * Legge le righe di un ResultSet e le restituisce come vettori di colonne,
 * usando le definizioni dei campi registrate per ciascun handle.
 */
public class CSFintoServerSelect {

  public  PreparedStatement st;
  public  ResultSet rs;
  public   boolean afterLast = false;
  private static Connection con = null;
  
  public CSHandle handle;

  /**
   * Shared by all instances: the element at a handle's num_handle holds that handle's column
   * definitions, which next() reads back by the same index.
   */
  public static Vector FldDefs = new Vector();

  public static CSDbProvider dbProvider;

  static {
    try {
      // Class.forName loads and initializes the wrapper driver class when this class is first
      // loaded; any failure is ignored here.
      Class.forName("valsavik.db.jdbcwrapper.WDriver");

    } catch (Exception e) {
    }
  } // Fine inizializzatore statico della classe

  /**
   * Controllo eventuale condizione di warning
   * @param warn l'oggetto contenente il warning eventuale
   * @exception  SQLException in caso di errori di accesso al database
   */
  public static boolean checkForWarning (SQLWarning warn) throws SQLException {
    // Returns true if at least one warning was present; every warning in the chain is printed.
    boolean rc = false;
    if (warn != null) {
        System.out.println("\n *** Warning ***\n");
        rc = true;
        while (warn != null) {
            System.out.println("SQLState: " +
                               warn.getSQLState());
            System.out.println("Message:  " +
                               warn.getMessage());
            System.out.println("Vendor:   " +
                               warn.getErrorCode());
            System.out.println("");
            warn = warn.getNextWarning();
        }
    }
    return rc;
  }

  /**
   * Controllo eventuale condizione di errore 
   * @param ex l'eccezione da esaminare
   */
  public static void checkSQLException (SQLException ex) {
    System.out.println("\n*** SQLException caught ***\n");

    ex.printStackTrace();
    
    // Follows the whole chain through getNextException so that each linked exception is printed.
    while (ex != null) {
        System.out.println  ("SQLState: " +      ex.getSQLState());
        System.out.println  ("Message:  " +      ex.getMessage());
        System.out.println  ("Vendor:   " +      ex.getErrorCode() + "\n");
        ex = ex.getNextException();
    }
  }

  /**
   * La connessione di default del CSPrjContext del processo (ContextUtility), aperta al primo uso.
   */
  public static Connection getConnection () {
    try {
      if (con == null) con = CSSession.openConnection(ContextUtility.getCSPrjContext());
    } catch (SQLException ex) {
      throw new CSWrappedException(ex);
    }
    return con;
  }

  /**
   * Esegue la query e registra le definizioni dei campi per l'handle.
   */
  public Vector getFldDefs(String stmt) {
    try {
      st = DBUtils._getPS(getConnection(), stmt);
      rs = st.executeQuery();
    } catch (Exception ex) {
      throw new CSWrappedException("Errore in sql: " + stmt, ex);
    }
    return getFldDefs();
  }
  
  public Vector getFldDefs() {
    Vector fdef = null;

    ResultSetMetaData rsmeta = null;

    try {
      rsmeta = rs.getMetaData();
       fdef = new Vector();
      // JDBC column indexes start at 1.
      for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
         int colType = rsmeta.getColumnType(i);

        if (colType == java.sql.Types.VARCHAR) {
          fdef.addElement(new CSDbTblColDef(rsmeta.getColumnName(i), colType,
                                     rsmeta.getColumnDisplaySize(i)));
        }
        else if (colType == java.sql.Types.DECIMAL || colType == java.sql.Types.NUMERIC) {
          // DECIMAL and NUMERIC columns are registered as DOUBLE when the scale is above 0 and as
          // INTEGER otherwise, e.g. NUMERIC(10,2) gives DOUBLE and NUMERIC(10,0) gives INTEGER.
          // DOUBLE columns stay DOUBLE whatever scale the driver reports.
          if (rsmeta.getScale(i) > 0) {
            fdef.addElement(new CSDbTblColDef(rsmeta.getColumnName(i), java.sql.Types.DOUBLE));
          } else {
            fdef.addElement(new CSDbTblColDef(rsmeta.getColumnName(i), java.sql.Types.INTEGER));
          }
        } else {
          fdef.addElement(new CSDbTblColDef(rsmeta.getColumnName(i), colType));

        }
      }
    } catch (SQLException e) {
      System.out.println("errore nella lettura MetaDati");
    }

    // Registro le definizioni nella posizione corrispondente all'handle

	if (handle.num_handle >= FldDefs.size()) FldDefs.addElement(fdef);
	else FldDefs.setElementAt(fdef, handle.num_handle);

    return fdef;
  }

  /**
   * Estrae il record successivo e restituisce un vector contenente le "celle", oppure null se siamo
   * oltre l'ultimo.
   */
  public Vector next(CSHandle handle) throws CSDBException, SQLException{

	Vector fldValues = null;

	// Once afterLast is set, rs is no longer read and every call returns null.
	if (!afterLast) {
		if(rs.next()) {
		fldValues = new Vector ();
		// getFldDefs() must have registered definitions for this handle first. The parameter hides
		// the handle field.
		Vector fldDefs = (Vector) FldDefs.elementAt(handle.num_handle);
		for (int i = 0; i < fldDefs.size(); i++) {
			CSDbTblCol fld = null;
			CSDbTblColDef def = (CSDbTblColDef) fldDefs.elementAt(i);
		 	switch(def.fldType) {
			case Types.INTEGER :
			case Types.NUMERIC :
			case Types.DECIMAL :
			case Types.SMALLINT :
			    // The scale comes from the live metadata, not from the stored definition. Column
			    // i+1 matches definition i, because definitions start at 0 and columns at 1.
			    int decimal = rs.getMetaData().getScale(i+1);
			    if (decimal > 0) { // Campi che dichiara come NUMERIC/DECIMAL/INTEGER ma che hanno delle cifre decimali
			      fld = new CSDbTblColDOUBLE();
                  ((CSDbTblColDOUBLE)fld).df = CSDbTblColDOUBLE.getDecimalFormat(decimal);
			      fld.setDouble(rs.getDouble(i+1));
			      break;
			    } else {// Caso normale: numeri interi
				  fld = new CSDbTblColINTEGER();
	  			  fld.setInt(rs.getInt(i+1));
			      break;
			    } 
			case Types.DOUBLE  :
					fld = new CSDbTblColDOUBLE();
					fld.setDouble(rs.getDouble(i+1));
					break;
			case Types.CHAR :
			case Types.VARCHAR :
            case Types.LONGVARCHAR  :
					fld = new CSDbTblColVARCHAR();
                    String s = rs.getString(i+1);
                    // Strings are trimmed, and null stays null.
                    fld.setString(s == null ? s : s.trim());
					break;
			case Types.DATE :
					fld = new CSDbTblColDATE();
					fld.setDate(rs.getDate(i+1));
					break;
			// TIMESTAMP is read through getDate into the same cell type as DATE.
			case Types.TIMESTAMP :
					fld = new CSDbTblColDATE();
					fld.setDate(rs.getDate(i+1));
					break;
			// Any other type, e.g. BIGINT or FLOAT, aborts the row with CSDBException.
			default:
					throw new CSDBException("tipo non supportato");
			}
			fldValues.addElement(fld);
		}
		}
		else
			afterLast = true;
	} else
		afterLast = true;
   	
    return fldValues;
  }

  /**
   * Esegue il commit e chiude la connessione al database. 
   * Gli errori vengono solo stampati.
   */
  public static void closeConnection() {
      // A failed commit is only printed and close is still attempted. con is reset to null only
      // when close succeeds.
      try {
        con.commit();
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        try {
          con.close();
          con = null;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

  }
}
