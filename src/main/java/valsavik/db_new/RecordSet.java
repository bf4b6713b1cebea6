/*
 * Declares a serializable, cursor-style read interface over query results. next moves the cursor,
 * and each getter comes in two forms, one taking a column index and one taking a field name.
 */
package valsavik.db_new;

import valsavik.db.FieldInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

/**
 * Insieme di record letti da una query; gli indici di colonna partono da 0.
 */
public interface RecordSet extends Serializable
{
  FieldInfo[] getColumns();
  String getSql();
  boolean next();
  void requery();
  void close();
  Object getObject(int col);
  Object getObject(String field);
  BigDecimal getBigDecimal(int col);
  BigDecimal getBigDecimal(String field);
  /**
   * The primitive getters take a fallback argument because a primitive return value cannot hold
   * null.
   */
  double getDouble(int col, double valueIfNull);
  double getDouble(String field, double valueIfNull);
  int getInt(int col, int valueIfNull);
  int getInt(String field, int valueIfNull);
  short getShort(int col, short valueIfNull);
  short getShort(String field, short valueIfNull);
  Date getDate(int col);
  Date getDate(String field);
  boolean isBeforeFirst();
  boolean isAfterLast();
}
