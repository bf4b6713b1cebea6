package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.lang.csuti;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generates the .java source for the message at msgdsp.msg[index]: one public field per message
 * element, then three sendMsg overloads that awake and drive each distinct process the message
 * crosses.
 */
public class genera_messaggio
{
	//Crea il file .java relativo alla classe associata al messaggio di indice index

	BufferedWriter bf;
	Jsdmsgdsp msgdsp;
	String nmmsg;
	Msgdsp ms = null;
	int index;

	/**
	 * The whole class is written during construction. Closing happens outside the first try, so if
	 * an IOException stops generation the file is still closed with whatever was written. A file
	 * that cannot be opened is only reported.
	 */
	public genera_messaggio(int i, String name, Jsdmsgdsp dsp, String outdir)
	{
		//creo il file e scrivo nel file lo scheletro della classe
		//java relativa al messaggio chiamato name

	  msgdsp=dsp;
	  index=i;
	  nmmsg=name;
	  try {
		 bf=new BufferedWriter(new FileWriter(getpath(name)));
		System.out.println("scrivo la classe "+name+"nel file "+getpath(name));
//scrivo nel file name.java lo scheletro del messaggio
		Write_msg(bf,name);
		Write_sendmsg(bf);
		this.writeln("");
		this.writeln("}");

	  }
	 catch(Exception e)
	  { System.out.println("eccezione nella creazione messaggio "+e);
		e.printStackTrace();

	  }
	  try{
	  if (bf!=null) {
	  bf.flush();
	  bf.close();
	  }
	  }catch(IOException e){
	  System.out.println("errore nella chiusura del file "+name+".java"+" "+e);
	  }
	  //ora ho scritto tutto nel file


	}


	public void Write_msg(BufferedWriter bf,String name) 
	{
		//scrive lo scheletro della classe (messaggio) su file
	try{
	// The package is the lower-cased project name plus ".modello", matching the directory getpath
	// writes into, e.g. project "Demo" gives package demo.modello and file
	// .../demo/modello/Name.java.
	this.writeln("package "+CSUtil.Read_Project_Name().toLowerCase()+".modello;");
    this.writeln("");

	Msgdsp ms=(Msgdsp)msgdsp.msg.elementAt(index);

	  writeln("import valsavik.lang.*;");
	  writeln("import valsavik.utility.*;");
	  writeln("import valsavik.db.client.*;");
	  writeln("import valsavik.generatore.utility.*;");
	  writeln("import java.sql.*;");
	  writeln("");
	writeln("/******************* ATTENZIONE ******************************* */");
	writeln("/* non modificare questo file manualmente poichè viene generato */");
	writeln("");
	writeln("public class "+ name +" {");
	this.writeln("");
		// Only the first fieldnumber entries of msgele are emitted, each as "public <javatype>
		// <fieldname>;".
		for(int i=0;i<ms.fieldnumber.intValue();i++)
	  {
		//genero i campi del messaggio

		  Msgele el=(Msgele)ms.msgele.elementAt(i);
		  String el_type=el.javatype;
		  String el_name=el.fieldname;
		  String el_line = "\tpublic "+el_type+" "+el_name+";";
		  bf.write(el_line,0,el_line.length());
		  bf.newLine();
		}
		bf.newLine();
	}catch(Exception e){System.out.println("eccezione scrittura file messaggio "+name+".java"+""+e);}

}

//Scrive una o piu' istanze di processo per l'entita' trovata dallo scheletro di messaggio

public void Write_sendmsg(BufferedWriter bf) throws IOException{

		String s="";
	    bf.newLine();
		// The no-argument overload delegates to the Connection overload with
		// CSFintoServerSelect.getConnection().
		this.writeln("\tpublic void sendMsg() throws CSJsdEventException {");
		this.writeln("\t\tsendMsg(CSFintoServerSelect.getConnection());");
		this.writeln("\t}");
		this.writeln("");
		this.writeln("\tpublic void sendMsg(Connection con) throws CSJsdEventException {");

		this.writeln("");

		ms=(Msgdsp)msgdsp.msg.elementAt(index);

		// Se il campo data_evento e' vuoto allora verra' assegnato al campo data_evento la data corrente
		String checkDataEvento = "";
		String ls = System.getProperty("line.separator");
		// The null check is emitted only when a field is named exactly data_evento; otherwise
		// checkDataEvento stays empty and nothing is written. The same text is reused in the
		// session overload.
		for(int i=0;i<ms.fieldnumber.intValue();i++) {
			Msgele el=(Msgele)ms.msgele.elementAt(i);
			if(el.fieldname.equals("data_evento")) {
				// Uses line.separator so these lines end like the ones bf.newLine writes.
				checkDataEvento = "\t\tif(data_evento==null)" + ls + "\t\t\tdata_evento=CSDate.getDate();" + ls;
				break;
			}
				
		}
		bf.write(checkDataEvento);
		
		System.out.println("genero le operazioni per il messaggio "+nmmsg);

		// A process name is instantiated once per method. The variable suffix is the index of its
		// first occurrence, so suffixes can skip numbers, e.g. processes A, B, A give process_0
		// and process_1 only.
		Hashtable list_pr_name = new Hashtable();
		for(int i=0;i<ms.processnumber.intValue();i++)
		{		
			Proces pr=(Proces)ms.process.elementAt(i);
			String pr_name=pr.processname;
			// Verifico se e' gia' stata fatta una istanziazione del processo
			if(list_pr_name.get(pr_name) == null) {
				list_pr_name.put(pr_name,pr_name);

				// Generate runs here and again in the session overload, so each distinct process
				// is generated twice per message.
				Generate(pr_name,ms);
				String pr_ist="process_"+String.valueOf(i)+" = ";
				// The first key becomes the argument after con; pr.key must hold at least one
				// element.
				String str_tmp=((Key)pr.key.elementAt(0)).fieldname;
				
				// Example: project "Demo", process "cliente", keys a and b give
				// "demo.modello.cliente process_0 = demo.modello.cliente.awake(con, a, b);".
				String pr_tmp="\t\t"+CSUtil.Read_Project_Name().toLowerCase() +".modello."+pr_name+" "+ pr_ist +CSUtil.Read_Project_Name().toLowerCase() +".modello."+pr_name + ".awake(con, "+str_tmp;
				bf.write(pr_tmp,0,pr_tmp.length());
				
				for(int j=1;j<pr.keyfieldnumber.intValue();j++) {
					String st=", " + ((Key)pr.key.elementAt(j)).fieldname;
					bf.write(st,0,st.length());
				}
				
				this.writeln(");");
				
				// The generated code calls msg(this,false), then msg(this,true), then write_db(),
				// in that order.
				this.writeln("\t\tprocess_"+i+".msg(this,false);");
				this.writeln("\t\tprocess_"+i+".msg(this,true);");

				this.writeln("\t\tprocess_"+i+".write_db();");
			}
		}       
		this.writeln("\t}");
		// Same body as the Connection overload but awake receives the session; list_pr_name is
		// reset so every distinct process is instantiated here too.
		this.writeln("\tpublic void sendMsg(CSSession session) throws CSJsdEventException {");

		this.writeln("");

		ms=(Msgdsp)msgdsp.msg.elementAt(index);

		// Se il campo data_evento è vuoto allora verrà assegnato al campo data_evento la data corrente
		bf.write(checkDataEvento);
		
		System.out.println("genero le operazioni per il messaggio "+nmmsg);

		list_pr_name = new Hashtable();
		for(int i=0;i<ms.processnumber.intValue();i++)
		{		
			Proces pr=(Proces)ms.process.elementAt(i);
			String pr_name=pr.processname;
			// Verifico se e' gia' stata fatta una istanziazione del processo
			if(list_pr_name.get(pr_name) == null) {
				list_pr_name.put(pr_name,pr_name);

				Generate(pr_name,ms);
				String pr_ist="process_"+String.valueOf(i)+" = ";
				String str_tmp=((Key)pr.key.elementAt(0)).fieldname;
				
				String pr_tmp="\t\t"+CSUtil.Read_Project_Name().toLowerCase() +".modello."+pr_name+" "+ pr_ist +CSUtil.Read_Project_Name().toLowerCase() +".modello."+pr_name + ".awake(session, "+str_tmp;
				bf.write(pr_tmp,0,pr_tmp.length());
				
				for(int j=1;j<pr.keyfieldnumber.intValue();j++) {
					String st=", " + ((Key)pr.key.elementAt(j)).fieldname;
					bf.write(st,0,st.length());
				}
				
				this.writeln(");");
				
				this.writeln("\t\tprocess_"+i+".msg(this,false);");
				this.writeln("\t\tprocess_"+i+".msg(this,true);");

				this.writeln("\t\tprocess_"+i+".write_db();");
			}
		}
		this.writeln("\t}");	
	}

//Genera una operazione per l'entita' (Jsdent ent) trovata
//KNOWN BUG: se ent restituisce null va in eccezione

	public void Generate(String nm,Msgdsp mdsp) throws IOException{
	Hashtable ent_list;
	ent_list=Frame1.ent_list;
	Frame1.wr.writeln("entita ricercata nel metodo Generate della classe genera_messaggio "+nm);
	Frame1.wr.flush();

//Cerco l'entita' per nome di processo (ent_list e' per chart id)
	ent_struct enty=null;

	for(Enumeration en=ent_list.elements();en.hasMoreElements();) {
		ent_struct e=(ent_struct)en.nextElement();
		if(e.ent.process_name.equals(nm)) enty=e;
	}
	if(enty==null)
	 {	
		//enumero tutte le entita registrate per capire cosa non va
		Enumeration enu = ent_list.keys();
		while (enu.hasMoreElements()) {
			System.out.println((String)enu.nextElement());
		}

		System.out.println("il messaggio "+ms.msgname+" attraversa l'entita "+nm +" che non esiste");
	   }
	   else 
	   {
		   	  Jsdent ent=enty.ent;
			  for (int j=0;j<ent.event.size();j++){
				  Msgvector msg=(Msgvector)ent.event.elementAt(j);
				  // Matches on nmmsg, the message this generator was built for, not on
				  // mdsp.msgname.
				  if(msg.msgname.equals(nmmsg)) {
					  //for the message with the given name generate
					  //the event processing for each operation of each node.
					  for (int k=0;k<msg.node.size();k++)
					  {
				  		// Prendo tutte le operazioni sul nodo
      			   		  Vector file_op=((Nodeinfo)msg.node.elementAt(k)).operation;
				    	  for (int h=0;h<file_op.size();h++) {
			              	// Genero la funzione che effettua tutta l'attivita'
				         	System.out.println("genero operazione"+((Opinfo)file_op.elementAt(h)).opername);
					    	new Operation(((Opinfo)file_op.elementAt(h)).opername,nmmsg,ent,mdsp);
					       }
			}
		   }
		}
	  }
	}

//restituisce una stringa con il primo carattere invariato ed i restanti
//tutti maiuscoli
public String Convert_Low_Up_String(String nm)
	{
	// Needs at least one character. Example: "abc" gives "aBC".
	StringBuffer p_name=new StringBuffer(nm.substring(0,1));
	p_name=p_name.append(nm.substring(1).toUpperCase());
	return new String(p_name);
	}

/*restituisce il path assoluto del file al quale faro' riferimento
mi serve per creare il file
*/
public String getpath(String name){
	// Frame1.prjoutdir is concatenated as is, so it must already end with a separator.
	String sep=csuti.getPathSeparator();
	return Frame1.prjoutdir+CSUtil.Read_Project_Name().toLowerCase()+sep+"modello"+sep+name+".java";
	}


public void writeln(String s) throws IOException
{
	bf.write(s,0,s.length());
	bf.newLine();
}


public static void main(String args[]){
}
}
