/*
 * Builds and checks 20-character keys from desc, par_iva, codice_modulo and a five-digit qta, with
 * an encoded date. getKey pads the four fields to 60 characters, XORs all of them byte by byte,
 * maps each result into printable ASCII and interleaves fragments with the date, which has been
 * letter-encoded by translateDate. A leading digit from 0 to 5 picks both the date order and the
 * alphabet from the tables the constructor fills. isValidKey rebuilds the key with that digit and
 * compares, and getDateFromKey recovers the date alone.
 */
package valsavik.utility;

import valsavik.lang.CSDate;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class CSNewKeyUtility {
	
	/**
	 * Maps the digit strings "0" to "5" to six orderings of day, month and two-digit year.
	 */
	Hashtable dateFormat = new Hashtable();
	/**
	 * Maps the same digits to 10-letter alphabets, where position d encodes the digit d.
	 */
	Hashtable dateCode = new Hashtable();
	
	private final static int SET_DATE = 0;
	private final static int GET_DATE = 1;
	
	public CSNewKeyUtility() {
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
		CSNewKeyUtility cskey = new CSNewKeyUtility();
		
		String ragione_sociale = "Acme Software S.r.l.";
		String par_iva = "1234567890";
		String codice_modulo = "MAIN";
		short qta = 0;
		String key = "3),@ZRR3?5TW>*.GF1?]";
		
		System.out.println(cskey.isValidKey(ragione_sociale, par_iva, codice_modulo, qta, CSDate.getDate(), key));
		System.out.println(cskey.getDateFromKey(key));
	}
	
	/**
	 * The stored key's leading digit selects the layout to rebuild with. An empty db_key throws
	 * from substring.
	 */
	public boolean isValidKey(String desc,String par_iva,String codice_modulo, short qta, Date data, String db_key)	{
		String key = getKey(desc,par_iva,codice_modulo, qta, data, Integer.parseInt("0"+db_key.substring(0,1)));
		return key.equals(db_key);
	}
	
	public boolean isValidKey(String desc,String par_iva,String codice_modulo, short qta, long data, String db_key) {
		String key = getKey(desc, par_iva, codice_modulo, qta, new Date(data), Integer.parseInt("0"+db_key.substring(0,1)));
		return key.equals(db_key);
	}
	
	/**
	 * A random layout digit from 0 to 5 means the same inputs can produce six different valid
	 * keys.
	 */
	public String getKey(String desc,String par_iva,String codice_modulo, short qta, Date expire_date) {
		SecureRandom r = new SecureRandom();
		int r_number = r.nextInt(6);
		return getKey(desc, par_iva, codice_modulo, qta, expire_date, r_number);
	}
	
	public String getKey(String desc,String par_iva,String codice_modulo, short qta, Date expire_date, int r_number) {
		SimpleDateFormat sdf = new SimpleDateFormat(""+dateFormat.get(""+r_number));
		String [] date_split = sdf.format(expire_date).split("-");
		translateDate(SET_DATE,date_split,""+r_number);

		// Keeps the last five characters, so qta 42 gives "0000042" and then "00042".
		String qta_str = "00000" + qta;
		qta_str = qta_str.substring(qta_str.length()-5);
		
		// Padding to at least 60 characters guarantees indices 0 to 59 exist in every byte array
		// below.
		desc = getSubString(desc);
		par_iva = getSubString(par_iva);
		codice_modulo = getSubString(codice_modulo);
		qta_str = getSubString(qta_str);
		
		String key = "";
		
		int len = 60;
		byte [] buffer_key = new byte[len];
		byte [] buffer_desc = new byte[len];
		byte [] buffer_iva = new byte[len];
		byte [] buffer_modulo = new byte[len];
		byte [] buffer_qta = new byte[len];
		
		try {
			buffer_desc = desc.getBytes("ISO-8859-1");
			buffer_iva = par_iva.getBytes("ISO-8859-1");
			buffer_modulo = codice_modulo.getBytes("ISO-8859-1");
			buffer_qta = qta_str.getBytes("ISO-8859-1");
			
			// All four fields always enter the XOR, so an empty codice_modulo still contributes 60
			// spaces.
			for (int i = 0; i < len; i++) {
				buffer_key[i] = 
					checkRange(
						buffer_desc[i] ^ buffer_iva[i] ^ buffer_modulo[i] ^ buffer_qta[i]
					);
			}
			
			key = new String(buffer_key);
			
			// Index 0 holds the digit, the date parts sit at 5–6, 10–11 and 15–16, and the other
			// positions hold checksum fragments. For r_number 5 the highest byte read is 57.
			// getDateFromKey reads these same positions.
			key = r_number + key.substring(r_number + 10,r_number +14) +
					date_split[0] + key.substring(r_number + 30,r_number + 33) +
					date_split[1] + key.substring(r_number + 40,r_number + 43) +
					date_split[2] + key.substring(r_number + 50,r_number + 53);
			
		} catch(Exception e) {
			// The empty key returned here never equals a non-empty db_key.
			e.printStackTrace();
		}
		return key;
	}
	
	/**
	 * Mode 0 replaces each digit d with the alphabet letter at d. Other modes replace each letter
	 * with its position, and an unknown letter yields "-1".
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
	 * For example, 5 becomes 38 and 127 becomes 35. ASCII-only fields XOR to 0–127 and so reach
	 * only the first two branches.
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
	 * Appends the string's own characters cyclically up to 60, so "MAIN" becomes "MAINMAIN…". An
	 * empty string becomes 60 spaces, and a longer string is unchanged.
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
	 * Decodes the date pairs at positions 5, 10 and 15 using the digit at 0, and parses them in
	 * that digit's order. Two-digit years follow SimpleDateFormat's default century window. Any
	 * failure is printed and null is returned.
	 */
	public Date getDateFromKey(String key) {
		Date dt = null;
		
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
