/*
 * Adapts a db_new RecordSet to the older ResultSetWrapper API, so existing callers keep their
 * cursor and typed-getter interface. The constructor picks the backing implementation: a
 * ScrollBuffer when scrolling is requested, otherwise a forward-only cursor from
 * Forward.getInstance. It also logs how long building it took. Forward movement, the typed
 * getters, plain requery and close work on either kind. Positioning, the requery variants, table
 * extraction and the cache check need a ScrollBuffer and throw a RuntimeException otherwise.
 * Column-number getters subtract startFieldIndex before reaching the wrapped record set.
 */
package valsavik.db;

import valsavik.db_new.Forward;
import valsavik.db_new.RecordSet;
import valsavik.db_new.ScrollBuffer;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpSessionBindingEvent;

public class WResultSetWrapper extends ResultSetWrapper {
  /**
   * Set once in the constructor and the target of every delegated call; its concrete class decides
   * which operations are allowed.
   */
  protected RecordSet wrapped;
  
  /**
   * Defaults to maxRows -1 and a scrollable buffer.
   */
  WResultSetWrapper(Connection con,String sql,Object params[])throws
      SQLException, ParseException {
    this(con,sql,params,-1,true);
  }
  
  /**
   * Scrollable buffer with the caller's row limit.
   */
  WResultSetWrapper(Connection con,String sql,Object params[],int maxRows)
       throws SQLException, ParseException {
    this(con,sql,params,maxRows,true);
  }
  
  WResultSetWrapper(Connection con,String sql,Object params[],int maxRows,
      boolean scroll)throws SQLException, ParseException {
    // The start time is taken before the record set is built, so the logged figure covers whatever
    // work ScrollBuffer or Forward do at creation.
    long t=System.currentTimeMillis();
    if(scroll) {
      // maxRows reaches only the scrolling buffer; the forward-only branch takes no row limit.
      wrapped=new ScrollBuffer(con,sql,params,maxRows);
    }
    else
      wrapped=Forward.getInstance(con,sql,params);
    // The elapsed milliseconds are left-padded by prefixing six spaces and keeping the rightmost
    // six characters, e.g. 42 becomes "    42", so the log lines align.
    DBUtils.logSql("RSW (t="+CSString.right("      "+
        (System.currentTimeMillis()-t),6) +"ms)> "+sql);
  }
  
  public FieldInfo[] getFieldDefs() {
    return wrapped.getColumns();
  }
  
  public Table getTable() {
    return getTable(false);
  }
  
  /**
   * fetchAll goes unchanged to ScrollBuffer.getTable, and the result is wrapped in a WTable to
   * expose the older Table API; a forward-only cursor gets a RuntimeException instead.
   */
  public Table getTable(boolean fetchAll) {
    if(wrapped instanceof ScrollBuffer)
      return new WTable(((ScrollBuffer)wrapped).getTable(fetchAll));
    throw new RuntimeException("*** Impossibile chiamare getTable() su un "+
      "ResultSetWrapper non scrollabile !!! ***");
  }
  
  public String getSql() {
    return wrapped.getSql();
  }
  
  /**
   * Only a ScrollBuffer can be positioned; any other record set makes this throw a
   * RuntimeException.
   */
  public void setCurrentRow(int row)throws ArrayIndexOutOfBoundsException {
    if(wrapped instanceof ScrollBuffer)
      ((ScrollBuffer)wrapped).setCurrentRow(row);
    else
      throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  public int getCurrentRow() {
    if(wrapped instanceof ScrollBuffer)
      return ((ScrollBuffer)wrapped).getCurrentRow();
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  public boolean first() {
    if(wrapped instanceof ScrollBuffer)
      return ((ScrollBuffer)wrapped).first();
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  /**
   * next is the one movement call that works on both kinds of record set.
   */
  public boolean next() {
    return wrapped.next();
  }
  
  public boolean previous() {
    if(wrapped instanceof ScrollBuffer)
      return ((ScrollBuffer)wrapped).previous();
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  public boolean last() {
    if(wrapped instanceof ScrollBuffer)
      return ((ScrollBuffer)wrapped).last();
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  /**
   * Prints a deprecation notice to standard error and delegates to last(); row limits come from
   * the maxRows constructor argument.
   */
  public boolean last(int limit) {
    System.err.println("*** last(int) deprecato: usare last() e maxRows ***");
    return last();
  }
  
  /**
   * Rewinds by setting the ScrollBuffer's current row to -1 rather than positioning on a row.
   */
  public void restart() {
    if(wrapped instanceof ScrollBuffer)
      ((ScrollBuffer)wrapped).setCurrentRow(-1);
    else
      throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  /**
   * Every RecordSet supports this form; the overloads below need a ScrollBuffer.
   */
  public void requery() {
    wrapped.requery();
  }
  
  public void requery(boolean refetch) {
    if(wrapped instanceof ScrollBuffer)
      ((ScrollBuffer)wrapped).requery(refetch);
    else
      throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  public void requery(Connection conn,boolean refetch) {
    if(wrapped instanceof ScrollBuffer)
      ((ScrollBuffer)wrapped).requery(conn,refetch);
    else
      throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  /**
   * rowNum and keyColumns are forwarded unchanged, and the ScrollBuffer's result is returned.
   */
  public boolean refreshRow(int rowNum,String keyColumns[]) {
    if(wrapped instanceof ScrollBuffer)
      return((ScrollBuffer)wrapped).refreshRow(rowNum,keyColumns);
    else
      throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  /**
   * The caller's column number is reduced by startFieldIndex to the wrapped set's numbering, e.g.
   * with startFieldIndex 1, column 3 reads wrapped index 2; the name-based getters need no shift.
   */
  public Object getObject(int col) {
    return wrapped.getObject(col-startFieldIndex);
  }
  
  public Object getObject(String field) {
    return wrapped.getObject(field);
  }
  
  public BigDecimal getBigDecimal(int col) {
    return wrapped.getBigDecimal(col-startFieldIndex);
  }
  
  public BigDecimal getBigDecimal(String field) {
    return wrapped.getBigDecimal(field);
  }
  
  /**
   * valueIfNull is an int, widened to double when passed on.
   */
  public double getDouble(int col,int valueIfNull) {
    return wrapped.getDouble(col-startFieldIndex,valueIfNull);
  }
  
  public double getDouble(String field,int valueIfNull) {
    return wrapped.getDouble(field,valueIfNull);
  }

  public int getInt(int col,int valueIfNull) {
    return wrapped.getInt(col-startFieldIndex,valueIfNull);
  }
  
  public int getInt(String field,int valueIfNull) {
    return wrapped.getInt(field,valueIfNull);
  }
  
  public short getShort(int col,short valueIfNull) {
    return wrapped.getShort(col-startFieldIndex,valueIfNull);
  }
  
  public short getShort(String field,short valueIfNull) {
    return wrapped.getShort(field,valueIfNull);
  }
  
  // Converte un valore in stringa; le date sono formattate con CSDate.plainDF
  static String _toString(Object o,int column,String name) {
    // Null stays null so the valueIfNull overloads of getString can substitute their default.
    if(o==null)
      return null;
    if(o instanceof String)
      return (String)o;
    String rv;
    // java.util.Date and its subclasses, such as java.sql.Date and Timestamp, get the date format;
    // anything else uses toString, so a BigDecimal keeps its scale, e.g. 1.50 gives "1.50".
    if(o instanceof Date)
      rv=CSDate.plainDF.format(o);
    else
      rv=o.toString();
    return rv;
  }
  
  public String getString(int col) {
    return _toString(wrapped.getObject(col-startFieldIndex),col,null);
  }
  
  public String getString(String field) {
    return _toString(wrapped.getObject(field),-1,field);
  }
  
  /**
   * A null result is replaced by valueIfNull; an empty string is returned as it is.
   */
  public String getString(int col,String valueIfNull) {
    String rv=getString(col);
    return rv==null?valueIfNull:rv;
  }
  
  public String getString(String field,String valueIfNull) {
    String rv=getString(field);
    return rv==null?valueIfNull:rv;
  }
  
  public java.sql.Date getDate(int col) {
    return wrapped.getDate(col-startFieldIndex);
  }
  
  public java.sql.Date getDate(String field) {
    return wrapped.getDate(field);
  }
  
  /**
   * Builds one DBValue per column definition, filled via getObject(j+1); that column number then
   * goes through the startFieldIndex shift, so with startFieldIndex 1 the loop reads wrapped
   * columns 0 to n-1.
   */
  public DBValue[] getRecord() {
    System.err.println("*** getRecord() deprecato. Non usare + DBValue !!! ***");
    FieldInfo fields[]=getFieldDefs();
    DBValue rv[]=new DBValue[fields.length];
    for(int j=0;j<fields.length;j++) {
      rv[j]=DBValue.getInstance(fields[j]);
      rv[j].setObject(getObject(j+1));
    }
    return rv;
  }
  
  public boolean isBeforeFirst() {
    return wrapped.isBeforeFirst();
  }
  
  public boolean isAfterLast() {
    return wrapped.isAfterLast();
  }
  
  public boolean isCacheFull() {
    if(wrapped instanceof ScrollBuffer)
      return((ScrollBuffer)wrapped).isCacheFull();
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }

  public void valueBound(HttpSessionBindingEvent event) {
  }

  /**
   * Removing the wrapper from an HTTP session closes the underlying record set; binding does
   * nothing.
   */
  public void valueUnbound(HttpSessionBindingEvent event) {
    close();
  }

  protected void finalize()throws Throwable {
    close();
  }

  public void close() {
    wrapped.close();
  }
}
