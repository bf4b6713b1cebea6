/*
 * Generates a Java class source for one operation from a rule text file. Unless the operation name
 * contains "(", the constructor writes the class header, two fields and a constructor that calls
 * Init(). It then hands off to get() and Read(), which turn the rule file into the body of Init()
 * before the class is closed. Read, Assign, BeginEnd and JavaSource all pull lines from the same
 * reader br and emit through writeln to bw, so bw must be open before any of them runs. Assign
 * fills list_field, which Set later checks to recognise date fields.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.lang.csuti;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *converte un file.txt in un file.java
 */
public class Operation{

	/**
	 * Opened by Read and advanced by Assign, BeginEnd and JavaSource too, so lines they consume
	 * are never seen by Read's own loop.
	 */
	BufferedReader br;
	/**
	 * Every writeln goes here; it is opened by the constructor or by main, and writeln fails if it
	 * is still unset.
	 */
	BufferedWriter bw;
	Opinfo p;
	Jsdent entity;
	Msgdsp mdsp;
	String msgname;
	/**
	 * Shared with Assign, which leaves in it the first line after its block so that Read handles
	 * that line next.
	 */
	String line; //conterra' ogni linea del file in input
	String s_path=null; //separatore di path per win/unix
	Hashtable list_field;
	String name_op;
	boolean is_code=false;
	boolean ok_exit=false;
	public Operation(){}
	
	
	/**
	 * The generated class takes nmop as its name, so nmop must be a valid Java identifier; its
	 * rules are read from nmop upper-cased plus ".TXT", e.g. "Op1" reads "OP1.TXT".
	 */
	public Operation(String nmop,String nmmsg,Jsdent ent,Msgdsp mdp){
		
		entity=ent;
		mdsp=mdp;
		msgname=nmmsg;
		name_op=nmop;
		String pname=CSUtil.Read_Project_Name(); 
		
		
		try{
			
			// A name with "(" produces no file at all.
			if(nmop.indexOf("(")!=-1){
				System.out.println("caso aggiornamento stato");
				return;
			} else {
		
				s_path=csuti.getPathSeparator();
				System.out.println("lettura file "+Frame1.prjoutdir+pname+s_path+"modello"+nmop+".java");
				// Output goes to prjoutdir + project name + separator + "modello" + separator +
				// nmop + ".java", matching the package written just below.
				bw=new BufferedWriter(new FileWriter(Frame1.prjoutdir+pname+s_path+"modello"+s_path+nmop+".java"));
			
				writeln("package "+CSUtil.Read_Project_Name().toLowerCase()+".modello;"); 
				writeln("");
				writeln("import java.util.*;");
				writeln("import valsavik.db.*;");
				writeln("import valsavik.lang.*;");
				writeln("import valsavik.utility.*;");
				writeln("import valsavik.generatore.utility.*;");
				writeln("");
				writeln("/* ****************** ATTENZIONE ****************************** */");
				writeln("/* non modificare questo file manualmente poich\u00e8 viene generato */");
				writeln("");
				writeln("public class "+nmop+"{");
				writeln("");
				// The generated fields are typed by the message class name and the entity's
				// process_name; the Init() body refers to them as namemsg and process.
				writeln("\t"+nmmsg+"\t"+"namemsg;");
				writeln("\t"+entity.process_name+"\t"+"process;");
				writeln("\tpublic "+nmop+"("+nmmsg+" m,"+entity.process_name+" proc) throws CSJsdEventException{");
				writeln("\t\tnamemsg = m;");
				writeln("\t\tprocess= proc;");
				writeln("\t\tInit();");
				writeln("\t}");
				System.out.println("faccio la get");
				get(nmop.toUpperCase()+".TXT");
				writeln("}");
				bw.flush();
				bw.close();
			}
		} catch(IOException e){
			// Creation and write errors are only printed; the constructor still returns normally.
			System.out.println("impossibile creare il file "+Frame1.prjoutdir+s_path+"src"+s_path+nmop+".java");
		}
	}
	
	/**
	 * Writes the whole string followed by the platform line separator.
	 */
	public void writeln(String s) throws IOException{
		bw.write(s,0,s.length());
		bw.newLine();
	}
	public void get(String filename){
		try{
			// A missing or unreadable rule file is only reported, so a class can be produced with
			// whatever Init() text was written before the failure.
			this.Read(CSUtil.Read_Project_Path()+filename);
		} catch(IOException e){
			System.out.println("errore durante la lettura del file "+filename+":"+e);
		}
	}
	
	/**
	 * Processes rules up to end of file or the first empty line, or line holding only blanks. The
	 * first token of a line selects the directive, and lines starting with anything else are
	 * ignored. Init() is closed even when a #begin block stops the loop.
	 */
	public void Read(String file)throws IOException{
		
		String token=null;
		String token1=null;
		String token2=null;
		String token3=null;
		boolean err=false;
		br=new BufferedReader(new FileReader(file));
		line=br.readLine();
		writeln("");
		writeln("\tpublic void Init() throws CSJsdEventException{");
		while(line!=null && !line.trim().equals("")){
			StringTokenizer st=new StringTokenizer(line);
			// The loop condition excludes blank lines, so the line always has at least one token
			// here.
			token=st.nextToken();
			if(token.compareTo("@assign_sv")==0){
				System.out.println("chiamo la Assign ");
				Assign();
				//la linea lasciata da Assign viene rielaborata
				continue;
			} else if(token.compareTo("@set")==0){
				err=false;
				try{
					// Expected form is "@set var = value": token1 is the variable, the middle
					// token is discarded unseen and token3 is the value, e.g. "@set stato = 1"
					// calls Set("stato","1").
					token1=st.nextToken();
					System.out.println("token1 "+token1);
					token2=st.nextToken();
					if(token2!=null){
						token3=st.nextToken();
					}else{
						token3=token1.substring(token1.indexOf("="));
					}
				}catch (NoSuchElementException e){
					// A line with fewer than three tokens is skipped without any message.
					err=true;
				}
				if(err==false){
					// Set reads the field types from list_field, which only an earlier @assign_sv
					// creates; without it no field is taken as a date.
					Set(token1,token3);
				}
			
			} else if(token.compareTo("@<")==0){
				//java source
				JavaSource(token);
			} else if(token.compareTo("#begin")==0){
				// A failed block stops reading the remaining rules; BeginEnd has already checked
				// its #end.
				if(BeginEnd(token)==-1){
					break;
				}
			}
			line=br.readLine();
		}
		
		//finito il metodo init
		writeln("\t}"); 
	}

	public void Assign()throws IOException{
		Vector v_tok=null;
		System.out.println("trovata una assign");
		while((line=br.readLine())!=null){
			if(line.trim().length()==0){
				continue;
			}
			StringTokenizer st=new StringTokenizer(line);
			String token=st.nextToken();
			if(token.compareTo("@except")==0){
				v_tok=Except(st);
			}
			break;
		}

		Hashtable ht=new Hashtable();
		list_field=new Hashtable();
		int j,k;
		boolean first=true;
		
		// Every message element is matched against every entity field; non-excluded fields are all
		// recorded in list_field, and a matching name emits a copy from the message, e.g.
		// "process.cod = namemsg.cod;".
		Vector v_msgele=mdsp.msgele;
		
		for( k=0;k<v_msgele.size();k++){
			Msgele ms=(Msgele)v_msgele.elementAt(k);
			for( j=0 ; j<entity.data.size();j++){
				Elestatevector ev=(Elestatevector)entity.data.elementAt(j);
				//Vedo se il campo e' nella lista di esclusione
				if(v_tok==null||v_tok.size()==0||v_tok.indexOf(ev.fieldname)==-1){
					list_field.put(ev.fieldname,ev.javatype);
					if(ev.fieldname.equals(ms.fieldname)){
						//se il campo e' dt_cancel nell'inizializzazione lo si nulla
						if(ev.fieldname.equals("dt_cancel")){
							writeln("\t\tprocess."+ev.fieldname+" = null;");
						}else{
							writeln("\t\tprocess."+ev.fieldname+" = namemsg."+ev.fieldname+";");
						}
						// In the first message element's pass every matching field is written; in
						// later passes the scan stops at the first match.
						if(first==false){
							break;
						}
					}
				}

			}
			first=false;
		}
	}

	/**
	 * Emits a reset for one field by its Java type: 0 for numeric primitives, null for the listed
	 * reference types, false for boolean; any other type only prints a message and writes nothing.
	 */
	public void Set_type(Elestatevector ev) throws IOException { 

		if(	ev.javatype.equals("byte")||
				ev.javatype.equals("short")||
				ev.javatype.equals("int")||
				ev.javatype.equals("long")||
				ev.javatype.equals("float")||
				ev.javatype.equals("double") ) {
			writeln("\t\tprocess."+ev.fieldname+" = 0;");
		}else if(ev.javatype.equals("java.math.BigDecimal") || 
				 ev.javatype.equals("String") ||
				 ev.javatype.equals("byte[]")||
				 ev.javatype.equals("java.sql.Date")||
				 ev.javatype.equals("java.sql.Time")||
				 ev.javatype.equals("java.sql.Timestamp")){
			
				writeln("\t\tprocess."+ev.fieldname+" = null;");
			
		}else if(ev.javatype.equals("boolean")){
			writeln("\t\tprocess."+ev.fieldname+" = false;");
		}else{
			System.out.println("tipo del campo "+ev.fieldname+" all'interno del messaggio"+msgname+" sconosciuto");
		}			
		
	}
	
	/*Set si aspetta sempre due valori passati.
	 * digamo composti dal primo token e da quello seguente
	 */
	public void Set(String var,String value) throws IOException{
		
		System.out.println("var "+var);
		System.out.println("value "+value);
		String num="0123456789";
		String con="\"";
		// value comes from a whitespace token, so it is never empty when Set is reached from Read.
		char first_char=value.charAt(0);
		
		// A value starting with two quote marks means "empty": it becomes null for dt_cancel or
		// for any field typed java.sql.Date in list_field.
		if(var.equals("dt_cancel") && value.startsWith("\"\"")){
			writeln("\t\tprocess."+var+" = null;");
		} else if(list_field!=null && list_field.get(var)!=null && list_field.get(var).equals("java.sql.Date") && value.startsWith("\"\"")){
			writeln("\t\tprocess."+var+" = null;");
		} else if(num.indexOf(String.valueOf(first_char))!=-1 ||
			con.indexOf(String.valueOf(first_char))!=-1){
			writeln("\t\tprocess."+var+" = "+value+";");
		} else {
				writeln("\t\tprocess."+var+" = "+"namemsg."+value+";");
		}					
	}

	
	/*dato che nelle eccezioni posso anche avere
	 * token spezzati la gestione si complica
	 */
	public Vector Except(StringTokenizer st){
		
		// Collects all remaining tokens on the line in order; duplicates are kept.
		Vector v_token=new Vector();
		while(st.hasMoreTokens()){
			v_token.addElement(st.nextToken());
		}
		return v_token;
	
	}

	public int BeginEnd(String token)throws IOException{
		System.out.println("definizione di codice java");
		boolean endcode=false;
		boolean javaCode=false;
		if(token==null||token.length()==0){
			System.out.println("errore di sintassi nella definizione del codice sorgente java");
			return -1;
		}
		String line=br.readLine();
		// Only a truly empty line or end of file stops the scan; a line of blanks does not.
		while(line!=null && !line.equals("")){
			if(line.trim().equals("/*JAVA_BEGIN")){
				line=br.readLine();
				javaCode=true;				
			}
			if(line.trim().equals("JAVA_END*/")){
				javaCode=false;
			}
			// "#end" must match exactly, with no surrounding blanks, unlike the trimmed markers.
			if(line.compareTo("#end")==0){
				endcode=true;
				break;
			}
			if(javaCode){
				writeln(line);
			}
			line=br.readLine();
		}//while
		
		if(!(endcode==true && !javaCode)){
			System.out.println("errore di  sintassi nel definire codice sorgente java .Forse manca @>");					
			return -1;
		} else {
			return 0;
		}
	}
	/*
	 * qui parsiamo il codice dentro il blocco #begin
	 * 
	 */
	
	public void getcode(String line)throws IOException{
			String right_arg=null;
			
			/*gestione stato, dovrebbe diventare uno switch*/
							
			if(line.equals("}")){
				/*
				  chiude l'expr utente
				*/
				ok_exit=true;
				is_code=false;
				return;
			}
				// Tested before the single "=" case because "==" also contains "=".
				if(line.indexOf("==")!=-1){
					String s=csuti.replace(line,"p.","namemsg.");
					s=s.trim();
					writeln("\t\t"+s);
					return;
				}
				if(line.indexOf("=")!=-1){
						StringTokenizer st=new StringTokenizer(line,"=");
				
						String left_arg=st.nextToken();
				
						left_arg=left_arg.trim();
						right_arg=st.nextToken();
						
						right_arg=right_arg.trim();
						if(right_arg==null){
							System.out.println("operazione di assegnamento non corretta all'inteno del blocco begin end del file "+name_op+".txt Manca L'expr destra");
						} else if(right_arg.equals("Date(\"\");")){
							writeln("\t\tprocess."+left_arg+" = null; ");
						}	else if (right_arg.indexOf("p.")!=-1){
							// Takes the text between "p." and the following ";", which must be
							// present: "x = p.cod;" becomes "process.x = namemsg.cod;".
							right_arg=right_arg.substring(right_arg.indexOf("p.")+2,right_arg.indexOf(";"));
							writeln("\t\tprocess."+left_arg+" = "+"namemsg."+right_arg+";");
						
						} else {
							// Other assignments are copied without the process prefix.
							writeln("\t\t"+left_arg+" = "+right_arg);
						}
			
				}	 else {
						writeln("\t\t"+line);
				
					}
				
	}

	
	/**
	 * Works like BeginEnd but ends at "@>" and returns nothing, so a malformed block is only
	 * reported and Read goes on with the next line.
	 */
	public void JavaSource(String token)throws IOException{
		System.out.println("definizione di codice java");
		boolean endcode=false;
		boolean javaCode=false;
		if(token==null||token.length()==0){
			System.out.println("errore di sintassi nella definizione del codice sorgente java");
			return;
		}
		String line=br.readLine();		
		while(line!=null && !line.equals("")){
			if(line.trim().equals("/*JAVA_BEGIN")){
				line=br.readLine();
				javaCode=true;				
			}
			if(line.trim().equals("JAVA_END*/")){
				javaCode=false;
			}
			if(line.compareTo("@>")==0){
				endcode=true;
				break;
			}
			if(javaCode){
				writeln(line);
			}
			line=br.readLine();
		}//while
		
		if(!(endcode==true && !javaCode)){
			System.out.println("errore di  sintassi nel definire codice sorgente java .Forse manca @>");					
		}
	}

	/**
	 * The no-argument constructor leaves bw null, so it is opened here before Read writes the
	 * Init() method to a fixed output file.
	 */
	public static void main(String[] args) {
		try{
			Operation op=new Operation();
			op.bw=new BufferedWriter(new FileWriter("E:\\tmp\\prova.java"));
			op.Read("j:\\cetraplu\\of002_01.txt");
			op.bw.flush();
			op.bw.close();
		}catch(IOException e){
			System.out.println(e);
		}
	}
}
