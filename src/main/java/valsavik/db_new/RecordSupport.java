package valsavik.db_new;

import valsavik.lang.CSDate;

import java.math.BigDecimal;
import java.text.Format;

/**
 * Conversioni dei valori letti dal DB, comuni a Forward, Table e Record.
 */
public class RecordSupport
{
  /**
   * Formatta un valore: null resta null, con fmt se fornito, altrimenti le date con
   * CSDate.plainDF e il resto con toString(). column e name identificano la cella nei messaggi.
   */
  public static String _toString(Object value, Format fmt, int column, String name)
  {
    if (value == null)
      return null;
    try
    {
      if (fmt != null)
        return fmt.format(value);
    }
    catch (IllegalArgumentException ex)
    {
      throw new IllegalArgumentException("Colonna " + (name != null ? name : "n." + column) + ": " + ex.getMessage(), ex);
    }
    if (value instanceof String)
      return (String) value;
    if (value instanceof java.util.Date)
      return CSDate.plainDF.format(value);
    return value.toString();
  }

  static BigDecimal toBigDecimal(Object value)
  {
    if (value == null || value instanceof BigDecimal)
      return (BigDecimal) value;
    return new BigDecimal(value.toString());
  }

  static java.sql.Date toDate(Object value)
  {
    if (value == null || value instanceof java.sql.Date)
      return (java.sql.Date) value;
    return new java.sql.Date(((java.util.Date) value).getTime());
  }
}
