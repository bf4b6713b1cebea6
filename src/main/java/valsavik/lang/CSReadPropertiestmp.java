/*
 * Turns tagged text descriptions of forms into SQL scripts for the tables t_jframe, t_jcomponent,
 * t_jlink and t_jaccess, and can show a node tree with a checkbox table in a Swing window.
 * generatePackage, or the constructor taking a list of paths, opens the script writers in an sql
 * folder beside the input and then hands each input file to GetLine. GetLine reads the file line
 * by line and passes each line holding an "@" tag to GetType, which writes component and link rows
 * straight away, and to SetValue, which sends frame, tab pane, frame type and package label
 * entries to the Read methods. These methods share the parsed values, the writers and the warning
 * text through instance and static fields, so the writers must be open before GetLine runs; main
 * prints the collected warnings at the end.
 */
package valsavik.lang;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.io.CSFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeSelectionModel;

//Classe per la lettura delle propriet dei form di millennium
//Caratteristiche proprie di Millennium
public class CSReadPropertiestmp
{


//constants to define tag in properties file..
	
	public static final int SELECT = 1;
	public static final int FROM = 2;
	public static final int WHERE = 3;
	public static final int ORDER_BY = 4;
	public static final int EVENT = 5;
	public static final int PACKAGE_NAME = 6;
	public static final int TAB_PANE = 7;
	public static final int FRAME_NAME = 8;
	public static final int SPACE = 10;
	public static final int TAB = 11;
	public static final int LABEL_PACKAGE = 12;
	public static final int FRAME_TYPE = 13;
	public static final int JBUTTON = 14;
	public static Vector list_file = new Vector();
//public name of the tags
	public static String[] arr_type;
//value of type
	public int type;
//holds the name of the file...
	static String n_file = null; 
//holds the resource name
	String name_event = null;
	static String dir,path;
//holds the only name  (without extention...) of the file
  static String name_file = null;
	static String name_class = null;
//insserito per permettere all'utilizzatore di inserire, salvo modifiche, il path del file generato
	static String path_file_sql = null;

static String s_path = null;
	
//handler to file 
	BufferedReader in;
//boolean to tell us if a file is empty
	boolean sql_empty = true;

	/**
	 * Values parsed from the current tag line; GetType and the Read methods fill them and the
	 * INSERT builders read them. They are never cleared between lines or files, so a value that a
	 * line omits keeps the one read earlier.
	 */
	String window,lbframe,frame,frame_type,tab_pane,lbtab_pane,linktab_pane,jcomponent_id,
							 jcomponent_name,jcomponent_type;
	/**
	 * Warnings about missing ids, labels, types or links, appended by every parser and printed by
	 * main once the run ends.
	 */
	String log = "";
	/**
	 * Counts only the lines GetLine actually processes; blank lines and lines holding "//" are
	 * skipped and not counted, so the numbers in the log can be lower than physical line numbers.
	 */
	int num_line = 1;
	StringTokenizer st_tmp,st_type;
	/**
	 * Writers for jcomponent.sql and jlink.sql; the caller must open both before GetLine, because
	 * GetType and ReadTabPane write to them directly.
	 */
	CSBufferedWriter bw_sql_component = null;
	CSBufferedWriter bw_sql_link = null;
	String act_package = "";
	/**
	 * Last dotted segment of the package named on the first tag line of the file being read (set
	 * in GetLine); used as jaccess_id in component, link and access rows.
	 */
	static String nm_package = "";
String lbl_package = "",local_path = "";
  CSNode tmp_root;
 /**
  * Keys map to Vectors of CSNode; View shows the last node under the first key and UnionTree
  * merges entries through node links.
  */
 Hashtable struct_tree = null;
 CSFile csfiletmp = null;
 String[]columnNames = {
	 "Identificativo Componente","Abilitato"
	 };
 public JLabel lbl;
 /**
  * Rows for the component table, each a two-element Vector of label and Boolean, rebuilt by the
  * tree selection listener.
  */
 public Vector value = new Vector();
 public Vector header = new Vector();
 public Vector column =new Vector();
 /**
  * Built from the still empty value Vector, so the table starts with no rows until a tree node is
  * selected.
  */
 public MyTableModel dfl = new MyTableModel(this,value,columnNames);
 public JTable jtbl;
 public JCheckBox jck = new JCheckBox();
 /**
  * Writer for jaccess.sql, opened in MakeSQLTable_jacces and closed by whichever entry point
  * started the run.
  */
 CSBufferedWriter bw_sql = null;

 public JTree tree;
 static{
	 	nm_package = "";
	 	arr_type = new String[15];
		arr_type[0] = "";
		arr_type[1] = "SELECT";
		arr_type[2] = "FROM";
		arr_type[3] = "WHERE";
		arr_type[4] = "ORDER_BY";
		arr_type[5] = "EVENT";	
		arr_type[6] = "PACKAGE_NAME";	
		arr_type[7] = "TAB_PANE";				
		arr_type[8] = "FRAME_NAME";		
		arr_type[9] = "BTN";	
		arr_type[10] = "";		
		arr_type[11] = "";								
		arr_type[12] = "LABEL_PACKAGE";
		arr_type[13] = "FRAME_TYPE";	
		arr_type[14] = "JBUTTON"; 
	 	s_path = csuti.getPathSeparator(); 

	}
 
	/**
	 * Processes each path in the Vector on its own, writing jcomponent.sql and jlink.sql into an
	 * sql folder next to that file. Unlike generatePackage it writes no DELETE lines and no frame
	 * rows, and useIdEvent keeps its default false.
	 */
	public CSReadPropertiestmp(Vector v)
	{
		for( int g = 0; g< v.size(); g++ )
		{
			try
			{
				csfiletmp  = new CSFile(((String)v.elementAt(g) ));
			}catch( Exception e )
			{
				System.out.println("errore durante l'apertura del file " +((String)v.elementAt(g) ));
			}
			// A missing file is reported on the console and skipped; the loop carries on with the
			// next path.
			if( csfiletmp.exists() == false ) 
        {
				System.out.println("il file " + ((String)v.elementAt(g)) + " non esiste");
        } else	//caso in cui il file esiste
        {
				try{
					//setto il nome del file
					in = new BufferedReader( new FileReader( ((String)v.elementAt(g)) ) );
					name_file = CSFile.getOnlyName( ((String)v.elementAt(g)) );	
					// come in generatePackage, gli sql vanno nella cartella sql accanto al file letto
					local_path = csfiletmp.getAbsoluteFile().getParent();
					new CSFile(local_path+s_path+"sql").mkdir();
					bw_sql_component = new CSBufferedWriter( new FileWriter(local_path+s_path+"sql"+s_path+"jcomponent.sql") );
					bw_sql_link = new CSBufferedWriter( new FileWriter(local_path+s_path+"sql"+s_path+"jlink.sql") );
					//Diamo slita alla lettura del file
					GetLine( in );
					// Closed per file so the rows written by GetLine are flushed before the next
					// file reopens the same paths.
					bw_sql_component.close();
					bw_sql_link.close();
					if( bw_sql != null )
						bw_sql.close();
				}catch( IOException e ){ //caso eccezione sul file
					System.out.println("errore durante l'apertura del file " + prj_path + n_file ); 
				}
			}//else
		}//for
		// Clears the static script path on the way out so a later run does not see a stale value.
		setPath_File_Sql(null);
	}

  //holds the path project.
  String prj_path,prj_out_path;

	/**
	 * Reads the project and output folders from the ini settings, so CSUtil.Set_ini_file must run
	 * first, as main does.
	 */
	public CSReadPropertiestmp(){
		prj_path = CSUtil.Read_Prj_Path();
		prj_out_path = CSUtil.Read_Project_Out_Path();
	}

	/**
	 * Uses the given folders directly instead of reading them from the ini file.
	 */
	public CSReadPropertiestmp(String prj_path,String prj_out_path){
		this.prj_path = prj_path;
		if( !prj_path.endsWith(s_path))
			prj_path = prj_path + s_path;
		this.prj_out_path = prj_out_path;
	}

  boolean useIdEvent;

	/**
	 * The t_jframe rows use the trimmed package argument as jaccess_id, while components, links
	 * and the access row use the static nm_package that GetLine reads from each file; useIdEvent
	 * adds an id_event column filled with '' to every INSERT.
	 */
	public void generatePackage(String nm_package, boolean useIdEvent){
    this.useIdEvent = useIdEvent;

		// The argument must have at least two dots. The first two segments become directories, and
		// the rest is the package used as jaccess_id. For example "a.b.c" gives the path
		// <out>/a/b/c and the jaccess_id "c".
		String projectName = nm_package.substring(0,nm_package.indexOf("."));
		nm_package = nm_package.substring(nm_package.indexOf(".")+1);
		
		projectName = projectName+s_path+nm_package.substring(0,nm_package.indexOf("."))+s_path;
		nm_package = nm_package.substring(nm_package.indexOf(".")+1);
		String base_dir = prj_out_path;
		
		CSBufferedWriter bw_sql_frame = null;
		
		if( !base_dir.endsWith(s_path) )
			base_dir+=s_path;

		local_path = base_dir+projectName+nm_package;
		
		CSFile f_dir = null;
		f_dir = new CSFile(local_path);
		 
		try{			

			// Nothing is written when the derived folder does not exist; the method just falls
			// through to closing the (null) writers.
			if( f_dir.isDirectory() ){

				CSFile dir_sql = new CSFile(local_path+s_path+"sql");

				if( !dir_sql.exists() ){
					dir_sql.mkdir();
				}

				bw_sql_frame = new CSBufferedWriter( new FileWriter(local_path+s_path+"sql"+s_path+"jframe.sql") );
				
			  // Each script starts with a DELETE for the package, so running it again replaces the
			  // rows instead of duplicating them.
			  bw_sql_frame.writeln("DELETE FROM t_jframe WHERE jaccess_id = '"+nm_package+"';");

				
				bw_sql_component = new CSBufferedWriter( new FileWriter(local_path+s_path+"sql"+s_path+"jcomponent.sql") );
 			  bw_sql_component.writeln("DELETE FROM t_jcomponent WHERE jaccess_id = '"+nm_package+"';");
				
				bw_sql_link = new CSBufferedWriter( new FileWriter(local_path+s_path+"sql"+s_path+"jlink.sql") );
 			  bw_sql_link.writeln("DELETE FROM t_jlink WHERE jaccess_id = '"+nm_package+"';");

				// Every .txt file in the folder is treated as one form description and appends to
				// the same three scripts.
				Vector lst_file =  f_dir.getTypeFiles( "txt" );

		 		for( int g = 0; g< lst_file.size(); g++ ){
					n_file = CSFile.getOnlyName(((String)lst_file.elementAt(g)));
					String file_path = local_path+s_path+((String)lst_file.elementAt(g) );
					csfiletmp  = new CSFile( file_path);
					if( csfiletmp.exists() == false )
					{
						System.out.println("il file " + file_path + " non esiste");
					} else
					{
						in = new BufferedReader( new FileReader( file_path ) );

						name_file = CSFile.getOnlyName( ((String)lst_file.elementAt(g)) );

						// Cleared so an @EVENT from the previous file cannot leak into this one.
						name_event = "";

						// GetLine leaves frame, lbframe and frame_type set from this file's
						// FRAME_NAME and FRAME_TYPE lines; the frame row below depends on them, so
						// it has to be written after parsing.
						GetLine( in );
	
						bw_sql_frame.writeln( 
			 	  		"INSERT INTO t_jframe ("+
			 	    	(useIdEvent ? "id_event,":"")+
			 	    	"stato,jaccess_id,"+
			 	    	"jframe_id,jframe_name,jframe_type,fl_main,dt_cancel) VALUES("+
			 	    	(useIdEvent ? "'',":"")+
			 	    	"1,'"+nm_package+"','"+
			 	    	frame+"',"+
			 	    	"'"+lbframe+"',"+
			 	    	"'"+frame_type+"',"+
			 	    	"'',null);" );
						
					}//else
				}//for in and out
			}
		}//try
		catch( IOException e ){
			e.printStackTrace();
		}finally
		{
			// Every writer that may have been opened is closed here, even after an IOException, so
			// already written lines reach disk.
			try{
				if( bw_sql_frame != null ){
					bw_sql_frame.close();
				}
				if( bw_sql != null )	
					bw_sql.close();
				if( bw_sql_component != null )
					bw_sql_component.close();
				if( bw_sql_link != null )
					bw_sql_link.close();
				
			}
			catch( Exception ef ){
				ef.printStackTrace();
			}
		}
	setPath_File_Sql(null);
	}

	/* Metodi Privati di servizio per la classe */
	/**
	* Legge i file di Millennium
	*/
	public void GetLine( BufferedReader f ) throws IOException
	{
		//dove mantengo la stringa dell'sql
		String l,s = "";
		// Stays true until the first tag line has set nm_package; text before that point is
		// dropped.
		boolean first_line = true;
		while( ( l = f.readLine() ) != null )
		{
			// Any line that contains "//" anywhere is skipped completely, not only from the
			// slashes onward.
			if( (l.indexOf( "//" ) == -1) && ( l.length() != 0 )  )
			{
				// A line with "@" starts a new entry; lines without one continue the text of the
				// current entry in s.
				if( l.indexOf("@") != -1 ) 
				{
					if( first_line )
					{
						// Takes the second blank-separated word and keeps its last dotted segment,
						// e.g. "@PACKAGE_NAME app.ui.clienti" sets nm_package to "clienti".
						st_tmp = new StringTokenizer( l," \t" );
						st_tmp.nextToken();
						st_tmp = new StringTokenizer( st_tmp.nextToken(),"." );
						while( st_tmp.hasMoreElements() )
						{
							nm_package = st_tmp.nextToken();
						}
						String type = GetType( l );
						if( type != null )
						{
							s += type.trim();
							first_line = false;
						}//if
					}else //if righe successive alla prima
					{
						// Blanks, tabs and commas separate the header word, so "@SELECT," still
						// compares equal to "@SELECT".
						StringTokenizer st = new StringTokenizer( l,"\t ,");
						String header = st.nextToken();
						//caso FORM con tab
						if( !header.equals("@SELECT") && sql_empty )
						{
							// Form entries are handled at once, line by line, through GetType then
							// SetValue on the whole line; sql_empty stays true so later lines keep
							// taking this route.
							Read_Tree_Windov( l );
							sql_empty = true;
						}
						else //caso librerie di sql (no form)
						{
							// From the first @SELECT on, the text gathered for the previous entry
							// is flushed through SetValue before the new entry starts
							// accumulating.
							sql_empty = false;
							/*mi faccio dare il valore*/
							SetValue( s );
							/*utiuzzo come buffer s*/
							s = "";
							String type = GetType( l );
							if(  type != null )
							{
								s +=  type.trim();
								first_line = false;
							}//if
						}//else
					}//else
				}//if 
				else{
					// Continuation lines are trimmed and joined with no separator, so words split
					// across lines run together.
					if( !first_line )
						s += l.trim();
				}//else
				num_line++;
			}//if
		}//while
		/*verifico di dover dare il valore*/
		if( ( s.length() != 0 ) && !sql_empty )
			SetValue( s );
		// The final entry is flushed only in the SQL route; in the form route every line was
		// already handled as it was read.
		return;
	}

	/**
	* Inizializza le variabili
	*/
	public String GetType( String l )
	{
		// Returns the line with its tag word removed for plain tags, or "" for @EVENT and
		// component tags whose rows it has already written itself. It always ends by setting the
		// type field to the tag's code.
		StringTokenizer st1 = null;
		String link = null;
		l = l.trim();
		StringTokenizer st = new StringTokenizer( l,"\t ");
		String types = st.nextToken();
		if( types == null )
			return null;
		String type_str = null;
		// Expected shape: "@EVENT id (label) -> frame @kind Type". Text before the second "@"
		// describes the component, and the second word after it is the component type.
		if( types.equalsIgnoreCase("@EVENT") )
		{
			// Six characters is the length of "@EVENT", so this drops the tag word.
			name_event = l.substring(6).trim();
			st_type = new StringTokenizer( name_event,"@" );
			name_event = st_type.nextToken().trim();
			type_str = st_type.nextToken();
			if( type_str != null )
			{
				type_str = type_str.trim();					
				st_type = new StringTokenizer(type_str,"\t ");
				st_type.nextToken();
				jcomponent_type = st_type.nextToken("\t ").trim();	
			}else{
				log += "tipo mancante per  il componente "+name_event+
				"all'interno del file"+name_file+" riga "+num_line+"\n";
			}
			// The first word is the component id; the next token then switches the delimiter to
			// ")", so a label with spaces survives, e.g. "btnOk (Conferma ordine) -> frmB" gives
			// label " (Conferma ordine" and Tail makes it "Conferma ordine".
			st = new StringTokenizer(name_event,"\t ");
			name_event = st.nextToken().trim();
			jcomponent_id = name_event;
			String label = st.nextToken(")").trim();
			CSNode node = null;
			if( label != null && label.trim().length() > 0 )
			{
				label = Tail( label );
				jcomponent_name = label;

				// After the label, the remaining text up to the end of the description, e.g. " ->
				// frmB", is the link part.
				if( st.hasMoreElements() ){
					link = st.nextToken().trim();
				}
				if( link != null && link.trim().length() > 0 ){
					// "->" here is a set of delimiter characters ('-' and '>'), not a string, so "
					// -> frmB" yields "frmB".
					st_tmp = new StringTokenizer(link,"->");
					link = st_tmp.nextToken().trim();
					// Settype also overwrites the type field; the call at the end of the method
					// sets it back to the tag's own code.
					node = new CSNode(label,name_event,Settype(jcomponent_type.toUpperCase()),link);

					try{
						// A link row records that this component opens another frame, keyed by
						// package, current frame and component id.
						bw_sql_link.writeln( 
		 	  			"INSERT INTO t_jlink ("+
				 	    	(useIdEvent ? "id_event,":"")+
		    				"stato,jaccess_id,"+
		    				"jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES("+
			    			(useIdEvent ? "'',":"")+
							"1,"+
							"'"+nm_package+"','"+
							frame+"',"+
	 						"'"+jcomponent_id+"',"+
	  						"'"+link+"'," +
							"null);" );
					}catch( IOException ey ){ ey.printStackTrace(); }
					
				}
				else{
					node = new CSNode(label,name_event,Settype(jcomponent_type.toUpperCase()));
				}

				try{
				// One component row per event, written whether or not a link was found; a missing
				// label writes nothing and only logs.
				bw_sql_component.writeln( 
		 	  	"INSERT INTO t_jcomponent ("+
		 	    	(useIdEvent ? "id_event,":"")+
		 	    	"stato,jaccess_id,"+
		    		"jframe_id,jcomponent_id,jcomponent_name,jcomponent_type,dt_cancel) VALUES("+
		    		(useIdEvent ? "'',":"")+
		    		"1,"+
		    		"'"+nm_package+"','"+
		    		frame+"',"+
		    		"'"+jcomponent_id+"',"+
		    		"'"+jcomponent_name+"',"+   						
		    		"'"+jcomponent_type+"',"+
		    		"null);" );

				}catch( IOException e )
				{
					e.printStackTrace();
				}
			}else{
				log += "label mancante per  il componente "+name_event+
				"all'interno del file"+name_file+" riga "+num_line+"\n";
			}
		l ="";
		}//if
		else
		if( types.equals("@JBUTTON") || types.equals("@CSSIMPLEFIELD") || 
				types.equals("@JTABBEDPANE") || types.equalsIgnoreCase("@JLabel") || types.equalsIgnoreCase("@JPasswordField") )
		{
				/*modifica nella leggenda di generatore*/
				l = l.substring(1).trim();
				// Expected shape after the "@" is dropped: "TAG id (label) -> frame", e.g.
				// "JBUTTON btnSave (Salva) -> frmB" gives type "JBUTTON", id "btnSave", label
				// "Salva" and link "frmB".
				String s_component = l, label = "";
				// Splitting on the '-' and '>' characters separates the description from the
				// linked frame name.
				if( l.indexOf("->")!=-1){
					st1 = new StringTokenizer( l,"->" );
					s_component = st1.nextToken().trim();
				}
				// jcomponent_type becomes the tag word as written in the file, not a separate type
				// clause as with @EVENT.
				st = new StringTokenizer(s_component,"\t ");
				System.out.println("types "+types+" s_component "+s_component);
				if( st.hasMoreElements() )
					jcomponent_type = st.nextToken().trim();
				else{
					log += "tipo mancante per  il componente "+s_component+
					"all'interno del file"+name_file+" riga "+num_line+"\n";
				}
				if( st.hasMoreElements() )
					jcomponent_id = st.nextToken().trim();
				else{
					log += "tipo mancante per  il componente "+s_component+
					"all'interno del file"+name_file+" riga "+num_line+"\n";
				}
				// Switching the delimiter to ")" keeps the whole label, spaces included, up to the
				// closing parenthesis.
				if( st.hasMoreElements() )
					label = st.nextToken(")").trim();
				else{
					log += "label mancante per  il componente "+jcomponent_id+
					"all'interno del file"+name_file+" riga "+num_line+"\n";
				}
				CSNode node = null;
				if( label != null && label.trim().length() > 0 )
				{
					label = Tail( label );
					jcomponent_name = label;

					// st1 is only set when the line had "->"; without it the component gets no
					// link row.
					if( st1 != null && st1.hasMoreElements() ){
						link = st1.nextToken().trim();

						if( link != null && link.trim().length() > 0 ){
							node = new CSNode(label,name_event,Settype(s_component.toUpperCase()),link);
							try{
								bw_sql_link.writeln( 
				 		  		"INSERT INTO t_jlink ("+
				 		    	(useIdEvent ? "id_event,":"")+
			   					"stato,jaccess_id,"+
			   					"jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES("+
				    				(useIdEvent ? "'',":"")+
									"1,"+
									"'"+nm_package+"','"+
									frame+"',"+
	 								"'"+jcomponent_id+"',"+
  									"'"+link+"'," +
									"null);" );
							}catch( IOException ey ){ ey.printStackTrace(); }	
						}
					}
					else{
						node = new CSNode(label,jcomponent_id,Settype(s_component.toUpperCase()));
					}

					try{
					// Component row written with the type, id and label read above, after any link
					// row.
					bw_sql_component.writeln( 
			 	  		"INSERT INTO t_jcomponent ("+
		    		(useIdEvent ? "id_event,":"")+			
		    			"stato,jaccess_id,"+
		    			"jframe_id,jcomponent_id,jcomponent_name,jcomponent_type,dt_cancel) VALUES("+
		    				(useIdEvent ? "'',":"")+
		    			"1,"+
		    			"'"+nm_package+"','"+
		    			frame+"',"+
		    			"'"+jcomponent_id+"',"+
	  					"'"+jcomponent_name+"',"+   						
	  					"'"+jcomponent_type+"',"+
  						"null);" );
					}catch( IOException e )
					{
						e.printStackTrace();	
					}
				}else{
						log += "label mancante per  il componente "+jcomponent_id+
							"all'interno del file"+name_file+" riga "+num_line+"\n";
				}
			l = "";
		}else {
			// For all other tags the tag word is cut off and the rest is returned for the caller
			// to buffer, e.g. "@FRAME_NAME frmA (Anagrafica)" returns " frmA (Anagrafica)".
			l = l.substring(types.length());
		}

		// Sets the type field from the tag without its "@", so the next SetValue picks the right
		// handler.
		Settype(types.substring(types.indexOf("@")+1));
		return l;
	}

	/**
	* Imposta il tipo a qualche cosa di cui posso fare un case e da cui poi estrapolo l'informazione
	*/
	public int Settype( String id )
	{
		// Case-insensitive linear search; the first matching slot wins, and the index found is
		// also stored in the type field.
		for( int i = 0 ; i < arr_type.length; i++ )
			if( arr_type[i].equalsIgnoreCase(id) ){
				type = i;
				return i;
			}
		// Unknown ids map to 0, which SetValue ignores.
		type = 0;
		return 0;			
	}

	/**
	* Smisto il tipo di stringa letta per indirizzarla alle giuste procedure
	*/
	public void SetValue( String val ){
		// Only frame name, tab pane, package label and frame type entries are acted on; every
		// other code falls through the switch without effect.
		if( type == EVENT || val.length() > 0 ){
			try{
				switch( type ){
					case CSReadPropertiestmp.FRAME_NAME:ReadFrame( val );
																							// The frame node is built with the type code of
																							// FRAME_NAME, which is still held in the type field.
																							tmp_root = new CSNode(lbframe,frame,type);
																							break;

		case CSReadPropertiestmp.TAB_PANE:ReadTabPane( val );
																						break;
					case CSReadPropertiestmp.LABEL_PACKAGE:MakeSQLTable_jacces( val );
																								break;
					case CSReadPropertiestmp.FRAME_TYPE:ReadFrameType( val );
																							break;
				
				}
			}catch( IOException e1 ){
				System.out.println("errore durante la scrittura del file "+ name_file+" "+e1); 
			}
		}
	}
	
/**
*helper in console mode...
*/
public static void ViewHelp(){
// Prints the console usage text; the options it lists are read only by code outside this class.
System.out.println("la path di default  se si utilizza -i e' h:\\src\\millennium\\interfaccia");
System.out.println("Usage:");
System.out.println("\t-i\tspecificare il nome del package interfaccia di cui si vuole generare il file SQL");
System.out.println("\t-f\tspecificare il nome del file con il percorso assoluto in cui sono inseriti i nomi dei file da generare");
System.out.println("\t-all\tgenera tutti i file sql per tutti i package presenti nell directory interfaccia");
System.out.println("\t-d\tspecificare la lettera del drive da utilizzare nella path di default");
}

	/**legge il parametro relativo per un'istruzione di millennium 
   * le parentesi per il label della select non me le faccio dare piu'*/
	public String ReadParam(String l){
		// Returns the first word of the text, split on blanks, commas or tabs.
		st_tmp = new StringTokenizer( l," ,\t" );
		return st_tmp.nextToken();
	}

/**
*read the param for the tab pabe
*/
public void ReadParamTabPane(String l){
String l_tmp;
String l_type;
String s = null;
// Reset per call, so a tab pane without "->" is left with no link.
linktab_pane = null;
// Text after "@" is an optional type clause whose second word becomes jcomponent_type, e.g. "@kind
// JPanel" gives "JPanel".
st_type = new StringTokenizer(l,"@") ;
 		l_tmp = st_type.nextToken().trim();
			l_type = "";
			if( st_type.hasMoreElements() ){  
				l_type =st_type.nextToken().trim();
				st_type = new StringTokenizer(l_type,"\t ");
				st_type.nextToken();
				jcomponent_type = st_type.nextToken().trim();							
			}
// Splitting on blanks and commas means a tab label cannot contain spaces: "(Dati anagrafici)"
// gives lbtab_pane "(Dati" and the next token is not "->", so no link is read.
st_tmp = new StringTokenizer( l_tmp," ,\t" );
	st_tmp.nextToken();
  // The first word, the tag, is skipped; the second is the variable name, which also serves as the
  // component id.
  tab_pane = st_tmp.nextToken();
 if(!st_tmp.hasMoreElements() )
    lbtab_pane = null;
  else lbtab_pane = st_tmp.nextToken();
	jcomponent_id = tab_pane;
  if(st_tmp.hasMoreElements())
    s = st_tmp.nextToken();
  // A link is read only when the word right after the label is exactly "->", e.g. "@TAB_PANE
  // tabDati (Dati) -> frmDati" links to "frmDati".
  if(s!=null){
    if(s.equals("->"))
				linktab_pane = st_tmp.nextToken();
  }
}
/**
*Read type
*/
public void ReadFrameType( String val){
// Takes the second word when there is one, e.g. "@FRAME_TYPE DIALOG" gives "DIALOG"; with a single
// word that word itself is kept.
st_tmp = new StringTokenizer( val," \t" );
frame_type = st_tmp.nextToken();
if( frame_type != null && frame_type.length() > 0 ){
	if( st_tmp.hasMoreElements() )
		frame_type = st_tmp.nextToken().trim();
	if( frame_type == null || lbframe.length() == 0 )
    	log += "FRAME_TYPE mancante all'interno del file"+name_file+" riga "+num_line+"\n";
}
}

public void ReadFrame(String l){
// Accepts the value with or without its tag word, because form lines reach here whole through
// Read_Tree_Windov.
st_tmp = new StringTokenizer( l," \t" );
	frame = st_tmp.nextToken();
	if( frame != null && frame.length() >  0 ){
		if(frame.equals("@FRAME_NAME") )
			frame = st_tmp.nextToken();
		if( st_tmp.hasMoreElements() )
			lbframe = st_tmp.nextToken(")");
		if( lbframe != null && lbframe.length() > 0 ){
             lbframe = Tail( lbframe );
		}else{
	if( lbframe == null || lbframe.length() == 0 ){
    	 log += "label per frame mancante all'interno del file"+name_file+" riga "+num_line+"\n";
	}
	}      
	}else if( frame == null || frame.length() == 0 ){
	 log += "nome variabile frame mancante all'interno del file"+name_file+" riga "+num_line+"\n";
   }
}

/**
 * Writes rows only when the entry has a plain variable name, a parenthesised label and a "->"
 * link; each missing piece adds one log line and writes nothing.
 */
public void ReadTabPane( String val ) throws IOException{
ReadParamTabPane( val );
		if( tab_pane != null && tab_pane.length() > 0 ){
			if( tab_pane.indexOf("(") != -1 ){
				log += "nome variabile tab_pane mancante all'interno del file"+name_file+" riga "+num_line+"\n";
			}else if( lbtab_pane != null ){
				if( lbtab_pane.indexOf("(") == -1 ){
				 log += "label per tab_pane mancante all'interno del file"+name_file+" riga "+num_line+"\n";
				}else if( linktab_pane == null || linktab_pane.length() == 0 ){
 	       log += "tab_pane senza link a finestra all'interno del file"+name_file+"riga "+num_line+"\n";
		}else{
		 // Parentheses are removed only now, after the checks above relied on "(" to recognise the
		 // label.
		 lbtab_pane = Tail( lbtab_pane );
 		jcomponent_name = lbtab_pane;
 	       	bw_sql_component.writeln( 
			 	  		"INSERT INTO t_jcomponent ("+
				 	    	(useIdEvent ? "id_event,":"")+
		    			"stato,jaccess_id,"+
		    			"jframe_id,jcomponent_id,jcomponent_name,jcomponent_type,dt_cancel) VALUES("+
				    	(useIdEvent ? "'',":"")+
				    	"1,"+
				    	"'"+nm_package+"','"+
				    	frame+"',"+
	 					"'"+jcomponent_id+"',"+
	  					"'"+jcomponent_name+"',"+   						
	  					"'"+jcomponent_type+"',"+
  						"null);" );
					// Paired with the component row above so the tab is both registered and linked
					// to the frame it opens.
					if( linktab_pane != null ){
	 	       	bw_sql_link.writeln( 
			 	  		"INSERT INTO t_jlink ("+
				 	    	(useIdEvent ? "id_event,":"")+
		    			"stato,jaccess_id,"+
		    			"jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES("+
				    	(useIdEvent ? "'',":"")+
				    	"1,"+
				    	"'"+nm_package+"','"+
				    	frame+"',"+
	 					"'"+jcomponent_id+"',"+
	  					"'"+linktab_pane+"'," +
  							"null);" );
				}
	}
			  }else{
  if( lbtab_pane == null || lbtab_pane.length() == 0 ){
       log += "label per tab_pane mancante all'interno del file"+name_file+" riga "+num_line+"\n";
      }
			  }
		}else if( tab_pane == null ){
			log += "nome variabile tab_pane mancante all'interno del file"+name_file+" riga "+num_line+"\n";
		}
	}

	/**
	 * Applies the same parsing and checks as ReadTabPane, writing the same component and link rows
	 * for a button entry.
	 */
	public void ReadJButton( String val ) throws IOException{
		ReadParamTabPane(val);
		if( tab_pane != null && tab_pane.length() > 0 ){
			if( tab_pane.indexOf("(") != -1 ){
				log += "nome variabile tab_pane mancante all'interno del file"+name_file+" riga "+num_line+"\n";
			}else if( lbtab_pane != null ){
				if( lbtab_pane.indexOf("(") == -1 ){
				 	log += "label per tab_pane mancante all'interno del file"+name_file+" riga "+num_line+"\n";
				}else if( linktab_pane == null || linktab_pane.length() == 0 ){
					 log += "tab_pane senza link a finestra all'interno del file"+name_file+"riga "+num_line+"\n";
				}else{
				 	lbtab_pane = Tail( lbtab_pane );
		 			jcomponent_name = lbtab_pane;
 	       	  		bw_sql_component.writeln( 
			 	  		"INSERT INTO t_jcomponent ("+
				 	    	(useIdEvent ? "id_event,":"")+
		    				"stato,jaccess_id,"+
		    				"jframe_id,jcomponent_id,jcomponent_name,jcomponent_type,dt_cancel) VALUES("+
				    		(useIdEvent ? "'',":"")+
				    		"1,"+
				    		"'"+nm_package+"','"+
				    		frame+"',"+
	 						"'"+jcomponent_id+"',"+
	  						"'"+jcomponent_name+"',"+   						
	  						"'"+jcomponent_type+"',"+
  							"null);" );
						if( linktab_pane != null ){
	 	       			bw_sql_link.writeln( 
			 	  			"INSERT INTO t_jlink ("+
				 	    		(useIdEvent ? "id_event,":"")+
		    					"stato,jaccess_id,"+
		    					"jframe_id,jcomponent_id,jlink_frame,dt_cancel) VALUES("+
				    				(useIdEvent ? "'',":"")+
				    			"1,"+
				    			"'"+nm_package+"','"+
				    			frame+"',"+
	 							"'"+jcomponent_id+"',"+
	  							"'"+linktab_pane+"'," +
  								"null);" );
						}//if
				}
			}else{
		  		if( lbtab_pane == null || lbtab_pane.length() == 0 ){
		       		log += "label per tab_pane mancante all'interno del file"+name_file+" riga "+num_line+"\n";
				}
			}
		}else if( tab_pane == null ){
			log += "nome variabile tab_pane mancante all'interno del file"+name_file+" riga "+num_line+"\n";
		}
	}

	/**
	 * Handles one form line on its own: GetType sets the type field and writes any component rows,
	 * then SetValue gets the whole line, tag included.
	 */
	public void Read_Tree_Windov( String l )
	{

		GetType(l);
		SetValue(l);
	}

	/**
	 * Returns the first trimmed run of text between parentheses, e.g. "(Salva)" gives "Salva",
	 * "Salva" stays "Salva" and "()" gives "".
	 */
	public String Tail( String val )
	{
		String val1 = "";
		StringTokenizer str = new StringTokenizer(val.trim(),"()");
		if( str.hasMoreElements() )
			val1 = str.nextToken().trim();
		return val1;
	}

	/**
	 * Sets the shared static path; both processing entry points reset it to null when they finish.
	 */
	public static void setPath_File_Sql( String val ){
		path_file_sql = val;
	}

	/**
	 * The first argument is the ini file. With the package alone ids are always written; with a
	 * third argument they are written only when it is exactly "S".
	 */
	public static void main( String[] args ){
		// The ini file must be set before the no-argument constructor reads its paths from it.
		CSUtil.Set_ini_file( args[0] );
		CSReadPropertiestmp r = new CSReadPropertiestmp();
		if( args.length == 2 )
			r.generatePackage( args[1],true );
                else r.generatePackage( args[1],args[2].equals("S") );
		System.out.print( r.log );
 	}

	public void MakeSQLTable_jacces( String val ){
		StringTokenizer st = new StringTokenizer( val," \t");
		st.nextToken();
		String lbl_package= "";
		while( st.hasMoreElements() )
			lbl_package+=st.nextToken().trim();
 
		if( act_package == "" || !act_package.equals( nm_package ) )
			act_package = nm_package;
		try{
				// jaccess.sql is created afresh on each call, so it holds the DELETE and INSERT
				// for the last package label read.
				bw_sql = new CSBufferedWriter( new FileWriter( local_path+s_path+"sql"+s_path+"jaccess.sql" ) );
				bw_sql.writeln("DELETE FROM t_jaccess WHERE jaccess_id = '"+CSReadPropertiestmp.nm_package+"';");				
				bw_sql.writeln("INSERT INTO t_jaccess ("+(useIdEvent ? "id_event,":"")+"stato,jaccess_id,jaccess_name,dt_cancel)"+
				" VALUES("+(useIdEvent ? "'',":"")+"1,'"+CSReadPropertiestmp.nm_package+"','"+lbl_package+"',null);");
			}catch( IOException e ){
				 e.printStackTrace();
		}
	}

	/**
	 * Pairs a link name with the CSNode it belongs to.
	 */
	public class TreeCSNode
	{

		String link;
		CSNode node;

		public TreeCSNode( String link,CSNode node )
		{
			this.link = link;
			this.node = node;
		}

	}

	 /**
	  * Needs struct_tree filled with at least one key; only the last node of the first key's
	  * Vector is put under the "Millennium" root.
	  */
	 public void View() 
	 {
		
		JFrame f = new JFrame();
		CSNode top = new CSNode("Millennium");
		Vector v_temp = (Vector)struct_tree.get(struct_tree.keys().nextElement());
		jck.setSelected(true);
		top.add(((CSNode)v_temp.elementAt(v_temp.size()-1)));
		tree = new JTree( top );
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION );

		//Listen for when the selection changes.
		tree.addTreeSelectionListener( 
			new MyTreeSelectionListener(this ) );
		
		//Creo la listScrollPane
		JScrollPane listScrollPane = new JScrollPane(tree);
		

		lbl = new JLabel( "prova" );
		header.addElement("Identificativo componente");
		header.addElement("Abilitato");
		jtbl = new JTable(dfl);
		// Caps the checkbox column width so the component label column gets most of the space.
		jtbl.getColumn("Abilitato").setMaxWidth(60);
		jtbl.setVisible(true);
		//Creo la paginenScrollPane
		JScrollPane tableScrollPane = new JScrollPane(jtbl);
		//Creo la solitPane
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,listScrollPane,tableScrollPane);
		
		//Provide minimum sizes for the two components in the split pane
	    Dimension minimumSize = new Dimension(50, 30);
	    listScrollPane.setPreferredSize(new Dimension(50, 40));
	    
	    tableScrollPane.setSize(minimumSize);

		 // Closing this window ends the whole JVM.
		 f.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		 f.getContentPane().add( splitPane, BorderLayout.CENTER );
		 f.pack();
		 f.setVisible(true);
	 
	 } 

	/**
	 * For each node that names a link, moves the children of the last node stored under that link
	 * key onto the linking node, then drops that key so a frame is merged only once.
	 */
	public void UnionTree()
	{

		Enumeration e = struct_tree.keys();
		Vector v = null;
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			Vector v_link = (Vector)struct_tree.get(key);
			for( int j = 0 ; j < v_link.size(); j ++ )
			{
				CSNode parent = (CSNode)v_link.elementAt(j);

 
			if( parent.link != null )
			{
					v = (Vector)struct_tree.get(parent.link);


					if( v != null )
					{
						CSNode csn = ((CSNode)v.elementAt(v.size()-1));
						int n_child = csn.getChildCount();
						for( int g = 0 ; g < n_child;g++)
						{
							// Index 0 is read on every pass; this takes each child in turn only if
							// add detaches it from csn, so that the next child shifts down to
							// index 0.
							CSNode n_ist = (CSNode)csn.getChildAt(0);
							parent.add(n_ist);
						}
						struct_tree.remove(parent.link);
					}
				}
		 }//for
		}//while
	}

//VISUALIZZO gli elementi del tree in base al path selezionato...
	public class MyTreeSelectionListener
							implements TreeSelectionListener
	{
		CSReadPropertiestmp csread = null;
		/**
		 * Keeps the instance whose tree and table it updates.
		 */
		public MyTreeSelectionListener( CSReadPropertiestmp csread )
		{
			this.csread = csread;
		}

			/**
			 * Rebuilds the table from the children of the selected node, one row per child, with
			 * the label and a ticked checkbox.
			 */
			public void valueChanged(TreeSelectionEvent e) {

				//
				//Prendo l'elemento selezionato nel JTree
				//
				CSNode node = (CSNode)csread.tree.getLastSelectedPathComponent();
				// Null when the selection is cleared; the table is left as it was.
				if (node == null) 
				return;
			 	System.out.println(node.label);
				//creo il nuovo valore della tabella
				//destracendo dal tree
				csread.value = new Vector();
				Enumeration child = node.children();
				while( child.hasMoreElements() )
				{
					 node = (CSNode)child.nextElement();
					 column = new Vector();
					 System.out.println("label " + node.label);
					 column.addElement( node.label);
					 column.addElement(new Boolean(true));
					 csread.value.addElement(column);
				}
				//
				//modifico la tabella
				//
				dfl = new MyTableModel(CSReadPropertiestmp.this, value, columnNames);
				dfl.fireTableDataChanged();
				jtbl.setModel(dfl);
			}
		}		

	/**
	 * Table model that copies the row Vectors into a fixed array; only the second column can be
	 * edited.
	 */
	public static class MyTableModel extends AbstractTableModel {
		private final CSReadPropertiestmp owner;

    String[] columnNames;
    Object[][] value;

    /**
     * The column count comes from the first row; with no rows the array stays null and getRowCount
     * reports 0.
     */
    public MyTableModel(CSReadPropertiestmp owner,Vector val, String[] columnNames) {
					this.owner = owner;
	    this.columnNames = columnNames;
			if( val.size() > 0 ) {
				int col = ((Vector)val.elementAt(0)).size();
				this.value = new Object[val.size()][col];
				for( int i = 0; i< val.size();i++ ){
					Vector v_tmp = (Vector)val.elementAt(i);
					for( int j = 0; j < col; j++ ){
						this.value[i][j] = v_tmp.elementAt(j); 
					}
				}
			}
    }

    public int getRowCount() {
			  if( value != null )
	    	return value.length;
			  return 0;
    }

    public int getColumnCount() {
	    return columnNames.length;
    }

    public Object getValueAt(int row, int col) {
	    return value[row][col];
    }

    public String getColumnName(int col) {
	    return columnNames[col];
    }

    /*
     * Use the first row to decide column class.
     */
    public Class getColumnClass(int c) {
        // The class of each column comes from the first row, so the Boolean column is drawn as a
        // checkbox by JTable.
        return getValueAt(0, c).getClass();
    }

	   	/**
	   	 * Only column 1, the enabled flag, can be edited; the labels are read-only.
	   	 */
	   	public boolean isCellEditable(int row, int col) {
	   		if (col == 1) {
	   			return true;
	   		} else {
	   			return false;
	   		}
	   	}

	    /**
	     * Stores the edited value in the array and notifies the table so the cell is repainted.
	     */
	    public void setValueAt(Object value, int row, int col) {
				System.out.println(value.getClass().getName());
	        this.value[row][col] = value;
	        fireTableCellUpdated(row, col);
	    }


	}
}//FINECLASSE
