/*
 * Implements a forward-only RecordSet: getInstance runs the SQL at once, and next() then reads
 * rows straight from the JDBC ResultSet. A savepoint guards execution so that a failed query is
 * rolled back to it and the error rethrown. next() closes the result set and statement as soon as
 * rows run out or a read fails, and close can be called repeatedly. Every typed getter reads the
 * current row through getObject and converts the value with DBUtils or RecordSupport.
 */
package valsavik.db_new;

import valsavik.db.DBUtils;
import valsavik.db.FieldInfo;
import valsavik.exception.CSWrappedException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.text.ParseException;

/**
 * RecordSet forward-only: legge le righe direttamente dal ResultSet, senza cache.
 * I getter tipizzati passano da getObject(), che ScrollBuffer ridefinisce sulla sua cache.
 */
@SuppressWarnings("serial")
public class Forward implements RecordSet
{
  protected Connection con;
  protected String sql;
  protected Object[] params;
  protected Statement st;
  protected ResultSet rs;
  protected FieldInfo[] columns;
  protected boolean eof = false;
  protected boolean bof = true;
  protected boolean closed = false;

  protected Forward()
  {
  }

  /**
   * Esegue subito la query; i parametri sostituiscono i '?' nell'ordine in cui compaiono.
   */
  public static RecordSet getInstance(Connection con, String sql, Object[] params)
      throws SQLException, ParseException
  {
    Forward rv = new Forward();
    rv.con = con;
    rv.sql = sql;
    rv.params = params;
    rv.queryDB();
    return rv;
  }

  protected void queryDB() throws SQLException, ParseException
  {
    // Both branches must yield a PreparedStatement, because executeQuery is reached through that
    // cast below.
    st = params == null ? DBUtils._getPS(con, sql) : con.prepareStatement(sql);
    for (int i = 0; params != null && i < params.length; i++)
      ((PreparedStatement) st).setObject(i + 1, params[i]);
    // setSavepoint requires auto-commit to be off on con. Rolling back to the savepoint undoes
    // only the failed query and leaves earlier work in the transaction in place.
    Savepoint savepoint = con.setSavepoint();
    try {
      rs = ((PreparedStatement) st).executeQuery();
    } catch (SQLException ex) {
      con.rollback(savepoint);
      throw ex;
    }
    // Metadata is read before any row is fetched, so getColumns works straight after getInstance
    // or requery.
    columns = FieldInfo.readMetaData(rs);
    closed = false;
    bof = true;
    eof = false;
  }

  public FieldInfo[] getColumns() { return columns; }

  public String getSql() { return sql; }

  /**
   * Chiude result set e statement e riesegue la query, senza leggere righe.
   */
  public void requery()
  {
    close();
    try { queryDB(); }
    catch (Exception ex) { throw new CSWrappedException(ex); }
  }

  public boolean next()
  {
    if (closed)
      return false;
    try {
      bof = false;
      // bof is cleared before the read, so after the first next() isBeforeFirst is false even when
      // the query returned no rows.
      eof = !rs.next();
    } catch (SQLException ex) {
      close();
      throw new CSWrappedException(ex);
    }
    // Closing at the end frees the cursor at once; later next() calls return false through the
    // closed check.
    if (eof) close();
    return !eof;
  }

  /**
   * Si puo' richiamare piu' volte.
   */
  public void close()
  {
    if (closed) return;
    closed = true;
    DBUtils.close(rs, st);
  }

  protected void finalize() throws Throwable
  {
    close();
  }

  public Object getObject(int col)
  {
    // Column indexes here start at 0 and are shifted to JDBC's 1-based numbering, so col 0 reads
    // the first column.
    try { return rs.getObject(col + 1); }
    catch (SQLException ex) { throw new CSWrappedException(ex); }
  }

  public Object getObject(String field) { return getObject(FieldInfo.getFieldIndex(getColumns(), field)); }

  public BigDecimal getBigDecimal(int col) { return RecordSupport.toBigDecimal(getObject(col)); }
  public BigDecimal getBigDecimal(String field) { return RecordSupport.toBigDecimal(getObject(field)); }
  public double getDouble(int col, double valueIfNull) { return DBUtils.doubleValue(getObject(col), valueIfNull); }
  public double getDouble(String field, double valueIfNull) { return DBUtils.doubleValue(getObject(field), valueIfNull); }
  public int getInt(int col, int valueIfNull) { return DBUtils.intValue(getObject(col), valueIfNull); }
  public int getInt(String field, int valueIfNull) { return DBUtils.intValue(getObject(field), valueIfNull); }
  public short getShort(int col, short valueIfNull) { return DBUtils.shortValue(getObject(col), valueIfNull); }
  public short getShort(String field, short valueIfNull) { return DBUtils.shortValue(getObject(field), valueIfNull); }
  public java.sql.Date getDate(int col) { return RecordSupport.toDate(getObject(col)); }
  public java.sql.Date getDate(String field) { return RecordSupport.toDate(getObject(field)); }

  public boolean isBeforeFirst() { return bof; }

  public boolean isAfterLast() { return eof; }
}
