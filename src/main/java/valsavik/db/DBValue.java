/*
 * Holds a single column value together with the FieldInfo that describes it. getInstance picks the
 * subclass from the column's JDBC type code. The base typed getters and setters throw, so a call
 * works only where a subclass supplies it.
 */
package valsavik.db;

import java.math.BigDecimal;
import java.sql.Date;

public class DBValue
{
  /**
   * Raw value returned by getObject; checkNull resets it to null.
   */
  Object  value;
  FieldInfo fieldInfo;

  //------------------------------------
  // crea il DBValue adatto al tipo sql della colonna
  //------------------------------------
  public static DBValue getInstance (FieldInfo info)
  {
    DBValue rv = null;
    // BIT, BOOLEAN, REAL, BLOB and any other type not listed throw. TINYINT and BIGINT map to
    // numeric here but fail FieldInfo.isNumeric, so their FieldInfo carries size rather than
    // scale.
    switch (info.type)
    {
      case java.sql.Types.TINYINT:
      case java.sql.Types.BIGINT:
      case java.sql.Types.NUMERIC:
      case java.sql.Types.DECIMAL:
      case java.sql.Types.INTEGER:
      case java.sql.Types.SMALLINT:
      case java.sql.Types.FLOAT:
      case java.sql.Types.DOUBLE: rv = new DBNumericValue(info); break;
      
      case java.sql.Types.LONGVARCHAR:
      case java.sql.Types.CHAR:
      case java.sql.Types.VARCHAR: rv = new DBCharValue(info); break;
      
      case java.sql.Types.DATE:
      case java.sql.Types.TIME:
      case java.sql.Types.TIMESTAMP: rv = new DBDateValue(info); break;
      
      default:
        throw new IllegalArgumentException ("setDBValue: tipo di dato non valido (type=" + info.type + ")");
    }
    return rv;
  }

  //------------------------------------
  // accessori: nella classe base lanciano RuntimeException (non supportati)
  //------------------------------------
  public Object getObject()          { return value; }
  
  /**
   * Delegates to toString, which the base class does not override.
   */
  public String getString() { return toString(); }
  public short getShort(short valueIfNull) { throw new RuntimeException ("getShort non supportato in " + getClass().getName()); }
  public int getInt(int valueIfNull) { throw new RuntimeException ("getInt non supportato in " + getClass().getName()); }
  public double getDouble(double valueIfNull) { throw new RuntimeException ("getDouble non supportato in " + getClass().getName()); }
  public BigDecimal getBigDecimal() { throw new RuntimeException ("getBigDecimal non supportato in " + getClass().getName()); }
  public Date getDate() { throw new RuntimeException ("getDate non supportato in " + getClass().getName()); }
  
  public void setObject (Object v)
  {
    throw new IllegalArgumentException ("setObject: tipo di dato non valido (" + v.getClass().getName() + ")");
  }
  
  public void setString (String s) { throw new RuntimeException ("setString non supportato in " + getClass().getName()); }
  public void setShort (short v) { throw new RuntimeException ("setShort non supportato in " + getClass().getName()); }
  public void setInt (int v) { throw new RuntimeException ("setInt non supportato in " + getClass().getName()); }
  public void setDouble (double v) { throw new RuntimeException ("setDouble non supportato in " + getClass().getName()); }
  public void setBigDecimal (BigDecimal v) { throw new RuntimeException ("setBigDecimal non supportato in " + getClass().getName()); }
  public void setDate (Date v) { throw new RuntimeException ("setDate non supportato in " + getClass().getName()); }

  /**
   * Clears the value and returns true for null, so callers can skip conversion; a non-null value
   * is left untouched.
   */
  public boolean checkNull (Object v)
  {
    if (v == null)
    {
      value = null;
      return true;
    }
    return false;
  }

  protected void setFieldInfo (FieldInfo info)
  {
    fieldInfo = info;
  }
}
