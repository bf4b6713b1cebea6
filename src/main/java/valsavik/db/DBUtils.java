/*
 * Runs SQL through JDBC connections and converts what comes back. Single-row queries go through
 * _getSingleRecord, which returns either one column value or a SingleRecord whose columns come
 * from FieldInfo.readMetaData and whose values come from DBValue.getInstance. Updates go through
 * _execute, which builds the statement with _getPS and commits or rolls back. Query timings are
 * written to a static PrintWriter that setSqlLog opens and closes; while it is null, logSql does
 * nothing.
 */
package valsavik.db;

import valsavik.exception.CSWrappedException;
import valsavik.lang.CSString;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class DBUtils
{

//------------------------------------
// SQL LOGGING
//------------------------------------

  static PrintWriter sqlLog = null;
  /**
   * Prefixes each log line; fnameSdf stamps the log file name to the second, so each new log gets
   * its own file. Both are static and shared by all callers.
   */
  static SimpleDateFormat logSdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
  static SimpleDateFormat fnameSdf = new SimpleDateFormat ("yyyyMMdd_HHmmss");

  /** Imposta il logging delle query sql nella directory specificata (che viene creata se necessario).
  *   Per disattivare il logging, chiamare setSqlLog(null).
  */
  public static void setSqlLog (String rootDir)
  {
    if (rootDir != null)
    {
      // Once a log is open, later non-null calls return at once, so switching to another directory
      // needs setSqlLog(null) first.
      if (sqlLog != null)
	return;
      try
      {
	File tmp = new File (rootDir, "log");
	// Creates rootDir/log and any missing parents; the result is ignored, so a failure shows up as
	// the FileWriter error caught below.
	tmp.mkdirs();
	tmp = new File (tmp, "sqlLog_" + fnameSdf.format(new Date()) + ".log");
	// With auto-flush on, each println is flushed, so lines reach the file even if it is never
	// closed.
	sqlLog = new PrintWriter (new FileWriter(tmp), true);
      }
      catch (Throwable t)
      {
        // The error is only printed; sqlLog stays null, so logging stays off.
        t.printStackTrace();
      }
    }
    else
    {
      if (sqlLog != null)
        sqlLog.close();
      sqlLog = null;
    }
  }
  static void logSql (String sql)
  {
    if (sqlLog != null)
      sqlLog.println(logSdf.format(new Date()) + "  :  " + sql);
  }

//------------------------------------
// FUNCTIONS
//------------------------------------

public static Object getSingleValue (Connection con, String sql, String columnName)
{
  // The cast picks the params overload and runs the query with no bound parameters.
  return getSingleValue (con, sql, (Object[])null, columnName);
}
public static Object getSingleValue (Connection con, String sql, int columnIndex)
{
  return getSingleValue (con, sql, (Object[])null, columnIndex);
}
  public static Object getSingleValue (Connection con, String sql, Object[] params, String columnName)
  {
    if (columnName == null)
      throw new IllegalArgumentException ("getSingleValue(): Il columnName specificato \u00e8 null !");
    // Passing -1 as the index makes _getSingleRecord read the column by name.
    return _getSingleRecord (con, sql, params, -1, columnName);
  }
  public static Object getSingleValue (Connection con, String sql, Object[] params, int columnIndex)
  {
    if (columnIndex < 1)
      throw new IllegalArgumentException ("getSingleValue(): Il columnIndex specificato \u00e8 < 1 !");
    return _getSingleRecord (con, sql, params, columnIndex, null);
  }

  public static SingleRecord getSingleRecord (Connection con, String sql)
  {
    return (SingleRecord)_getSingleRecord (con, sql, null, -1, null);
  }
  public static SingleRecord getSingleRecord (Connection con, String sql, Object[] params)
  {
    return (SingleRecord)_getSingleRecord (con, sql, params, -1, null);
  }

  /**
   * Only the first row is read. With columnIndex -1 and columnName null it returns the whole row
   * as a SingleRecord; otherwise it returns one value, by index when columnIndex is not -1 and by
   * name otherwise. It returns null when the query yields no rows.
   */
  protected static Object _getSingleRecord (Connection con, String sql, Object[] params, int columnIndex, String columnName)
  {
    long t = System.currentTimeMillis();
    PreparedStatement pst = null;
    ResultSet rs = null;
    Savepoint savepoint = null;
    try
    {
      pst = con.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
      if (params != null)
      {
	for (int i = 0; i < params.length; i++)
	{
	  // Null parameters are rejected; the message gives the zero-based array index, while the JDBC
	  // position is i+1.
	  if (params[i] == null)
	  {
	    pst.close();
	    throw new IllegalArgumentException ("_getSingleRecord() : il parametro "+i+" (partendo da 0) \u00e8 null !!");
	  }
	  pst.setObject (i+1, params[i]);
	}
      }
      // The savepoint lets a failing query be rolled back to this point without undoing earlier
      // work in the caller's transaction. JDBC setSavepoint throws SQLException in auto-commit
      // mode, and that error is wrapped below.
      savepoint = con.setSavepoint();
      try
      {
	rs = pst.executeQuery();
      }
      catch (SQLException ex)
      {
        con.rollback(savepoint);
        throw ex;
      }
      // Any rows after the first are ignored; an empty result falls through to return null.
      if (rs.next())
      {
      if ((columnIndex == -1) && (columnName == null))
      {
	ResultSetMetaData meta = rs.getMetaData();
	SingleRecord rv = new SingleRecord (meta.getColumnCount());
	FieldInfo.readMetaData (meta, rv.columns);
	for (int i = 0; i < rv.columns.length; i++)
	{
          // Each column's JDBC type picks the DBValue subclass. An unsupported type throws
          // IllegalArgumentException, which the SQLException handler below does not wrap.
          rv.values[i] = DBValue.getInstance(rv.columns[i]);
          rv.values[i].setObject (rs.getObject(i+1));
	}
	return rv;
      }
      else
      {
        if (columnIndex != -1)
          return rs.getObject (columnIndex);
        return rs.getObject (columnName);
      }
      }
    }
    catch (SQLException ex)
    {
      // Adds the driver error code and the SQL text to the message.
      String msg = ex.getMessage() + "  @>> errCode:" + ex.getErrorCode() + " sql:" + sql;
      throw new CSWrappedException (msg, ex);
    }
    finally
    {
      // Runs in finally, so failed queries are logged too. The elapsed milliseconds are padded
      // with spaces and passed to CSString.right with width 6.
      logSql (" SR (t=" + CSString.right("      " + (System.currentTimeMillis() - t), 6) + "ms)> " + sql);
      close (rs, pst);
    }
    return null;
  }

  //------------------------------------
  // uso:
  //  shortValue (rs.getObject(1), 0);
  //------------------------------------
  public static short shortValue (Object sqlObject, int valueIfNull)
  {
    // A non-null value must be a Number, or the cast throws ClassCastException. valueIfNull is an
    // int narrowed to short, so 70000 becomes 4464.
    return sqlObject == null ? (short)valueIfNull : ((Number)sqlObject).shortValue();
  }

  public static int intValue (Object sqlObject, int valueIfNull)
  {
    return sqlObject == null ? valueIfNull : ((Number)sqlObject).intValue();
  }

  public static float floatValue (Object sqlObject, float valueIfNull)
  {
    return sqlObject == null ? valueIfNull : ((Number)sqlObject).floatValue();
  }

  public static double doubleValue (Object sqlObject, double valueIfNull)
  {
    return sqlObject == null ? valueIfNull : ((Number)sqlObject).doubleValue();
  }

  //------------------------------------
  // uso:
  //  safeToString (res.getObject (3));
  //------------------------------------
  static String safeToString (Object obj)
  {
    return obj == null ? null : obj.toString();
  }

  //------------------------------------
  // Trasferisce un record ottenuto dalla query in oggetto,
  // cercando i field corrispondenti nelle classi returnType
  //------------------------------------
  public static Object transferRecord (Connection con, Class returnType, String sql)
  {
    // A query with no rows gives null, with no instance created.
    SingleRecord record = getSingleRecord (con, sql);
    if (record == null)
      return null;
    Object rv = null;
    try
    {
      // Needs an accessible no-argument constructor.
      rv = returnType.newInstance();
    }
    catch (Exception ex)
    {
      throw new RuntimeException ("transferRecord() : errore nella creazione dell'istanza (" + returnType.getName() + ")");
    }
    for (int i = 0; i < record.getColumnCount(); i++)
    {
      // Copies each column into the public field named after it; columns with no such field are
      // skipped.
      transferValue (rv, record.getValues()[i].getObject(), record.getColumns()[i].name); 
    }
    return rv;
  }

  public static boolean transferValue (Object target, Object val, String name)
  {
    try
    {
      // getField finds only public fields, inherited ones included. The column name is lowercased,
      // so column CODE fills field code, while a field named with capitals is never found.
      Field f = target.getClass().getField(name.toLowerCase());
      try
      {
        // DBValue is unwrapped and null is set as is. String, Number and java.sql.Date are set
        // directly, and anything else throws. Field.set errors, such as a type mismatch, are
        // rethrown as RuntimeException.
        if (val instanceof DBValue)
          f.set(target, ((DBValue)val).getObject());
        else if (val == null)
          f.set(target, null);
        else if ((val instanceof String) || (val instanceof Number) || (val instanceof java.sql.Date))
          f.set(target, val);
        else
	  throw new RuntimeException ("transferValue() : tipo di dato non valido (" + val.getClass().getName() + ")");
        return true;
      }
      catch (Exception ex)
      {
	ex.printStackTrace();
	throw new RuntimeException ("Errore in transferValues() : name="+name + " val="+val);
      }
    }
    catch (NoSuchFieldException ex)
    {
      // campo non presente nella classe di destinazione
    }
    // False means the target has no public field with that name.
    return false;
  }

/**
 * Rewrites each JDBC date escape of the form {d 'yyyy-MM-dd'} into a ? placeholder and binds the
 * parsed date to it. For example, "a = {d 'X'} and b = {d 'Y'}" becomes "a =  ?  and b =  ? ",
 * with X bound at position 1 and Y at position 2. Binding starts at 1, so the SQL must not hold
 * other ? placeholders.
 */
public static PreparedStatement _getPS(Connection con, String sql) throws SQLException, ParseException
{
	Vector dates = new Vector();
	int start;
	// The search restarts from the beginning because the replaced text no longer holds the escape;
	// an unterminated escape stops the scan and leaves the rest unchanged.
	while ( ( start = sql.indexOf("{d '") ) != -1 ) 
	{
		int end = sql.indexOf("'}", start );
		if ( end == -1 )
			break;
		dates.addElement( sql.substring( start+4 , end ) );
		sql = sql.substring( 0, start ) + " ? " + sql.substring( end +2 );
	}
		
	SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
	java.sql.PreparedStatement rv = null;
	
	if( con != null )
			rv = con.prepareStatement( sql );
	
	for (int i = 0; i < dates.size(); i++)
	{
	// A date that does not match yyyy-MM-dd throws ParseException.
	java.sql.Date d = new java.sql.Date ( sdf.parse (dates.elementAt(i).toString()).getTime());
	rv.setDate (i+1, d);        
	}

	return rv;
}

/**
 * Returns null on any failure after printing it, so callers must check for null.
 */
public static PreparedStatement getPS( Connection con , String sql )
	{
		try
		{
			return _getPS( con , sql );
		}
		catch (SQLException sqlEx)
		{
	    	sqlEx.printStackTrace();
			System.out.println ("Error code: " + sqlEx.getErrorCode());
			System.out.println ("SQL statement: " + sql);
		}
		
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}

		return null;
	}

//------------------------------------
//  chiude (in modo sicuro) i parametri passati
//  valori di ritorno:
//  combinazione dei flag CLOSE_*
//  zero means success
//------------------------------------
public static final int CLOSE_OK = 0;
public static final int CLOSE_RS_NULL = 1;
public static final int CLOSE_RS_ERR = 2;
public static final int CLOSE_ST_NULL = 4;
public static final int CLOSE_ST_ERR = 8;
/**
 * The flags are distinct bits and are OR-ed together. For example, a null rs with a failing
 * st.close() returns 1 | 8 = 9.
 */
public static int close (ResultSet rs, Statement st)
{
	int rv = CLOSE_OK;
	try
	{
	  if (rs == null) rv = CLOSE_RS_NULL;
	  else 			  rs.close();
	}
	catch (SQLException ex)
	{
	  rv |= CLOSE_RS_ERR;
	}
	try
	{
	  if (st == null) rv |= CLOSE_ST_NULL;
	  else 			  st.close();
	}
	catch (SQLException ex)
	{
	  rv |= CLOSE_ST_ERR;
	}
	return rv;
}


/**
 * Returns -1 on any failure instead of throwing; otherwise it returns the affected row count.
 */
public static int executeSilent( Connection con , String stmt , boolean autoCommit )
{
	try
	{
		return _execute( con , stmt , autoCommit );
	}
	catch ( Throwable t ) 
	{
	  t.printStackTrace();
		return -1;
	}
}

public static int execute( Connection con ,String stmt , boolean autoCommit )
	{
	try
	{
		return _execute( con , stmt , autoCommit );
	}
	catch ( Throwable t ) 
	{
	  throw new CSWrappedException ("Errore in sql: " + stmt, t);
	}
	}

/**
 * Returns:	Number of rows affected
 *
 * @param stmt
 * @return number of rows affected
 */
private static int _execute( Connection con , String stmt , boolean autoCommit ) throws Throwable
{
int rv;
PreparedStatement pst = null;
// The savepoint is taken before the statement is built, so a failure while preparing or parsing
// can also be undone to this point.
Savepoint savepoint = con.setSavepoint();
try
{
	try
	{
		pst = _getPS( con , stmt );
		rv = pst.executeUpdate();
		// The autoCommit argument tells this method to commit; it does not read or change the
		// connection's own auto-commit mode.
		if (autoCommit)
		  con.commit();
	}
	catch (Throwable t) 
	{
	  // With autoCommit, the whole transaction is rolled back, and a rollback error is only
	  // printed so the original exception still propagates. Without it, only the work since the
	  // savepoint is undone.
	  if (autoCommit)
	  {
	    try { con.rollback(); }
	    catch (SQLException ex1) { ex1.printStackTrace(); }
	  }
	  else
	    con.rollback(savepoint);
	  throw t;
	}
	return rv;
}
finally
{
	// Closes the statement on success and on failure; a null pst only sets a flag in the result.
	DBUtils.close( null , pst );
} 
}

}
