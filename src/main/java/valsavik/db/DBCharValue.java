/*
 * Holds a text column value: setObject accepts only a String or null, and toString hands the
 * stored String back unchanged.
 */
package valsavik.db;

/**
 * Valore di tipo testo (CHAR, VARCHAR, LONGVARCHAR).
 */
public class DBCharValue extends DBValue
{
  public DBCharValue (FieldInfo info)
  {
    setFieldInfo(info);
  }

  public void setObject (Object v)
  {
    if (checkNull(v)) return;
    // Any other type, a number included, is rejected rather than converted.
    if (!(v instanceof String))
      throw new IllegalArgumentException ("setObject: tipo di dato non valido (" + v.getClass().getName() + ")");
    value = v;
  }

  public String toString() { return (String) value; }

  public void setString (String s) { value = s; }
}
