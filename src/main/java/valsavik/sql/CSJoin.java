/*
 * Builds the FROM clause, and for some databases a WHERE clause, that joins up to three tables in
 * the syntax each database type expects. The string overload maps a short code to one of the int
 * constants and delegates to the int overload. The int overload splits the comma-separated table
 * and condition lists into the static tab and cond arrays and decides for each joined table
 * whether its join stays outer. It then writes ANSI JOIN text, comma lists with OUTER markers, or
 * Oracle-style (+) conditions through replace.
 */
package valsavik.sql;

import java.util.StringTokenizer;

public class CSJoin {

    /**
     * Shared by every call, and the int overload refills them, which is why it is synchronized.
     * Their sizes cap the input at three tables and two join conditions.
     */
    static String tab[] = {"","",""};
    static String cond[] = {"",""};
    
    public static final int SYBASE=    0;
    public static final int SYBASE6=   1;
    public static final int INFORMIX=  2;
    public static final int ORACLE=  3;
    public static final int FIREBIRD=  4;
    public static final int MYSQL=     5;
    public static final int H2=	       6;
    public static final int DB2=       7;

    
       
//-------------------------------------------------------------------------------------
//   getJoin
//-------------------------------------------------------------------------------------

    public static String getJoin(String tabelle,String condizioniJoin,
    							 String dbType,String condAggiuntive) {
    								
      
      // Codes are case-sensitive and dbType must be non-null; an unknown code falls through to
      // SYBASE6.
      if (dbType.equals("S"))
        return getJoin(tabelle,condizioniJoin,SYBASE,condAggiuntive);
      else if (dbType.equals("S6"))
        return getJoin(tabelle,condizioniJoin,SYBASE6,condAggiuntive);
      else if (dbType.equals("I"))
        return getJoin(tabelle,condizioniJoin,INFORMIX,condAggiuntive);
      else if (dbType.equals("O"))
        return getJoin(tabelle,condizioniJoin,ORACLE,condAggiuntive);        
      else if (dbType.equals("F"))
        return getJoin(tabelle,condizioniJoin,FIREBIRD,condAggiuntive);
      else if (dbType.equals("M"))
        return getJoin(tabelle,condizioniJoin,MYSQL,condAggiuntive);
      else if (dbType.equals("H2"))
        return getJoin(tabelle,condizioniJoin,H2,condAggiuntive);    
      else if (dbType.equals("D"))
        return getJoin(tabelle,condizioniJoin,DB2,condAggiuntive);        

      return getJoin(tabelle,condizioniJoin,SYBASE6,condAggiuntive);
    
    }
    
    public static synchronized String getJoin(String tabelle,String condizioniJoin,int dbType,String condAggiuntive) {
    	
      String join = "";
      
      // Inizializzo i nomi delle tabelle 
      
      tab = new String[]{"","",""};
      cond = new String[]{"",""};
      // true se la tabella 2 (o 3) resta in outer join
      boolean outer[] = {true,true};
      
      // Table i+1 joins through condition i. So "A,B,C" with "A.k=B.k,B.j=C.j" pairs B with the
      // first condition and C with the second; a fourth table or a third condition overflows the
      // arrays.
      StringTokenizer st = new StringTokenizer(tabelle,",");
      int numTab = 0;
      
      while (st.hasMoreTokens()) {
     			tab[numTab] = st.nextToken();
     			numTab++;
    	}
      
      // With no second table no join is written, so the conditions and condAggiuntive are ignored.
      if (numTab == 0) return "";
      if (numTab == 1) return (" FROM " + tab[0]);
        
      st = new StringTokenizer(condizioniJoin,",");
      
      int numCond = 0;
      
      while (st.hasMoreTokens()) {
     			cond[numCond] = st.nextToken();
     			numCond++;
    	}
    	
/* Se tra le condizioni aggiuntive di selezione c'é la tabella che normalmente é outerjoinata, tolgo l'outer join*/    	
    	
    	if (condAggiuntive.length() != 0) {    	
		    // Matching is by substring. With three tables, a mention of the third table turns both
		    // joins into inner joins; a mention of only the second turns the first. The join
		    // conditions stay.
		    switch (numTab) {

		      // condAggiuntive must be non-null, and only 2 or 3 tables reach this switch. For
		      // tables "A,B,C", condAggiuntive "C.x=1" gives outer {false,false}, while "B.y=2"
		      // alone gives {false,true}.
		      case 2 : 
		      				 if (condAggiuntive.indexOf(tab[1]) != -1)
		      				 		outer = new boolean[]{false,false};
		      			   break;
		      
		      case 3 :   if (condAggiuntive.indexOf(tab[2]) != -1)
				      				 	outer = new boolean[]{false,false};
				      		 else 
				      		 	 if (condAggiuntive.indexOf(tab[1]) != -1)
				      				 	 outer[0] = false;
		      			   break;
		      }
     	}
      join += " FROM ";
   		switch (dbType) {
      
   			case SYBASE6 :
   			case FIREBIRD :
   			case MYSQL :
   			case H2 :
   			
   				 // The first join is wrapped in parentheses, e.g. " FROM (A LEFT OUTER JOIN B ON
   				 // c1) INNER JOIN C ON c2".
   				 join += ("(" + tab[0]);
   			
   				 for (int i = 1; i < numTab; i++) {
   					 join += ((outer[i-1] ? " LEFT OUTER JOIN " : " INNER JOIN ") + tab[i] + " ON " + cond[i-1]);
   					 if (i == 1) join += ")";
   				 }
   				 break;
       

   			case SYBASE :
   			
   			   join += tab[0];
   				 for (int i = 1; i < numTab; i++) {
   					 join += ((outer[i-1] ? " LEFT OUTER JOIN " : " INNER JOIN ") + tab[i] + " ON " + cond[i-1]);
   				 }			
   				 break;
         
   			case DB2 :
   								
       			join += tab[0];

       			for (int i = 1; i < numTab; i++) {
       				// Writes a comma list with OUTER(...) around the outer tables, then ANDs every
       				// condition into a WHERE clause.
       				join += outer[i-1] ? ",OUTER(" + tab[i] + ")" : "," + tab[i];
       			}
      
       			join += " WHERE ";

       			for (int i = 0; i < numCond; i++) {
         				if (i>0) join += " AND ";
         					join += cond[i];
       			}
         		break;
       			
   			case INFORMIX :
       			join += tab[0];	

       			for (int i = 1; i < numTab; i++) {
       				// Same shape as DB2, but written as ",OUTER B" without parentheses.
       				join += (outer[i-1] ? ",OUTER " : ",") + tab[i];
       			}
      
       			join += " WHERE ";

       			for (int i = 0; i < numCond; i++) {
         				if (i>0) join += " AND ";
         				join += cond[i];
       			}
       			break;

  				case ORACLE :
       			for (int i = 0; i < numTab; i++) {
       				if (i>0) join += ",";
       				join += tab[i];
       			}
      
       			join += " WHERE ";

       			for (int i = 0; i < numCond; i++) {
         				// Outer conditions get (+) marks: the first uses the SYBASE rewrite and
         				// later ones the SYBASE6 rewrite, which differ only in spacing. cond is
         				// overwritten in place.
         				if (i==0 && outer[i]) cond[i] = replace(cond[i],SYBASE);
         				else if (outer[i])	cond[i] = replace(cond[i],SYBASE6);
         				if (i>0) join += " AND ";
         				join += cond[i];
       			}
       			break;
       		}
      
      return join;
    
   }
   
   /**
    * Puts (+) before every occurrence of the uppercase text "AND" and at the end. For "a.x=b.x AND
    * a.y=b.y", SYBASE mode gives "a.x=b.x (+) AND  a.y=b.y (+) " and SYBASE6 gives "a.x=b.x  (+)
    * AND  a.y=b.y (+)". Any other tipo returns an empty string.
    */
   static String replace(String condizione,int tipo) {
   // Modifica la condione SQL per tener conto del JOIN per oracle
   	String replaced="";
   	
   	switch (tipo) {
   		
   		case SYBASE:
   			while (condizione.indexOf("AND") != -1) {
     				replaced += condizione.substring(0,condizione.indexOf("AND")) + "(+) AND ";
     				condizione = condizione.substring(condizione.indexOf("AND")+3);
     		}		
				replaced += condizione + " (+) ";
   			break;

			case SYBASE6:
   			while (condizione.indexOf("AND") != -1) {
     				replaced += condizione.substring(0,condizione.indexOf("AND")) + " (+) AND ";
     				condizione  = condizione.substring(condizione.indexOf("AND")+3);
     		}
     		replaced += condizione;
     		condizione = replaced;
     		replaced = "";
				replaced += condizione + " (+)";
				break;
   	}
   	return replaced;		
    			
   }    			


}
