/*
 * Event exception carrying a numeric error code, the message and process names, key values and a
 * stato number. getMessage builds its text from a static table that maps codes 0, 1 and 2 to
 * Italian descriptions.
 */
package valsavik.generatore.utility;

import java.util.Hashtable;

public class CSJsdEventException extends Exception {
   
  public int error_code;
  
  String msgName;
  String processName;
 
  /**
   * A code outside 0 to 2 has no entry, so getErrorMsg prints null in place of the description.
   */
  public static Hashtable err_code = new Hashtable();
  
  static {
  	err_code.put(new Integer(0),"Creazione record con chiave nulla");
  	err_code.put(new Integer(1),"Tentativo di aggiornare un record non presente");
  	err_code.put(new Integer(2),"Record gia' presente");
  }
  
  
  String values_key_null="";
  
  public int stato;
  String desc_stato;
  
  public CSJsdEventException(String m,String p,int code_err,String val_key_null) {
  	// The short form stores Integer.MIN_VALUE as stato and leaves the stato description null.
  	this(m, p, code_err,val_key_null,Integer.MIN_VALUE,null);
  }
  
  	public CSJsdEventException(String m,String p,int code_err,String val_key_null,int stato) 	{
 		this(m, p, code_err,val_key_null,stato,null);
 	}
 	
 	public CSJsdEventException(String m,String p,int code_err,String val_key_null,int stato,String desc_stato) 	{
 		this.msgName = m;
  		this.processName = p;
  		this.error_code = code_err;
  		this.values_key_null = val_key_null;
  		this.stato = stato;
  		this.desc_stato = desc_stato;
 	}
 
   /**
    * This form leaves error_code at 0 and values_key_null empty, so getErrorMsg gives "Creazione
    * record con chiave nulla : stato=0".
    */
   public CSJsdEventException(String m,String p)
   {
   		msgName = m;
   		processName = p;
   }
  
   /**
    * Ignores the error code and only uses the two names; it prints the text as well as returning
    * it.
    */
   public String getError()
   {
   	String msg = "Violazione pertinenza di stato da parte del messaggio "+msgName+" attraversando l'entita'"+processName;
   	System.out.println(msg);
   	return msg;
   }

   public String getErrorMsg() {
   	// Key values take precedence over stato, e.g. code 2 with "a=5" gives "Record gia'
   	// presente:a=5".
   	if(values_key_null!=null && values_key_null.length()>0)
   		return err_code.get(new Integer(error_code))+":"+values_key_null;
   	else
   		return err_code.get(new Integer(error_code))+" : stato="+stato;
   }
   
   public int getErrorCode() {
   	return error_code;
   }
   
   public String getMessage() {
   	return getErrorMsg();
   }
   
}
