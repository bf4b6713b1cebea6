package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;
import valsavik.lang.csuti;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Questa classe va a leggere il file "ddele.dbf" 
 * che contiene le informazioni relative ai campi definiti quando è stata redatta la base dati.  
 */

public class Ddeledbf extends Hashtable implements Serializable {
	
	/**
	 * Questa classe mantiene tutti i dati descrittivi relativa ad un singolo campo della base dati. 
	 */
    Ddele  ddele;
    /**
     * The generated ListDdele.java, written while the input is scanned and closed at the end of
     * the constructor.
     */
    DFileOutputStream f_infoddele;
    /**
	 * Questa classe mantiene tutti i dati relativi alla chiave di un singolo campo della base dati. 
	 */
    Keyddele   keyddele;
	/**
	 * The current raw record. set and setInfo read the definition and description straight from
	 * it, so they hold only while the constructor's loop is on that record.
	 */
	byte[] riga;
    /**
     * Counts every record read, Element or not. It is both the suffix of the generated infoddeleN
     * names and the counter for splitting into estendiStatic methods, so suffixes may skip
     * numbers.
     */
    int   i = 0;
    String field_name = "";
    /**
     * Lower-cased element id to Infoddele, filled for every record, not only Element ones.
     */
    Hashtable htInfo=new Hashtable();

     /**
	 * Inizializza la tabella da utilizzare per la codifica dei tipi di dato.
    */
	public static Hashtable typesMap = new Hashtable();
	static {
		// Codes 1-15 become ele_type in the generated code and in Infoddele. Lookups use the
		// upper-cased sql_type, so case does not matter. An unknown type leaves ele_type unset.
		typesMap.put("CHAR", new Short((short) 1) );
        typesMap.put("DATE",new Short((short) 2));
        typesMap.put("DECIMAL",new Short((short) 3));
        typesMap.put("DOUBLE",new Short((short) 4));
        typesMap.put("FLOAT",new Short((short) 5));
        typesMap.put("INT",new Short((short) 6));
        typesMap.put("INTEGER",new Short((short) 7));
        typesMap.put("LONG BINARY",new Short((short) 8));
        typesMap.put("LONG VARCHAR",new Short((short) 9));
        typesMap.put("NUMERIC",new Short((short) 10));
        typesMap.put("REAL",new Short((short) 11));
        typesMap.put("SMALLINT",new Short((short) 12));
        typesMap.put("TIME",new Short((short) 13));
        typesMap.put("TIMESTAMP",new Short((short) 14));
        typesMap.put("VARCHAR",new Short((short) 15));
	}

	/**
	 * Crea un oggetto per gestire le informazioni relative al file di dati "DDELE.DBF"
	 * nella directory indicata dal parametro "prjdir".
	 *  
	 * @param f_ddele riferimento al file "ddele.dbf" contenente le descrizioni di ciascun campo.
	 * 
	 * @param prjdir Percorso della directory relativa al progetto (es. "c:/prj_cstools/cstools"). 
	 * 
	 **/
	public Ddeledbf(DFileInputStream f_ddele, String prjdir) throws IOException,Dexception
	{
        String pt = csuti.getPathSeparator();
			
		try{
			// The output goes to out path/project name/modello/ListDdele.java. If that cannot be
			// opened, the FileNotFoundException is caught below and the constructor returns with
			// nothing read.
			f_infoddele = new DFileOutputStream( CSUtil.Read_Project_Out_Path()+pt+CSUtil.Read_Project_Name()+pt+"modello"+pt+"ListDdele.java" ) ;
			f_infoddele.putline("package "+CSUtil.Read_Project_Name()+".modello;");
			f_infoddele.putline(" ");
			f_infoddele.putline("import java.util.*;");
			f_infoddele.putline("import valsavik.generatore.utility.*;");
			f_infoddele.putline("");
			f_infoddele.putline("public class ListDdele extends ListDdeleParent{");
			f_infoddele.putline("");
			f_infoddele.putline("");
			f_infoddele.putline("\tstatic{");
			
			// Skips the 513-byte header. Each record is 805 bytes.
			f_ddele.skip(513L);
			
			int len = 805;
			int  n_byte = 0;
	
			String s=null;

			riga = new byte [len];
			
			while ( (n_byte = f_ddele.read(riga, 0, len)) != -1)
			{
			    // && binds tighter than ||, so a record is skipped if it is the lone byte 26, or
			    // if it starts with '*' at any length.
			    if(n_byte == 1 && riga[0] == 26 || riga[0] == '*')
				   continue;                // fine file o record cancellato
			   
		                    
				if(n_byte != len && n_byte!=1)
			        throw new Dexception("Errore nella lettura file DDELE.DBF");
			
				keyddele = new Keyddele();
			
				// Layout: element id 1-32, object type 33-50, length 51-58, SQL type 59-74,
				// definition 99-352, description 353-606, label 639-670, decode table 671-702,
				// decode keys 703-734, element name 735-804.
				keyddele.element_id = new String(riga,1,32);
				keyddele.element_id = keyddele.element_id.trim();
				field_name = keyddele.element_id; 
				
				//33,51
				keyddele.obj_type = new String(riga,33,18);
				keyddele.obj_type =keyddele.obj_type.trim();
			
				ddele = new Ddele();
			
				// Length is "n" or "n,d", e.g. "10,2" means length 10 with 2 decimals.
				ddele.ele_length = new String(riga,51,8);
				ddele.ele_length = ddele.ele_length.trim();
			
				//da 59 a 75 sql_type
				ddele.sql_type = new String(riga,59,16);
				ddele.sql_type =ddele.sql_type.trim();
				
				//da 671 a 703 ho il nome della tabella di decodifica
				s = new String(riga,671,32);
				s = s.trim();
				
				//da 703 a 735 ho il nome della chiave che deve esistere piu' 
				//il nome logico che bisogna assumere nella tabella
				String s1 = new String(riga,703,32);
				
				String label = new String(riga,639,32);
				String ele_name = new String(riga,735,70);
				s1 = s1.trim();
				label = label.trim();
				ddele.label = label;
				
				// The decode key is read only when a decode table is named. s1 is "key,mapping",
				// e.g. "cod,descr" gives key "cod" and mapping "descr". A key with no comma leaves
				// the mapping unset.
				if(s.length() > 0)
				{
					ddele.tab_decodifica = s;
					ddele.tab_decodifica = ddele.tab_decodifica.trim();
					if(s1.length() > 0 )
					{	
						StringTokenizer tok = new StringTokenizer(s1,",");
						String tok_val = tok.nextToken();
						tok_val = tok_val.trim();
						if(tok_val.length() > 0)
						{
							ddele.key_decodifica = tok_val;
							if(tok.hasMoreTokens())
								ddele.mapping = tok.nextToken();
						}
					}
				}
				
				//ogni 410 campi il blocco static prosegue
				//in un nuovo metodo estendiStatic
				if(i > 0 && i % 410 == 0)
				{
					f_infoddele.putline("\t\testendiStatic"+(i/410)+"();");
					f_infoddele.putline("\t}");
					f_infoddele.putline("");
					f_infoddele.putline("\tprivate static void estendiStatic"+(i/410)+"()");
					f_infoddele.putline("\t{");
				}
				
				set(i++);
				
	    	}
	    	
	    	// Closes the last open method, either the static block or the latest estendiStatic,
	    	// and then the class.
	    	f_infoddele.putline("\t}");
	    	f_infoddele.putline("}");
	    	
	    	try{f_infoddele.close();}catch(IOException e){System.out.println("Errore nella chiusura di ListDdele.java");}
    	
	    	}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();	
			}
	}

	/**
	 * 
	 * Inserisce il campo nella tabella
	 * 
	 **/
	public void set(int i) throws IOException
		{		
			// Only "Element" records enter this table and the generated source. The Infoddele at
			// the end is still built for every record.
			if (keyddele.obj_type.equals("Element"))
			{
		    	// The key is keyddele.toString(). A repeated key replaces the earlier Ddele.
		    	put(keyddele.toString(),ddele);    
		    	
		    	//l'indice del vettore riferito alla infoddele è fisso
		    	
		    	f_infoddele.putline("\t\tInfoddele infoddele"+i+" = new Infoddele();");
		    	
		     	// Lengths are written as literals: "10,2" emits ele_length = 10 and
		     	// ele_length_decimal = 2. An empty length defaults to 10.
		     	if(ddele.ele_length.length() != 0 && ddele.ele_length.indexOf(",") == -1)
		     		f_infoddele.putline("\t\tinfoddele"+i+".ele_length = "+ddele.ele_length+";");
		     	else
		     		if(ddele.ele_length.indexOf(",") != -1)
		     		{
			     		f_infoddele.putline("\t\tinfoddele"+i+".ele_length = "+ddele.ele_length.substring(0,ddele.ele_length.indexOf(","))+";");
		     		    f_infoddele.putline("\t\tinfoddele"+i+".ele_length_decimal = "+ddele.ele_length.substring(ddele.ele_length.indexOf(",")+1)+";");	     		    
		     		}
		     		else
		     		{
		     			f_infoddele.putline("\t\tinfoddele"+i+".ele_length = 10;");
		     		}
		     	
		     	Object type = typesMap.get( ddele.sql_type.toUpperCase() );
		     	if ( type!=null && type instanceof Short )
		     		f_infoddele.putline("\t\tinfoddele"+i+".ele_type = "+type+";");
		     	
		     	String ele_defn = new String(riga,99,254);
		     	ele_defn = ele_defn.trim();
		     	
		    	// The key flag comes from Frame1.fields_key, which Ddreceledbf fills, so it
		    	// appears only if DDRECELE.DBF was read first.
		    	String keyval = (String)Frame1.fields_key.get(keyddele.element_id);
		    	if(keyval != null)
		    		f_infoddele.putline("\t\tinfoddele"+i+".is_key = true; ");

		     	f_infoddele.putline("\t\tinfoddele"+i+".field_name = \""+field_name+"\";");
		     	
		     	String ele_desc = new String(riga,353,254);
		    	f_infoddele.putline("\t\tinfoddele"+i+".ele_defn = \""+CSString.jsEscape(ele_defn)+"\";");
		     	ele_desc = ele_desc.trim();
		    	f_infoddele.putline("\t\tinfoddele"+i+".label = \""+CSString.jsEscape(ddele.label)+"\";");
                            
		     	if(ele_desc.length() != 0)
		    		f_infoddele.putline("\t\tinfoddele"+i+".ele_desc = \""+CSString.jsEscape(ele_desc)+"\";");
		     	
		     	if(ddele.tab_decodifica != null)
		     	{
		     		f_infoddele.putline("\t\tinfoddele"+i+".tab_decodifica = \""+ddele.tab_decodifica+"\";");
		     		if(ddele.key_decodifica != null)
		     			f_infoddele.putline("\t\tinfoddele"+i+".key_decodifica = \""+ddele.key_decodifica+"\";");
		     		if(ddele.mapping != null)
		     			f_infoddele.putline("\t\tinfoddele"+i+".mapping= \""+ddele.mapping+"\";");
		     			
	     			// Decoded elements also go into list_decod. The ht put below repeats the same
	     			// key and value.
	     			if(ddele.tab_decodifica != null)
	     			{
	     				f_infoddele.putline("\t\tht.put(\""+keyddele.element_id.toLowerCase()+"\",infoddele"+i+");");
	     				f_infoddele.putline("\t\tlist_decod.put(\""+keyddele.element_id.toLowerCase()+"\",infoddele"+i+");");
	     			}
		     			
		     	}	
	     		f_infoddele.putline("\t\tht.put(\""+keyddele.element_id.toLowerCase()+"\",infoddele"+i+");");
			}	    	
	        Infoddele info=new Infoddele();
		     setInfo(info);
		     htInfo.put(keyddele.element_id.toLowerCase(),info);
			}
	/**
	 * 
	 * Inserisce l'informazione relativa al campo ottenuta con la scansione del file ddele nella struttura dati
	 * 
	 **/
	
		public void setInfo(Infoddele infoddele) throws IOException
		{		
		     	// Mirrors the literals emitted in set. parseInt throws NumberFormatException on a
		     	// non-numeric part, e.g. "10,x".
		     	if(ddele.ele_length.length() != 0 && ddele.ele_length.indexOf(",") == -1)
		         infoddele.ele_length  = Integer.parseInt(ddele.ele_length);
		     	else if(ddele.ele_length.indexOf(",") != -1)
		     		{
			     		infoddele.ele_length = Integer.parseInt(ddele.ele_length.substring(0,ddele.ele_length.indexOf(",")));
		     		    infoddele.ele_length_decimal =  Integer.parseInt(ddele.ele_length.substring(ddele.ele_length.indexOf(",")+1));	     		    
		     		}
		     		else
		     		{
		     			infoddele.ele_length = 10;
		     		}
		     	
		     	Object type = typesMap.get( ddele.sql_type.toUpperCase() );
		     	if ( type!=null && type instanceof Short )
		     		infoddele.ele_type = ((Short)type).shortValue();
		     	
		     	String ele_defn = new String(riga,99,254);
		     	ele_defn = ele_defn.trim();
		     	
		    	// Same key lookup as in set, so it depends on Frame1.fields_key being filled
		    	// beforehand.
		    	String keyval = (String)Frame1.fields_key.get(keyddele.element_id);
		    	if(keyval != null){		    		
		    	   infoddele.is_key = true;
		    	}
		     	infoddele.field_name = field_name;
		     	String ele_desc = new String(riga,353,254);
		     	infoddele.ele_defn = ele_defn;		     	
		     	ele_desc = ele_desc.trim();
		     	infoddele.label = ddele.label;
		     	if(ele_desc.length() != 0)
		     		infoddele.ele_desc = ele_desc ;

		     	if(ddele.tab_decodifica != null)
		     	{
		     		infoddele.tab_decodifica = ddele.tab_decodifica;
		     		if(ddele.key_decodifica != null)
		     			infoddele.key_decodifica = ddele.key_decodifica;
		     		if(ddele.mapping != null)
		     			infoddele.mapping = ddele.mapping;
		     	}	


}

}
