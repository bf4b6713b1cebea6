/*
 * Walks every subdirectory of the project's interfaccia folder and reads each .txt file as
 * sections opened by @ keywords. For each file it writes a Java class <name>SQL.java beside that
 * file. The class has static fields for SELECT, FROM, WHERE, ORDER BY and events, and fills them
 * in a static block. State is passed through static fields: the constructor sets dir and
 * name_file, and the static Init uses them when the @PACKAGE_NAME section is reached. Init opens
 * the writer out that the other sections write through, so that section has to come first in each
 * file.
 */
package valsavik.lang;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CSReadProperties {
	/**
	 * Each code equals its keyword's index in arr_type, so Settype stores the matched index
	 * directly as the switch value.
	 */
	public final static int SELECT = 1;
	public final static int FROM = 2;
	public final static int WHERE = 3;
	public final static int ORDER_BY = 4;
	public final static int EVENT = 5;
	public final static int PACKAGE_NAME = 6;

	public final static int SPACE = 10;
	public final static int TAB = 11;

	/**
	 * Base names to process; when empty, every .txt file is processed.
	 */
	public static Vector list_file = new Vector();

	public static String arr_type[] = new String[7];

	public int type;

	static String tmp_path,
		n_file = null;

	String name_event = null;

	static String dir, path;

	static String name_file = null,
		name_class = null;

	static CSBufferedWriter out = null;

	static String path_tmp = CSUtil.Read_Project_Out_Path();

	static String s_path = null;

	static{
		arr_type[0] = "";
		arr_type[1] = "SELECT";
		arr_type[2] = "FROM";
		arr_type[3] = "WHERE";
		arr_type[4] = "ORDER_BY";
		arr_type[5] = "EVENT";
		arr_type[6] = "PACKAGE_NAME";
		s_path = csuti.getPathSeparator();
	}

	public CSReadProperties() {

		tmp_path = CSUtil.Read_Prj_Path() + csuti.getPathSeparator();

		path = tmp_path + CSUtil.Read_Project_Name().toLowerCase() + s_path + "interfaccia";
		BufferedReader in;

		try {

			String[] dir_list = new File(path).list();

			//directory interfaccia
			for (int g = 0; g < dir_list.length; g++) {

				if (new File(path + s_path + dir_list[g]).isDirectory()) {

					dir = dir_list[g];

					// directory interface tipo view iview
					String[] file_list = new File(path + s_path + dir_list[g]).list();
					//lettura  nomi dei files

					for (int i = 0; i < file_list.length; i++) {
						// solo i file .txt
						if (file_list[i].indexOf(".txt") != -1) {
							in = new BufferedReader(new FileReader(path + s_path + dir_list[g] + s_path + file_list[i]));
							n_file = file_list[i];

							// Base name up to the first dot, so view.main.txt gives view, which
							// becomes the viewSQL class.
							name_file = n_file.substring(0, n_file.indexOf("."));

							if (list_file.size() > 0) {
								if (list_file.indexOf(name_file) == -1)
									continue;
							}
							// GetLine emits the fields and assignments; the next two writes close
							// the static block and the class.
							GetLine(in);

							out.writeln("\t}");
							out.writeln("}");
							this.close();
						}
					}
				}
			}
		} catch(IOException e) {
			System.out.println("errore durante l'apertura del file " + CSUtil.Read_Prj_Path() + csuti.getPathSeparator() + n_file);
		}
	}

	public static void Init(String val) throws IOException {

		// The package name is lowercased and its dots become the separator's first character,
		// giving a directory under the project path.
		n_file = val.toLowerCase().replace('.', csuti.getPathSeparator().charAt(0));
		csuti.mkdir(tmp_path + n_file);
		// The class file goes next to the source .txt, not into the directory just created.
		name_class = path + s_path + dir + s_path + name_file + "SQL.java";
		try {
			out = new CSBufferedWriter(new FileWriter(name_class));
		} catch(IOException e) {
			System.out.println("errore durante la creazione del file " + name_class + " " + e);
		}

		SetHeader(val);

		DefineVar();

		out.writeln("\tstatic{");
		out.writeln();
	}

	public void GetLine(BufferedReader f) throws IOException {
		String l;
		String s = "";
		boolean first_line = true;

		while ((l = f.readLine()) != null) {

			if (l.indexOf("//") == -1) {
				if (l.indexOf("@") != -1) { //e' una parola riservata

					if (!first_line) {
						SetValue(s);
						s = "";

						// A keyword with no space or tab gives null and leaves type unchanged, so
						// the lines that follow are emitted again under the previous type.
						String type = GetType(l);

						if (type != null) {
							s = s + type.trim();
							first_line = false;
						}
					}
					else {
						String type = GetType(l);

						if (type != null) {
							s = s + type.trim();
							first_line = false;
						}
					}
				}
				else
					if (!first_line)
						s = s + l.trim();
			}
		}
		// Emits the last section, which no following keyword flushes.
		if (s.length() != 0)
			SetValue(s);
	}

	public String GetType(String l) {
		String s = null;
		int separator = -1;

		l = l.trim();

		if (l.indexOf(" ") != -1) { // e' uno spazio
			separator = SPACE;
			s = l.substring(0, l.indexOf(" ")).trim();
		}
		else
			if (l.indexOf("\t") != -1) { // e' un tab
				separator = TAB;
				s = l.substring(0, l.indexOf("\t")).trim();
			}
			else
				s = null;

		if (s != null) {
			if (s.equalsIgnoreCase("@EVENT")) {
				name_event = l.substring(s.length());
				l = "";
			}
			else {

				if (separator == SPACE)
					l = l.substring(l.indexOf(" "));
				else
					if (separator == TAB)
						l = l.substring(l.indexOf("\t"));

				l = l.trim();
			}
			Settype(s.substring(s.indexOf("@") + 1));

			return l;
		}

		return null;
	}

	public void Settype(String id) {

		// An unknown keyword leaves type unchanged; a bare @ matches the empty entry 0, which
		// SetValue ignores.
		for (int i = 0; i < (arr_type.length); i++) {

			if (arr_type[i].equalsIgnoreCase(id)) {
				this.type = i;
				break;
			}
		}
	}

	public void SetValue(String val) {

		if (val.length() > 0) {
			try {

				switch (type) {
					case CSReadProperties.SELECT:
						// Each assignment goes into the static block that Init opened.
						out.writeln("\t\tselect = \"SELECT " + val + " \";");
						break;

					case CSReadProperties.FROM:
						out.writeln("\t\tfrom = \"FROM " + val + " \";");
						break;

					case CSReadProperties.WHERE:
						out.writeln("\t\twhere = \"WHERE " + val + " \";");
						break;

					case CSReadProperties.ORDER_BY:
						out.writeln("\t\torder_by = \"ORDER BY " + val + " \";");
						break;

					case CSReadProperties.EVENT:
						Read_Event(val);
						break;

					case CSReadProperties.PACKAGE_NAME:
						// Starts the output file: header, field declarations and the opening of
						// the static block.
						Init(val);
						break;
				}
			} catch(IOException e1) {
				System.out
						.println("errore durante la scrittura del file " + name_file + " " + e1);
				this.close();
			}
		}
	}
	public static void DefineVar() throws IOException {
		// Index 0 is skipped, so there is one field per keyword: a Hashtable for EVENT and an
		// empty String for each of the others.
		for (int i = 1; i < arr_type.length; i++) {
			if (arr_type[i].toLowerCase().equals("event"))
				out.writeln("\tpublic static Hashtable\t" + "event_list \t = new Hashtable();");

			else
				out.writeln("\tpublic static String\t" + arr_type[i].toLowerCase() + "\t\t = \"\";");
		}
		out.writeln("\tpublic static Vector\t" + "v\t\t = null;");
		out.writeln();
	}

	public void Read_Event(String val) throws IOException {
		StringTokenizer st = new StringTokenizer(val, ",");

		// A new Vector for each event keeps its values apart from earlier events, even though all
		// events reuse the field v.
		out.writeln("\t\tv = new Vector();");
		while (st.hasMoreTokens())
			out.writeln("\t\tv.addElement(\"" + st.nextToken().trim() + "\");");
		out.writeln("\t\tevent_list.put(\"" + name_event.trim() + "\",v);");
	}

	public void close() {
		try {
			out.flush();
			out.close();
		} catch(IOException e) {
			System.out.println("errore nella chiusura del file " + path + s_path + dir + s_path + name_file + "SQL.java " + e);
		}
	}
/** genera il package e l'header della classe */
	public static void SetHeader(String val) throws IOException {

		out.writeln("package " + val.toLowerCase() + ";");
		out.writeln();
		out.writeln("import java.util.*;");
		out.writeln("import valsavik.lang.*;");
		out.writeln();

		out.writeln("public class " + name_file + "SQL{");
		out.writeln();
	}

	public static void main(String[] args) {

		CSUtil.Set_ini_file(args[0]);
		// Every argument after args[0] that is not empty limits processing to that base name.
		for (int i = 1; i < args.length; i++) {
			if (args[i].length() > 0) { //controllo sulla lunghezza degli argument
				list_file.addElement(args[i]);
			}
		}

		new CSReadProperties();

	}

}
