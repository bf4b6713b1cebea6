/*
 * Builds a Msgdsp record for each message in the chart dispatcher and collects them in msg. Each
 * record holds the message alias, the processes of its entities with their key fields, and its
 * fields with SQL type, Java type and lengths. buildmsgdsp fills msg and msg_number. setglobal
 * then publishes the ten index counters, the message count and the message list in the global
 * Hashtable. setglobal must run after buildmsgdsp: msg_number is null until then, and Hashtable
 * rejects null values.
 */
package valsavik.generatore;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class Jsdmsgdsp extends Jsdobject {
    /**
     * Ten counters that setglobal resets to zero and publishes under the keys "index0" to
     * "index9".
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

    Integer msg_number;
    /**
     * Raw child name of the message being processed, before aliasing; the field list is stored
     * under this name rather than the alias.
     */
    String msgname_record_id;
    public Vector msg;

    /**
     * global comes from Jsdobject and is created here so setglobal can fill it.
     */
    Jsdmsgdsp() {
        global = new Hashtable(31);
        msg = new Vector();
    }

    public void setglobal() {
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

        global.put("index0", index0);
        global.put("index1", index1);
        global.put("index2", index2);
        global.put("index3", index3);
        global.put("index4", index4);
        global.put("index5", index5);
        global.put("index6", index6);
        global.put("index7", index7);
        global.put("index8", index8);
        global.put("index9", index9);

        // Stores the count as it is now, while "msg" refers to the vector itself, so later
        // additions to msg change only the latter.
        global.put("msg-number", msg_number);

        global.put("msg", msg);

    }


/**
 * A dispatcher entry is skipped, with at most a console warning, when its Event dictionary entry
 * is missing or has an empty child. Any other entry appends one Msgdsp to msg, even when the
 * message has no field list. An unexploded element or an unknown SQL type stops the whole build
 * with a Dexception.
 */
public void buildmsgdsp(Ddchrtdddbf ddchrtdddbf, Dddbf dddbf, Ddreceledbf ddreceledbf,Ddeledbf ddeledbf, Ddrecdbf ddrecdbf, String prjdir) throws Dexception, IOException {

        for (int i = 0; i < ddchrtdddbf.dispatcher.size(); i++) {

            Dd dd = null;

            String name_msg_event = ((Ddchrtdd) ddchrtdddbf.dispatcher.elementAt(i)).object_id + "Event";

            dd=(Dd)dddbf.get(name_msg_event);

            if(dd==null)
                System.out.println("Attenzione non esiste all'interno dell'oggetto Dddbf il messaggio: \n\t"+name_msg_event);

            if(dd!=null && !dd.obj_child.equals("")){

                Msgdsp msgdsp=new Msgdsp();

                String msgname=dd.obj_child;

                msgname_record_id=msgname;

                Frame1.wr.println("generazione oggetto Msgdsp per il messaggio "+msgname);

                msgname=Frame1.get_msgname(msgname);

                Frame1.wr.println("alias del  messaggio "+msgname);

                msgdsp.msgname=msgname;

                msgdsp.msgele=new Vector();
                msgdsp.process = new Vector();

                Ddchrtdd struct_msg=(Ddchrtdd) ddchrtdddbf.dispatcher.elementAt(i);

                /* lista delle entita associate al messaggio*/

                Vector vect_entity=struct_msg.entitylist;

                // An entity with no dictionary entry or with an empty child gives no process.
                for(int j=0;j<vect_entity.size();j++){
		/*
                  invoca new di Jsdent per l'entita
                 */

		    String key=ddchrtdddbf.entityinfo.get(vect_entity.elementAt(j))+"Entity";
                    Frame1.wr.println("key "+key);

		    dd = (Dd) dddbf.get(key);

		    if(dd==null)
			    System.out.println("Entita' "+key+" non presente nell'oggetto Dddbf");

                  // An entity with a missing entry or an empty child contributes no process, and
                  // the loop moves on to the next one.
                  if(dd==null || dd.obj_child.equals(""))	{
                	   continue;
                   }


			Proces process=new Proces();
   					
			String process_name=dd.obj_child;
			// Spaces become underscores, so "Gestione Ordini" becomes "Gestione_Ordini".
			process_name=process_name.replace(' ','_');
			process.processname=process_name;
			process.key=new Vector();
			Frame1.wr.println("\t  processo associato "+process_name);

       		        // A new Jsdent is built for each entity. Only the first key_field_number
       		        // entries of its key vector are copied into the process.
       		        Jsdent ent=new Jsdent((String)vect_entity.elementAt(j),ddchrtdddbf,dddbf,ddrecdbf);
			ent.buildStvect(ddreceledbf,ddeledbf);

			for(int h=0;h<(ent.key_field_number.intValue());h++)
			{

				Key keyele=new Key();
				keyele.javatype=((Elestatevector)ent.key.elementAt(h)).javatype;
				keyele.fieldname=((Elestatevector)ent.key.elementAt(h)).fieldname;
				keyele.index=new Hashtable(3);
				keyele.index.put("javatype",keyele.javatype);
				keyele.index.put("fieldname",keyele.fieldname);
				process.key.addElement(keyele);
			}

			process.keyfieldnumber=new Integer(process.key.size());
			process.index=new Hashtable(5);
			process.index.put("processname",process.processname);
			process.index.put("keyfieldnumber",process.keyfieldnumber);
			process.index.put("key",process.key);
			msgdsp.process.addElement(process);

			ent=null;
		}

                Vector vect=null;

                // Fields are taken in the order of the vector stored under the raw message name
                // plus "Control Table".
                if((vect=(Vector)ddreceledbf.get(msgname_record_id+"Control Table"))!=null) {

                    for(int k=0;k<vect.size();k++){

                        Ddrecele ddrecele=(Ddrecele)vect.elementAt(k);
                        // A gap in the seq numbers leaves an empty slot in the vector.
                        if(ddrecele==null)
                            continue;

                        Msgele msgele=new Msgele();
                        msgele.fieldname=ddrecele.element_id;
                        Ddele ddele=null;
                        
                        if((ddele=(Ddele)ddeledbf.get(ddrecele.element_id+"Element"))==null)
						    throw new Dexception("L'elemento "+ddrecele.element_id+" non e' esploso");

                        msgele.sqltype=ddele.sql_type;
                        // Splits ele_length at its first comma: "10,2" gives length1 "10" and
                        // length2 "2", and "20" gives "20" and "0".
                        int v=ddele.ele_length.indexOf(",");
                        if(v!=-1) {
                            msgele.length1=ddele.ele_length.substring(0,v);
                            msgele.length2=ddele.ele_length.substring(v+1);
                        }
                        else {
                            msgele.length1=ddele.ele_length;
                            msgele.length2=new String("0");
                        }

                        // tipo Java corrispondente al tipo SQL del campo
                        if(msgele.sqltype.equalsIgnoreCase("CHAR") ||
                                msgele.sqltype.equalsIgnoreCase("VARCHAR") ||
                                msgele.sqltype.equalsIgnoreCase("LONGVARCHAR"))
                            msgele.javatype="String";
                        else if(msgele.sqltype.equalsIgnoreCase("NUMERIC") ||
                                msgele.sqltype.equalsIgnoreCase("DECIMAL"))
                            msgele.javatype="java.math.BigDecimal";
                        else if(msgele.sqltype.equalsIgnoreCase("BIT"))
                            msgele.javatype="boolean";
                        else if(msgele.sqltype.equalsIgnoreCase("TINYINT"))
                            msgele.javatype="byte";
                        else if(msgele.sqltype.equalsIgnoreCase("SMALLINT"))
                            msgele.javatype="short";
                        else if(msgele.sqltype.equalsIgnoreCase("INTEGER"))
                            msgele.javatype="int";
                        else if(msgele.sqltype.equalsIgnoreCase("BIGINT"))
                            msgele.javatype="long";
                        else if(msgele.sqltype.equalsIgnoreCase("REAL"))
                            msgele.javatype="float";
                        else if(msgele.sqltype.equalsIgnoreCase("FLOAT") ||
                                msgele.sqltype.equalsIgnoreCase("DOUBLE"))
                            msgele.javatype="double";
                        else if(msgele.sqltype.equalsIgnoreCase("BINARY") ||
                                msgele.sqltype.equalsIgnoreCase("VARBINARY") ||
                                msgele.sqltype.equalsIgnoreCase("LONGVARBINARY"))
                            msgele.javatype="byte[]";
                        else if(msgele.sqltype.equalsIgnoreCase("DATE") )
                            msgele.javatype="java.sql.Date";
                        else if(msgele.sqltype.equalsIgnoreCase("TIME") )
                            msgele.javatype="java.sql.Time";
                        else if(msgele.sqltype.equalsIgnoreCase("TIMESTAMP") )
                            msgele.javatype="java.sql.Timestamp";
                        else
                            throw new Dexception("Tipo di dati non valido: "+msgele.sqltype+"  campo="+msgele.fieldname);

			// Reached only once a Java type is chosen, since any other SQL type name throws above.
			// The comparison ignores case, so "varchar" also maps to String.
			msgele.index=new Hashtable(4);
			msgele.index.put("javatype",msgele.javatype);
			msgele.index.put("fieldname",msgele.fieldname);
			msgele.index.put("length1",msgele.length1);
			msgele.index.put("length2",msgele.length2);
			msgdsp.msgele.addElement(msgele);
                    }

                    // Counts and index are set only when a field list exists; without one, the
                    // Msgdsp is still added but these fields stay unset.
                    msgdsp.fieldnumber=new Integer(msgdsp.msgele.size());
                    msgdsp.processnumber=new Integer(msgdsp.process.size());
                    msgdsp.index=new Hashtable(7);
                    msgdsp.index.put("msgname",msgdsp.msgname);
                    msgdsp.index.put("fieldnumber",msgdsp.fieldnumber);
                    msgdsp.index.put("processnumber",msgdsp.processnumber);
                    msgdsp.index.put("msgele",msgdsp.msgele);
                    msgdsp.index.put("process",msgdsp.process);
                }
                else
                    System.out.println("Al messaggio "+msgname_record_id+" non e' associato nessun campo");
                msg.addElement(msgdsp);
        }
    }
    // Set once, after every dispatcher entry has been handled.
    msg_number = new Integer(msg.size());
}

}
