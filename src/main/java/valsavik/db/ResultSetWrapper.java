package valsavik.db;

import valsavik.exception.CSWrappedException;
import valsavik.lang.CSString;
import valsavik.utility.CSUtility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.text.ParseException;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * ATTENZIONE: se il close NON funziona metto il metodo finalize con un close !!!
 *
 * Un ResultSetWrapper si comporta come un ResultSet ma in aggiunta: <br>
 * -il ResultSetWrapper chiude automaticamente il tutto al termine della lettura<br>
 * -i record letti vengono mantenuti in una cache locale (Table)<br>
 */
public class ResultSetWrapper implements HttpSessionBindingListener
{

/**
 * per riferimento a tutti gli oggetti non chiusi correttamente
 */
public static WeakHashMap instances = new WeakHashMap();

/**
 * per decidere quale sia la colonna da cui iniziare a leggere, in genere 1
 */
protected int startFieldIndex = 1;
protected FieldInfo[] fields;

protected Table cache;


protected String sql;


protected Object[] params;

protected Statement st;
protected ResultSet rs;
protected Connection con;
protected boolean closed = false; // se true allora il ResultSetWrapper e gia' stato chiuso
protected int chunkSize = 40;

/**
 * cursore, alla partenza punta al riga = -1 (prima riga=0)
 */
protected int currentRow = -1;



/**
 * se il RS si troava alla prima riga
 */
public boolean bof = true;

/**
 * se il RS si trovava all'ultima riga
 */
public boolean eof = false;


/**
 * numero massimo di record da leggere, ignorati se inferiori a 0
 */
public int maxRows = -1;

/**
 * stacktrace (debug)
 */
public String stackTrace;





/**
 * Costruttore.
 * NOTA: la clausola order by deve essere inserita nella stringa di istruzione sql!!!
 *
 * @param con                     oggetto di tipo java.sql.Connection
 * @param sql                     string contenente una istruzione sql senza parametri, la lettura di tutti i record matchati si ottiene con una query del tutto eseguita
 * @param maxRows                 numero massimo di record da puntare, se inferiore a zero viene ignorato
 * @return  un ResultSetWrapper
 * @exception CSWrappedException  in caso di errori
 */
public static ResultSetWrapper getInstance(Connection con, String sql, int maxRows)
{
	return ResultSetWrapper.getInstance(con, sql, null, maxRows);
}





/**
 * Costruttore. NOTA: la clausola order by deve essere inserita nella stringa di istruzione sql!!!
 *
 * @param con                       Connection dal quale leggere il ResultSet
 * @param sql                       stringa sql contenente una istruzione sql senza parametri, la lettura di tutti i record matchati si ottiene con una query del tutto eseguita
 * @param params                    oggetto di tipo array_objects nel quale sono contenuti i valori da sostituire ai supposti parametri delle strighe contenente istruzioni di clausole
 * @param maxRows                   numero massimo di record da puntare, se inferiore a zero viene ignorato
 * @return    un ResultSetWrapper
 * @exception CSWrappedException    in caso di errori
 */
public static ResultSetWrapper getInstance(Connection con, String sql, Object[] params, int maxRows)
{
	return ResultSetWrapper.getInstance(con, sql, params, maxRows, true);
}





/**
 * Costruttore. NOTA: la clausola order by deve essere inserita nella stringa di istruzione sql!!!
 *
 * @param con                       Connection dal quale leggere il ResultSet
 * @param sql                       stringa sql contenente una istruzione sql senza parametri, la lettura di tutti i record matchati si ottiene con una query del tutto eseguita
 * @param params                    oggetto di tipo array_objects nel quale sono contenuti i valori da sostituire ai supposti parametri delle strighe contenente istruzioni di clausole
 * @param maxRows                   numero massimo di record da puntare, se inferiore a zero viene ignorato
 * @param scroll                    se true viene utilizzato un RS bidirezionale
 * @return    un ResultSetWrapper
 * @exception CSWrappedException    in caso di errori
 */
public static ResultSetWrapper getInstance(Connection con, String sql, Object[] params, int maxRows, boolean scroll)
{
  try
  {
	// Construction goes through WResultSetWrapper, and any failure is rethrown as
	// CSWrappedException with the original exception as cause.
	return new WResultSetWrapper(con, sql, params, maxRows, scroll);
  }
  catch (Exception ex)
  {
    // The message carries the SQL error code and the sql text so the log line names the failing
    // query. Parameter values are not included.
    String msg = ex.getMessage() + "  @>>";
    if (ex instanceof SQLException)
        msg += " errCode:"+((SQLException)ex).getErrorCode();
    msg += " sql:"+sql;
    System.err.println(ex+" : "+msg);
	throw new CSWrappedException(msg, ex);
  }
}






/**
 * Costruttore
 *
 * @param con                     oggetto di tipo java.sql.Connection
 * @param sql                     string contenente una istruzione sql senza parametri, la lettura di tutti i record matchati si ottiene con una query del tutto eseguita
 * @return  un ResultSetWrapper
 * @exception CSWrappedException  in caso di errori
 */
public static ResultSetWrapper getInstance(Connection con, String sql)
{
	return ResultSetWrapper.getInstance(con, sql, null, -1);
}


/**
 * Costruttore
 *
 * @param con                     oggetto di tipo java.sql.Connection
 * @param sql                     string contenente una istruzione sql senza parametri, la lettura di tutti i record matchati si ottiene con una query del tutto eseguita
 * @param scroll                  se true viene utilizzato un RS bidirezionale
 * @return  un ResultSetWrapper
 * @exception CSWrappedException  in caso di errori
 */
public static ResultSetWrapper getInstance(Connection con, String sql, boolean scroll)
{
	return ResultSetWrapper.getInstance(con, sql, null, -1, scroll);
}





/**
 * Costruttore
 *
 * @param con                     oggetto di tipo java.sql.Connection
 * @param sql                     string contenente una istruzione sql senza parametri, la lettura di tutti i record matchati si ottiene con una query del tutto eseguita
 * @param params                  array con i parametri da applicare
 * @return  un ResultSetWrapper
 * @exception CSWrappedException  in caso di errori
 */
public static ResultSetWrapper getInstance(Connection con, String sql, Object[] params)
{
	return ResultSetWrapper.getInstance(con, sql, params, -1);
}


/**
 * Costruttore
 *
 * @param con                     oggetto di tipo java.sql.Connection
 * @param sql                     string contenente una istruzione sql senza parametri, la lettura di tutti i record matchati si ottiene con una query del tutto eseguita
 * @param params                  array con i parametri da applicare
 * @param scroll                  se true viene utilizzato un RS bidirezionale
 * @return  un ResultSetWrapper
 * @exception CSWrappedException  in caso di errori
 */
public static ResultSetWrapper getInstance(Connection con, String sql, Object[] params, boolean scroll)
{
	return ResultSetWrapper.getInstance(con, sql, params, -1, scroll);
}






/**
 * Costruttore che preleva i dati da un Resultset e da un Statement già inizializzati e aperti;
 * entrambi vengono chiusi al termine della lettura
 *
 * @param rs                    Resultset in lettura
 * @param startFieldIndex       indice del primo campo su cui andare a leggere i dati
 * @return   un ResultSetWrapper
 * @exception RuntimeException  in caso di errori
 */

public static ResultSetWrapper getInstance(ResultSet rs, Statement st, int startFieldIndex)
{
	// startFieldIndex is set after the first chunk was already read. It only shifts the column
	// numbers used by the getters.
	ResultSetWrapper rv = getInstance(rs, st);
	rv.startFieldIndex = startFieldIndex;
	return rv;
}
/**
 * Costruttore che preleva i dati da un Resultset e da un Statement già inizializzati e aperti;
 * entrambi vengono chiusi al termine della lettura
 *
 * @param rs                    Resultset in lettura
 * @return   un ResultSetWrapper
 * @exception RuntimeException  in caso di errori
 */
public static ResultSetWrapper getInstance(ResultSet rs, Statement st)
{
  try
  {
	return new ResultSetWrapper(rs, st);
  }
  catch (Exception ex)
  {
	ex.printStackTrace();
	// Only the trace printed above records the original exception.
	throw new RuntimeException("** Errore nell'inizializzazione del ResultSetWrapper **");
  }
}





/**
 * Costruttore protected
 */
protected ResultSetWrapper() {
}


/**
 * sql stays null here, so requery is not available for this instance.
 */
protected ResultSetWrapper(ResultSet rs, Statement st) throws java.sql.SQLException
{
	this.con = st.getConnection();
	this.rs = rs;
	this.st = st;
	this.init();
}

/**
 * Query al DB
 * @throws SQLException
 * @throws ParseException
 */
private void queryDB() throws SQLException, ParseException {

	// Without params the statement comes from DBUtils._getPS. With params, each value is bound at
	// its position plus one.
	if (this.params == null)
	{
	  st = DBUtils._getPS(con, sql);
	}
	else
	{
	  st = con.prepareStatement(sql);
	  for (int i = 0; i < params.length; i++)
	  {
		if (params[i] == null)
		{
		  // The statement is closed before throwing, so a null parameter does not leave it open.
		  st.close();
		  throw new IllegalArgumentException("_getSingleRecord() : il parametro "+i+" (partendo da 0) è null !!");
		}
		((PreparedStatement) st).setObject(i + 1, params[i]);
	  }
	}
// A negative maxRows leaves the driver's default row limit.
if (maxRows >= 0)
  st.setMaxRows(maxRows);

// If the query fails, the rollback undoes only work done after this savepoint, and earlier work in
// the transaction is kept.
Savepoint savepoint=con.setSavepoint();
try
{
 rs = ((PreparedStatement) st).executeQuery();
}
catch(SQLException ex)
{
	con.rollback(savepoint);
	throw ex;
}
}

/**
 * Inizializzazione
 *
 * @throws SQLException   in caso di errori
 */
protected void init() throws java.sql.SQLException
{
	// The creation stack trace is kept in stackTrace, and the wrapper is registered in the weak
	// map, so wrappers still open can be listed with the place that created them. Weak keys let
	// collected wrappers drop out of the map.
	StringWriter sw=new StringWriter();
    new Throwable().printStackTrace(new PrintWriter(sw));
    stackTrace =sw.toString();
    synchronized (instances) { instances.put(this,""); }

    // Metadata must be read before the Table is built, because Table.addRecord sizes each record
    // by fields.length.
    this.readMetaData();
    // When Table needs rows beyond its size, this reads one more chunk unless eof is already set,
    // then reports eof back. Table.getRecord throws once eof is reported and the row is still
    // missing.
    this.cache = new Table(this.fields, new OverflowListener() {
      public void readNextChunk(OverflowEvent e)
      {
          if (!eof)
          read(chunkSize);
          e.eof = eof;
      }
    });
    // The first chunk is read at once, so a query with at most chunkSize rows is fully cached and
    // closed here. With chunkSize 40 and 25 rows, all 25 are cached and rs and st are closed
    // before getInstance returns.
    this.read(this.chunkSize);

}
/**
 * Lettura dei metadata (FieldInfo)
 *
 * @throws SQLException
 */
protected void readMetaData() throws java.sql.SQLException
{
	fields = FieldInfo.readMetaData(rs);
}

/**
 * Restituisce i metadati di questo ResultSet
 */
public FieldInfo[] getFieldDefs()
{
	return fields;
}

/**
 * Dà l'accesso ai dati della query già letti
 */
public Table getTable()
{
	return getTable(false);
}


/**
 * Dà l'accesso ai dati della query leggendoli fino a EOF se fetchAll è true
 */
public Table getTable(boolean fetchAll)
{
    // read returns fewer rows than requested only at eof or when closed, so the loop ends after
    // the first short read.
    if (fetchAll)
    {
        while (read(Integer.MAX_VALUE) == Integer.MAX_VALUE);
    }
	return cache;
}
public String getSql()
{
	return this.sql;
}
public void setCurrentRow(int row) throws ArrayIndexOutOfBoundsException
{
    // next() also moves currentRow. It is overwritten below once enough rows are cached or eof is
    // reached.
    while (row >= this.cache.size()-1 && !eof){
        next();
    }
    if (row < cache.size()) {
        this.currentRow = row;
    }
    else {
        throw new ArrayIndexOutOfBoundsException("** La riga "+row+" non esiste! **");
    }


}


public int getCurrentRow()
{
    return currentRow;
}
/**
 * muove il puntatore alla prima riga del cursore cache locale
 *
 * @return true in caso di operazione andata a buon fine
 */
public boolean first()
{
    // bof is still true only for an empty result, and then next() decides whether a row exists.
    if (this.bof) {
        return this.next();
    }else {
        currentRow=0;
    }
	return true;
}
/**
 * muove il puntatore alla next riga del cursore cache locale
 *
 * @return true in caso di operazione andata a buon fine altrimenti false se eof
 */
public boolean next()
{
	// currentRow is incremented even when no row follows, so after a failed next it equals
	// cache.size(), which isAfterLast checks.
	return  (++this.currentRow >= this.cache.size())? (this.read(this.chunkSize)>0):true;
}
/**
 * muove il puntatore alla previous riga del cursore cache locale
 *
 * @return true in caso di operazione andata a buon fine altrimenti false se bof
 */
public boolean previous()
{
    // The cursor is decremented even when the result is false.
    return (--this.currentRow >= 0);
}
/**
 * muove il puntatore all' ultima riga del ResultSet
 *
 * @return true in caso di operazione andata a buon fine
 */
public boolean last()
{
	return this.last(Integer.MAX_VALUE);
}

/**
 * muove il puntatore all' ultima riga del ResultSet
 *
 * @param limit  Numero max di righe da leggere
 *
 * @return true se il puntatore è stato spostato almeno una volta
*/
public boolean last(int limit)
{
  boolean rv=false;
    // With limit 10 and enough rows, the loop stops with currentRow at 9, the tenth row.
    while (this.next() && currentRow < limit - 1){
        rv=true;
    };
    // A failed next leaves currentRow one past the last row, so step back onto it. With an empty
    // result currentRow is 0 and must not move.
    if (currentRow >= this.cache.size() && currentRow > 0){ // check su currentrow per gestire righe =0
        this.previous();
    }
  return rv;
}

/**
 * metodo forzato specificamente per reimpostare il puntatore alla situazione iniziale ossia bof
*/
public void restart()
{
	// bof ed eof restano come sono: dicono fin dove e' stato letto il ResultSet, non dove sta il cursore
	this.currentRow = -1;
}
/**
 * riesegue la query e svuota la cache
 * @param refetch se true rilegge lo stesso numero di righe presenti prima in cache
 */
public void requery(boolean refetch)
{
// sql is null when the wrapper was built from an external rs and st.
if (this.sql == null)
  throw new UnsupportedOperationException(
		  "requery non supportato se il ResultSetWrapper è stato "
		  +
		  "inizializzato con rs e st esterni");

try { this.close(); this.queryDB(); } catch (Throwable ex) {
	ex.printStackTrace();
	throw new RuntimeException(
			"** Errore nell'inizializzazione del ResultSetWrapper **");
}
// closed is reset so that read uses the new rs.
this.closed = false;
this.currentRow = -1;
this.bof = true;
this.eof = false;
// The size is taken before clearing. With 120 cached rows and refetch set, up to 120 rows are read
// from the new query.
int max=this.cache.size();
this.cache.clear();
if (refetch)
  this.read(max);
}


public void requery(Connection conn,boolean refetch)
{
	// The new statement is prepared on this connection.
	con=conn;
	requery(refetch);
}
/**
 * Refresh di un record nella cache con il record corrispondente presente sul DB
 *
 * @param rowNum
 * @param keyColumns
 * @return false se il record non è più presente sul DB
 */
public boolean refreshRow(int rowNum, String[] keyColumns)
{
	PreparedStatement tmpSt = null;
	ResultSet tmpRs = null;
	try
	{

		// Builds "k1=? and k2=? and " and cuts the last "and ". For keys A and B the result is
		// "A=? and B=? ". An empty key array makes substring throw, which surfaces as the
		// RuntimeException below.
		String w = "";
		for (int i=0; i<keyColumns.length; i++)
			w += keyColumns[i]+"=? and ";
		w = w.substring(0, w.length()-4);
		// Everything from the first "where" in the lowercased text up to GROUP BY or ORDER BY is
		// replaced by the key condition.
		int condPos = sql.toLowerCase().indexOf("where");
		// \s matches exactly one whitespace character between the two words.
		Pattern p = Pattern.compile("group\\sby|order\\sby");
		Matcher m = p.matcher(sql.toLowerCase());
		String destSql, tail = "";
		if (m.find())
		{
		// Ok c'e' un GROUP BY oppure un ORDER BY
		// Cerco il primo
		int findPos = m.start();
		tail = sql.substring(findPos);
					// "select * from t where x=? order by a" with key ID becomes "select * from t
					// WHERE ID=? order by a".
					destSql = sql.substring(0, condPos == -1 ? findPos : condPos) + " WHERE "+w +
					tail;
		}
		else
			destSql = sql.substring(0, condPos == -1 ? sql.length() : condPos)+" WHERE "+w;
		System.out.println(">>> refreshRow sql >>"+destSql);
		tmpSt = con.prepareStatement(destSql);
		for (int i=0; i<keyColumns.length; i++)
			tmpSt.setObject(i+1, this.cache.getObject(rowNum, keyColumns[i]));
		// Only the last parameters are bound: as many as the marks left in the kept tail.
		if (this.params != null)
			for (int i=0, n=CSString.countDelimiters(tail, new char[] {'?'}); i<n; i++)
				tmpSt.setObject(i+keyColumns.length+1, params[this.params.length-n+i]);
		tmpRs = tmpSt.executeQuery();
		// Only the first matching row is used. Its columns are copied by position, so they must
		// match the original column order.
		if (tmpRs.next())
		{
			DBValue [] record = this.cache.getRecord(rowNum);
			for (int j=0; j<this.fields.length; j++)
				record[j].setObject(tmpRs.getObject(j+1));
		}
		else return false;
	}
	catch (Throwable ex2)
	{
	throw new RuntimeException("Errore in refreshRow()", ex2);
	}
	finally { CSUtility.close(tmpRs, tmpSt); }
	return true;
}
/**
 * implementazione dello standard getObject di ResultSet
 * @param col
 */
public Object getObject(int col) { return this.cache.getObject(this.currentRow, col-this.startFieldIndex); }

/**
 * overloading del getObject con nome del campo al posto della colonna
 * @param field
 */
public Object getObject(String field) { return this.cache.getObject(this.currentRow, field); }

/**
 * implementazione dello standard getBigDecimal di ResultSet
 * @param col
 */
public BigDecimal getBigDecimal(int col) { return this.cache.getBigDecimal(this.currentRow, col-this.startFieldIndex); }

/**
 * overloading del getBigDecimal con nome del campo al posto della colonna
 * @param field
 */
public BigDecimal getBigDecimal(String field) { return this.cache.getBigDecimal(this.currentRow, field); }

/**
 * implementazione dello standard getDouble di ResultSet
 * @param col
 */
public double getDouble(int col,int valueIfNull) { return DBUtils.doubleValue(this.cache.getBigDecimal(this.currentRow, col-this.startFieldIndex),valueIfNull); }

/**
 * overloading del getDouble con nome del campo al posto della colonna
 * @param field
 */
public double getDouble(String field,int valueIfNull) { return DBUtils.doubleValue(this.cache.getBigDecimal(this.currentRow, field),valueIfNull); }

/**
 * implementazione dello standard getInt di ResultSet
 * @param col
 */
public int getInt(int col,int valueIfNull) { return this.cache.getInt(this.currentRow, col-this.startFieldIndex,valueIfNull); }

/**
 * overloading del getInt con nome del campo al posto della colonna
 * @param field
 */
public int getInt(String field,int valueIfNull) { return this.cache.getInt(this.currentRow, field,valueIfNull); }


/**
 * implementazione dello standard getShort di ResultSet
 * @param col
 */
public short getShort(int col,short valueIfNull) { return this.cache.getShort(this.currentRow, col-this.startFieldIndex,valueIfNull); }
/**
 * overloading del getShort con nome del campo al posto della colonna
 * @param field
 */
public short getShort(String field,short valueIfNull) { return this.cache.getShort(this.currentRow, field,valueIfNull); }

/**
 * implementazione dello standard getString di ResultSet
 * @param col
 */
public String getString(int col) { return this.cache.getString(this.currentRow, col-this.startFieldIndex); }

/**
 * overloading del getString con nome del campo al posto della colonna
 * @param field
 */
public String getString(String field) { return this.cache.getString(this.currentRow, field); }

/**
 * implementazione dello standard getString di ResultSet
 * @param col
 * @param valueIfNull
 */
public String getString(int col, String valueIfNull)
{
	// Only a null value is replaced by the default; an empty string is returned as is.
	String rv = getString(col);
	return rv == null ? valueIfNull : rv;
}

/**
 * overloading del getString con nome del campo al posto della colonna
 * @param field
 * @param valueIfNull
 */
public String getString(String field, String valueIfNull)
{
	String rv = getString(field);
	return rv == null ? valueIfNull : rv;
}












/**
 * Implementazione dello standard getDate di ResultSet
 *
 * @param col
 */
public Date getDate(int col) { return this.cache.getDate(this.currentRow, col-this.startFieldIndex); }

/**
 * Overloading del getDate con nome del campo al posto della colonna
 *
 * @param field
 */
public Date getDate(String field) { return this.cache.getDate(this.currentRow, field); }

/**
 * legge fino a howManyRecords righe dal ResultSet nella cache, chiudendo tutto a EOF
 * @param howManyRecords
 * @return numero di righe lette
 */
protected int read (int howManyRecords)
{   int i=0;
    // Once closed, reading does nothing, so next() past the end and overflow events just return no
    // rows.
    if (closed){
        return 0;
    }

	try
	{
        // Only the first call moves rs onto its first row. After that, rs always sits one row
        // ahead of the last cached record, so bof stays true only for an empty result.
        if(bof) {
            this.eof = !this.rs.next();
            this.bof = this.eof;
        }
      // Each pass copies the current rs row, then advances rs. eof becomes true as soon as the row
      // just copied was the last one.
      for (i = 0; i < howManyRecords && !eof; i++)
      {
		DBValue[] record = cache.addRecord();
		for (int j = 0; j < fields.length; j++)
		{
		  record[j] = DBValue.getInstance(this.fields[j]);
		  // Columns are always read from 1 to fields.length, whatever startFieldIndex is.
		  record[j].setObject(rs.getObject(j+1));
		}
		eof= !rs.next();
      }
	}
	catch (SQLException ex)
	{
		ex.printStackTrace();
	  // The SQLException is not attached; only its error code is in the message.
	  throw new RuntimeException("ResultSetWrapper : SQL Error code = " +
								 ex.getErrorCode());
	}
    // At eof, rs and st are released as soon as the last row is cached. The connection is left
    // open.
    if (eof){
        this.close();
    }

    // i is the number of rows added. It is lower than howManyRecords only when eof was reached,
    // and it is 0 when already closed.
    return i;
}







public void valueBound(HttpSessionBindingEvent event)
{
}




/**
 * Closes when the wrapper is removed from an HTTP session or the session ends.
 */
public void valueUnbound(HttpSessionBindingEvent event)
{
	close();
}






/**
 * Fallback close when an unclosed wrapper is collected.
 */
protected void finalize() throws Throwable
{
	close();
}
/**
 * Chiusura ResultSetWrapper
 */





public void close()
{
	// close() can be called repeatedly. The connection is never closed here, so the caller keeps
	// ownership of it.
	if (closed) return;
	
	if (rs != null)
	try { rs.close(); } catch (SQLException ex) {
		System.out.println("ResultSetWrapper.close() ResultSet already closed.");
		}
	if (st != null)
	try { st.close(); } catch (SQLException ex) {
			System.out.println("ResultSetWrapper.close() Statement already closed.");
			}
	closed = true;
}
/**per debug*/
public static void main(String[] args) throws Exception
{
Class.forName("org.firebirdsql.jdbc.FBDriver");
Connection con=DriverManager.getConnection(
    "jdbc:firebirdsql:db.example/3050:e:/database/firebird/sample.fdb?lc_ctype=ISO8859_1",
    "sysdba", "<password>");
 ResultSetWrapper rsw=getInstance(con,"select * from v_strumento");
 rsw.close();
}

/**
 * This reflects bof, not the cursor position.
 */
public boolean isBeforeFirst() {
    return bof;
}
public boolean isAfterLast() {
    // Both conditions are needed: eof alone is already true while the cursor is still inside the
    // cached rows.
    return this.eof && (currentRow>=cache.size());
}

/**
 * eof means every row of the query is in the cache.
 */
public boolean isCacheFull(){
    return eof;
}
}
