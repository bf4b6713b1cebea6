/*
 * Maps Java values and type names to integer codes. getCSType compares the object's exact runtime
 * class name, so a subclass such as java.sql.Timestamp, which extends java.util.Date, falls
 * through to -1. init fills a shared static table from the t_jtype database table, keyed by
 * upper-cased type_name, and getTypeValue reads that same table, so it returns -1 until init has
 * loaded a row for the name. The FRAME and bar constants index the types label array.
 */
package valsavik.lang;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

public class CSType
{

	public CSType()
	{
	}

	/**
	 * obj must not be null, since its class is read first.
	 */
	public static int getCSType(Object obj)
	{
		String typename = obj.getClass().getName();
		if (typename.equals("java.lang.String"))
			return STRING;
		if (typename.equals("java.lang.Integer"))
			return INTEGER;
		if (typename.equals("java.lang.Float"))
			return FLOAT;
		if (typename.equals("java.lang.Double"))
			return DOUBLE;
		if (typename.equals("java.util.Date"))
			return DATE;
		if (typename.equals("java.sql.Date"))
			return SQLDATE;
		else
			return -1;
	}

	/**
	 * Later rows overwrite earlier ones whose names match after upper-casing; errors are printed
	 * rather than thrown, so rows read before a failure stay in the table.
	 */
	public static void init(Connection con)
	{
		Statement st = null;
		ResultSet rs = null;
		try
		{
			st = con.createStatement();
			rs = st.executeQuery("select * from  t_jtype");
			while (rs.next())
				type_hash.put(rs.getString("type_name").toUpperCase(), new Integer(rs.getInt("type_id")));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the static table itself, so changes made by a caller affect every later lookup.
	 */
	public Hashtable getType_Arr()
	{
		return type_hash;
	}

	/**
	 * Keys are stored upper-cased by init, so the caller must pass an upper-case name.
	 */
	public static int getTypeValue(String type)
	{
		if (type_hash.get(type) == null)
			return -1;
		else
			return ((Integer) type_hash.get(type)).intValue();
	}

	public static void main(String args[])
	{
		init(null);
	}

	public static final int FRAME = 0;
	public static final int FRAME_FILTER = 1;
	public static final int FRAME_FILTER_STATUS = 2;
	public static final int FRAME_INSERT = 3;
	public static final int FRAME_INSERT_STATUS = 4;
	public static final int FRAME_NAVIGATION = 5;
	public static final int FRAME_FILTER_ONLY_FIELD = 6;
	public static final int NAVIGATION_BAR_ONLY = 10;
	public static final int NAVIGATION_BAR = 11;
	public static final int OK_CANCEL_BAR = 12;
	/**
	 * The array index equals the constant value: "7", "8" and "9" fill the gap so that
	 * types[OK_CANCEL_BAR], that is types[12], is "OK_CANCEL_BAR".
	 */
	public static String types[] =
	{ "FRAME", "FRAME_FILTER", "FRAME_FILTER_STATUS", "FRAME_INSERT", "FRAME_INSERT_STATUS", "FRAME_NAVIGATION",
	      "FRAME_FILTER_ONLY_FIELD", "7", "8", "9", "NAVIGATION_BAR_ONLY", "NAVIGATION_BAR", "OK_CANCEL_BAR" };
	public static final int STRING = 25;
	public static final int INTEGER = 26;
	public static final int SHORT = 27;
	public static final int DOUBLE = 28;
	public static final int FLOAT = 29;
	public static final int DATE = 30;
	public static final int SQLDATE = 31;
	public static final int BOOLEAN = 32;
	public static final int BYTE = 33;
	public static final int LONG = 34;
	public static final int PINT = 36;
	public static final int PFLOAT = 37;
	public static final int PLONG = 38;
	public static final int PSHORT = 39;
	public static final int PBYTE = 40;
	public static final int PDOUBLE = 41;
	public static final int PCHAR = 42;
	public static final int PBOOLEAN = 43;
	private static Hashtable type_hash = new Hashtable();

}
