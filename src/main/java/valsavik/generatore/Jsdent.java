/*
 * Describes one entity as a record of typed fields and computes, over a tree of Node objects, the
 * state bits each node admits. The constructor looks up the process name, record id, table alias
 * and logging flag in dictionary files. buildStvect then turns the record's element rows into
 * field descriptors sorted by position and split into key and data lists, and setglobal publishes
 * these values in the global table. process runs processStatus, which uses P, N and gamma to
 * recompute each node's P, N and B bit sets until they stop changing; in P and N, bit 0 stands for
 * state -1. scanstatus, findequiv and dropequiv share vstat and vequiv and must run in that order,
 * while the remaining public methods copy state values between node lists and other_states.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.utility.CSUtility;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

/** Definizione di una entita'.
*/
public class Jsdent extends Jsdobject implements Serializable
//==========================================================
{
  public String process_name; // nome dell'entita'
  public String table_name; // nome della tabella delle istanze delle entita' sul DB
  /**
   * Filled by buildStvect with one Elestatevector per non-null element row, then sorted by
   * position in ordvectors; key and data hold the same objects, split by iskey.
   */
  public Vector record; // vettore dei campi del record
  public Vector data; 
  public Vector key;
  public Vector event; // vettore degli eventi
  public Vector list_op_info; // vettore delle operazioni permesse sulle liste
  /**
   * These counters start at zero in the constructor and are only incremented, in buildStvect and
   * ordvectors, never reset, so a second buildStvect call adds to the earlier totals.
   */
  public Integer key_field_number; // numero di campi chiave
  public Integer data_field_number; // numero di campi non chiave
  public Integer record_field_number; // numero di campi del record
  public Integer event_number; // numero di eventi
  public String status_var; // stato dell'entita' "stato"
  public boolean is_log; // indicatore di logging
  /**
   * Set to zero and published in global by setglobal; the table keeps the Integer objects stored
   * then, so assigning a new Integer to one of these fields later does not change global.
   */
  Integer index0;
  Integer index1;
  Integer index2;
  Integer index3;
  Integer index4;
  Integer index5;
  Integer index6;
  Integer index7;
  Integer index8;
  Integer index9;

  /**
   * Collects stato values from LastFriends in SetOtherStates; process and SetOtherStates copy its
   * entries into node lists through vcopy, which skips -1 and duplicates.
   */
  private Vector other_states = new Vector();
 private boolean flag = false;
 /**
  * Row j has bit n set when scanstatus finds a type '5' node whose i is n and whose P holds bit j;
  * the 33 rows cover bits 0 to 32, and findequiv compares whole rows.
  */
 private BitSet[] vstat = new BitSet[33];
 /**
  * Maps each bit 0 to 32 to the bit it is merged with; findequiv fills it, and dropequiv reads and
  * renumbers it.
  */
 private int[] vequiv = new int[33];

 private String record_id; // Nome del record associato a questa entita

 /**
  * Starts true and is set to false by SetOtherStates.
  */
 boolean first_msg = true;

 //==========================================================================
 /* Costruttore.
*/
  Jsdent(String chart_id, Ddchrtdddbf ddchrtdddbf, Dddbf dddbf, Ddrecdbf ddrecdbf) throws Dexception
  //=================================================================
  {
  	global = new Hashtable(31);
	// Each row needs its own BitSet, since scanstatus sets bits in the rows and findequiv compares
	// them with equals.
	for(int i=0 ; i < vstat.length ; i++)
		vstat[i] = new BitSet(33);
    key_field_number = new Integer(0);
    data_field_number = new Integer(0);
    record_field_number = new Integer(0);
    status_var = new String("stato");

    /** Ricerca dell'entita' nel files ddchrtdddbf */
    String key = new String(ddchrtdddbf.entityinfo.get(chart_id)+"Entity");

    /** Ricerca dell'entita' nel files dddbf con settaggio delle strutture dati */
    Dd dd = null;
    // The local key shadows the field key, which stays unset until ordvectors. The entity name is
    // the entityinfo value for chart_id with "Entity" appended, and an empty obj_child stops
    // construction because it supplies both the process name and the record id.
    dd = (Dd) dddbf.get(key);
    if(dd.obj_child.equals(""))
    {
      throw new Dexception("Entita' "+chart_id+" non esplosa nel record del vettore di stato");
    }
    process_name = dd.obj_child;
    // Only process_name gets underscores; record_id below keeps the text with spaces, since it is
    // used to build dictionary keys.
    process_name = process_name.replace(' ','_');
    /** ISTANZIAZIONE RECORD DELL'ENTITA */
    // ora devo andare a leggere dal record dddbf il tabkey che serve per recuperare dal recddbf
    // il nome del record e da quello il nome della tabella 
    record_id = dd.obj_child;

    String obj_type = dd.obj_explod;
    /**
     *  trovo adesso il valore di table name, e is_log, li trovo dal file RecDd che tratta le tabelle,
     *  prima recuperato il tipo di tabella e' necessario per la costruzionie del nome della tabella
     */
    Ddrec ddrec = null;
    // The record dictionary key is the unreplaced record_id followed by obj_explod; that entry
    // supplies is_log and the table alias, and an empty alias throws.
    key = new String(record_id+obj_type);
    ddrec = (Ddrec) ddrecdbf.get(key);
    is_log = ddrec.is_log;
    table_name = ddrec.rec_alias;
    
    if(table_name.equals("")) 
    {
       throw new Dexception("Non \u00e8 definito il nome della tabella del vettore di stato per l'entita' "+dd.obj_child);
    }


  }



  //==========================================================================
  /** Costruzione del vettore di stato (record)
  */
   public void buildStvect(Ddreceledbf ddreceledbf,Ddeledbf ddeledbf) throws Dexception
   //====================================================================
   {
    // record is rebuilt on every call; rows are appended in dictionary order and sorted only at
    // the end, by ordvectors.
    record = new Vector();
    Vector vect = null;
    
	// The lookup key is record_id plus "Record"; a null result throws, naming the table.
	if((vect=(Vector)(ddreceledbf.get(record_id+"Record"))) != null)
	{
		// Leggere il vettore di stato in ordine sequenziale
	      for (int i=0; i< vect.size(); i++) 
	      {
	        Ddrecele ddrecele = (Ddrecele) vect.elementAt(i);
	        // A gap in the seq numbers leaves an empty slot in the vector.
	        if (ddrecele == null)
	          continue;
	        Elestatevector st = new Elestatevector(); 
			st.fieldname = ddrecele.element_id;
			st.iskey = ddrecele.is_key.equals("Y");
			st.is_log = ddrecele.is_log;
			st.key_attr = ddrecele.key_attr;
			// seq becomes the sort position; values may have gaps, which ordvectors tolerates.
			st.position = new Integer(ddrecele.seq);
	        // Accesso al file ele per leggere la descrizione del campo 
	        Ddele ddele = null;
	        // Each row must have an element entry under element_id plus "Element"; without it,
	        // building stops with an exception.
	        if ((ddele = (Ddele) ddeledbf.get(ddrecele.element_id+"Element")) == null) 
	          throw new Dexception ("L'elemento "+ddrecele.element_id+" non e' esploso");

			st.sqltype  = ddele.sql_type;
	        // A length such as "10,2" gives length1 "10" and length2 "2". Text without a comma
	        // gives length2 "0" and length1 either the text or, when the text is empty, the
	        // default CSUtility.SetType_length returns for the SQL type.
	        int v = ddele.ele_length.indexOf(",");
	        if(v != -1)
	        {
	          st.length1 = ddele.ele_length.substring(0,v);
	          st.length2 = ddele.ele_length.substring(v+1);
	        }
	        else
	        {
	          if(ddele.ele_length.length() == 0)
	            st.length1 = CSUtility.SetType_length(ddele.sql_type);
	          else
	          {
	            st.length1 = ddele.ele_length;
	          }
	          st.length2 = new String("0");
	        }
			st.tab_decodifica = ddele.tab_decodifica;
			st.key_decodifica = ddele.key_decodifica;
		    st.mapping = ddele.mapping;	
			// Maps the SQL type name, ignoring case, to a Java type name, the names of the
			// matching JDBC setter and getter methods, and a java.sql.Types code. Several branches
			// store 0 as the code, and SMALLINT, BIGINT and REAL all store Types.INTEGER. Any name
			// not listed throws, so a new SQL type needs its own branch here.
			if (st.sqltype.equalsIgnoreCase("CHAR")           ||
                 st.sqltype.equalsIgnoreCase("VARCHAR")        ||
                 st.sqltype.equalsIgnoreCase("LONGVARCHAR") )
           {
               // Tipi JDBC stringa
             st.javatype = "String";
               st.setparmtype = "setString";
               st.getparmtype = "getString";
               st.cssqltype = java.sql.Types.VARCHAR;
           }
           else
            {
               // Tipi JDBC numerici a precisione esatta
               if (st.sqltype.equalsIgnoreCase("NUMERIC") ||
                  st.sqltype.equalsIgnoreCase("DECIMAL") ) {
                   st.javatype = "java.math.BigDecimal";
                   st.setparmtype = "setBigDecimal";
                   st.getparmtype = "getBigDecimal";
                   st.cssqltype = java.sql.Types.NUMERIC;
               }
            else
            {
                   if (st.sqltype.equalsIgnoreCase("BIT") ) {
                       st.javatype = "boolean";
                       st.setparmtype = "setBoolean";
                       st.getparmtype = "getBoolean";
                       st.cssqltype = 0;
                   }
              else
              {
                        if (st.sqltype.equalsIgnoreCase("TINYINT") ) {
                            st.javatype = "byte";
                            st.setparmtype = "setByte";
                            st.getparmtype = "getByte";
                            st.cssqltype = 0;
                        }
                else
                {
                            if (st.sqltype.equalsIgnoreCase("SMALLINT") ) {
                                st.javatype = "short";
                                st.setparmtype = "setShort";
                                st.getparmtype = "getShort";
                                st.cssqltype = java.sql.Types.INTEGER;
                            }
                    else
                    {
                                if (st.sqltype.equalsIgnoreCase("INTEGER") ){
                                    st.javatype = "int";
                                    st.setparmtype = "setInt";
                                    st.getparmtype = "getInt";
                                    st.cssqltype = java.sql.Types.INTEGER;
                                }
                        else
                        {
                                    if (st.sqltype.equalsIgnoreCase("BIGINT") ) {
                                        st.javatype = "long";
                                        st.setparmtype = "setLong";
                                        st.getparmtype = "getLong";
                                        st.cssqltype = java.sql.Types.INTEGER;
                                    }
                            else 
                            {
                                        if (st.sqltype.equalsIgnoreCase("REAL") ) {
                                            st.javatype = "float";
                                            st.setparmtype = "setFloat";
                                            st.getparmtype = "getFloat";
                                            st.cssqltype = java.sql.Types.INTEGER;
                                        }
                                else
                                {
                                            if (st.sqltype.equalsIgnoreCase("FLOAT") ||
                                                st.sqltype.equalsIgnoreCase("DOUBLE") ) {
                                                st.javatype = "double";
                                                st.setparmtype = "setDouble";
                                                st.getparmtype = "getDouble";
                                                st.cssqltype = java.sql.Types.FLOAT;
                                            }
                                    else
                                    {
                                                // Tipi JDBC binari
                                                if(st.sqltype.equalsIgnoreCase("BINARY") ||
                                                    st.sqltype.equalsIgnoreCase("VARBINARY") ||
                                                    st.sqltype.equalsIgnoreCase("LONGVARBINARY") ) {
                                                    st.javatype = "byte[]";
                                                    // Within the binary types, BINARY and VARBINARY use
                                                    // the byte-array accessors and LONGVARBINARY uses
                                                    // the stream accessors.
                                                    if (st.sqltype.equalsIgnoreCase("BINARY") ||
                                                        st.sqltype.equalsIgnoreCase("VARBINARY") ) {
                                                        st.setparmtype = "setBytes";
                                                        st.getparmtype = "getBytes";
                                                        st.cssqltype = 0;
                                                    }
                                                    else {
                                                        if (st.sqltype.equalsIgnoreCase("LONGVARBINARY") ) {
                                                            st.setparmtype = "setBinaryStream";
                                                            st.getparmtype = "getBinaryStream";
                                                            st.cssqltype = 0;
                                                        }
                                                    }
                                                }
                                        else
                                        {
                                                    // Tipi JDBC data e ora
                                                    if(st.sqltype.equalsIgnoreCase("DATE") ) {
                                                        st.javatype = "java.sql.Date";
                                                        st.setparmtype = "setDate";
                                                        st.getparmtype = "getDate";
                                                        st.cssqltype = java.sql.Types.DATE;
                                                    }
                                                else
                                                {
                                                    if(st.sqltype.equalsIgnoreCase("TIME") ) {
                                                        st.javatype = "java.sql.Time";
                                                        st.setparmtype = "setTime";
                                                        st.getparmtype = "getTime";
                                                        st.cssqltype = java.sql.Types.TIME;
                                                    }
                                           else
                                           {
                                                        if(st.sqltype.equalsIgnoreCase("TIMESTAMP") ) {
                                                            st.javatype = "java.sql.Timestamp";
                                                            st.setparmtype = "setTimestamp";
                                                            st.getparmtype = "getTimestamp";
                                                            st.cssqltype = 0;
                                                        }
                                                   else
                                                   {
                                                            throw new Dexception("Il tipo di dati del campo '"+st.fieldname+"' non \u00e8 valido.");
                                                        }
                                                   }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
          // Counts only rows that passed the type check, so skipped null slots are not included.
          record_field_number = new Integer(record_field_number.intValue()+1);
          // Mirrors eight fields under string names for lookup by key; length1 and length2 stay
          // Strings, and position stays an Integer.
          st.index = new Hashtable(11);
          st.index.put("javatype",st.javatype);
          st.index.put("fieldname",st.fieldname);
          st.index.put("setparmtype",st.setparmtype);
          st.index.put("getparmtype",st.getparmtype);
          st.index.put("sqltype",st.sqltype);
          st.index.put("length1",st.length1);
          st.index.put("length2",st.length2);
          st.index.put("position",st.position);
          record.addElement(st);

	      } // end-for
	      // Sorting and the key/data split run only after every row is built, so a throw earlier
	      // leaves key and data as they were before the call.
	      ordvectors();
   	}
   	else throw new Dexception("Alla tabella "+table_name+" non e' associato nessun campo");
   }
  /* Imposta le variabili globali dell'entita' */
  public void setglobal()
  {
    // buildStvect must run first: Hashtable.put throws NullPointerException on a null value, so
    // key, data, record, event and event_number must all be set before this call.
    index0 = new Integer(0);
    index1 = new Integer(0);
    index2 = new Integer(0);
    index3 = new Integer(0);
    index4 = new Integer(0);
    index5 = new Integer(0);
    index6 = new Integer(0);
    index7 = new Integer(0);
    index8 = new Integer(0);
    index9 = new Integer(0);
    global.put("index0",index0);
    global.put("index1",index1);
    global.put("index2",index2);
    global.put("index3",index3);
    global.put("index4",index4);
    global.put("index5",index5);
    global.put("index6",index6);
    global.put("index7",index7);
    global.put("index8",index8);
    global.put("index9",index9);
    global.put("process-name",process_name);
    global.put("table-name",table_name);
    global.put("key-field-number",key_field_number);
    global.put("data-field-number",data_field_number);
    global.put("record-field-number",record_field_number);
    global.put("event-number",event_number);
    global.put("status-var",status_var);
    global.put("key",key);
    global.put("data",data);
    global.put("record",record);
    global.put("event",event);
    // The project name is stored lower-cased under "project-name".
    String project_name = CSUtil.Read_Project_Name().toLowerCase();
    global.put("project-name",project_name);
  } // end-setglobal


 // Ordina il record per posizione e lo divide in campi chiave e dati
 private void ordvectors()
 {
  int pos = 1;
  data = new Vector();
  key = new Vector();

  // Moves the element with the lowest position from index pos-1 on to index pos-1, for pos = 1,
  // 2, ... Positions may have gaps. For example, [3,1,2] becomes [1,3,2] and then [1,2,3]. The
  // last slot is right by elimination, and an empty record passes through once with nothing to do.
  do
  {
  int min = pos-1;
  for(int i = pos ; i < record.size(); i++)
	  if( ((Elestatevector)record.elementAt(i)).position.intValue() < ((Elestatevector)record.elementAt(min)).position.intValue() )
		  min = i;
  if(min < record.size()) // swap
		  {
		  	Elestatevector vect = (Elestatevector)record.elementAt(pos-1); 
			record.setElementAt(record.elementAt(min),pos-1);
			record.setElementAt(vect,min);
          }  // end-if
  pos++;
  }
  while(pos < record.size());
  
     // record keeps every field in position order, and key and data keep that same order; for
     // example, positions 1 (key), 2 (data) and 3 (key) give key [1,3] and data [2].
     for(int i = 0 ; i < record.size(); i++)
	if(((Elestatevector)record.elementAt(i)).iskey)
	{
		key_field_number = new Integer(key_field_number.intValue()+1);
		key.addElement(record.elementAt(i));
   	}
   	else
   	{
		data_field_number = new Integer(data_field_number.intValue()+1);
		data.addElement(record.elementAt(i));
   	} 
 }

  //==========================================================================
 public void process(Node root)
 {
	// Brings the whole tree to a fixpoint first, so every stati_ammissibili list already holds all
	// the bits its P ever had.
	processStatus(root);
	// Ho analizzato tutto l'albero e ho pieno B di tutte le radici

	Node s;
	
	// Verifico se è necessario porre __OTHER_STATE__
	for(s = root.fc; s != null; s = s.fc)
		if(s.T == '5')
		{
			// The search follows fc only and stops at the first type '5' node on that chain. vcopy
			// takes the destination first, so this adds the entries of other_states to that node's
			// stati_ammissibili, minus -1 and duplicates, not the reverse.
			vcopy(s.stati_ammissibili , other_states);		
			break;
		}
 }

  //==========================================================================
  /** 
    Calcola N, P e B del nodo e dei suoi figli fino a stabilita'
  */
 //==========================================================================
 private void processStatus(Node x)
 //==================================
 {
	BitSet prevN, prevP, prevB;
	Node c;
	
	// Repeats until N, P and B are all unchanged over one full pass; in this loop B only gains
	// bits, through or.
	do
	{
		// Copies are needed because P and N change x's sets in place (case '4' of N clears x.N),
		// so comparing against the live sets would always match.
		prevN = (BitSet) x.N.clone();
		prevP = (BitSet) x.P.clone();
		prevB = (BitSet) x.B.clone();

	
		// P is computed before N because N reads x.P for types '0' and '3'.
		x.P = P(x);
			
			
		// Type '5' and '0' nodes are not descended into. For the other types, each of the x.C
		// nodes reached through gamma is brought to its own fixpoint before its B is ORed into
		// x.B. x.C must not exceed the number of nodes reachable from x.fc by nb, or gamma returns
		// null.
		if(x.T != '5'  && x.T != '0')
		{
			// Chiamata ricorsiva per ogni figlio
			for(int j=0 ; j < x.C ; j++)
			{
				c = gamma(x,j);
				processStatus(c);
				// Calcolo la B
				x.B.or(c.B);
			}
		}
			
		x.N = N(x);
	}
	while(!x.N.equals(prevN) || !x.P.equals(prevP) || !x.B.equals(prevB));
	
 }

  //==========================================================================
  /** 
    Calcola il N di un generico nodo 
  */
 //==========================================================================
 private BitSet N(Node x)
 //======================
 {

  // Picks the rule by x.T; each case stores its result in x.N, and a clone is returned so callers
  // never share x.N.
  switch(x.T)
  {
    case '0' : x.N = (BitSet) x.P.clone();	break;

    case '2' : x.N = N(x.lc); break;

    // N of x.lc, with x.P's bits added.
    case '3' : x.N = N(x.lc);
				x.N.or(x.P);
				break;

    // xor with itself clears N before the N of each gamma node is ORed in.
    case '4' : x.N.xor(x.N); // azzera N
      	   for(int j=0; j<x.C; j++) // Per ogni s in gamma(x)
	   {
		  // N = N Or N(s)
	      x.N.or(N( gamma(x,j) ));
	   }
	break;

    // N is not cleared first, so bits from earlier passes stay, and the new bit is also added to
    // B.
    case '5' : x.N.set( (x.stato < 0)? 0 : (int)x.stato ); // inizializzo l'insieme N; uno stato negativo corrisponde al bit 0
			   x.B.or(x.N);
			   break;

    case '7': // per i continue
      // Copies B of x.f.lb; with no break, it falls into default, which only breaks.
      x.N = (BitSet)x.f.lb.B.clone();

    default : break;
  }
  return (BitSet)x.N.clone();
 }

  //==========================================================================
  /** 
    Calcola il P di un generico nodo 
  */
 //=======================================================
 private BitSet P(Node x)
 //=======================================================
 {
  // Picks the rule by x.FT. '1' sets bit 0, which stands for state -1. '2' takes P(x.f) when x.O
  // is 0 and N(x.lb) otherwise. '3' ORs in N(x), computed from the P just taken from x.f.
  switch(x.FT)
  {
   case '1' :
              x.P.set(0); break;

   case '2' : // iterazione, si viene da un loop
	      if(x.O == 0)
	      {
		  x.P = P(x.f);
	      }
	      else
	      {
          x.P = N(x.lb);
	      }
              break;

   case '3' : // gerarchia
              x.P = P(x.f);
	      x.P.or(N(x));
	      break;

   case '4' : // selezione OR
              x.P = P(x.f);
              break;

   case '7':
          x.P = (BitSet)x.f.P.clone();
          break;

   default  : break;
 }
 // Adds each set bit to stati_ammissibili as an Integer, with bit 0 stored as -1; for example,
 // bits {0,3} add -1 and 3 unless already present. length() is one past the highest set bit, so
 // every set bit is visited, and entries are never removed here.
 for(int i=0 ; i < x.P.length() ; i++)
 {
	 Integer in = new Integer((i==0)?-1:i);
	 if(x.P.get(i) && x.stati_ammissibili.indexOf(in) == -1)
	 		x.stati_ammissibili.addElement(in);
 }
 return (BitSet)x.P.clone();
 }

 /**
  * Returns the node reached from x.fc by following nb i times; i = 0 gives x.fc, and a chain
  * shorter than i gives null.
  */
 private Node gamma(Node x, int i)
 //=====================================
 {
  Node p = x.fc;
  for( ; p != null && i>0 ; i--, p=p.nb);
  return p;
 }

 
 /**
  * Post-order walk that fills vstat; x.i must be non-negative for BitSet.set, and the bits checked
  * run from 0 to 32 inclusive, matching the 33 rows.
  */
 private void scanstatus(Node x)
//==================================
 {
	Node c;
			
	if(x.T != '5'  && x.T != '0')
	{
		// Chiamata ricorsiva per ogni figlio
		for(int j=0 ; j < x.C ; j++)
		{
			c = gamma(x,j);
			scanstatus(c);
		}
	}
	if(x.T == '5') // nodo sistema
	{
		for(int j=0 ; j <= 32 ; j++)
			if(x.P.get(j)) // messaggio j ammesso
				vstat[j].set(x.i);
	}
 }

/**
 * Merges bits whose vstat rows are identical. For example, if rows 2 and 5 are both {1,4},
 * vequiv[5] becomes 2.
 */
private void findequiv()
//================================
 {

// 	inizialmente ogni stato e' equivalente solo a se stesso

  	BitSet empty = new BitSet(33);

  	for(int k = 0 ;  k < 33 ; k++ )
		vequiv[k] = k;

        // Empty rows keep mapping to themselves. Because k rises and later rows copy vequiv[k], a
        // group of equal rows 1, 2 and 5 all end up mapped to 1.
        for(int k = 0 ; k < 33 ; k++ )
        	if(!vstat[k].equals(empty))
        	{
                	for(int j = k+1 ; j < 33 ; j++ )
                       		if(vstat[k].equals(vstat[j]) )
					vequiv[j] = vequiv[k];
        	}

 }


/**
 * Post-order walk applying vequiv to the P and N of each type '5' node.
 */
private void dropequiv(Node x)
//=========================================
 {
	if(x.T != '5'  && x.T != '0')
	{
		// Chiamata ricorsiva per ogni figlio
		for(int j=0 ; j < x.C ; j++)
		{
			Node c = gamma(x,j);
			dropequiv(c);
		}
	}
	
	if(x.T == '5') // nodo sistema
	{
		// Moves each set bit j of P and N to vequiv[j]; for example, with vequiv[5] = 2, bit 5 is
		// cleared and bit 2 is set.
		for(int j=0 ; j < 33 ; j++)
		{
			if(x.P.get(j)) // stato j presente
				if(vequiv[j] != j) // ho uno stato equivalente
				{
					x.P.clear(j);
					x.P.set(vequiv[j]);
				}
				
			if(x.N.get(j)) // stato j presente
				if(vequiv[j] != j) // ho uno stato equivalente
				{
					x.N.clear(j);
					x.N.set(vequiv[j]);
				}
		}
		
		// Renumbers the groups to consecutive values, in order of their lowest member: [0,1,1,3,1]
		// becomes [0,1,1,2,1]. This runs inside the type '5' branch and changes the shared vequiv,
		// so each later type '5' node remaps its bits with the table the previous node left.
		int stato = 0;
		
		for(int k = 0 ;  k < 33 ; k++ )
			if ( vequiv[k] == k)  
			{
				for(int i = k+1 ; i < 33; i++)
					if(vequiv[i] == vequiv[k])
						vequiv[i] = stato;
				vequiv[k] = stato;
				stato++;
			}
			
		// x.state is written only when x.i's group value differs from x.i; otherwise it keeps its
		// earlier value. x.i must lie in 0 to 32.
		if(x.i != vequiv[x.i])
		{
			x.state = vequiv[x.i];
		}
	}
 }


//================================================================================================
public void ScanChilds(Node x)
// Assegna a x lo stato dei figli che ne hanno uno.
//================================================================================================
 {
  // Walks x.fc and its nb chain; each node whose stato is not -1 overwrites x.stato, so the last
  // such node wins, and each one after the first prints the ambiguity message. With no such node,
  // x.stato is unchanged.
  int unique = 0;
  Node firstchild = x.fc;
  if(firstchild != null)
  {
   if(firstchild.stato != -1) x.stato = firstchild.stato;
   do
   {
    if(firstchild.stato != -1)
    {
     if(++unique > 1) System.out.println("assegnamento ambiguo dello stato da parte del messaggio "+x.name+"attraversando l'entita' "+x.root);
	 x.stato = firstchild.stato;
    }
    firstchild = firstchild.nb;
   }
   while(firstchild != null);
  }
 }

 // Raccoglie gli stati dei fratelli successivi di x, oppure, se il nonno non e' la radice,
 // gli stati dei figli dell'ultimo fratello del padre
public Vector LastFriends(Node x)
//=================================================================
{
	Vector stati = new Vector();

  // x.f must be non-null. In this branch, the last node in x.f's nb chain must have a non-null fc.
  // In the else branch only the nodes after x are collected, never x itself, and values of -1 are
  // kept.
  if(x.f.f != null && !x.f.f.name.equals(x.root))
  {
   for(x = x.f ; x.nb != null ; x=x.nb);
   x = x.fc;
   stati.addElement(new Integer(x.stato));

   while(x.nb != null)
   {
    x = x.nb;
    stati.addElement(new Integer(x.stato));
   }
  }
  else
  {             
   while(x.nb != null)
   {
    x = x.nb;
    stati.addElement(new Integer(x.stato));
   }        
  }
	return stati;
}

 //==========================================================================
 public void setstate(Node x)
 //=======================================================================
 {
 } // end setstate

 //==========================================================================
 public void vcopy(Vector destination, Vector origin)
 //=======================================================================
 {
	// Appends origin's values in order, skipping -1 and any value destination already holds
	// (compared by equals); for example, destination [2] and origin [-1,2,5,5] give [2,5]. Every
	// element of origin must be an Integer.
	Integer valint;

	for(int i=0 ; i < origin.size()  ; i++)
	{
		valint = (Integer)origin.elementAt(i);
		if(destination.indexOf(valint) == -1 && valint.intValue() != -1)
			destination.addElement(valint);
	}
 }


 //==========================================================================
 public Vector ReadAllBrothers(Node x)
 //=======================================================================
 {
	Node x1 = null;
	// Each node after x in the nb chain first receives its lb's list through vcopy, then one more
	// value appended without the -1 or duplicate checks. The result is the list of the last node
	// reached, or x's own list if x has no nb.
	while(x.nb != null)
	{
		x = x.nb;
		vcopy(x.stati_ammissibili , x.lb.stati_ammissibili);
		// x.fc must be non-null for every node visited. When x.fc.fc exists and FT is '4', the
		// stato of the last node in the fc chain is appended; otherwise the node's own stato is.
		if(x.fc.fc != null && x.FT == '4')
		{
			for(x1 = x.fc ; x1.nb != null ; x1 = x1.nb);
			x.stati_ammissibili.addElement(new Integer(x1.stato));
		}
		else
			x.stati_ammissibili.addElement(new Integer(x.stato));
	}
	return x.stati_ammissibili;
 } 





 //==========================================================================
 public void SetOtherStates(Node x)
 //=======================================================================
 {
	Node x1 = null;
	first_msg = false;
	// -1 is added to x's list with no duplicate check, and LastFriends' values go into
	// other_states as they come, so other_states can hold duplicates and -1.
	x.stati_ammissibili.addElement(new Integer(-1));
	Vector v_stati = LastFriends(x);
	for(int i = 0 ; i < v_stati.size() ; i++ )
                        other_states.addElement(v_stati.elementAt(i)) ;
		
	// x.FT is tested once, on the original x. When it is '4', each later node in the nb chain gets
	// -1 plus the values of other_states through vcopy, which drops -1 and values the node already
	// holds.
	if(x.FT == '4')
                while(x.nb != null )
                {
                  x = x.nb;
		  x.stati_ammissibili.addElement(new Integer(-1));
		  vcopy(x.stati_ammissibili , other_states);
		}
 }


} // end-class Jsdent
