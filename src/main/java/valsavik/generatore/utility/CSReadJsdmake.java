/*
 * Parses the project's jsdmake.txt into a static table from network names to lists of entity
 * lines. It then serializes that table, preceded by the file's modification time, to
 * dependance/Network.dat. The constructor opens the file, Read_File scans it, and Read_Network
 * reads each block through the same shared reader. If the file cannot be opened, the constructor
 * returns before reading or writing anything.
 */
package valsavik.generatore.utility;

import valsavik.lang.csuti;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CSReadJsdmake{

   	BufferedReader bf;
	String line;
	String name_file;
	File n_file;
	/**
	 * Static, so it keeps entries from every instance built in the same run.
	 */
	public static Hashtable network=new Hashtable();



   public CSReadJsdmake(){
  try{
  	name_file=CSUtil.Read_Project_Path()+csuti.getPathSeparator()+"jsdmake.txt";
   	n_file=new File(name_file);
	bf = new BufferedReader(new FileReader(name_file));
  }catch(Exception e){System.out.println("eccezione nella lettura del file "+name_file+" "+e); return;}


  	try{
	Read_File(bf);
	bf.close();
	}catch(IOException e){System.out.println("errore nella chiusura del file "+name_file+" "+e);}
	Write_File_Network();

   }

   public void Read_File(BufferedReader br) throws IOException  {
	   line=br.readLine();
	   boolean inModels=false;
	   // Lines are ignored until the models section has ended. After a line equal to "models",
	   // lines are consumed until one contains ")"; only then are non-comment lines split into
	   // tokens.
	   boolean skip=true;
	 	while (line != null) {
   		line=line.trim();
   		if (line.equals("models") || inModels) {
   			 line=br.readLine();
			 line.trim();
			  if (line.indexOf(")") != -1){
   			    skip=false;
			    inModels=false;
			  }
			  else inModels=true;
   		 } else {
   			   if (!skip){
   			   if (!line.startsWith("#")) {
   			    	StringTokenizer st = new StringTokenizer(line);
				    	while (st.hasMoreTokens()){
	   					// Each line is taken as groups of three tokens (cpm field, tag, name), and
	   					// each group starts reading a network block.
	   					Read_Network(st.nextToken(),st.nextToken(),st.nextToken());
			    	 }
			       }
			   	}
			   line=br.readLine();
   			}
   		   }
		}



		public void Read_Network(String cpm,String tag,String name) throws IOException {
		 Vector entity_list=new Vector();
		 StringBuffer name_network=new StringBuffer();

		 // Keeps only the '0' characters that come before the first 'n' after "cpm". For example,
		 // "xcpm102n" gives the name "00".
		 cpm=cpm.substring(cpm.indexOf("cpm"));
		 for (int i=0;i<cpm.length();i++){
			 if (cpm.charAt(i)=='0') name_network=name_network.append(cpm.charAt(i));
			 if (cpm.charAt(i)=='n') break;

		 }


		 // Reads the lines that follow from the bf field, which the constructor also passed to
		 // Read_File, so both methods advance the same reader.
		 line=bf.readLine();
		 line=line.trim();
		 while (line != null) {
		   if (line.indexOf("(") != -1) {line=bf.readLine().trim(); continue;}
		   else {
		   	if (line.indexOf(")") != -1) {
			// A repeated network name replaces the list stored earlier under that name.
			network.put(name_network.toString(),entity_list);
			break;
			}
			else {
			    entity_list.addElement(line);
	   		    line=bf.readLine();
	   		    line=line.trim();
   		   }
   		}
   	}

}

public void Write_File_Network() {
	ObjectOutputStream out=null;
	//Scriviamo la rete nella directory dependance
	String path=CSUtil.Read_Project_Path()+csuti.getPathSeparator()+"dependance"+csuti.getPathSeparator();
	csuti.mkdir(path);
	try {
		out=new ObjectOutputStream(new FileOutputStream(path+"Network"+".dat"));
		// The timestamp is written before the table, so a reader must read the long first.
		out.writeLong(n_file.lastModified());
		out.writeObject(network);
		out.flush();
	}
	catch(FileNotFoundException e){System.out.println("impossibile trovare il file "+path+"Network"+".dat "+e);}
	
	catch(IOException e){System.out.println("impossibile scrivere il file "+path+"Network"+".dat "+e);}
	try{
		out.close();
	}catch(IOException e){System.out.println("errore nella chiusura del file "+path+"Network"+".dat "+e);}
}

}
