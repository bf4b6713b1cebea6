/*
 * Wraps one row as a column array plus a values array, both kept by reference. Its typed getters
 * convert the raw object with DBUtils or RecordSupport, and getStringNoNull maps a null to an
 * empty string.
 */
package valsavik.db_new;

import valsavik.db.DBUtils;
import valsavik.db.FieldInfo;

import java.sql.Date;

/**
 * Una riga di una Table: i valori condividono l'array della cache.
 */
public class Record
{
  protected FieldInfo[] columns;
  protected Object[] values;

  public Record(FieldInfo[] columns, Object[] values)
  {
    this.columns = columns;
    this.values = values;
  }

  public FieldInfo[] getColumns() { return columns; }

  public Object getObject(int column) { return values[column]; }
  /**
   * The name is turned into a position with getFieldIndex over columns, so columns and values must
   * list the fields in the same order.
   */
  public Object getObject(String name) { return values[FieldInfo.getFieldIndex(columns, name)]; }

  public short getShort(int column, short valueIfNull) { return DBUtils.shortValue(getObject(column), valueIfNull); }
  public short getShort(String name, short valueIfNull) { return DBUtils.shortValue(getObject(name), valueIfNull); }
  public int getInt(int column, int valueIfNull) { return DBUtils.intValue(getObject(column), valueIfNull); }
  public int getInt(String name, int valueIfNull) { return DBUtils.intValue(getObject(name), valueIfNull); }
  public double getDouble(int column, double valueIfNull) { return DBUtils.doubleValue(getObject(column), valueIfNull); }
  public double getDouble(String name, double valueIfNull) { return DBUtils.doubleValue(getObject(name), valueIfNull); }
  public Date getDate(int column) { return RecordSupport.toDate(getObject(column)); }
  public Date getDate(String name) { return RecordSupport.toDate(getObject(name)); }
  /**
   * The index form passes the column number and a null name to _toString; the name form passes -1
   * and the name.
   */
  public String getString(int column) { return RecordSupport._toString(getObject(column), null, column, null); }
  public String getString(String name) { return RecordSupport._toString(getObject(name), null, -1, name); }

  public String getStringNoNull(int column)
  {
    String rv = getString(column);
    // A null value becomes "", so to the caller a missing value and an empty text look the same.
    return rv == null ? "" : rv;
  }

  public String getStringNoNull(String name)
  {
    String rv = getString(name);
    return rv == null ? "" : rv;
  }
}
