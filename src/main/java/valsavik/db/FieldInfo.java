/*
 * Describes one result-set column: its name, table, JDBC type code, and either scale or display
 * size. readMetaData builds an array of these from ResultSetMetaData, and getFieldIndex finds a
 * column in such an array by a bare or table-qualified name.
 */
package valsavik.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class FieldInfo
{
public String name;
public String table;
/**
 * A java.sql.Types code, used by DBValue.getInstance to choose the value class.
 */
public int type;
/**
 * readMetaData fills only one of size and scale per column, depending on isNumeric, and leaves the
 * other at zero.
 */
public int size;
public int scale;

public static final int STRING = 0;
public static final int INTEGER = 1;
public static final int DECIMAL = 2;
public static final int DATE = 3;
public static final int UNKNOWN = -1;

/**
 * Used by readMetaData; table stays null when the driver cannot report it.
 */
protected FieldInfo() {}

public FieldInfo (String name, int type, int size, int scale)
{
  this.name = name;
  this.type = type;
  this.size = size;
  this.scale = scale;
}

public FieldInfo (String name, String table, int type, int size, int scale)
{
  this.name = name;
  this.table = table;
  this.type = type;
  this.size = size;
  this.scale = scale;
}

public static boolean isNumeric (int type)
{
  // TINYINT and BIGINT are not included.
  return type == java.sql.Types.INTEGER            ||
         type == java.sql.Types.SMALLINT           ||
         type == java.sql.Types.DOUBLE             ||
         type == java.sql.Types.FLOAT              ||
         type == java.sql.Types.DECIMAL            ||
         type == java.sql.Types.NUMERIC;
}

/**
 * senza distinzione tra maiuscole e minuscole confronta con name ed eventualmente anche table
 * name:  nome nudo della colonna senza tabella  es: "campo"
 *        oppure nella forma "tabella.campo"
 */
public static int getFieldIndex (FieldInfo[] columns, String name)
{
	// "t.c" splits into two tokens and is matched by table and column; a bare name matches on name
	// alone and returns the first hit among duplicates. With extra dots, as in "a.b.c", only the
	// first two tokens are used.
	String[] tok = name.split("\\.");
	if (tok.length < 2)
	{
		for (int i = 0; i < columns.length; i++)
		if (columns[i].name.equalsIgnoreCase(name)) return i;
		throw new IllegalArgumentException ("Colonna '" + name + "' non trovata");
		}
	else
	{
		for (int i = 0; i < columns.length; i++)
		{
			// Columns whose table is null never match a qualified name.
			if ((columns[i].table != null) && columns[i].table.equalsIgnoreCase(tok[0]))
			if (columns[i].name.equalsIgnoreCase(tok[1])) return i;
		}
		throw new IllegalArgumentException ("Colonna '" + name + "' non trovata.\n" +
											"ATTENZIONE: il driver jdbc in uso potrebbe non supportare getTableName().\n" +
											"In tal caso, \u00e8 impossibile usare la sintassi 'tabella.colonna' !!");
	}
}

public static FieldInfo[] readMetaData (ResultSet rs) throws SQLException
{
  ResultSetMetaData meta = rs.getMetaData();
  FieldInfo[] fields = new FieldInfo[meta.getColumnCount()];
  readMetaData (meta, fields);
  return fields;
}

/**
 * Static and never reset, so the getTableName failure is printed only once for all calls.
 */
private static boolean logSybaseGetTableNameBug = true;

public static void readMetaData (ResultSetMetaData meta, FieldInfo[] fields) throws SQLException
{
  for (int i = 0; i < fields.length; i++)
  {
    // fields must already be sized to the column count; each slot is replaced with a new
    // FieldInfo.
    fields[i] = new FieldInfo();
    fields[i].name = meta.getColumnName(i+1);
    try
    {
      fields[i].table = meta.getTableName(i+1);
    }
    catch (Throwable t) {
      // l'errore viene stampato solo la prima volta
      if (logSybaseGetTableNameBug)
      {
        t.printStackTrace();
        logSybaseGetTableNameBug = false;
      }
    }
    int type = meta.getColumnType(i+1);
    fields[i].type = type;
    if (isNumeric(type))
    {
      fields[i].scale = meta.getScale(i+1);
    }
    else
    {
      fields[i].size = meta.getColumnDisplaySize(i+1);
    }
  }
}

}
