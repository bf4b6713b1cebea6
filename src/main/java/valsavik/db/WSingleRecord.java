/*
 * Presents a db_new Record through the older SingleRecord API by forwarding each typed getter, by
 * name or by column, to the wrapped record. Column numbers pass through with no offset, unlike in
 * WResultSetWrapper. getValues is not supported and always throws.
 */
package valsavik.db;

import valsavik.db_new.Record;

import java.sql.Date;

public class WSingleRecord extends SingleRecord {
  /**
   * Package-private and assigned only by the constructor; WTable.getSingleRecord creates these
   * wrappers.
   */
  Record wrapped;
  
  WSingleRecord(Record wrapped) {
    this.wrapped=wrapped;
  }
  
  public int getColumnCount() {
    return wrapped.getColumns().length;
  }
  
  public FieldInfo[] getColumns() {
    return wrapped.getColumns();
  }
  
  public DBValue[] getValues() {
    throw new RuntimeException("*** DON'T CALL ME!!!!!!! ***");
  }
  
  public int getFieldIndex(String name) {
    // FieldInfo.getFieldIndex reports an unknown name as -1, which is turned into an
    // IllegalArgumentException here, so callers never receive -1.
    int rv=FieldInfo.getFieldIndex(wrapped.getColumns(),name);
    if(rv==-1)
      throw new IllegalArgumentException("Colonna '"+name+"' non trovata");
    return rv;
  }
  
  public short getShort(String name,short valueIfNull) {
    return wrapped.getShort(name,valueIfNull);
  }
  
  public short getShort(int column,short valueIfNull) {
    return wrapped.getShort(column,valueIfNull);
  }
  
  public int getInt(String name,int valueIfNull) {
    return wrapped.getInt(name,valueIfNull);
  }
  
  public int getInt(int column,int valueIfNull) {
    return wrapped.getInt(column,valueIfNull);
  }

  public double getDouble(String name,double valueIfNull) {
    return wrapped.getDouble(name,valueIfNull);
  }
  
  public double getDouble(int column,double valueIfNull) {
    return wrapped.getDouble(column,valueIfNull);
  }

  public java.sql.Date getDate(String name) {
    return wrapped.getDate(name);
  }
  
  public java.sql.Date getDate(int column) {
    return wrapped.getDate(column);
  }

  public String getString(String name) {
    return wrapped.getString(name);
  }
  
  public String getString(int column) {
    return wrapped.getString(column);
  }

  public String getStringNoNull(String name) {
    return wrapped.getStringNoNull(name);
  }
  
  public String getStringNoNull(int column) {
    return wrapped.getStringNoNull(column);
  }
  
  public Object getObject(String name) {
    return wrapped.getObject(name);
  }
  
  public Object getObject(int column) {
    return wrapped.getObject(column);
  }
}
