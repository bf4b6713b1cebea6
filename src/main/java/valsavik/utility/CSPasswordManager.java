package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.lang.CSString;
import valsavik.lang.Encryption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
* Funzioni e costanti per l'impostazione delle politiche di autenticazione.
*/
public class CSPasswordManager {
	/**
	* Non effettua veruna verifica sulla password.
	*/
	public final static int CHK_NONE = 0;
	/**
	* Verifica la password con politiche italiane.
	*/
	public final static int CHK_ITALY = 1;
	/**
	* Verifica la password con politiche inglesi.
	*/
	public final static int CHK_UK = 2;
  
	/**
	* utilizza l'algoritmo di verifica della password indicato da fl_check_user:<ul> 
	* <li>CHK_NONE  : password sempre corretta
	* <li>CHK_ITALY : password diversa dalla attuale, con almeno 8 caratteri,
	* almeno una cifra e almeno una lettera
	* <li>CHK_UK    : password non gia' usata, con almeno 6 caratteri, almeno una
	* cifra e una lettera e al massimo una ripetizione di caratteri consecutivi
	* </ul><p>
	* @param  password : la password da controllare.
	* @param  fl_check_user : va impostata a uno dei valori di cui sopra
	* @return TRUE se la password &egrave; corretta, FALSE altrimenti.
	**/
	public static boolean checkSecurity(String password, short user_id, int fl_check_user, CSSession appSession) {
		return (checkSecurity(appSession, password, user_id, fl_check_user)==0);
	}

	public static int checkSecurity(CSSession appSession, String password, short user_id, int fl_check_user) {
		int bReturn = 0;
		switch (fl_check_user) {
			case CHK_NONE :
				bReturn = 0;
				break;
			case CHK_ITALY :
				bReturn = -1;
				if (Encryption.Decrypt(CSString.trim(DBUtils.getSingleValue(appSession.getConnection(), 
								"select user_passwd "+
								"from cs_juser "+
								"where user_id = "+user_id, "user_passwd"))).equals(password)) {
					bReturn = 1;
				} else {
					if (password.length() < 8) {
						bReturn = 2;
					} else {
						if (!checkDigitLetter(password,1,1)) {
						    bReturn = 3; 
						} else {
							bReturn = 0;
						}
					}
				}
				break;
			case CHK_UK :
				bReturn = -1;
				if (isPasswordUsed(appSession.getConnection(), user_id, Encryption.Encrypt(password))) {
					bReturn = 1; 
				} else {
					if (password.length() < 6) {
						bReturn = 2; 
					} else {
						if (!checkDigitLetter(password,1,1)) {
						    bReturn = 3; 
						} else {
							if (!checkRipetizioni(password,1)) {
							    bReturn = 4; 
							} else {
								bReturn = 0;
							}
						}
					}
				}
		}
		return bReturn;
	}
	
	private static boolean isPasswordUsed(Connection con, short user_id, String encPassword) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(
					"select * "+
					"from cs_user_pwd "+
					"where user_id = ? and user_passwd = ?");
			ps.setShort(1, user_id);
			ps.setString(2, encPassword);
			rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			try { if (rs != null) rs.close(); } catch (SQLException e) { }
			try { if (ps != null) ps.close(); } catch (SQLException e) { }
		}
	}
	
	static boolean checkRipetizioni(String password,int nRipetizioni) {
		int nRip = 0;
		
		for (int i = 0; i < password.length()-1; i++) {
			if (password.charAt(i) == password.charAt(i+1)) {
				nRip++;
			}
		}
		
		return nRip <= nRipetizioni;
	}
	
	static boolean checkDigitLetter(String password, int nDigits, int nLetters) {
		int nDigit = 0;
		int nLetter = 0;
		
		for (int i = 0; i < password.length(); i++) {
			if (Character.isDigit(password.charAt(i))) {
				nDigit++;
			}
            if (Character.isLetter(password.charAt(i))) {
                nLetter++;
            }    
		}			
		
		return nDigit >= nDigits && nLetter >= nLetters;
	}

	static boolean checkUpperLower(String password, int nUppers, int nLowers) {
		int nUpper = 0;
		int nLower = 0;
		
		for (int i = 0; i < password.length(); i++) {
			if (Character.isUpperCase(password.charAt(i))) {
				nUpper++;
			}
            if (Character.isLowerCase(password.charAt(i))) {
                nLower++;
            }    
		}			
		
		return nUpper >= nUppers && nLower >= nLowers;
	}

}
