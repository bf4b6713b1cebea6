/*
 * Builds and caches a project's data dictionary. jbInit resolves the project and output
 * directories, then reads six .dbf dictionary files in a fixed order into Dddbf, Ddreceledbf,
 * Ddeledbf, Ddrecdbf, Ddchrtdbf and Ddchrtdddbf objects. Each Read_ method compares the file's
 * last-modified time with the one stored in the Easystruct.dat table under the dependence
 * directory. On the first run, or when the time changed, the matching Write_ method parses the
 * .dbf and serializes the result to a .obj file; otherwise the cached .obj is deserialized. The
 * last reader writes the updated time table back through the stream jbInit left open, and
 * Create_ent later combines the loaded dictionaries with a parsed .elh file to build one entity.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.io.CSFile;
import valsavik.log.CSLog;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Frame1 
{
  /**
   * True when Easystruct.dat was absent, which makes every reader rebuild its dictionary instead
   * of comparing times; Read_ddchrtdddbf, the last reader, sets it back to false.
   */
  public boolean first = true;
  /**
   * Toggle for selectAll: true means the next call selects every item of elh_list, false means it
   * deselects them.
   */
  public boolean select = true;
  public boolean select_msg = true;

  /**
   * Dependence directory, prjdir plus "dependence", set by Set_paths; it holds Easystruct.dat,
   * Msg.dat and every .obj cache written by the Write_ methods.
   */
  public String dir;
  /**
   * After Set_paths runs, both project paths end with a backslash, so file names are appended
   * directly, as in prjdir+"dd.dbf".
   */
  public static String prjdir;
  public static String prjoutdir;
  public static String pathjavajsdbin;
  public static Hashtable ent_list = null;
  /**
   * Maps each .dbf file name, such as "dd.dbf", to a Long of its last-modified time; it is loaded
   * from Easystruct.dat and written back by Read_ddchrtdddbf.
   */
  Hashtable struct;
  Hashtable records;
  /**
   * Maps a Ddrec record_id to its Ddrec; filled by set_msgname and read by get_msgname.
   */
  public static Hashtable msgname = new Hashtable();
  public static Hashtable fields_key  = new Hashtable();
  public static CSLog log_msg;

  public ObjectInputStream in;
  /**
   * Stream on Easystruct.dat opened by jbInit and kept open through all six readers until
   * Read_ddchrtdddbf writes struct into it and closes it; is_struct_msg replaces it with a stream
   * on Msg.dat.
   */
  public ObjectOutputStream out;
  File easy;
  File f1;
  /**
   * Each dictionary stays null until its Read_ method loads or builds it; Create_ent needs all of
   * them.
   */
  public Dddbf dddbf;
  public Ddeledbf ddeledbf;
  public Ddrecdbf ddrecdbf;
  public Ddreceledbf ddreceledbf;
  public Ddchrtdbf ddchrtdbf;
  public Ddchrtdddbf ddchrtdddbf;

  FileDialog openFileDialog1;
  TextField textDirectory;
  Button buttonEsegui;
  public TextField textField1;
  Label directory_out;
  TextField textOutput;
  public Label directory_prog;
  Checkbox generazione_messaggi;
  Label label1;
  Label label2;
  List elh_list;
  List msg_list;
  Button selbtb;
  Button selbtb_msg;
  MenuBar mainMenuBar;
  Menu menu1;
  Menu menu2;
  Menu menu3;
  /**
   * Writer opened by jbInit on prjoutdir+"entita".
   */
  public static CSBufferedWriter wr = null;

  public Frame1() {
  } 

  /**
   * The title is not used; an exception from jbInit is only printed, so the object may be left
   * with some paths or dictionaries unset.
   */
  public Frame1(String title)
  {
	  
  try  {  
      jbInit();
    }
     catch(Exception e)
      {	
		e.printStackTrace();
      }
  }

  public void jbInit() throws Exception
  {
	try {
	    // An empty path makes charAt(-1) throw StringIndexOutOfBoundsException, caught below,
	    // which also skips reading the output path. A path like C:\prj becomes C:\prj\ while one
	    // already ending in a backslash is kept.
	    prjdir = CSUtil.Read_Project_Path();
  	    if(!(prjdir.charAt(prjdir.length()-1)=='\\'))
   	   	{
   	  		StringBuffer testo = new StringBuffer(prjdir);
   	   		testo = testo.append('\\');
   	  		prjdir = new String(testo);
   	  	}
   	  
   	  	prjoutdir  = CSUtil.Read_Project_Out_Path();
   	  
   	    if(!(prjoutdir.charAt(prjoutdir.length()-1)=='\\'))
   	   	{
   	  		StringBuffer testo = new StringBuffer(prjoutdir);
   	   		testo = testo.append('\\');
   	  		prjoutdir = new String (testo);
   	  	}
   	}
   	catch (StringIndexOutOfBoundsException e)
   	{
   		System.out.println("Probabile errore nel file di configurazione del progetto.Controllare  ecwin.ini in particolare la voce project  nella chiave File ");
   		e.printStackTrace();
   	}
	// Set_paths replaces prjdir and prjoutdir with the text field contents, which start with the
	// values read from configuration above.
	textDirectory = new TextField(prjdir);
	textOutput = new TextField(prjoutdir);
	elh_list = new List();
	// Set_paths must run before anything uses dir, since it derives dir from the text fields
	// filled just above.
	Set_paths();
     	Reset_struct();
	// mkdir creates only the last directory level, and its result is not checked.
	if (!new File(dir).isDirectory()) {
		System.out.println("non esiste la directory");
		new File(dir).mkdir();	
	}
	
	new CSFile(dir).DeleteAllFiles();
							
	// The presence of Easystruct.dat decides the mode: absent means a first run with an empty
	// table, present means the stored times are loaded for comparison.
	if (!new File(dir+"\\Easystruct.dat").isFile()) {
		System.out.println("non esiste il file Easystruct.dat");
		easy = new File(dir+"\\Easystruct.dat");
		first = true;

        try {
			// Opening the stream writes the serialization header at once; the table itself is
			// written only at the end of Read_ddchrtdddbf.
			out = new ObjectOutputStream(new FileOutputStream(dir+"\\Easystruct.dat"));
			struct= new Hashtable();
        }catch(Exception e){System.out.println("errore nella scrittura "+e);}
	}
	else {	
	   first = false;
	   try {
		 in =new ObjectInputStream(new FileInputStream(dir+"\\Easystruct.dat"));
		 // The table is read completely and the input closed before the same file is reopened for
		 // output, because the FileOutputStream truncates it. If the run stops before the table is
		 // written back, only the header remains, and the next run hits the EOFException below.
		 struct = (Hashtable)in.readObject();
		 in.close();
		 out =new ObjectOutputStream(new FileOutputStream(dir+"\\Easystruct.dat"));
	   }
	   catch(EOFException e2)
	     {
	       System.out.println("EOFException");
	       System.out.println(e2+" --> "+" si consiglia di rimuovere "+dir+"\\Easystruct.dat");
	       first = true;
	       System.exit(1);
	     }
	     catch(Exception e){System.out.println("qui1"+e);}
	}
	
	// id names the reader in progress, so the catch messages below can say which .dbf failed.
	String id =null;
	 try {
		// Read_ddchrtdddbf must stay last, because it clears first and writes and closes out; the
		// other readers only add entries to struct.
		wr = new CSBufferedWriter(prjoutdir+"entita");
   		f1 = new File(prjdir+"dd.dbf");
   		id = "dddbf";
   		Read_dddbf(f1);
   		id = "ddreceledbf";
   		f1 = new File(prjdir+"ddrecele.dbf");
   		Read_ddreceledbf(f1);
   		f1 = new File(prjdir+"ddele.dbf");
   		id = "ddeledbf";
   		Read_ddeledbf(f1);
   		id = "ddrecdbf";
   		f1 = new File(prjdir+"ddrec.dbf");
   		Read_ddrecdbf(f1);
   		id = "ddchrtdbf";
   		f1 = new File(prjdir+"ddchrt.dbf");
   		Read_ddchrtdbf(f1);
   		id = "ddchrtdddbf";
   		f1 = new File(prjdir+"ddchrtdd.dbf");
   		Read_ddchrtdddbf(f1);
   	}
   	catch (NullPointerException e) {
				System.out.println("read "+id+" : "+e);
	}
   	catch (IOException e1) { System.out.println("read "+id+" : "+e1); }
   	System.out.println("finito");
   	// Each chart whose obj_type is "elh" is listed as its chrt_fname and chart_id separated by a
   	// space; if ddchrtdbf failed to load, the list stays empty.
   	if(ddchrtdbf!=null)
	 {
	 	for(int i=0;i<ddchrtdbf.size();i++)
	   	{		
	         if(( (Ddchrt)ddchrtdbf.elementAt(i)).obj_type.equals("elh"))
	         	elh_list.add(( (Ddchrt)ddchrtdbf.elementAt(i)).chrt_fname+" "+( (Ddchrt)ddchrtdbf.elementAt(i)).chart_id);
	          	
	   	}
	 }
  }


 //formatta prjdir e prjoutdir in modo che abbiano un backslash finale e imposta la directory delle dipendenze
  public void Set_paths()
  { prjdir = textDirectory.getText(); 
    // An empty text field makes charAt(-1) throw StringIndexOutOfBoundsException, which is not
    // caught in this method.
    prjoutdir = textOutput.getText(); 

    if(!(prjdir.charAt(prjdir.length()-1)=='\\'))
   	 {
   	  	StringBuffer testo = new StringBuffer(prjdir);
   	   	testo = testo.append('\\');
   	   	prjdir = new String(testo);
   	 }
   	 if(!(prjoutdir.charAt(prjoutdir.length()-1)=='\\'))
   	 {
   		StringBuffer testo = new StringBuffer(prjoutdir);
   	    testo = testo.append('\\');
   	    prjoutdir = new String(testo);
   	 }
     // The generator path is looked up by CSUtil.project_name, independently of the two text
     // fields.
     pathjavajsdbin =  CSUtil.Read_path_gen(CSUtil.project_name); 
 	dir = prjdir + "dependence";
  }
  
 //	*** REGOLA *** Ogni metodo read_xxx svolge i seguenti passi:
 // 1)verifica se si la prima volta o se i files presenti in easystruct.dat erano stati aggiornati
 // 2)chiama il metodo write_xxx(....) il quale costruisce l'istanza della classe corrispondente,
 //   altrimenti rilegge l'istanza dal file .obj


  public void Reset_struct()
  {
 	// After this, a dictionary whose reader fails stays null rather than keeping an object from an
 	// earlier run.
 	dddbf = null;
	ddeledbf = null;
	ddrecdbf =null;
	ddreceledbf = null;
    ddchrtdbf = null;
    ddchrtdddbf = null;
    }
  
 public void Read_dddbf(File f1) throws IOException
  { DFileInputStream dd_file = null;
 	// A missing file is only reported: dd_file stays null, and in the rebuild branches that null
 	// is still passed to Write_dddbf.
 	try { 
 		System.out.println("Lettura dd.dbf");
    	dd_file = new DFileInputStream(prjdir+"dd.dbf");
   	 }
   	 catch(FileNotFoundException e)
   	 {
   		System.out.println("File DD.DBF non trovato");
   	 }
         // There are three cases: first run rebuilds, a changed time rebuilds, and an equal time
         // reloads dddbf.obj from dir.
         if(first)
 	   {
   	 		 Write_dddbf(dd_file);
     		 // File.lastModified returns 0 for a missing file, so a file that does not exist is
     		 // recorded with time 0.
     		 struct.put("dd.dbf", new Long(f1.lastModified()));      
        }
     else if((((Long)struct.get("dd.dbf")).longValue())!= f1.lastModified())
         {
  	      Write_dddbf(dd_file);
	      struct.put("dd.dbf", new Long(f1.lastModified()));
		 }
	else 
	{    
		System.out.println(" dddbf non e' stato aggiornato");
	  	try
		 {
	  		// Reading the cache can throw IOException, for example when dddbf.obj is absent; it
	  		// propagates to jbInit.
	  		ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir+"\\dddbf.obj")) ;
	    	dddbf = (Dddbf)in.readObject();
	  		in.close();
	  	}
	  	 catch (ClassNotFoundException e)
		{
	 	 	System.out.println("classe Dddbf non presente all'interno del file "+dir+"\\dddbf.obj"+" :"+e);
	  	}
	}
  }


  public void Write_dddbf(DFileInputStream dd_file)
  {
	 try
		{
	   		// If parsing throws Dexception, dddbf keeps its previous value and no .obj is written.
	   		// The stream is closed in a separate try so that it is closed on success and on
	   		// failure alike.
	   		dddbf = new Dddbf(dd_file);
			ObjectOutputStream out = new  ObjectOutputStream(new FileOutputStream(dir+"\\dddbf.obj"));
	  		out.writeObject(dddbf);
	  		out.flush();
	   		out.close();
	  	}
	  	catch (Dexception e) {
	  		System.out.println(e.msg);
	  	}
	  	catch (IOException e) {
	     	System.out.println("Errore nella allocazione di Dddbf");
	  	}
	  	try
	  	 {
	    	dd_file.close();
	  	 }
	  	catch(IOException e)  
	   	{
	     	System.out.println("Errore nella chiusura di dd.dbf");
	    }
  }
  
// ddele.dbf
  public void Read_ddeledbf(File f1) throws IOException
  {
  // Same three-way choice as Read_dddbf, keyed on "ddele.dbf" in struct and caching to
  // ddeledbf.obj.
  DFileInputStream ddele_file=null;
  	try 
  	{
  	 	ddele_file = new DFileInputStream(prjdir+"ddele.dbf");
   	}
  	catch(FileNotFoundException e)
  	{
   		System.out.println("File DDELE.DBF non trovato");
  	}
     if(first)
     {
      	Write_ddeledbf(ddele_file);
  		struct.put("ddele.dbf", new Long(f1.lastModified())) ;                
  	 }
  	else if((((Long)struct.get("ddele.dbf")).longValue())!= f1.lastModified())
  	  {
   	 		System.out.println(" ddeledbf e' stato aggiornato");
   	 		Write_ddeledbf(ddele_file);
	   		struct.put("ddele.dbf", new Long(f1.lastModified()));
  		}
 
  	else 
   	{
   		System.out.println(" ddeledbf non e' stato aggiornato");
       	try
      	{
   	  		ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir+"\\ddeledbf.obj")) ;
      		ddeledbf = (Ddeledbf)in.readObject();
  	  		in.close();
  	   	}
  	  	catch (ClassNotFoundException  e) 
  	  	{
  	  		System.out.println("classe Ddeledbf non presente all'interno del file "+dir+"\\ddeledbf.obj"+" :"+e);
  	  	}
   	}
  }

public void Write_ddeledbf(DFileInputStream dd_file)
  {
  	try
   	{
  		// Unlike the other dictionaries, Ddeledbf also receives prjdir along with the open stream.
  		ddeledbf = new Ddeledbf(dd_file,prjdir);
 		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir+"\\ddeledbf.obj"));
  		out.writeObject(ddeledbf);
	   	out.flush();
	   	out.close();
	}
	catch (Dexception e){
		e.printStackTrace();
		System.out.println(e.msg);
	}
	catch (IOException e){
	  		System.out.println("Errore nella allocazione di Ddeledbf"+e);
	}
	try
	{
	 	dd_file.close();
	}
 	catch(IOException e)  
   	{
    	System.out.println("Errore nella chiusura di ddele.dbf"); 
   	} 
  }

// ddrecdbf
  public void Read_ddrecdbf(File f1) throws IOException
  {
  // Same three-way choice as Read_dddbf, keyed on "ddrec.dbf" and caching to ddrecdbf.obj.
  DFileInputStream ddrec_file=null;
  	try 
  	{
  		System.out.println("Lettura ddrec.dbf");
	  	ddrec_file = new DFileInputStream(prjdir+"ddrec.dbf");
    }
  	catch(FileNotFoundException e)
  	{
   		System.out.println("File DDREC.DBF non trovato");
  	}
    if(first)
    {
   	 	Write_ddrecdbf(ddrec_file);
   	 	struct.put("ddrec.dbf", new Long(f1.lastModified()));                
  	}
  	else if((((Long)struct.get("ddrec.dbf")).longValue())!= f1.lastModified())
  	  {
   	 		System.out.println(" ddrecdbf e' stato aggiornato");
   	 		Write_ddrecdbf(ddrec_file);
	   		struct.put("ddrec.dbf", new Long(f1.lastModified()));
  		}
 
  	else 
   	{
   		System.out.println(" ddrecdbf non e' stato aggiornato");
      	try
      	{
   	  		ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir+"\\ddrecdbf.obj")) ;
      		ddrecdbf = (Ddrecdbf)in.readObject();
  	  		in.close();
  	  	}
   	  	catch (ClassNotFoundException  e) 
  	  	{
  	  		System.out.println("classe Ddrecdbf non presente all'interno del file "+dir+"\\ddrecdbf.obj"+" :"+e);
  	  	}
   	}
  }

  public void Write_ddrecdbf(DFileInputStream dd_file)
  {
  	try
   	{
  		ddrecdbf = new Ddrecdbf(dd_file);
		//scrive ddrecdbf.obj e, se esiste la cartella modello del progetto,
		//ne copia il contenuto nel file ddrec.ser
 		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir+"\\ddrecdbf.obj"));
  		out.writeObject(ddrecdbf);
	   	out.flush();
	   	out.close();
		// The system class loader looks up the project's modello folder on the class path; when it
		// exists, u.getPath() gives its directory, so ddrec.ser is created inside it.
		URL u = ClassLoader.getSystemResource(CSUtil.Read_Project_Name()+"/modello/");
	   	if(u!=null)
		{
			File inFile = new File(dir+"\\ddrecdbf.obj");
			FileInputStream fis = new FileInputStream(inFile);
			FileOutputStream fos = new FileOutputStream(u.getPath()+"ddrec.ser");
		
			// The whole .obj is copied byte for byte through one buffer sized to the file length,
			// read with a single read call.
			byte[ ] data = new byte[(int)inFile.length()];
			fis.read(data);
			fos.write(data);
			fos.close();
			fis.close();
		}

	}
	catch (Dexception e){
	  		System.out.println(e.msg);
		   }
	catch (IOException e){
		  		System.out.println("Errore nella allocazione di Ddrecdbf");
		  }
	try
	{
	 	dd_file.close();
	}
	 	catch(IOException e)  
	   	{
	     	System.out.println("Errore nella chiusura di ddrec.dbf");
	    } 
  }

// ddreceledbf.dbf
 
public void Read_ddreceledbf(File f1) throws IOException
 {
 // Same three-way choice as Read_dddbf, keyed on "ddrecele.dbf" and caching to ddreceledbf.obj.
 DFileInputStream ddrecele_file=null;
   try 
   {
  	System.out.println("Lettura ddrecele.dbf");
 	ddrecele_file = new DFileInputStream(prjdir+"ddrecele.dbf");
   }
   catch(FileNotFoundException e) 
   {
    System.out.println("File DDRECELE.DBF non trovato");
   }
    if(first)
    {
   	 		Write_ddreceledbf(ddrecele_file);
	   		struct.put("ddrecele.dbf", new Long(f1.lastModified()));                
   }
   else if((((Long)struct.get("ddrecele.dbf")).longValue())!= f1.lastModified())
   {
   		System.out.println(" ddreceledbf e' stato aggiornato");
   	 	Write_ddreceledbf(ddrecele_file);
	    struct.put("ddrecele.dbf", new Long(f1.lastModified()));
   }
   else 
   {
    System.out.println(" ddreceledbf non e' stato aggiornato");
    try
   	{
   		ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir+"\\ddreceledbf.obj")) ;
      	ddreceledbf = (Ddreceledbf)in.readObject();
   		in.close();
   	}
    catch (ClassNotFoundException e)
   {
    System.out.println("classe Ddreceledbf non presente all'interno del file "+dir+"\\ddeledbf.obj"+" :"+e);
   }
   }
}

public void Write_ddreceledbf(DFileInputStream dd_file)
{
  	try
	{
		ddreceledbf = new Ddreceledbf(dd_file);
		//scrive ddreceledbf.obj e, se esiste la cartella modello del progetto,
		//ne copia il contenuto nel file ddrecele.ser
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir+"\\ddreceledbf.obj"));
		out.writeObject(ddreceledbf);
	   	out.flush();
	   	out.close();
		// As in Write_ddrecdbf, the freshly written .obj is copied whole to ddrecele.ser when the
		// modello folder is found on the class path.
		URL u = ClassLoader.getSystemResource(CSUtil.Read_Project_Name()+"/modello/");
	   	if(u!=null)
		{
			File inFile = new File(dir+"\\ddreceledbf.obj");
			FileInputStream fis = new FileInputStream(inFile);
			FileOutputStream fos = new FileOutputStream(u.getPath()+"ddrecele.ser");
		
			byte[ ] data = new byte[(int)inFile.length()];
			fis.read(data);
			fos.write(data);
			fos.close();
			fis.close();
		}
		
  	}
  	catch (Dexception e)
  	{
   		System.out.println(e.msg);
  	}
  	catch (IOException e)
  	{
    	System.out.println("Errore nella allocazione di Ddreceledbf");
  	}
  	try
  	{
    	dd_file.close();
  	}
  	catch(IOException e)  
   	{
     	System.out.println("Errore nella chiusura di ddrecele.dbf");
    } 
 }

 // ddchrtdbf

   public void Read_ddchrtdbf(File f1) throws IOException
  {
  // Same three-way choice as Read_dddbf, keyed on "ddchrt.dbf" and caching to ddchrtdbf.obj;
  // jbInit later reads this dictionary to fill elh_list.
  DFileInputStream ddchrt_file=null;
  	try 
  	{
		System.out.println("Lettura ddchrt.dbf");
	  	ddchrt_file = new DFileInputStream(prjdir+"ddchrt.dbf");
   	}
  	catch(FileNotFoundException e)
  	{
   		System.out.println("File DDCHRT.DBF non trovato");
  	}
    if(first)
    {
   	 	Write_ddchrtdbf(ddchrt_file);
   	 	struct.put("ddchrt.dbf", new Long(f1.lastModified()));                
  	}
  	else if((((Long)struct.get("ddchrt.dbf")).longValue())!= f1.lastModified())
  	  {
   	 		System.out.println(" ddchrtdbf e' stato aggiornato");
   	 		Write_ddchrtdbf(ddchrt_file);
	   		struct.put("ddchrt.dbf", new Long(f1.lastModified()));
  		}
 
  	else 
   	{
   		System.out.println(" ddchrtdbf non e' stato aggiornato");
      	try
      	{
   	  		ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir+"\\ddchrtdbf.obj")) ;
      		ddchrtdbf = (Ddchrtdbf)in.readObject();
  	  		in.close();
  	   	}
  	  	catch (ClassNotFoundException  e) 
  	  	{
  	  		System.out.println("classe Ddchrtdbf non presente all'interno del file "+dir+"\\ddchrtdbf.obj"+" :"+e);
  	  	}
   	}
  }

 public void Write_ddchrtdbf(DFileInputStream dd_file)
  {
  	try
   	{
  		ddchrtdbf = new Ddchrtdbf(dd_file);
 			
 		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir+"\\ddchrtdbf.obj"));
  		out.writeObject(ddchrtdbf);
	   	out.flush();
	   	out.close();
           	
    }
	  
	  catch (Dexception e)
	  { System.out.println(e.msg);
	  }
	  catch (IOException e)
	  { System.out.println("Errore nella allocazione di Ddchrtdbf");
	  }
	  try
	  { dd_file.close();
	  }
	  catch(IOException e)  
	   { 
	    	System.out.println("Errore nella chiusura di ddchrt.dbf");
	  } 
  }



 
 // ddchrtdddbf

   public void Read_ddchrtdddbf(File f1) throws IOException
  {
  DFileInputStream ddchrtdd_file=null;
  	try 
  	{
		System.out.println("Lettura ddchrtdd.dbf");
	  	ddchrtdd_file = new DFileInputStream(prjdir+"ddchrtdd.dbf");
   	}
  	catch(FileNotFoundException e)
  	{
   		System.out.println("File DDCHRT.DBF non trovato");
  	}
    if(first)
    {
		// Clearing first here, in the last reader, keeps every earlier reader in rebuild mode
		// during a first run.
		first = false;
   	 	Write_ddchrtdddbf(ddchrtdd_file);
   	 	struct.put("ddchrtdd.dbf", new Long(f1.lastModified()));                
  	}
  	else if((((Long)struct.get("ddchrtdd.dbf")).longValue())!= f1.lastModified())
  	  {
   	 		System.out.println(" ddchrtdddbf e' stato aggiornato");
   	 		Write_ddchrtdddbf(ddchrtdd_file);
	   		struct.put("ddchrtdd.dbf", new Long(f1.lastModified()));
  		}
 
  	else 
   	{
   		System.out.println(" ddchrtdddbf non e' stato aggiornato");
      	try
      	{
   	  		ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir+"\\ddchrtdddbf.obj")) ;
      		ddchrtdddbf = (Ddchrtdddbf)in.readObject();
  	  		in.close();
  	   	}
  	  	catch (ClassNotFoundException  e) 
  	  	{
  	  		System.out.println("classe Ddchrtdddbf non presente all'interno del file "+dir+"\\ddchrtdbf.obj"+" :"+e);
  	  	}
   	}
  
 
    // struct now holds the time of all six files and goes through the stream jbInit opened; out is
    // closed here, so another call would need a new stream opened first.
    out.writeObject(struct);     /*aggiorno Easystruct.dat con i timestamp di tutti i file dbf usati 
    	 						nell'applicativo*/
 	out.flush();
    out.close();
    System.out.println(" ho aggiornato Easystruct.dat");
  
  }




  public void Write_ddchrtdddbf(DFileInputStream dd_file)
  {
  	try
   	{
  		ddchrtdddbf = new Ddchrtdddbf(dd_file);
  			
 		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir+"\\ddchrtdddbf.obj"));
  		out.writeObject(ddchrtdddbf);
	   	out.flush();
	   	out.close();
	}
  	catch (Dexception e) 
	  {
	  	System.out.println(e.msg);
  	}
	catch (IOException e) 
	  {
	   	System.out.println("Errore nella allocazione di Ddchrtdddbf");
	}
	try
	{	
		dd_file.close();
	}
	catch(IOException e)  
	{
	   	System.out.println("Errore nella chiusura di ddchrtdd.dbf");
	} 
  }




  //costruisce l'entita' descritta in un file elh e la inserisce nella hashtable ent_list

 public Jsdent Create_ent(String elh_name,File f1,String chrt_name,Hashtable ent_list)
  {
  // ent stays null when the .elh file is missing or the Jsdent constructor fails; callers must
  // check the result.
  Jsdent ent=null;	
  DFileInputStream elh=null;
  if(!new File(prjdir+elh_name).isFile())
    System.out.println("non trovo il file "+prjdir+elh_name);
  else
  {
	  try
	    {   
		elh = new DFileInputStream(prjdir+elh_name);
		System.out.println("lettura file elh: "+elh_name);	
		if (elh_name.equals("cpm014f0.elh"))
			System.out.println("lettura file elh: "+elh_name);
		// The order matters: the tree is built before Jsdent processes its root, and the message
		// list is built from the same root before setglobal finishes the entity.
		Ectree tree = new Ectree(elh);
		tree.buildtree();
		// The entity takes the chart, element and record dictionaries loaded by jbInit, so jbInit
		// has to have run first.
		ent = new Jsdent(chrt_name,ddchrtdddbf,dddbf,ddrecdbf); 
        ent.process(tree.root);
        ent.setstate(tree.root);
		ent.buildStvect(ddreceledbf,ddeledbf);
		Jsdentmsg entmsg = new Jsdentmsg(ent);
		entmsg.buildmsglist(tree.root,dddbf,ddchrtdbf);
		ent.setglobal();
        // The entry is stored in the table passed in, replacing any entry with the same chrt_name,
        // and its time is the last-modified time of f1, not of the .elh file.
        ent_list.put(chrt_name,new ent_struct(new Long(f1.lastModified()),ent));   
        System.out.println("ho inserito nella lista delle entita "+chrt_name);	
        } //try
      catch(IOException e) { System.out.println("111Errore nella allocazione di Ectree");}
      catch(Dexception e){System.out.println(e.msg);}
	  catch (Exception e) {e.printStackTrace();}
      // The .elh stream is closed after the try above, whether the build succeeded or failed.
      try{    
       elh.close();
      } //try
      catch(IOException e) { System.out.println("Errore nella chiusura di un file elh");}
  }
    return ent;
  }
  
  
  void Open_Action(ActionEvent event) {
       openFileDialog1.show();
       }

    void About_Action(ActionEvent event) {
    }

    void Exit_Action(ActionEvent event) {
    }

    public void selectAll(Event event)
	{   
		// For example, starting with select true, the first call selects every item and relabels
		// the button "Deselect All", and the next call deselects them and restores "Select All".
		if (select)
		{	selbtb.setLabel("Deselect All");
			for ( int i=0; i<elh_list.getItemCount(); i++ )
	    	{	elh_list.select(i);
		    }
	    	select=false;
		}
		else
		{	selbtb.setLabel("Select All");
			for ( int i=0; i<elh_list.getItemCount(); i++ )
	    	{	elh_list.deselect(i);
		    }
	    	select=true;
		}
	}


   public void selectAll_msg(Event event)
	{   
		// Same toggle as selectAll, applied to msg_list, its button and select_msg.
		if (select_msg)
		{	selbtb_msg.setLabel("Deselect All");
			for ( int i=0; i<msg_list.getItemCount(); i++ )
	    	{	msg_list.select(i);
		    }
	    	select_msg=false;
		}
		else
		{	selbtb_msg.setLabel("Select All");
			for ( int i=0; i<msg_list.getItemCount(); i++ )
	    	{	msg_list.deselect(i);
		    }
	    	select_msg=true;
		}
	}

  public void Read_keys(Hashtable h)
  {
	  String s;
	   Enumeration e = h.keys();
	  	// Each key is cast to String, so a key of another type throws ClassCastException; nothing
	  	// is stored or returned.
	  	while(e.hasMoreElements())
	   	{					 
	   		s=(String)e.nextElement();	
	    }; 
	  
  }
  
  public boolean is_struct_msg(ObjectOutputStream out1)
  {
   boolean first_msg=true;	
    // Returns false when Msg.dat did not exist and true when it did; the stream that rewrites
    // Msg.dat is left in out.
    if(!new File(dir+"\\Msg.dat").isFile())	
	{
		System.out.println("non esiste il file Msg.dat");
		easy = new File(dir+"\\Msg.dat");
		first_msg = false;
        try {
			out = new ObjectOutputStream(new FileOutputStream(dir+"\\Msg.dat"));
			
        }
        catch(Exception e)
        {System.out.println("errore nella scrittura di "+dir+"\\Msg.dat");}
	}
	else 
    {	
  	 System.out.println("il file "+dir+"\\Msg.dat"+" esiste gia'");	
  	 first_msg=true;
      try {
	  in =new ObjectInputStream(new FileInputStream(dir+"\\Msg.dat"));
	  in.close();
	  // Reopening the file for output truncates it, so Msg.dat keeps only a fresh header until
	  // something writes through out.
	  out =new ObjectOutputStream(new FileOutputStream(dir+"\\Msg.dat"));
	 } 
	 catch(EOFException e2)
	 {
	   System.out.println("EOFException");
       System.out.println(e2+" --> "+" si consiglia di rimuovere "+dir+"\\Msg.dat");   	   
       first_msg = true;
	   System.exit(1);
	 } 
	 catch(Exception e)
	 {System.out.println("is_struct_msg"+e);} 
    }	
   return(first_msg);
  }
  
  public void Set_Dictionary(Jsdent ent,Hashtable h)
  {	
  	Elestatevector ev;
  	 Elestatevector found; 
  	Vector v =ent.record;
  	      // The first vector seen for a field name wins: if ent.record holds two vectors with
  	      // fieldname "X", only the first is put into h, and names already in h are never
  	      // replaced.
  	      for(int i=0;i<v.size();i++)
	{	
		ev =(Elestatevector)v.elementAt(i);
		found = (Elestatevector)h.get(ev.fieldname);
		if (found==null)
				h.put(ev.fieldname,ev);	
	}
  }
  
  public static void set_msgname(Ddrec d)
  {
  	// A later Ddrec with the same record_id replaces the earlier one.
  	msgname.put(d.record_id,d); 
  }

  public static String get_msgname(String name_msg)
  {
    // A name never registered through set_msgname gives null from the table, and reading rec_alias
    // then throws NullPointerException.
    return ((Ddrec)msgname.get(name_msg)).rec_alias;
  }
}//class
