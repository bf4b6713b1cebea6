/*
 * Holds query rows in memory as a Vector of Object[] rows that share one FieldInfo[] column array.
 * Each typed getter reads the raw cell through getObject and passes it to a RecordSupport or
 * DBUtils conversion. The name-based getters resolve the column index with FieldInfo.getFieldIndex
 * on every call.
 */
package valsavik.db_new;

import valsavik.db.DBUtils;
import valsavik.db.FieldInfo;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.Format;
import java.util.Vector;

/**
 * Tabella in memoria: un Object[] per riga, indici di riga e di colonna da 0.
 */
public class Table
{
  /**
   * Each element must be an Object[] in the order of columns, because getRowData casts it and
   * getObject indexes it by column position.
   */
  public Vector data = new Vector();
  protected FieldInfo[] columns;

  public Table(FieldInfo[] columns)
  {
    this.columns = columns;
  }

  public FieldInfo[] getColumns() { return columns; }

  public String getColumnName(int col) { return columns[col].name; }

  /**
   * @return l'indice della colonna, -1 se non esiste
   */
  public int getColumnIndex(String name)
  {
    // Turns the IllegalArgumentException from getFieldIndex into -1, whereas getObject(row, name)
    // lets that exception propagate.
    try { return FieldInfo.getFieldIndex(columns, name); }
    catch (IllegalArgumentException ex) { return -1; }
  }

  public int size() { return data.size(); }

  public Object[] getRowData(int row) { return (Object[]) data.elementAt(row); }

  /**
   * Builds a new Record on each call from the columns array and the row's Object[].
   */
  public Record getRecord(int row) { return new Record(columns, getRowData(row)); }

  public Object getObject(int row, int col) { return getRowData(row)[col]; }
  public Object getObject(int row, String name) { return getObject(row, FieldInfo.getFieldIndex(columns, name)); }

  /**
   * toBigDecimal parses the cell's toString() for any value that is not a BigDecimal, so Integer
   * 42 becomes BigDecimal 42.
   */
  public BigDecimal getBigDecimal(int row, int col) { return RecordSupport.toBigDecimal(getObject(row, col)); }
  public BigDecimal getBigDecimal(int row, String name) { return RecordSupport.toBigDecimal(getObject(row, name)); }
  public int getInt(int row, int col, int valueIfNull) { return DBUtils.intValue(getObject(row, col), valueIfNull); }
  public int getInt(int row, String name, int valueIfNull) { return DBUtils.intValue(getObject(row, name), valueIfNull); }
  public short getShort(int row, int col, short valueIfNull) { return DBUtils.shortValue(getObject(row, col), valueIfNull); }
  public short getShort(int row, String name, short valueIfNull) { return DBUtils.shortValue(getObject(row, name), valueIfNull); }
  /**
   * Passes col with a null name, so a Format failure on column 3 reports "Colonna n.3: ...". The
   * name overload passes -1 and the name, so the message reads "Colonna " followed by the name.
   */
  public String getString(int row, int col, Format format) { return RecordSupport._toString(getObject(row, col), format, col, null); }
  public String getString(int row, String name, Format format) { return RecordSupport._toString(getObject(row, name), format, -1, name); }
  /**
   * toDate returns a java.sql.Date cell unchanged and converts any other java.util.Date through
   * its milliseconds.
   */
  public Date getDate(int row, int col) { return RecordSupport.toDate(getObject(row, col)); }
  public Date getDate(int row, String name) { return RecordSupport.toDate(getObject(row, name)); }
}
