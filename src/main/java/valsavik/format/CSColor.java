package valsavik.format;

import java.util.StringTokenizer;

/**
 * 
 * Classe utilizzata per la conversione di codici
 */

public class CSColor {
	
	  /**
	  * Conversion from RGB codes to hexadecimal codes (16-based).
	  * @param red red value in RGB code.
	  * @param green green value in RGB code.
	  * @param blu blu value in RGB code.
	  * @return String as hexadecimal code.
	  */
	public static String IntToHex(int red, int green, int blu) {
			
	  	// Each component is padded to two hex digits, e.g. (255, 8, 0) gives "ff0800". Values
	  	// outside 0-255 are not checked and give a longer string.
	  	String valhex ="";
	  	// ogni componente occupa sempre due cifre esadecimali
	  	valhex = valhex + (red >= 0 && red < 16 ? "0" : "") + Integer.toHexString(red);
	  	valhex = valhex + (green >= 0 && green < 16 ? "0" : "") + Integer.toHexString(green);
	  	valhex = valhex + (blu >= 0 && blu < 16 ? "0" : "") + Integer.toHexString(blu);
	  	return valhex;
	}
	
	// Sovraccarico del metodo.

	
	 /**
	  * Conversion from string code (c1,c2,c3) to hexadecimal codes (16-based).
	  * @param  rgbval string with RGB value.
	  * @return String as hexadecimal code.
	  */
	public static String IntToHex(String rgbval) {
	
		// Expects "r,g,b", e.g. "255,8,0". Fewer than three tokens makes nextToken throw
		// NoSuchElementException. Tokens are not trimmed, so "255, 8, 0" fails in parseInt.
		StringTokenizer st = new StringTokenizer(rgbval, ",");

		String red = st.nextToken();
		String green = st.nextToken();
		String blu = st.nextToken();
		
		if (red != null && green != null && blu != null)
			return IntToHex(Integer.parseInt(red),Integer.parseInt(green),Integer.parseInt(blu));
		else {
			System.out.println("Formato stringa RGB non conforme ");
			return null;
		}
	}
}
