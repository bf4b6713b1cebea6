/*
 * Static utilities for INI reading, number parsing and formatting, SQL quoting, character checks,
 * file creation and append-only logging. getIniString rescans the file for one key on every call,
 * while getIniProps loads everything at once as lower-cased "section.key" properties. errore_log
 * appends to the file named by the static LogFname, so setLogFname must be called first or each
 * write fails and falls back to standard output. FormatDouble with a language argument also logs
 * its result through errore_log.
 */
package valsavik.lang;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class csuti
{

	public csuti()
	{
	}

	/**
	 * Any null or empty argument returns "". Lines are skipped until one equals "[section]"
	 * ignoring case; within the section, the first line containing "[" ends the search. A line
	 * whose "=" is first or last is skipped, so an empty value reads the same as a missing key.
	 * For "Name = x" and key "name" the result is "x", and the first match wins.
	 */
	public static String getIniString(String file, String section, String key)
	{
		BufferedReader f = null;
		java.io.File file1 = null;

		if (file == null || file.length() == 0 || section == null || section.length() == 0 || key == null
		      || key.length() == 0)
			return "";
		try
		{
			file1 = new File(file);
			f = new BufferedReader(new FileReader(file1));
			String s;
			do
			{
				if ((s = f.readLine()) == null)
					return "";
				s = s.trim();
			} while (s.length() == 0 || s.charAt(0) == ';'
			      || !s.equalsIgnoreCase("[" + section + "]"));
			while ((s = f.readLine()) != null)
			{
				s = s.trim();

				if (s.length() == 0 || s.charAt(0) == ';')
					continue;
				if (s.indexOf("[") >= 0)
					break;
				int pos = s.indexOf("=");
				if (pos <= 0 || pos >= s.length() - 1)
					continue;
				if (s.substring(0, pos).trim().equalsIgnoreCase(key))
					return s.substring(pos + 1).trim();
			}
			return "";
		} catch (IOException ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				if (f != null)
					f.close();
			} catch (IOException ex)
			{
			}
		}
		return "";
	}

	public static String getIniString(String section, String key)
	{
		return getIniString("c:/csnet/CSWeb.ini", section, key);

	}

	/**
	 * Opening the file can throw FileNotFoundException before any parsing starts.
	 */
	public static Properties getIniProps(String file)
	      throws IOException
	{
		return getIniProps(new FileReader(file));
	}

	/**
	 * key holds the latest section name, so "[DB]" followed by "User = Sa" stores "db.user" =
	 * "Sa": names are lower-cased but values keep their case. Entries before any header get a
	 * leading "." key, later duplicates overwrite earlier ones, and lines without "=" are ignored.
	 * The reader is closed here.
	 */
	public static Properties getIniProps(Reader iniFile)
	{
		Properties rv = new Properties();
		BufferedReader br = null;
		try
		{

			br = new BufferedReader(iniFile);
			String key = "";
			String line;
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				if (line.startsWith(";"))
					continue;
				if (line.startsWith("["))
				{
					key = line.substring(1, line.lastIndexOf(']')).trim();
					continue;
				}
				int pos;
				if ((pos = line.indexOf('=')) != -1)
					rv.setProperty((key.trim() + "."
					      + line.substring(0, pos).trim()).toLowerCase(),
					      line.substring(pos + 1).trim());
			}
		} catch (IOException ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				if (br != null)
					br.close();
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return rv;
	}

	/**
	 * Italian symbols use ',' as the decimal separator and '.' for grouping, while val is parsed
	 * by Double and so needs a '.' decimal point.
	 */
	static String FormatDouble(String fmt, String val)
	{

		DecimalFormat formatter = new DecimalFormat(fmt, new DecimalFormatSymbols(Locale.ITALIAN));
		return formatter.format(new Double(val));
	}

	/**
	 * Splits the Italian output at ',' and turns '.' into ',' inside each piece, then rejoins the
	 * pieces with '.', which swaps the two separators: with "#,##0.00" and "1234.5", "1.234,50"
	 * becomes "1,234.50".
	 */
	static String FormatDouble(String fmt, String val, String lang)
	{
		String res = "";
		DecimalFormat formatter = new DecimalFormat(fmt, new DecimalFormatSymbols(Locale.ITALIAN));
		StringTokenizer st = new StringTokenizer(formatter.format(new Double(val)), ",");
		while (st.hasMoreTokens())
		{
			String tok = st.nextToken();
			if (tok.indexOf(".") != -1)
			{
				res = res + tok.replace('.', ',') + (st.hasMoreTokens() ? "." : "");
				continue;
			}
			res = res + tok + (st.hasMoreTokens() ? "." : "");
		}

		errore_log(new Object(), "valore restituito " + res);
		return res;
	}

	public static void setLogFname(String name)
	{
		LogFname = name;
	}

	/**
	 * Same algorithm as CSString.replace: the search resumes past each inserted newval, so
	 * inserted text is never rescanned.
	 */
	public static String replace(String s, String oldval, String newval)
	{
		int pos;
		if (oldval.equals(newval))
			return s;
		for (pos = 0; (pos = s.indexOf(oldval, pos)) >= 0; pos += newval.length())
		{
			s = (pos <= 0 ? "" : s.substring(0, pos)) + newval
			      + s.substring(pos + oldval.length());
		}

		return s;
	}

	/**
	 * Pairs are applied in order over the running result, and newval needs at least as many
	 * entries as oldval.
	 */
	public static String replace(String s, String oldval[], String newval[])
	{
		for (int i = 0; i < oldval.length; i++)
		{
			for (int pos = 0; (pos = s.indexOf(oldval[i], pos)) >= 0; s = (pos <= 0 ? "" : s.substring(0, pos))
			      + newval[i] + s.substring(pos + oldval[i].length()), pos += newval[i].length());
		}

		return s;
	}

	/**
	 * caller must not be null; its class name prefixes each line, and the file is reopened in
	 * append mode on every call.
	 */
	public static void errore_log(Object caller, String err)
	{

		FileWriter f = null;
		err = caller.getClass().getName() + " : " + err + "\n";
		try
		{
			f = new FileWriter(LogFname, true);
			f.write(err, 0, err.length());
			f.flush();
			f.close();
		} catch (Exception e)
		{
			System.out.println(e + "\n" + err);
		}
	}

	/**
	 * s must not be null; only blankness is checked after trimming, so " 5" still fails to parse,
	 * and a NumberFormatException is rethrown wrapped in a RuntimeException.
	 */
	public static int atoi(String s)
	{
		try
		{
			if (s.trim().length() == 0)
				return 0;
			else
				return (new Integer(s)).intValue();
		} catch (NumberFormatException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static short atos(String s)
	{
		try
		{
			if (s.trim().length() == 0)
				return 0;
			else
				return (new Short(s)).shortValue();
		} catch (NumberFormatException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike atoi, null and blank both give zero, and the value is trimmed before parsing.
	 */
	public static BigDecimal stobd(String s)
	{
		try
		{
			if ((s == null) || (s.trim().length() == 0))
				return (new BigDecimal(0.0));
			else
				return (new BigDecimal(s.trim()));
		} catch (NumberFormatException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Double parsing trims whitespace itself, so " 2.5" parses.
	 */
	public static double atof(String s)
	{
		try
		{
			if (s.trim().length() == 0)
				return 0.0D;
			else
				return (new Double(s)).doubleValue();
		} catch (NumberFormatException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Doubles each single quote and wraps the result in quotes: it's becomes 'it''s'.
	 */
	public static String sqls(String src)
	{
		if (src.indexOf("'") < 0)
			return "'" + src + "'";
		String dst = "";
		char c = '\'';
		for (int n = 0; n < src.length(); n++)
		{
			if (src.charAt(n) == c)
				dst = dst + "''";
			else
				dst = dst + src.charAt(n);
		}

		return "'" + dst + "'";
	}

	/**
	 * '/' and ':' sit just outside '0'..'9', so only digits and dots pass; "." and "1.2.3" return
	 * true, while signs and empty input return false.
	 */
	public static boolean isnumber(String val)
	{
		if (val == null || val.length() < 1)
			return false;
		for (int i = 0; i < val.length(); i++)
			if (val.charAt(i) <= '/' || val.charAt(i) >= ':')
				if (val.charAt(i) != '.')
					return false;

		return true;
	}

	/**
	 * Codes 48 to 57 are '0'..'9', so any digit gives false, and an empty string gives true.
	 */
	public static boolean isstring(String val)
	{
		for (int i = 0; i < val.length(); i++)
			if (((val.charAt(i) + 0 > 47 ? 1 : 0) & (val.charAt(i) + 0 < 58 ? 1 : 0)) != 0)
				return false;

		return true;
	}

	public static boolean isstring(String val, String skip_char)
	{
		for (int i = 0; i < val.length(); i++)
		{
			// Checking stops at the first character found in skip_char, so digits after it are
			// never tested.
			if (skip_char.indexOf(val.charAt(i) + 0) != -1)
				break;
			if (((val.charAt(i) + 0 > 47 ? 1 : 0) & (val.charAt(i) + 0 < 58 ? 1 : 0)) != 0)
				return false;
		}

		return true;
	}

	/**
	 * Returns true only if the directory already existed; after creating it, it still returns
	 * false, and only the last path level is created.
	 */
	public static boolean mkdir(String dir)
	{
		if (!(new File(dir)).isDirectory())
		{
			System.out.println("non esiste la directory" + dir);
			(new File(dir)).mkdir();
			return false;
		} else
		{
			return true;
		}
	}

	public static void mkfile(String file)
	{
		if (!(new File(file)).isFile())
		{
			System.out.println("non esiste il file" + file);
			try
			{
				(new File(file)).createNewFile();
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public static String getPathSeparator()
	{
		java.util.Properties sys_prop = System.getProperties();
		return sys_prop.getProperty("file.separator");
	}

	public static void main(String args[])
	{
		System.out.println("**-" + getIniString("prova.ini", "CIAO", "pippo")
		      + "-**");
	}

	/**
	 * Converte una stringa contenente un numero corto in short java
	 */
	public static short stosh(String s)
	{
		// Only a zero-length string maps to 0; whitespace-only input reaches parseShort and is
		// rethrown wrapped in a RuntimeException.
		if (s.length() == 0)
			return 0;
		try
		{
			return Short.parseShort(s);
		} catch (NumberFormatException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	public static void setBoolArray(boolean[] a, boolean value)
	{
		for (int i = 0; i < a.length; i++)
		{
			a[i] = value;
		}
	}

	/**
	 * Empty until setLogFname is called, so errore_log cannot open a file before then.
	 */
	static String LogFname = "";
}
