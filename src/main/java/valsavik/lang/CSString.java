/*
 * Static string helpers for slicing, trimming, substring replacement, case changes at given
 * indexes, HTML and JavaScript escaping, and numeric-format checks. Several helpers turn null into
 * an empty string (nz, trim, space2nbsp), while others such as right and left pass null through.
 * html and jsEscape both run on the sequential replace loop, so the order of their replacement
 * pairs shapes the output. A CSString instance only wraps the public value field, and no static
 * method reads it.
 */
package valsavik.lang;

import java.util.Enumeration;
import java.util.Vector;

public class CSString
{

	public CSString()
	{
		value = "";
	}

	public CSString(String string_value)
	{
		value = string_value;
	}

	/**
	 * Replaces the inclusive range from_index..to_index; for example, replace("abcdef", 1, 3, "X")
	 * keeps "a" and "ef" and returns "aXef", and when to_index is the last index the tail stays
	 * empty.
	 */
	public static String replace(String origine, int from_index, int to_index, String new_string)
	{
		String prec = "";
		String succ = "";
		if (from_index > 0)
			prec = origine.substring(0, from_index);
		if (to_index < origine.length() - 1)
			succ = origine.substring(to_index + 1);
		return prec + new_string + succ;
	}

	public static String trim(Object val)
	{
		return val != null ? trim(val.toString()) : "";
	}

	public static String trim(String s)
	{
		return s != null ? s.trim() : "";
	}

	/**
	 * Removes only trailing ' ' characters, unlike trim, which strips every character up to ' ' at
	 * both ends; deleting at i and then decrementing i keeps i on the new last character.
	 */
	public static String rtrim(Object val)
	{
		if (val == null || val.toString() == null)
			return "";
		StringBuffer sb = new StringBuffer(val.toString());

		int i = sb.length() - 1;
		for (; i >= 0 && sb.charAt(i) == ' '; i--)
			sb.deleteCharAt(i);

		return sb.toString();
	}

	/**
	 * Returns null for null input; a size at least the length returns s unchanged.
	 */
	public static String right(String s, int size)
	{
		if (s == null)
			return null;
		else
			return s.length() > size ? s.substring(s.length() - size) : s;
	}

	public static String left(String s, int size)
	{
		if (s == null)
			return null;
		else
			return s.length() > size ? s.substring(0, size) : s;
	}

	/**
	 * After each substitution the search resumes just past the inserted text, so that text is
	 * never matched again; for example, replace("aa", "a", "ba") gives "baba".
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
	 * Applies the pairs one after another, each over the previous result, so later patterns can
	 * match text inserted earlier; newval needs at least as many entries as oldval.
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
	 * pos must be a valid index into s, or the array access throws.
	 */
	public static String UpperCase(String s, int pos)
	{
		char s_char[] = s.toCharArray();
		s_char[pos] = Character.toUpperCase(s_char[pos]);
		return new String(s_char);
	}

	public static String LowerCase(String s, int pos)
	{
		char s_char[] = s.toCharArray();
		s_char[pos] = Character.toLowerCase(s_char[pos]);
		return new String(s_char);
	}

	/**
	 * Both begin and end are inclusive indexes.
	 */
	public static String UpperCase(String s, int begin, int end)
	{
		char s_char[] = s.toCharArray();
		for (int i = begin; i <= end; i++)
			s_char[i] = Character.toUpperCase(s_char[i]);

		return new String(s_char);
	}

	/**
	 * Ties keep the earlier element, and an empty vector gives ""; every element must be a String
	 * for the cast to succeed.
	 */
	public static String FindMaxLengthString(Vector v_lbl)
	{
		String s_lmax = "";
		for (Enumeration en_lbl = v_lbl.elements(); en_lbl.hasMoreElements();)
		{
			String s = (String) en_lbl.nextElement();
			if (s.length() > s_lmax.length())
				s_lmax = s;
		}

		return s_lmax;
	}

	/**
	 * The break counts each position in s at most once, even if chars repeats a character; for
	 * example, "a,b;c" with ',' and ';' gives 2.
	 */
	public static int countDelimiters(String s, char chars[])
	{
		int count = 0;
		for (int i = 0; i < s.length(); i++)
		{
			for (int j = 0; j < chars.length; j++)
				if (s.charAt(i) == chars[j])
				{
					count++;
					break;
				}

		}

		return count;
	}

	/**
	 * A null or zero-length value becomes the HTML entity, so a rendered cell is never empty.
	 */
	public static String nbsp(Object s)
	{
		return s != null && s.toString().length() != 0 ? s.toString() : "&nbsp;";
	}

	public static String space2nbsp(Object o)
	{
		String rv = "";
		if (o == null)
			return rv;
		String s = o.toString();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == ' ')
				rv = rv + "&nbsp;";
			else
				rv = rv + c;
		}

		return rv;
	}

	/**
	 * Null becomes "" in space2nbsp and then "&nbsp;" in nbsp.
	 */
	public static String both2nbsp(Object o)
	{
		return nbsp(space2nbsp(o));
	}

	/**
	 * None of the inserted entities contains <, >, ' or ", so a later pair never re-escapes an
	 * earlier result.
	 */
	public static String html(Object o)
	{
		return replace(nz(o), new String[]
		{ "<", ">", "'", "\"" }, new String[]
		{ "&lt;", "&gt;", "&#39;", "&quot;" });
	}

	public static String htmlTrim(Object o)
	{
		return html(trim(o));
	}

	/**
	 * Backslashes are doubled first so that the backslashes added by the later steps are not
	 * doubled again; for example, a'b becomes a\'b.
	 */
	public static String jsEscape(Object o)
	{
		String s = nz(o);
		return replace(replace(replace(replace(replace(s, "\\", "\\\\"), "\"", "\\\""), "'", "\\'"), "\n", "\\n"), "\r",
		      "\\r");
	}

	public static String nz(String s)
	{
		return s != null ? s : "";
	}

	public static String nz(Object s)
	{
		return s != null ? s.toString() : "";
	}

	public static String emptyToNull(String s)
	{
		return s == null || s.length() == 0 ? null : s;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null too, so null gives false, as does a
	 * value outside int range such as "3000000000".
	 */
	public static boolean isIntegerNumber(String s)
	{
		try
		{
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException ex)
		{
			return false;
		}
	}

	/**
	 * Zero counts as positive here.
	 */
	public static boolean isPositiveIntegerNumber(String s)
	{
		try
		{
			return Integer.parseInt(s) >= 0;
		} catch (NumberFormatException ex)
		{
			return false;
		}
	}

	/**
	 * Accepts any form Double.parseDouble accepts, including exponents such as "1e3", surrounding
	 * whitespace and "NaN".
	 */
	public static boolean isRealNumber(String s)
	{
		try
		{
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException ex)
		{
			return false;
		}
	}

	public static boolean isPositiveRealNumber(String s)
	{
		try
		{
			// NaN compares false, so "NaN" is rejected here.
			return Double.parseDouble(s) >= 0.0D;
		} catch (NumberFormatException ex)
		{
			return false;
		}
	}

	public String value;
}
