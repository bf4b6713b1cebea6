/*
 * Wraps a db_new Table in the older Table API; WResultSetWrapper.getTable and clone create
 * instances. Reads go straight to the wrapped table. Strings read without a Format go through
 * WResultSetWrapper._toString, so they format the same way as on the result set. Clearing, the
 * overflow listener, row data and clone need a CachedTable, whose row storage is also placed in
 * the inherited data field. The DBValue methods rebuild a record on each call.
 */
package valsavik.db;

import valsavik.db_new.CachedTable;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.Format;

public class WTable extends Table {
  /**
   * Set once in the constructor; its concrete class decides whether the CachedTable-only methods
   * work.
   */
  protected valsavik.db_new.Table wrapped;
  
  public WTable(valsavik.db_new.Table wrapped) {
    this.wrapped=wrapped;
    // condivide i dati della tabella in cache
    if(wrapped instanceof CachedTable)
      data=((CachedTable)wrapped).data;
  }
  
  public FieldInfo[] getFields() {
    return wrapped.getColumns();
  }
  
  public String getFieldName(int index) {
    return wrapped.getColumnName(index);
  }
  
  public int getFieldIndex(String name) {
    return wrapped.getColumnIndex(name);
  }
  
  /**
   * Turns the -1 returned for an unknown column into an IllegalArgumentException; getValue(row,
   * field) relies on it.
   */
  int _getFieldIndex(String name) {
    int i=getFieldIndex(name);
    if(i==-1)
      throw new IllegalArgumentException("Colonna '"+name+"' non trovata");
    return i;
  }
  
  public DBValue[] addRecord() {
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  public Object[] getRowData(int rowIndex) {
    // The cast assumes a CachedTable, so any other wrapped table raises ClassCastException here
    // instead of the RuntimeException used elsewhere.
    return ((CachedTable)wrapped).getRowData(rowIndex);
  }
  
  /**
   * Prints a notice to standard output on every call and builds a fresh DBValue array from
   * getObject(rowIndex, i); column indexes here start at 0 with no startFieldIndex shift.
   */
  public DBValue[] getRecord(int rowIndex) {
    System.out.println("*** getRecord()*** non usare DBValue !!!");
    FieldInfo fi[]=getFields();
    DBValue rv[]=new DBValue[wrapped.getColumns().length];
    for(int i=0;i<rv.length;i++) {
      rv[i]=DBValue.getInstance(fi[i]);
      rv[i].setObject(getObject(rowIndex,i));
    }
    return rv;
  }
  
  /**
   * Each call wraps a new WSingleRecord around the record the wrapped table returns.
   */
  public SingleRecord getSingleRecord(int rowIndex) {
    return new WSingleRecord(wrapped.getRecord(rowIndex));
  }
  
  public int size() {
    return wrapped.size();
  }
  
  public void clear() {
    if(wrapped instanceof CachedTable)
      ((CachedTable)wrapped).clear();
    else
      throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  void setOverflowListener(OverflowListener over) {
    if(wrapped instanceof CachedTable)
      ((CachedTable)wrapped).setOverflowListener(over);
    else
      throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  public boolean fireOverflowEvent() {
    if(wrapped instanceof CachedTable)
      return((CachedTable)wrapped).fireOverflowEvent();
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  /**
   * Builds the whole row as DBValues and returns element col, so each call converts every column
   * and prints the getRecord notice.
   */
  public DBValue getValue(int row,int col) {
    return getRecord(row)[col];
  }
  
  public DBValue getValue(int row,String field) {
    return getValue(row,_getFieldIndex(field));
  }
  
  public Object getObject(int row,int col) {
    return wrapped.getObject(row,col);
  }
  
  public Object getObject(int row,String field) {
    return wrapped.getObject(row,field);
  }
  
  public BigDecimal getBigDecimal(int row,int col) {
    return wrapped.getBigDecimal(row,col);
  }
  
  public BigDecimal getBigDecimal(int row,String field) {
    return wrapped.getBigDecimal(row,field);
  }
  
  public int getInt(int row,int col,int valueIfNull) {
    return wrapped.getInt(row,col,valueIfNull);
  }
  
  public int getInt(int row,String field,int valueIfNull) {
    return wrapped.getInt(row,field,valueIfNull);
  }
  
  public short getShort(int row,int col,short valueIfNull) {
    return wrapped.getShort(row,col,valueIfNull);
  }
  
  public short getShort(int row,String field,short valueIfNull) {
    return wrapped.getShort(row,field,valueIfNull);
  }
  
  public String getString(int row,int col) {
    // The column index passes through with no offset before the shared string conversion.
    return WResultSetWrapper._toString(wrapped.getObject(row,col),col,null);
  }
  
  /**
     Restituisce il valore della cella indicata formattato mediante
     il formatter fornito in ingresso.
  */
  public String getString(int row,int col,Format format) {
    return wrapped.getString(row,col,format);
  }
  
  public String getString(int row,String field) {
    return WResultSetWrapper._toString(wrapped.getObject(row,field),-1,field);
  }
  
  /**
     Restituisce il valore della cella indicata formattato mediante
     il formatter fornito in ingresso.
  */
  public String getString(int row,String field,Format format) {
    return wrapped.getString(row,field,format);
  }

  /**
     Restituisce la data presente alla cella indicata.
  */
  public Date getDate(int row,int col) {
    return wrapped.getDate(row,col);
  }
  
  /**
     Restituisce la data presente alla cella indicata.
  */
  public Date getDate(int row,String field) {
    return wrapped.getDate(row,field);
  }

  /**
   * Clones the cached table and wraps the copy; the constructor then points the new wrapper's data
   * at the copy's rows.
   */
  public Object clone() {
    if(wrapped instanceof CachedTable)
      return new WTable((CachedTable)((CachedTable)wrapped).clone());
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
}
