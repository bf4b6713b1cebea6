/*
 * Holds a numeric column value as whatever Number it was given. The typed getters convert it
 * through DBUtils, with a fallback value for null, and the setters box the primitive.
 */
package valsavik.db;

import java.math.BigDecimal;

/**
 * Valore numerico (TINYINT, BIGINT, NUMERIC, DECIMAL, INTEGER, SMALLINT, FLOAT, DOUBLE).
 */
public class DBNumericValue extends DBValue
{
  public DBNumericValue (FieldInfo info)
  {
    setFieldInfo(info);
  }

  public void setObject (Object v)
  {
    if (checkNull(v)) return;
    if (!(v instanceof Number))
      throw new IllegalArgumentException ("setObject: tipo di dato non valido (" + v.getClass().getName() + ")");
    value = v;
  }

  public String toString() { return value == null ? null : value.toString(); }

  public short getShort(short valueIfNull) { return DBUtils.shortValue(value, valueIfNull); }
  public int getInt(int valueIfNull) { return DBUtils.intValue(value, valueIfNull); }
  public double getDouble(double valueIfNull) { return DBUtils.doubleValue(value, valueIfNull); }
  public BigDecimal getBigDecimal()
  {
    // A BigDecimal or null is returned as is; other Numbers go through toString. For example, a
    // Double 0.1 gives exactly 0.1 rather than its binary expansion, and a NaN or infinite Double
    // makes the constructor throw NumberFormatException.
    if (value == null || value instanceof BigDecimal) return (BigDecimal) value;
    return new BigDecimal(value.toString());
  }

  public void setShort (short v) { value = Short.valueOf(v); }
  public void setInt (int v) { value = Integer.valueOf(v); }
  public void setDouble (double v) { value = Double.valueOf(v); }
  public void setBigDecimal (BigDecimal v) { value = v; }
}
