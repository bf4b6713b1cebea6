package valsavik.lang;

import java.sql.Types;

/**
 * Conversione dei codici di tipo del dizionario dati (Ddeledbf) nei tipi java.sql.Types.
 */
public class CSTypeConv
{
	private static final int[] sqlTypes = {
		Types.OTHER,        // 0 non definito
		Types.CHAR,         // 1 CHAR
		Types.DATE,         // 2 DATE
		Types.DECIMAL,      // 3 DECIMAL
		Types.DOUBLE,       // 4 DOUBLE
		Types.FLOAT,        // 5 FLOAT
		Types.INTEGER,      // 6 INT
		Types.INTEGER,      // 7 INTEGER
		Types.LONGVARBINARY,// 8 LONG BINARY
		Types.LONGVARCHAR,  // 9 LONG VARCHAR
		Types.NUMERIC,      // 10 NUMERIC
		Types.REAL,         // 11 REAL
		Types.SMALLINT,     // 12 SMALLINT
		Types.TIME,         // 13 TIME
		Types.TIMESTAMP,    // 14 TIMESTAMP
		Types.VARCHAR       // 15 VARCHAR
	};

	public static int getSQLType(short ele_type)
	{
		if (ele_type < 0 || ele_type >= sqlTypes.length)
			return Types.OTHER;
		return sqlTypes[ele_type];
	}
}
