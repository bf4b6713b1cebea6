/*
 * Builds the Java source of a state-driven entity class from a Jsdent description and writes it to
 * the named file, all inside the constructor. The emitted class extends CSModelProcess and keeps
 * one field per record column, a _prev_ copy of each and key_N slots. It also gets init and awake
 * to load a row by key, reset and write_db to insert or update it, and setData and getData to move
 * values between fields and JDBC statements. Each event gets its own msg method that checks and
 * advances the state column. The order of jsd.record fixes every emitted column list and parameter
 * index, and the static setState body is gathered in a string while the msg methods are written,
 * then emitted last.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.utility.CSUtility;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds only the output file name and its writers; all generation happens in one pass of the
 * constructor, so an instance is not reused.
 */
public class Jsdmodel {

	String nomefile;
	/**
	 * fw is wrapped by bw, and every generated line goes through bw.
	 */
	FileWriter fw;
	BufferedWriter bw;
				

	/**
	 * Writes the complete generated class for jsd into nomefile, from the package line down to the
	 * closing brace. It expects jsd.key to hold at least one entry and jsd.record at least one
	 * field, because element 0 of each is read without a check.
	 */
	public Jsdmodel(String nomefile,Jsdent jsd) {
		this.nomefile = nomefile;	

		try {		
			fw = new FileWriter(nomefile);
			bw = new BufferedWriter(fw);
			
		}catch(Exception e) {
			System.out.println(e);
		}
	
		// sep ends the lines stored in params and block_msg_amm, which are later written out in
		// one call each, so those pieces keep the platform line ending.
		String sep = System.getProperty("line.separator");

		try {
			// The generated class lives in the project's ".modello" package, with the project name
			// taken from CSUtil.Read_Project_Name().
			CSUtility.writeln(bw,"package " + CSUtil.Read_Project_Name() + ".modello;" );
			CSUtility.writeln(bw,"");		     
			CSUtility.writeln(bw,"//------- Jsd Model Definition ------------------------");
			CSUtility.writeln(bw,"// ******************* ATTENZIONE **************************");
			CSUtility.writeln(bw,"// non modificare questo file manualmente poichè viene generato");
			CSUtility.writeln(bw,"");
			CSUtility.writeln(bw,"import java.math.*;"); 		                               
			CSUtility.writeln(bw,"import java.util.*;");                               
			CSUtility.writeln(bw,"import java.sql.*;                         ");            
			CSUtility.writeln(bw,"import valsavik.generatore.*;         ");           
			CSUtility.writeln(bw,"import valsavik.generatore.utility.*; ");
			CSUtility.writeln(bw,"import valsavik.db.client.*;          " ); 
			CSUtility.writeln(bw,"import valsavik.utility.*;            ");                    
			CSUtility.writeln(bw,"import valsavik.lang.*;            ");                    
			CSUtility.writeln(bw,"import valsavik.log.*;            ");
			CSUtility.writeln(bw,"import valsavik.db.*;          ");  	 		
			CSUtility.writeln(bw,"");
			CSUtility.writeln(bw,"public class " + jsd.process_name + "  extends CSModelProcess {      ");
			CSUtility.writeln(bw,"");
			// setBlank pads each declared type to 25 columns so the field names line up;
			// "Connection" has 10 characters and gets 15 spaces.
			CSUtility.writeln(bw,"	"+setBlank("Connection",25) + "con = null; ");		 	  
			CSUtility.writeln(bw,"	"+setBlank("CSSession",25) + "session = null; ");		 	
			CSUtility.writeln(bw,"	"+setBlank("PreparedStatement",25) + "singleSelect = null; ");
			CSUtility.writeln(bw,"	"+setBlank("PreparedStatement",25) + "singleInsert = null; ");
			CSUtility.writeln(bw,"	"+setBlank("PreparedStatement",25) + "cursorUpdate; ");
		  	CSUtility.writeln(bw,"	"+setBlank("static ResultSet",25) + "srs; ");
			CSUtility.writeln(bw,"	"+setBlank("static CSModelProcess",25)+ "current; ");
		  	CSUtility.writeln(bw,"	"+setBlank("Statement",25)+ "cursorSelect; ");		 
		  	CSUtility.writeln(bw,"	"+setBlank("PreparedStatement",25)+ "updateSelect; ");	
		  	CSUtility.writeln(bw,"	"+setBlank("ResultSet",25)+ "updateSelect_rs; ");
		  	CSUtility.writeln(bw,"	"+setBlank("boolean",25)+ "key_null = false; ");	 
		  	CSUtility.writeln(bw,"	"+setBlank("String",25)+ "values_key_null = \"\"; ");
			CSUtility.writeln(bw,"");
			// Each record field gets a _prev_ twin that getData fills with the value as read, so
			// the log code in setData can report the old value next to the new one.
			for (int i = 0 ; i< jsd.record_field_number.intValue() ; i++) {
			 Elestatevector ev= (Elestatevector) jsd.record.elementAt(i);
			 CSUtility.writeln(bw,"	"+setBlank(ev.javatype,25) + "_prev_"+ev.fieldname+";");
			} 
			CSUtility.writeln(bw,"");
			
			CSUtility.writeln(bw,"	String msgName;");


			// varStato defaults to "stato" but takes the record field's own spelling when a field
			// matches it ignoring case. That field starts at -1, which the msg checks treat as
			// "not yet stored".
			String varStato = "stato";
			for (int i = 0 ; i< jsd.record_field_number.intValue() ; i++) {
			 Elestatevector ev= (Elestatevector) jsd.record.elementAt(i);
			 if(ev.fieldname.equalsIgnoreCase("stato")) {
				CSUtility.writeln(bw,"	"+setBlank(ev.javatype,25) + ev.fieldname+" = -1;");
				varStato = ev.fieldname;
			    }
			 else
			     CSUtility.writeln(bw,"	"+setBlank(ev.javatype,25) + ev.fieldname+";");
			} 
			// key_0 to key_(n-1) hold the key values read back from the database by getKey;
			// equalKey and getData compare against them or copy from them.
			for (int i = 0 ; i< jsd.key_field_number.intValue() ; i++) {
			     CSUtility.writeln(bw,"	"+setBlank(((Elestatevector) jsd.key.elementAt(i)).javatype,25) + " key_"+i+";");
			} 
 
			CSUtility.writeln(bw,"");
			// These static tables are filled once by setState from the static initializer. They
			// map each message name to its allowed states and each state number to its name.
			CSUtility.writeln(bw,"	static Hashtable         hash_stati_ammissibili = new Hashtable();");
			CSUtility.writeln(bw,"	"+setBlank("static Vector",25)+ "nd_stati_ammissibili; ");
			CSUtility.writeln(bw,"	"+setBlank("static Hashtable",25)+ "nomi_stati = new Hashtable();");
			CSUtility.writeln(bw,"	static{");
			CSUtility.writeln(bw,"		setState();");
			CSUtility.writeln(bw,"	}");
			CSUtility.writeln(bw,"");
			CSUtility.writeln(bw,"	public " +jsd.process_name+ "(Connection con){");
			CSUtility.writeln(bw,"		this.con = con;");
			CSUtility.writeln(bw,"	}");
			CSUtility.writeln(bw,"	public " +jsd.process_name+ "(CSSession session){");
			CSUtility.writeln(bw,"		this.session = session;");
			CSUtility.writeln(bw,"		this.con = session.getConnection();");
			CSUtility.writeln(bw,"	}");
			// The init signature takes one w_i parameter per key field, in jsd.key order, and is
			// closed by the "){" line after the loop.
			CSUtility.write(bw,"	public void init("+((Elestatevector) jsd.key.elementAt(0)).javatype +" w_0");
			String param  = ",w_0";
			for(int i= 1 ; i< jsd.key_field_number.intValue() ; i ++) {
			   CSUtility.write(bw,"  , "+ ((Elestatevector) jsd.key.elementAt(i)).javatype + " w_"+i);
			   param = param + ",w_"+i;
			}
			CSUtility.writeln(bw,"){");

			CSUtility.writeln(bw,"		singleSelect = null;");
			CSUtility.writeln(bw,"		cursorUpdate = null;");
			CSUtility.writeln(bw,"		singleInsert = null;");
			CSUtility.writeln(bw,"		try{");
			// The select has one "= ?" per key field, joined with AND; setSelectKey later binds
			// them at indexes 1..n in the same key order.
			CSUtility.writeln(bw,"			singleSelect = con.prepareStatement(\"SELECT * FROM"+" "+jsd.table_name+" WHERE "+((Elestatevector) jsd.key.elementAt(0)).fieldname+" = ? \"");
			for(int i= 1 ; i< jsd.key_field_number.intValue() ; i ++) {
			   CSUtility.writeln(bw,"				+\" AND "+ ((Elestatevector) jsd.key.elementAt(i)).fieldname +" = ? "+ "\"");
			}
			CSUtility.writeln(bw,"			);");
			CSUtility.writeln(bw,"		}catch(SQLException ex){");
			CSUtility.writeln(bw,"			CSFintoServerSelect.checkSQLException(ex);");
			CSUtility.writeln(bw,"		}");
			CSUtility.writeln(bw,"		try{");
			// Each key field is copied from its w_i. An int or long key equal to 0, or a String
			// key that is null or empty, sets key_null and appends the field's value to
			// values_key_null for the event exception.
			for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) {
			    String type = ((Elestatevector) jsd.key.elementAt(i)).javatype;			
			    CSUtility.writeln(bw,"			"+((Elestatevector) jsd.key.elementAt(i)).fieldname+"=w_"+i+";");
			    if(type.equals("int") || type.equals("long")) {
				CSUtility.writeln(bw,"			if(w_"+i+" == 0){");
				CSUtility.writeln(bw,"				key_null = true;");
				CSUtility.writeln(bw,"				values_key_null +="+ ((Elestatevector) jsd.key.elementAt(i)).fieldname+"+\" \";");    
				CSUtility.writeln(bw,"			}");
			    }
			    else
			     if(type.equals("String")) {
				CSUtility.writeln(bw,"			if(w_"+i+" == null || w_"+i+".length() == 0){");
				CSUtility.writeln(bw,"				key_null = true;");
				CSUtility.writeln(bw,"				values_key_null +="+ ((Elestatevector) jsd.key.elementAt(i)).fieldname+"+\" \";");    
				CSUtility.writeln(bw,"			}");
	
			     }
			}		

			CSUtility.writeln(bw,"			// Submit a query, creating a ResultSet object");
			CSUtility.writeln(bw,"			setSelectKey(singleSelect);");
			CSUtility.writeln(bw,"			ResultSet rs = singleSelect.executeQuery();");
			// No matching row marks the object for insertion; a found row loads its key and data
			// and marks it for update.
			CSUtility.writeln(bw,"			if(rs.next()==false)");
			CSUtility.writeln(bw,"				inserted_flag=true;");
			CSUtility.writeln(bw,"			else{");
			CSUtility.writeln(bw,"				getKey(rs);");
			CSUtility.writeln(bw,"				getData(rs);");
			CSUtility.writeln(bw,"				updated_flag = true;");
			CSUtility.writeln(bw,"			}");
			CSUtility.writeln(bw,"			CSUtility.close(rs, null);");

			CSUtility.writeln(bw,"		}catch (SQLException ex){");
			CSUtility.writeln(bw,"			CSFintoServerSelect.checkSQLException(ex);");
			CSUtility.writeln(bw,"		}catch (java.lang.Exception ex){");
			CSUtility.writeln(bw,"			ex.printStackTrace();");
			CSUtility.writeln(bw,"		}");
			CSUtility.writeln(bw,"	}");
			CSUtility.writeln(bw,"");
			// reset(b, keys...) prepares the INSERT statement when b is true and the locking
			// select plus UPDATE otherwise; write_db passes inserted_flag as b.
			CSUtility.write(bw,"	public  void reset(boolean b");
			String type_key = ((Elestatevector) jsd.key.elementAt(0)).javatype;
			CSUtility.write(bw,","+type_key+" w_0");
			for(int i= 1 ; i< jsd.key_field_number.intValue() ; i ++) { 
			   type_key = ((Elestatevector) jsd.key.elementAt(i)).javatype;
			   CSUtility.write(bw,","+type_key+" w_"+i);
			}
			CSUtility.writeln(bw,"){");
			CSUtility.writeln(bw,"	// se b= true viene istanziato il cursore per la INSERT altrimenti per L'UPDATE");
			CSUtility.writeln(bw,"		try{");
			CSUtility.writeln(bw,"			if(b)");
			CSUtility.writeln(bw,"			{");
			// A single field closes both lists here, as the loop below does not run.
			boolean one = jsd.record_field_number.intValue() == 1;
			// For fields a, b, c on table T, the emitted pieces join to "INSERT INTO T (a, b, c)
			// VALUES(? ,? ,?)". The column list is written line by line here, while the matching
			// placeholders collect in params and are written after " VALUES(?".
			CSUtility.writeln(bw,"				singleInsert = con.prepareStatement(\"INSERT INTO "+ jsd.table_name + " ("+((Elestatevector) jsd.record.elementAt(0)).fieldname+(one ? ")" : "")+"\"");
			String params = one ? "\t\t\t\t\t\t\t\t\t\t\t\t\t+ \")\" );"+sep : "";
			for(int i= 1 ; i< jsd.record_field_number.intValue() ; i ++) {
			 Elestatevector fld =(Elestatevector) jsd.record.elementAt(i);
			 if(i+1 == jsd.record_field_number.intValue()) {
			     params  += "\t\t\t\t\t\t\t\t\t\t\t\t\t+ \" ,?)\" );"+sep;
			     CSUtility.writeln(bw,"						+ \", "+fld.fieldname+")\"");
			    }
			 else {
			     params  += "\t\t\t\t\t\t\t\t\t\t\t\t\t+ \" ,?\"" + sep;
			     CSUtility.writeln(bw,"						+ \", "+fld.fieldname +"\"");
			 }
			}
			CSUtility.writeln(bw,"						+ \" VALUES(?\"");
			CSUtility.writeln(bw,params);
			CSUtility.writeln(bw,"			}");
			CSUtility.writeln(bw,"			else");
			CSUtility.writeln(bw,"			{");

			// tmp holds the key condition with the values inlined through CSUtility.sqlmake
			// instead of bind parameters. For keys k1, k2 it reads k1 = "+CSUtility.sqlmake(w_0)
			// followed by AND k2 = "+CSUtility.sqlmake(w_1).
			String tmp = ((Elestatevector) jsd.key.elementAt(0)).fieldname+" = \"" + "+CSUtility.sqlmake(w_0)";
			for(int i= 1 ; i< jsd.key_field_number.intValue() ; i ++) 
			    tmp+="\t\t\t\t\n				+\" AND "+ ((Elestatevector) jsd.key.elementAt(i)).fieldname +" = \"" + "+CSUtility.sqlmake(w_"+i+")";
			// The generated code picks the db provider from the session when there is one, else
			// from CSFintoServerSelect.dbProvider, and its type code shapes the SQL below.
			CSUtility.writeln(bw,"				CSDbProvider dbProvider = (session==null ? ");
				CSUtility.writeln(bw,"					CSFintoServerSelect.dbProvider : ");
				CSUtility.writeln(bw,"					session.getContext().getDbProvider());");
				CSUtility.writeln(bw,"				String dbt = dbProvider.getDbType();");

				// Type code "O" also selects ROWID, and "Q" adds WITH (ROWLOCK) after the table
				// alias.
				CSUtility.writeln(bw,"				String sql = \"SELECT t1.*\"");
				CSUtility.writeln(bw,"					+ (dbt.equalsIgnoreCase(\"O\") ? \", ROWID\" : \"\")");
				CSUtility.writeln(bw,"					+\" FROM "+jsd.table_name+" t1\" + (dbt.equalsIgnoreCase(\"Q\") ? \" WITH (ROWLOCK)\" : \"\")");
			CSUtility.writeln(bw,"					+\" WHERE "+tmp +";\n");

			// Every type except "Q" appends FOR UPDATE. Types other than "M", "H2" and "P" also
			// append OF followed by the full column list, and type "F" then adds WITH LOCK.
			CSUtility.writeln(bw,"				if(!dbt.equalsIgnoreCase(\"Q\"))");
			CSUtility.writeln(bw,"				{");
			CSUtility.writeln(bw,"					sql += \" FOR UPDATE\";");
			CSUtility.writeln(bw,"					if(!dbt.equalsIgnoreCase(\"M\") && !dbt.equalsIgnoreCase(\"H2\") && !dbt.equalsIgnoreCase(\"P\"))");
			CSUtility.writeln(bw,"					{");
			CSUtility.writeln(bw,"						sql += \" OF "+((Elestatevector) jsd.record.elementAt(0)).fieldname+"\"");

			// params is reused here to build the ", col =?" tail of the UPDATE SET list.
			params = "";
			
		        // The single loop writes the FOR UPDATE OF column list and builds the SET list, so
		        // both follow jsd.record order.
		        for(int i= 1 ; i< jsd.record_field_number.intValue() ; i ++) {
			 Elestatevector fld =(Elestatevector) jsd.record.elementAt(i);
			 CSUtility.writeln(bw,"						+ \", "+fld.fieldname +"\"");
			 params  += "\n						+\", "+fld.fieldname +" =?\"";
		   	}
			CSUtility.writeln(bw,"						;");
			CSUtility.writeln(bw,"						if(dbt.equalsIgnoreCase(\"F\"))");
			CSUtility.writeln(bw,"							sql += \" WITH LOCK\";");
			CSUtility.writeln(bw,"					}");
				CSUtility.writeln(bw,"				}\n");
			
				CSUtility.writeln(bw,"				updateSelect = CSUtility.getPS(con, sql);\n");
			
				// Types "S", "S6" and "Q" get an explicit cursor name, which the WHERE CURRENT OF
				// form below reads back through getCursorName.
				CSUtility.writeln(bw,"				if(dbt.equalsIgnoreCase(\"S\") || dbt.equalsIgnoreCase(\"S6\") || dbt.equalsIgnoreCase(\"Q\"))");
				CSUtility.writeln(bw,"					updateSelect.setCursorName(CSUtility.nextCursorName());");
			
				CSUtility.writeln(bw,"				updateSelect_rs = updateSelect.executeQuery();");
				CSUtility.writeln(bw,"				String oracle_rowid=null;");
				// The select is advanced to its first row here. For type "O" that row's ROWID is
				// kept to target the UPDATE.
				CSUtility.writeln(bw,"				if(updateSelect_rs.next() && dbt.equalsIgnoreCase(\"O\"))");
				CSUtility.writeln(bw,"					oracle_rowid=updateSelect_rs.getString(\"ROWID\");");
				CSUtility.writeln(bw,"");


			// key_cond is the key condition with "=?" placeholders, for example "k1=? AND k2=?",
			// used by the database types that update by key.
			String key_cond = ((Elestatevector) jsd.key.elementAt(0)).fieldname+"=?";
			for(int i= 1 ; i< jsd.key_field_number.intValue() ; i ++) {
			    key_cond+=" AND "+ ((Elestatevector) jsd.key.elementAt(i)).fieldname +"=?";
			} 
			CSUtility.writeln(bw,"				String upd = \"UPDATE "+jsd.table_name + "\";");
			CSUtility.writeln(bw,"				if(dbt.equalsIgnoreCase(\"Q\"))");
			CSUtility.writeln(bw,"					upd += \" WITH (ROWLOCK)\";");
			// The SET list binds every record field at indexes 1..m in jsd.record order, the same
			// order setData uses.
			CSUtility.writeln(bw,"				upd += \" SET "+ ((Elestatevector) jsd.record.elementAt(0)).fieldname+ " =?\"" + params + ";");
			CSUtility.writeln(bw,"				boolean setWhere = false;");
			// The UPDATE's WHERE takes one of three forms. Type "O" uses the ROWID read above;
			// "F", "M", "H2" and "P" use key_cond and need its parameters bound; every other type
			// uses WHERE CURRENT OF the select's cursor.
			CSUtility.writeln(bw,"				if(dbt.equalsIgnoreCase(\"O\"))");
			CSUtility.writeln(bw,"					upd += \" WHERE ROWID='\"+oracle_rowid+\"'\";");			
			CSUtility.writeln(bw,"				else if(dbt.equalsIgnoreCase(\"F\") || dbt.equalsIgnoreCase(\"M\") || dbt.equalsIgnoreCase(\"H2\") || dbt.equalsIgnoreCase(\"P\"))");
			CSUtility.writeln(bw,"				{");
			CSUtility.writeln(bw,"					upd += \" WHERE "+ key_cond + "\";");
			CSUtility.writeln(bw,"					setWhere = true;");
			CSUtility.writeln(bw,"				}");
			CSUtility.writeln(bw,"				else");
			CSUtility.writeln(bw,"					upd += \" WHERE CURRENT OF \"+ updateSelect_rs.getCursorName();");			

			CSUtility.writeln(bw,"				cursorUpdate = con.prepareStatement(upd);");
			CSUtility.writeln(bw,"				if(setWhere)");
			CSUtility.writeln(bw,"				{");

		    	// Key placeholders follow the m SET placeholders, so key i binds at i+m+1; with 3
		    	// record fields and 2 keys they go to indexes 4 and 5. setData later fills 1..m.
		    	for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) 
			    CSUtility.writeln(bw, "					cursorUpdate."+ ((Elestatevector) jsd.key.elementAt(i)).setparmtype+"("+(i+jsd.record_field_number.intValue()+1)+","+ ((Elestatevector) jsd.key.elementAt(i)).fieldname+");");
			CSUtility.writeln(bw,"				}");
			CSUtility.writeln(bw,"			}// end if");
			CSUtility.writeln(bw,"		}catch (SQLException ex){");
			CSUtility.writeln(bw,"			CSFintoServerSelect.checkSQLException(ex);");
			CSUtility.writeln(bw,"		}");
			CSUtility.writeln(bw,"	}");
			CSUtility.writeln(bw,"");
			// checkNull collects a null test for each key whose type is not a numeric primitive,
			// plus an emptiness test for String keys. awakeParam is the shared parameter list for
			// both awake overloads.
			String checkNull = "";
			String awakeParam = "";
			type_key = ((Elestatevector) jsd.key.elementAt(0)).javatype;
			CSUtility.write(bw,"	public static "+jsd.process_name+" awake( Connection c");
			for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) {
			   type_key = ((Elestatevector) jsd.key.elementAt(i)).javatype;
			   awakeParam += ","+type_key+" w_"+i; 
			   if(!type_key.equals("byte") && !type_key.equals("short") && !type_key.equals("int") && !type_key.equals("long") && 
			      !type_key.equals("float") && !type_key.equals("double")) {
				   checkNull += "w_"+i+"==null";
				   if(type_key.equals("String")) {
				   	checkNull += " || w_"+i+".length()==0";
				   }
				   checkNull += " ||\n\t\t   ";
			   }
			}
			CSUtility.writeln(bw,awakeParam+"){");
			if (checkNull.length() > 0) {
				// rimuove l'ultimo " ||" con il suo a capo
				checkNull = checkNull.substring(0, checkNull.length() - 9).trim();
				CSUtility.writeln(bw,"		if("+checkNull+")");
				CSUtility.writeln(bw,"			throw new NullPointerException(\"Chiave nulla nell'entità "+jsd.process_name+"\");\n");
			}
			// awake is a factory: it builds the object on the given Connection and runs init with
			// the same key values, so callers get a loaded or insert-ready instance.
			CSUtility.writeln(bw,"		"+jsd.process_name+" o = new " +jsd.process_name+ "(c);");
			CSUtility.write(bw,"		o.init(w_0");
			for(int i= 1 ; i< jsd.key_field_number.intValue() ; i ++) { 
			   CSUtility.write(bw,", w_"+i);
			}
			CSUtility.writeln(bw,");");
			CSUtility.writeln(bw,"		return o;");
			CSUtility.writeln(bw,"	}");
			CSUtility.writeln(bw,"");

			type_key = ((Elestatevector) jsd.key.elementAt(0)).javatype;
			// The session overload reuses the awakeParam and checkNull built above, so both
			// factories accept and reject the same keys.
			CSUtility.write(bw,"	public static "+jsd.process_name+" awake(CSSession session");
			CSUtility.writeln(bw,awakeParam+"){");
			if (checkNull.length() > 0) {
				CSUtility.writeln(bw,"		if("+checkNull+")");
				CSUtility.writeln(bw,"			throw new NullPointerException(\"Chiave nulla nell'entità "+jsd.process_name+"\");\n");
			}
			CSUtility.writeln(bw,"		"+jsd.process_name+" o = new " +jsd.process_name+ "(session);");
			CSUtility.write(bw,"		o.init(w_0");
			for(int i= 1 ; i< jsd.key_field_number.intValue() ; i ++) { 
			   CSUtility.write(bw,", w_"+i);
			}
			CSUtility.writeln(bw,");");
			CSUtility.writeln(bw,"		return o;");
			CSUtility.writeln(bw,"	}");
			CSUtility.writeln(bw,"");

		// The emitted closeCursor clears the static current and closes the static srs only when
		// current is set.
		CSUtility.writeln(bw,"	public static void closeCursor(){");
		CSUtility.writeln(bw,"		if(current!=null)");
		CSUtility.writeln(bw,"		{");
		CSUtility.writeln(bw,"			current=null;");
		CSUtility.writeln(bw,"			try{");
		CSUtility.writeln(bw,"				srs.close();");
		CSUtility.writeln(bw,"			}catch (SQLException ex){");
		CSUtility.writeln(bw,"				CSFintoServerSelect.checkSQLException(ex);");
		CSUtility.writeln(bw,"			}");
		CSUtility.writeln(bw,"		}");
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"");
		// getKey reads each key column by name through the field's getparmtype accessor into the
		// matching key_i.
		CSUtility.writeln(bw,"	public void getKey(ResultSet rs) throws SQLException {");
		    for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) 
    	 	CSUtility.writeln(bw,"		key_"+i+"= rs." + ((Elestatevector) jsd.key.elementAt(i)).getparmtype+"(\""+((Elestatevector) jsd.key.elementAt(i)).fieldname+"\");");
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"");
		// setSelectKey and setDeleteKey bind the key fields at indexes 1..n in jsd.key order,
		// matching the "= ?" order of a key-only WHERE.
		CSUtility.writeln(bw,"	public void setSelectKey(PreparedStatement st) throws SQLException {");
		for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) 
		CSUtility.writeln(bw,"		st."+ ((Elestatevector) jsd.key.elementAt(i)).setparmtype+"("+(i+1)+","+ ((Elestatevector) jsd.key.elementAt(i)).fieldname+");");
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"");
		CSUtility.writeln(bw,"	public void setDeleteKey(PreparedStatement st) throws SQLException {");
		for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) 
		CSUtility.writeln(bw,"		st." + ((Elestatevector) jsd.key.elementAt(i)).setparmtype+"("+(i+1)+","+ ((Elestatevector) jsd.key.elementAt(i)).fieldname+");");
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"");
		// setData binds every record field at index i+1, which matches both the INSERT column list
		// and the UPDATE SET list. Most types bind NULL for their "empty" value instead of the
		// value itself.
		CSUtility.writeln(bw,"	public void setData(PreparedStatement st) throws SQLException {");

		// logKey joins the key values, each passed through CSLog.toNullString, with '#' between
		// them to identify the row in the field log.
		CSUtility.writeln(bw,"		String logKey=\"\";");
		for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) {	    
		    Elestatevector st = (Elestatevector)  jsd.key.elementAt(i);
		    CSUtility.writeln(bw,"		logKey+=CSLog.toNullString(" + st.fieldname + ");");
		    if(i < jsd.key_field_number.intValue()-1)
			CSUtility.writeln(bw,"		logKey+='#';");
		}
		CSUtility.writeln(bw,"");
		// Without a session the user id comes from the project option "session.userid", falling
		// back to 0.
		CSUtility.writeln(bw,"		int userId = session==null ? DBUtils.intValue(CSUtility.getProjectOption(\"session.userid\"), 0) : session.getUserId();");
		String logCode = "";
		for(int i= 0 ; i< jsd.record_field_number.intValue() ; i ++) {
		    Elestatevector elr = (Elestatevector)  jsd.record.elementAt(i);
		    String javatype = elr.javatype;
		    String fieldname = elr.fieldname;
		    String setparamtype = elr.setparmtype;
		    String sqltype = elr.sqltype.toUpperCase();
		    // An id_event field is regenerated on every write as a yyyyMMddHHmmss stamp followed
		    // by the user id padded to 11 digits. User 42 gives 00000000042, because right() keeps
		    // the last 11 characters of the zero-padded string.
		    if(fieldname.equalsIgnoreCase("id_event")) {
		        CSUtility.writeln(bw, "		"+fieldname+" = " + "new java.text.SimpleDateFormat(\"yyyyMMddHHmmss'\"+CSString.right(\"00000000000\"+userId,11)+\"'\").format(new java.util.Date());");
			CSUtility.writeln(bw,"		st.setString(1, "+fieldname+");");
		    } else {
			// Strings are right-trimmed first; a blank or empty result is stored as NULL of the
			// field's SQL type.
			if(javatype.equals("String")) {    
			CSUtility.writeln(bw,"		{");
			    CSUtility.writeln(bw,"			String tmp = CSString.rtrim("+fieldname+");");
			    CSUtility.writeln(bw,"			if (tmp.length() != 0)");
			    CSUtility.writeln(bw,"				st."+setparamtype+"("+(i+1)+", tmp);");
			    CSUtility.writeln(bw,"			else");
			    CSUtility.writeln(bw,"				st.setNull("+(i+1)+",Types."+sqltype+");");
			CSUtility.writeln(bw,"		}");
			}
			else if(javatype.equals("java.math.BigDecimal")) {		
			    CSUtility.writeln(bw,"		if ("+fieldname+"!= null){");
			    CSUtility.writeln(bw,"			st."+setparamtype+"("+(i+1)+","+fieldname+".setScale( (session==null ? CSUtility.getFieldInfo(\""+fieldname+"\") : session.getContext().getFieldInfo(\""+fieldname+"\")).ele_length_decimal+1, java.math.BigDecimal.ROUND_HALF_UP));");
			    CSUtility.writeln(bw,"		}");
			    CSUtility.writeln(bw,"		else");
			    CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");		    
			}
			else if(javatype.equals("boolean")){
			    CSUtility.writeln(bw,"		if("+fieldname+"!= false)");
			    CSUtility.writeln(bw,"			st."+setparamtype+"("+(i+1)+","+fieldname+");");	
			    CSUtility.writeln(bw,"		else");
			    CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
			}
			else if(javatype.equals("byte[]")){	
			    CSUtility.writeln(bw,"		if("+fieldname+"!= null)");
			    CSUtility.writeln(bw,"			st."+setparamtype+"("+(i+1)+","+fieldname+");");
			    CSUtility.writeln(bw,"		else");
			    CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
			}
			else if(javatype.equals("java.sql.Date")){
			    CSUtility.writeln(bw,"		if("+fieldname+"!= null)");
			    CSUtility.writeln(bw,"			st."+setparamtype+"("+(i+1)+","+fieldname+");");
			    CSUtility.writeln(bw,"		else");
			    CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
			}
			else if(javatype.equals("java.sql.Time")){	
			    CSUtility.writeln(bw,"		if("+fieldname+"!= null)");
			    CSUtility.writeln(bw,"			st."+setparamtype+"("+(i+1)+","+fieldname+");");
			    CSUtility.writeln(bw,"		else");
			    CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
			}
			else if(javatype.equals("java.sql.Timestamp")){
			    CSUtility.writeln(bw,"		if("+fieldname+"!= null)");
			    CSUtility.writeln(bw,"			st."+setparamtype+"("+(i+1)+","+fieldname+");");	
			    CSUtility.writeln(bw,"		else");
			    CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
			}
			else if(elr.key_attr.startsWith("FK")) {
			    CSUtility.writeln(bw,"		if("+fieldname+"!= 0)");
			    CSUtility.writeln(bw,"			st."+setparamtype+"("+(i+1)+","+fieldname+");");
			    CSUtility.writeln(bw,"		else");
			    CSUtility.writeln(bw,"			st.setNull("+(i+1)+",Types."+sqltype+");");
			} else {
			    CSUtility.writeln(bw,"		st."+setparamtype+"("+(i+1)+","+fieldname+");");
			}
			    // For each logged field of a logged entity, a CSLog.logField call is queued. It
			    // passes the "I" or "M" operation taken from inserted_flag and the old and new
			    // values, and it runs only after all parameters are bound.
			    if(jsd.is_log && elr.is_log) {
				logCode += "				CSLog.logField(con, userId, cod_table, logKey, \"" + elr.fieldname + "\", inserted_flag?\"I\":\"M\"," +
				" msgName, CSLog.toNullString(_prev_" + elr.fieldname + "), CSLog.toNullString(" + elr.fieldname + "),period);\n";
			    }
			CSUtility.writeln(bw,"");
		    }
	    	}
		// The emitted log block returns early unless cs_option has log set to 'y' and reads the
		// log_period option. It logs only when cs_table lists this table with fl_log 'y', and any
		// exception is printed rather than rethrown, so logging never stops the write.
		if(jsd.is_log) {
		    CSUtility.writeln(bw,"		try {");
		    CSUtility.writeln(bw,"			// Controllo se devo fare il log.");
		    CSUtility.writeln(bw,"			if(DBUtils.getSingleValue(con, \"SELECT opt_value FROM cs_option WHERE opt_name='log' AND opt_value='y'\", 1)==null)");
		    CSUtility.writeln(bw,"				return;");
		    CSUtility.writeln(bw,"			String period=CSString.trim(DBUtils.getSingleValue(con, \"SELECT opt_value FROM cs_option WHERE opt_name='log_period'\", 1));");
		    CSUtility.writeln(bw,"");
		    CSUtility.writeln(bw,"			Number entId = (Number)DBUtils.getSingleValue(con, \"SELECT cod_table FROM cs_table WHERE fl_log='y' AND nome_tabella='" + jsd.table_name + "'\", 1);");
		    CSUtility.writeln(bw,"			if(entId!=null) {");
		    CSUtility.writeln(bw,"				int cod_table = entId.intValue();");
		    
		    CSUtility.write(bw,logCode);
		    
		    CSUtility.writeln(bw,"			}");
		    CSUtility.writeln(bw,"		} catch(Exception ex) {");
		    CSUtility.writeln(bw,"			ex.printStackTrace();");
		    CSUtility.writeln(bw,"		}");
		}

		CSUtility.writeln(bw,"	}// end public setData");
		CSUtility.writeln(bw,"");
		// getData fills key fields from the key_i values that getKey read before it, and data
		// fields straight from rs, setting both the field and its _prev_ copy.
		CSUtility.writeln(bw,"	public void getData(ResultSet rs) throws SQLException {");

		for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) {
		    Elestatevector field = (Elestatevector) jsd.key.elementAt(i);
		    if(field.javatype.equals("String")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = key_"+i+".toString();");
		    }
		    if(field.javatype.equals("java.math.BigDecimal")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = new BigDecimal(key_"+i+".toString());");
		    }
		    if(field.javatype.equals("boolean")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = key_"+i+";");
		    }
		    if(field.javatype.equals("byte")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = key_"+i+";");
		    }
		    if(field.javatype.equals("short")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = key_"+i+";");
		    }
		    if(field.javatype.equals("int")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = key_"+i+";");
		    }
		    if(field.javatype.equals("long")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = key_"+i+";");
		    }
		    if(field.javatype.equals("float")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = key_"+i+";");
		    }
		    if(field.javatype.equals("double")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = key_"+i+";");
		    }
		    // byte[] keys get separate clones for the field and its _prev_ copy, so the two arrays
		    // are not shared.
		    if(field.javatype.equals("byte[]")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = key_"+i+".clone();");
		       CSUtility.writeln(bw,"		_prev_"+field.fieldname+" = key_"+i+".clone();");
		    }
		    if(field.javatype.equals("java.sql.Date")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+" = new java.sql.Date(key_"+i+".getTime());");
		    }
		    if(field.javatype.equals("java.sql.Time")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+"= new Time(key_"+i+".getTime());");
		    }
		    if(field.javatype.equals("java.sql.Timestamp")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+" = _prev_"+field.fieldname+"= new Timestamp(key_"+i+".getTime());");
		    }
		}
		// Data fields of type BigDecimal pass length2 as a second argument to the getter; every
		// other type reads by column name alone.
		for(int i= 0 ; i< jsd.data_field_number.intValue() ; i ++) {
		    Elestatevector field = (Elestatevector) jsd.data.elementAt(i);
		    if(field.javatype.equals("String")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+" = rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("java.math.BigDecimal")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\","+field.length2+");");
		    }
		    if(field.javatype.equals("boolean")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("byte")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("short")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("int")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("long")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("float")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("double")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("byte[]")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("java.sql.Date")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("java.sql.Time")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }
		    if(field.javatype.equals("java.sql.Timestamp")) {
		       CSUtility.writeln(bw,"		"+field.fieldname+"=_prev_"+field.fieldname+"= rs." +field.getparmtype+"(\""+field.fieldname+"\");");
		    }			

		}
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"");
		// equalKey compares each key field with the key_i read from the database. Object types use
		// equals, primitives use !=, and byte[] is compared element by element.
		CSUtility.writeln(bw,"	public boolean equalKey() { ");

		for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++) {
			if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("String")) {
		   	    CSUtility.writeln(bw,"		if(! "+((Elestatevector) jsd.key.elementAt(i)).fieldname+".equals(key_"+i+")) return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("java.math.BigDecimal")) {
			    CSUtility.writeln(bw,"		if(! "+((Elestatevector) jsd.key.elementAt(i)).fieldname+".equals(key_"+i+")) return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("boolean")) {
			    CSUtility.writeln(bw,"		if("+((Elestatevector) jsd.key.elementAt(i)).fieldname+" != key_"+i+") return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("byte")) {
			    CSUtility.writeln(bw,"		if("+((Elestatevector) jsd.key.elementAt(i)).fieldname+" != key_"+i+") return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("short")) {
			    CSUtility.writeln(bw,"		if("+((Elestatevector) jsd.key.elementAt(i)).fieldname+" != key_"+i+") return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("int")) {
			    CSUtility.writeln(bw,"		if("+((Elestatevector) jsd.key.elementAt(i)).fieldname+" != key_"+i+") return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("long")) {
			    CSUtility.writeln(bw,"		if("+((Elestatevector) jsd.key.elementAt(i)).fieldname+" != key_"+i+") return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("float")) {
			    CSUtility.writeln(bw,"		if("+((Elestatevector) jsd.key.elementAt(i)).fieldname+" != key_"+i+") return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("double")) {
			    CSUtility.writeln(bw,"		if("+((Elestatevector) jsd.key.elementAt(i)).fieldname+" != key_"+i+") return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("byte[]")) {
			    CSUtility.writeln(bw,"		for(int i=0;i<"+((Elestatevector) jsd.key.elementAt(i)).fieldname+".length;i++)");
			    CSUtility.writeln(bw,"			if ("+((Elestatevector) jsd.key.elementAt(i)).fieldname+"[i] != key_"+i+"[i])");
			    CSUtility.writeln(bw,"				return false;");
		    	}
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("java.sql.Date")) {
			    CSUtility.writeln(bw,"		if("+"!"+((Elestatevector) jsd.key.elementAt(i)).fieldname+".equals(key_"+i+")) return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("java.sql.Time")) {
			    CSUtility.writeln(bw,"		if("+"!"+((Elestatevector) jsd.key.elementAt(i)).fieldname+".equals(key_"+i+")) return false;");
		        }
		    	if(((Elestatevector) jsd.key.elementAt(i)).javatype.equals("java.sql.Timestamp")) {
	        	    CSUtility.writeln(bw,"		if("+"!"+((Elestatevector) jsd.key.elementAt(i)).fieldname+".equals(key_"+i+")) return false;");
		        }		
		}
		
		CSUtility.writeln(bw,"		return true;");
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"");   
	   	// write_db resets the statements for the current flag, binds with setData and executes the
	   	// INSERT or the UPDATE. It then closes the statements and clears both flags, so a later
	   	// write starts from the state set by init.
	   	CSUtility.writeln(bw,"	public void write_db(){");	
		CSUtility.writeln(bw,"		int count;");	
		CSUtility.writeln(bw,"		try{");

		String s = "";
		for(int i= 0 ; i< jsd.key_field_number.intValue() ; i ++)      
			      s +=", "+ ((Elestatevector) jsd.key.elementAt(i)).fieldname;
		CSUtility.writeln(bw,"			reset(inserted_flag "+s+");");  
		CSUtility.writeln(bw,"			if(inserted_flag){");
		CSUtility.writeln(bw,"				setData(singleInsert);");
		CSUtility.writeln(bw,"				count = singleInsert.executeUpdate();");
		CSUtility.writeln(bw,"			}");
		CSUtility.writeln(bw,"			else if(updated_flag)");
		CSUtility.writeln(bw,"			{");	
		CSUtility.writeln(bw,"				setData(cursorUpdate);");
		CSUtility.writeln(bw,"				count = cursorUpdate.executeUpdate();");
		CSUtility.writeln(bw,"			}");
		CSUtility.writeln(bw,"			close();");
		CSUtility.writeln(bw,"			inserted_flag = false;");
		CSUtility.writeln(bw,"			updated_flag = false;");
		CSUtility.writeln(bw,"		}catch (SQLException ex){");
		CSUtility.writeln(bw,"			CSFintoServerSelect.checkSQLException(ex);");
		CSUtility.writeln(bw,"		}");		
		CSUtility.writeln(bw,"		CSUtility.close(updateSelect_rs, null);");
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"");
		// Each statement is closed only if it was prepared, because init and reset leave unused
		// ones null.
		CSUtility.writeln(bw,"	public void close(){");
		CSUtility.writeln(bw,"		try{");
		CSUtility.writeln(bw,"			if(singleSelect != null)");
		CSUtility.writeln(bw,"				singleSelect.close();");
		CSUtility.writeln(bw,"			if(singleInsert != null)");
		CSUtility.writeln(bw,"				singleInsert.close();");
		CSUtility.writeln(bw,"			if(cursorUpdate != null)");
		CSUtility.writeln(bw,"				cursorUpdate.close();");
		CSUtility.writeln(bw,"			if(updateSelect != null)");
		CSUtility.writeln(bw,"				updateSelect.close();");
		CSUtility.writeln(bw,"		}catch(SQLException e){");
		CSUtility.writeln(bw,"			System.out.println(\"errore nella chiusura del cursore \"+e);");
		CSUtility.writeln(bw,"		}");		
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"");

		Vector je = jsd.event;
		String block_msg_amm = "";
	       
		// Operation names of the form "Name(number)" feed nomi_stati; "Open(3)" emits
		// nomi_stati.put(new Integer(3), "Open"). Empty parentheses are skipped, and a non-numeric
		// value prints its exception and is skipped.
		for(int k=0 ; k< jsd.list_op_info.size();k++) {
			String name = ((Opinfo) jsd.list_op_info.elementAt(k)).opername;
			if (name != null && name.endsWith(")")) {
			    int aperta = name.lastIndexOf('(');
			    if (aperta != -1) {
	                        String sTmp = name.substring(aperta+1, name.length()-1);
			       try {
					if (sTmp.length() != 0) {
				        	int st = Integer.parseInt(name.substring(aperta+1, name.length()-1));	
						block_msg_amm += "		nomi_stati.put(new Integer("+st+"), \""+name.substring(0, aperta)+"\");" + sep;
					}
				} catch (Exception ex) {
				       ex.printStackTrace();
		                }
			     }
			}
		}

		// One msg method is emitted per event. With u true it runs the operations allowed from the
		// current state; with u false it only checks that the current state admits this message.
		for(int i = 0 ; i < jsd.event_number.intValue() ; i++) {
			int  cont = 0;
			Vector nd = ((Msgvector)je.elementAt(i)).node;
			CSUtility.writeln(bw,"");
			String msgname = ((Msgvector)je.elementAt(i)).msgname;
			CSUtility.writeln(bw,"	public void msg(" + ((Msgvector) je.elementAt(i)).msgname + " m, boolean u)throws CSJsdEventException {");
			CSUtility.writeln(bw,"		if(u){");
			// Each event starts a fresh nd_stati_ammissibili vector in setState and collects the
			// allowed states of all its nodes into it.
			block_msg_amm += "		nd_stati_ammissibili = new Vector();" + sep;
			for(cont = 0; cont < nd.size(); cont ++) {
				Nodeinfo n_info = (Nodeinfo) nd.elementAt(cont);
				String cond = "";

				// cond lists the node's allowed states, so states 1 and 2 give "stato==1 ||
				// stato==2".
				for(int j= 0; j < n_info.stati_ammissibili.size() ; j++) {
					String entry = n_info.stati_ammissibili.elementAt(j).toString();
					block_msg_amm += "		nd_stati_ammissibili.addElement(new Integer(" + entry + "));"+sep;
					cond += (j == 0 ? "" : "|| ") + varStato +"=="+ entry + " ";
				}
				// The if/else-if chain on the state is emitted only when the event has more than
				// one node; a single node runs its operations unconditionally.
				if (nd.size() > 1) { 
					CSUtility.writeln(bw,"			" + (cont == 0 ? "" : "else ") + "if(" + cond.trim() + ")");
					CSUtility.writeln(bw,"			{");
				}				
				for(int j= 0; j< n_info.opernumber.intValue(); j++ ) {
					 Vector op = n_info.operation;
					 String opername= ((Opinfo) op.elementAt(j)).opername;
					 
					 // se opername è uno stato (cioè contiene le parentesi tonde) non devo scrivere nulla
					 if(opername.indexOf("(")==-1){
					     // Each plain operation is created with the message and this object, and
					     // the state field is then set to the node's target state.
					     CSUtility.writeln(bw,"				new " + opername + "(" + "m" + ",this);");
					     CSUtility.writeln(bw,"				"+varStato+" = "+ n_info.stato +";");
				         }
				}
				if (nd.size() > 1) { 
					CSUtility.writeln(bw,"			}");
				}

				// scrittura operazioni log
				if(Frame1.log_msg == null)
				   System.out.println("Attenzione il file di log per i messaggi non e' defnito");
				else
				   Frame1.log_msg.WriteLogMsg(jsd.process_name,n_info.stato,n_info.stati_ammissibili,msgname);
				
			}
			// The collected vector is stored under the message name, which is the key the u false
			// branch looks up.
			block_msg_amm += "		hash_stati_ammissibili.put(\""+msgname+"\",nd_stati_ammissibili);" + sep;
			// msgName records the last processed message and is passed to each CSLog.logField call
			// in setData.
			CSUtility.writeln(bw,"			msgName = \""+msgname+"\";");
			CSUtility.writeln(bw,"		}");
			CSUtility.writeln(bw,"		else{");
			// A state outside the allowed list closes the statements and throws
			// CSJsdEventException with the event, the process name, the error code, the null key
			// values, the state and its name.
			CSUtility.writeln(bw,"			if(! CSUtility.IN("+varStato+",(Vector)hash_stati_ammissibili"+".get(\""+msgname+"\"))){");
			CSUtility.writeln(bw,"				int error_code=0;");
			// The error code is 1 for a positive state on a row still to be inserted and 2 for
			// state -1 on an existing row; a null key forces it back to 0.
			CSUtility.writeln(bw,"				if("+varStato+" >0 && inserted_flag )// tenativo di aggiornare record inesistente");
			CSUtility.writeln(bw,"					error_code =1;");
			CSUtility.writeln(bw,"				if("+varStato+" == -1 && updated_flag )// tenativo di creare record gia' presente");
			CSUtility.writeln(bw,"					error_code =2;");
			CSUtility.writeln(bw,"				if(key_null)// tenativo di creare un  record passando una chiave nulla");
			CSUtility.writeln(bw,"					error_code = 0;");
			CSUtility.writeln(bw,"				System.out.println(\"Violazione di pertinenza di stato in "+jsd.process_name+" ("+ ((Msgvector) je.elementAt(i)).msgname+") : "+varStato+"=\"+ "+varStato+");");
			CSUtility.writeln(bw,"				close();");
			CSUtility.writeln(bw,"				throw new CSJsdEventException(\""+((Msgvector) je.elementAt(i)).msgname+"\",\""+jsd.process_name+"\",error_code,values_key_null,"+varStato+",(String)nomi_stati.get(new Integer("+varStato+")));");
			CSUtility.writeln(bw,"			}");
			CSUtility.writeln(bw,"		}");
			CSUtility.writeln(bw,"	}");

		}
		// setState is written last because its body, block_msg_amm, is complete only after every
		// event has been processed.
		CSUtility.writeln(bw,"	public static void setState(){");
		CSUtility.writeln(bw,block_msg_amm);
		CSUtility.writeln(bw,"	}");
		CSUtility.writeln(bw,"}");



		   // Flushing pushes the buffered text into the file before the constructor returns.
		   bw.flush();
		   }catch(IOException e) {}

}
	/**
	 * Pads str with spaces up to position characters; a string already that long or longer is
	 * returned unchanged, as the loop runs zero times.
	 */
	public static String setBlank(String str,int position){
	     int len = str.length();
	     StringBuffer s = new StringBuffer(str);
	     for(int j=0 ; j< position-len;j++)
	       s.append(" ");
	    return s.toString();
	}
}
