/*
 * Builds and checks 20-character keys that join a checksum of text fields with an encoded date.
 * getKey pads each field to 60 characters, XORs their bytes, folds each result into printable
 * ASCII with checkRange, and interleaves fragments of it with the date, whose digits translateDate
 * has turned into letters. A leading digit from 0 to 5 picks both the date order and the letter
 * alphabet. isValidKey reads that digit back from a stored key, rebuilds the key from the same
 * inputs and compares the two, while getDateFromKey reverses only the date encoding. Every step
 * reads the two tables filled by the constructor.
 */
package valsavik.utility;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

public class CSKeyUtility {
	
	/**
	 * Maps the digit strings "0" to "5" to six orderings of day, month and two-digit year.
	 */
	Hashtable dateFormat = new Hashtable();
	/**
	 * Maps the same digits to 10-letter alphabets, where the letter at position d stands for the
	 * decimal digit d.
	 */
	Hashtable dateCode = new Hashtable();
	
	private final static int SET_DATE = 0;
	private final static int GET_DATE = 1;
	
	public CSKeyUtility() {
		dateFormat.put("0", "dd-MM-yy");
		dateFormat.put("1", "dd-yy-MM");
		dateFormat.put("2", "MM-dd-yy");
		dateFormat.put("3", "MM-yy-dd");
		dateFormat.put("4", "yy-MM-dd");
		dateFormat.put("5", "yy-dd-MM");
		
		dateCode.put("0", "JGHVBCMAZU");
		dateCode.put("1", "PLGJNDHBGE"); 
		dateCode.put("2", "AXCDFNBHTL");
		dateCode.put("3", "TRGFAXCLKW");
		dateCode.put("4", "HNBVACXEQT");
		dateCode.put("5", "NBGVFLDPOQ");
	}
	
	public static void main (String [] args) throws Exception {
		CSKeyUtility cskey = new CSKeyUtility();
		System.out.println(cskey.getDateFromKey("1^2_<PJ[.APDA6TLLL(6"));
	}
	
	public boolean isValidKey(String desc,String serial,Date data, String db_key){
		// The stored key's first character is the digit it was built with, so reusing it gives the
		// same date order, alphabet and fragment offsets, and equal inputs give an equal string.
		// An empty db_key throws from substring.
		String key = this.getKey(desc,serial,data, Integer.parseInt("0"+db_key.substring(0,1)));
		return key.equals(db_key);
	}
	
	public boolean isValidKey(String desc,String serial,long data, String db_key)	{
		String key = this.getKey(desc,serial,new Date (data), Integer.parseInt("0"+db_key.substring(0,1)));
		return key.equals(db_key);
	}
	
	public boolean isValidKey(String desc,String serial,String serial2,String tp_strumento,short qta,Date data, String db_key) {
		String key = this.getKey(desc, serial, serial2, tp_strumento, qta, data, Integer.parseInt("0"+db_key.substring(0,1)));
		return key.equals(db_key);
	}
	
	public boolean isValidKey(String desc,String serial,String serial2,String tp_strumento,short qta,long data, String db_key) {
		String key = this.getKey(desc, serial, serial2, tp_strumento, qta, new Date(data), Integer.parseInt("0"+db_key.substring(0,1)));
		return key.equals(db_key);
	}
	
	public String getKey(String desc,String serial,String serial2,String tp_strumento,short qta,Date data) {
		SecureRandom r = new SecureRandom();
		int r_number = r.nextInt(6);
		return getKey(desc, serial, serial2, tp_strumento, qta, data, r_number);
	}
	
	/**
	 * Draws the layout digit at random from 0 to 5, so the same inputs can give six different
	 * keys, and isValidKey accepts each of them.
	 */
	public String getKey(String desc,String serial,Date data) {
		SecureRandom r = new SecureRandom();
		int r_number = r.nextInt(6);
		return getKey(desc, serial, "", "", (short)0, data, r_number);
	}
	
	public String getKey(String desc,String serial,Date data, int r_number) {
		return getKey(desc, serial, "", "", (short)0, data, r_number);
	}
	
	public String getKey(String desc,String serial,String serial2,String tp_strumento,short qta,Date data, int r_number) {
		SimpleDateFormat sdf = new SimpleDateFormat(""+dateFormat.get(""+r_number));
		String [] date_split = sdf.format(data).split("-");
		translateDate(SET_DATE,date_split,""+r_number);

		// Keeps the last five characters, so qta 7 gives "000007" and then "00007".
		String qta_str = "00000" + qta;
		qta_str = qta_str.substring(qta_str.length()-5);
		
		// Stretching every field to at least 60 characters makes indices 0 to 59 exist in each
		// byte array below.
		desc = getSubString(desc);
		serial = getSubString(serial);
		serial2 = getSubString(serial2);
		tp_strumento = getSubString(tp_strumento);
		qta_str = getSubString(qta_str);
		
		String key = "";
		
		int len = 60;
		byte [] buffer_key = new byte[len];
		byte [] buffer_desc = new byte[len];
		byte [] buffer_serial = new byte[len];
		byte [] buffer_serial2 = new byte[len];
		byte [] buffer_strum = new byte[len];
		byte [] buffer_qta = new byte[len];
		
		try {
			buffer_desc = desc.getBytes("ISO-8859-1");
			buffer_serial = serial.getBytes("ISO-8859-1");
			buffer_serial2 = serial2.getBytes("ISO-8859-1");
			buffer_strum = tp_strumento.getBytes("ISO-8859-1");
			buffer_qta = qta_str.getBytes("ISO-8859-1");
			
			for (int i = 0; i < len; i++) {
				
				// An empty serial2 has been padded to spaces, so a blank serial2 mixes only desc
				// and serial. The three-field getKey overloads always take this path.
				if (serial2.trim().length() > 0)
					buffer_key[i] = 
						checkRange(
							buffer_desc[i] ^ buffer_serial[i] ^ buffer_serial2[i] ^ buffer_strum[i] ^ buffer_qta[i]
						);
				else
					buffer_key[i] = 
						checkRange(
							buffer_desc[i] ^ buffer_serial[i]
						);
			}
			
			key = new String(buffer_key);
			
			// Index 0 holds the digit, 1–4 checksum, 5–6 first date part, 7–9 checksum, 10–11
			// second date part, 12–14 checksum, 15–16 third date part, 17–19 checksum. With
			// r_number 5 the highest byte read is 57, which is inside the 60 bytes. getDateFromKey
			// depends on these positions.
			key = r_number + key.substring(r_number + 10,r_number +14) +
					date_split[0] + key.substring(r_number + 30,r_number + 33) +
					date_split[1] + key.substring(r_number + 40,r_number + 43) +
					date_split[2] + key.substring(r_number + 50,r_number + 53);
			
		} catch(Exception e) {
			// The key is then returned empty. isValidKey compares it with a non-empty db_key, so
			// it returns false.
			e.printStackTrace();
		}
		return key;
	}
	
	/**
	 * Rewrites each part in place. Mode 0 replaces every digit d with the alphabet letter at d, so
	 * "07" becomes the letters at positions 0 and 7. Any other mode replaces each letter with its
	 * position, and a letter missing from the alphabet yields "-1".
	 */
	private void translateDate(int mode,String[] date_split,String number) {
		String code = (String)dateCode.get(number);
		
		for (int i = 0; i < date_split.length; i++) {
			String t = "";
			String s = date_split[i];
			
			if (mode == 0) {
				for (int j = 0; j < s.length(); j++) {
					t += code.charAt(Integer.parseInt(""+s.charAt(j)));
				}
			} else {
				for (int j = 0; j < s.length(); j++) {
					t += code.indexOf(s.charAt(j));
				}
			}
			
			date_split[i] = t;
		}
	}
	
	/**
	 * For example, 5 becomes 38 and 127 becomes 35. XORs of ASCII-only fields stay within 0–127,
	 * so only the first two branches apply to them.
	 */
	byte checkRange(int carattere) {
		// riporta il carattere nell'insieme dei caratteri stampabili
		// a partire da 33
		
		if (carattere < 33) 
			// se e' sotto il 33, allora somma 33
			carattere += 33;
		else if (carattere > 125 && carattere < 218) 
			// se e' compreso fra 126 e 217, allora somma 33 e sottrai
			// l'eccedenza rispetto al 125
			carattere = carattere - 125 + 33;
		else if (carattere > 217) 
			// se e' maggiore di 217, allora somma 33 e sottrai
			// l'eccedenza rispetto al 218
			carattere = carattere - 218 + 33;
		// se e' fra 33 e 125 lascialo com'e'.
		
		return (byte)carattere;
	}
	
	/**
	 * Each of the num strings comes from 15 random bytes read as a signed BigInteger in base 36
	 * and upper-cased. The first character, a sign or a digit, is dropped, and the next 20
	 * characters are split into four hyphen-joined groups of five.
	 */
	public Vector generateSerial(int num) {
		Vector v = new Vector();
		
		SecureRandom sr = new SecureRandom();
		byte [] b = new byte[15];
		sr.setSeed(System.currentTimeMillis());
		
		for (int i = 0; i < num; i++) {
			sr.nextBytes(b);
			java.math.BigInteger bi = new java.math.BigInteger(b);
			String s;
			s = bi.toString(36); // base 36
			s = s.toUpperCase().substring(1,21);
			s = s.substring(0,5) + "-" + s.substring(5,10) + "-" + 
					s.substring(10,15) + "-" + s.substring(15,20);
			v.addElement(s);
		}
		return v;
	}
	
	/**
	 * Appends the string's own characters cyclically until it is 60 long, so "AB" becomes "ABAB…".
	 * An empty string becomes 60 spaces, and a string already 60 or more long is returned
	 * unchanged.
	 */
	public String getSubString(String s) {
		s = s.length() == 0 ? " " : s;
		int j = 0;
		
		for (int i = s.length(); i < 60; i++) {
			s += s.charAt(j++);
		}
		return s;
	}
	
	/**
	 * Reads the layout digit at 0 and the date pairs at 5, 10 and 15. It turns the letters back
	 * into digits and parses them in that digit's order, with two-digit years resolved by
	 * SimpleDateFormat's default century window. Any failure is printed and null is returned.
	 */
	public java.util.Date getDateFromKey(String key) {
		java.util.Date dt = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(""+dateFormat.get(key.substring(0,1)));
			String [] date_split = {key.substring(5,7),key.substring(10,12),key.substring(15,17)};
			
			translateDate(GET_DATE,date_split,key.substring(0,1));
			
			dt = sdf.parse(date_split[0]+"-"+date_split[1]+"-"+date_split[2]);
		} catch(Exception e) {
			e.printStackTrace();
		}
	
		return dt;
	}
}
