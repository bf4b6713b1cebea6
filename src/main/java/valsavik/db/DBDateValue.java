/*
 * Holds a date column value as java.sql.Date: setObject takes any java.util.Date, including
 * Timestamp and Time, and copies its milliseconds into a new java.sql.Date.
 */
package valsavik.db;

import java.sql.Date;

/**
 * Valore di tipo data (DATE, TIME, TIMESTAMP), conservato come java.sql.Date.
 */
public class DBDateValue extends DBValue
{
  public DBDateValue (FieldInfo info)
  {
    setFieldInfo(info);
  }

  public void setObject (Object v)
  {
    if (checkNull(v)) return;
    if (!(v instanceof java.util.Date))
      throw new IllegalArgumentException ("setObject: tipo di dato non valido (" + v.getClass().getName() + ")");
    // Rebuilding from getTime drops the subclass, so a Timestamp's nanoseconds are lost and
    // toString prints only the yyyy-mm-dd form.
    value = new Date(((java.util.Date) v).getTime());
  }

  public String toString() { return value == null ? null : value.toString(); }

  public Date getDate() { return (Date) value; }
  public void setDate (Date v) { value = v; }
}
