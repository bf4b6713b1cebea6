/*
 * Builds the generator's data-dictionary model from six DBF tables in the project directory. Each
 * parsed table is cached as a serialized .obj under prjdir + "dependence". A cached table is
 * reused while the DBF's last-modified time matches the time recorded in Easystruct.dat. The
 * constructor does all loading through jbInit, which reads the tables in a fixed order and lets
 * the last reader save the timestamp map. buttonEsegui_Clicked then turns each listed ELH file
 * into an entity, runs Syntax on it, caches entities in Jsdent.dat and fields in Dictionary.dat,
 * and can also run genera_messaggio for each message. main drives both steps from an ini file.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSReadJsdmake;
import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.io.CSFile;
import valsavik.log.CSLog;
import valsavik.utility.CSUtility;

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

/**
 * The parsed tables live in fields inherited from Frame1, so a Core must be constructed before
 * buttonEsegui_Clicked. That method needs all six tables and the writer wr that jbInit opens.
 */
public class Core extends Frame1 {
	public String prjName;
	/**
	 * When libDir is null, writeSerFile copies nothing. Otherwise the tables are copied to
	 * libDir/prjName/modello, but only if that directory already exists.
	 */
	public String libDir;

	/**
	 * Same as the four-argument form with libDir null, so writeSerFile makes no .ser copies.
	 */
	public Core(String prjdir, String prjoutdir,String prjName) {
		this(prjdir,prjoutdir,prjName,null);
	}
	public Core(String prjdir, String prjoutdir,String prjName,String libDir) {
		// prjdir and prjoutdir are static, so assigning them here changes them for every Core and
		// for any code reading Core.prjdir. Both are joined to file names without a separator, so
		// each must end with one.
		Core.prjdir = prjdir;
		Core.prjoutdir = prjoutdir;
		this.prjName = prjName;
		this.libDir = libDir;
		// All table loading happens inside the constructor. A table whose reader or parser failed
		// stays null, as Reset_struct left it.
		jbInit();
	}
	public void jbInit() {
		Set_paths();
		Reset_struct();

		// Reset_struct runs before this point, so a rebuilt Core starts from null tables and
		// emptied maps before any cache is consulted.
		if (new File(dir).isDirectory() == false) {
			System.out.println("non esiste la directory");
			new File(dir).mkdir();
		}
		new CSFile(dir).DeleteAllFiles();
		// Easystruct.dat holds the last-modified times of the DBF files from the previous run
		File f = new File(dir, "Easystruct.dat");
		// With no timestamp file, this is treated as a first run: every reader rebuilds its table
		// from the DBF instead of loading the cached .obj.
		if (f.isFile() != true) {
			System.out.println("non esiste il file Easystruct.dat");
			easy = f;
			first = true;
			try {
				// The stream is opened now but written only by Read_ddchrtdddbf, after all six
				// timestamps are in struct.
				out = new ObjectOutputStream(new FileOutputStream(f));
				struct = new Hashtable();
			} catch (Exception e) {
				System.out.println("errore nella scrittura " + e);
			}
		} else {
			first = false;
			try {
				in = new ObjectInputStream(new FileInputStream(f));
				struct = (Hashtable) in.readObject();
				in.close();
				out = new ObjectOutputStream(new FileOutputStream(f));
			} catch (java.io.EOFException e2) {
				System.out.println("EOFException");
				System.out.println(e2 + " --> " + " si consiglia di rimuovere " + f.getAbsolutePath());
				first = true;
				return;
			} catch (Exception e) {
				System.out.println("qui1" + e);
			}
		}
		String id = null;
		try {
			// Debug listing of entity names, which buttonEsegui_Clicked writes and closes.
			wr = new CSBufferedWriter(prjoutdir + "entita");
			// Read_ddchrtdddbf must run last, because it writes struct to Easystruct.dat and
			// closes out. Each f1 names the file its reader opens and supplies that file's
			// last-modified time.
			f1 = new File(prjdir, "DD.DBF");
			id = "dddbf";
			Read_dddbf(f1);
			id = "ddreceledbf";
			f1 = new File(prjdir, "DDRECELE.DBF");
			Read_ddreceledbf(f1);
			f1 = new File(prjdir, "DDELE.DBF");
			id = "ddeledbf";
			Read_ddeledbf(f1);
			id = "ddrecdbf";
			f1 = new File(prjdir, "DDREC.DBF");
			Read_ddrecdbf(f1);
			id = "ddchrtdbf";
			f1 = new File(prjdir, "DDCHRT.DBF");
			Read_ddchrtdbf(f1);
			id = "ddchrtdddbf";
			f1 = new File(prjdir, "DDCHRTDD.DBF");
			Read_ddchrtdddbf(f1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("finito");
	}

	public void Set_paths() {
		// prjdir is joined without a separator, so it must end with one: "/prj/" gives
		// "/prj/dependence". The same holds for the DBF paths joined below.
		dir = prjdir + "dependence";
	}

	/**
	 * Nulls the six tables and empties the shared maps in place. Maps that were never created stay
	 * null.
	 */
	public void Reset_struct() {
		dddbf = null;
		ddeledbf = null;
		ddrecdbf = null;
		ddreceledbf = null;
		ddchrtdbf = null;
		ddchrtdddbf = null;
		if (ent_list != null)
			ent_list.clear();
		if (msgname != null)
			msgname.clear();
		if (fields_key != null)
			fields_key.clear();

	}

	/**
	 * Rebuilds the DD table from DD.DBF when first is set or the stored time differs; otherwise it
	 * deserializes dir/dddbf.obj. The other five Read_ methods follow the same pattern, each with
	 * its own struct key and .obj name.
	 */
	public void Read_dddbf(File f1) throws IOException {
		DFileInputStream dd_file = null;
		try {
			System.out.println("Lettura dd.dbf");
			dd_file = new DFileInputStream(prjdir + "DD.DBF");
		} catch (FileNotFoundException e) {
			System.out.println("File DD.DBF non trovato");
		}
		if (first == true) {
			Write_dddbf(dd_file);
			struct.put("dd.dbf", new Long(f1.lastModified()));
		} else {

			// Example: a stored 1000 with lastModified 1000 takes the cached branch, and any other
			// value rebuilds. A key absent from struct makes the cast-and-unbox throw
			// NullPointerException, which propagates to jbInit.
			if (((Long) (struct.get("dd.dbf"))).longValue() != f1.lastModified()) {
				Write_dddbf(dd_file);
				struct.put("dd.dbf", new Long(f1.lastModified()));
			} else {
				System.out.println(" dddbf non e' stato aggiornato");
				try {
					// Only ClassNotFoundException is handled here. A missing or unreadable
					// dddbf.obj throws IOException out of the method to jbInit.
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "dddbf.obj")));
					dddbf = (Dddbf) in.readObject();
					in.close();
				} catch (ClassNotFoundException e) {
					System.out.println("classe Dddbf non presente all'interno del file " + dir + "/dddbf.obj" + " :" + e);
				}

			}
		}
	}

	/**
	 * Errors are printed and not rethrown, so a failed copy leaves the .obj in dir and the
	 * caller's flow unchanged.
	 */
	private void writeSerFile(File orig, String fname) {
		try {
			File dirClasses;
			if (libDir != null) {
				if ((dirClasses = new File(libDir, prjName + "/modello")).isDirectory()) {
					CSUtility.copy(orig, new File(dirClasses, fname));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The .obj is written and closed before writeSerFile copies it, so the copy holds the complete
	 * object. If the Dddbf constructor throws, dddbf keeps its previous value. If only the write
	 * fails, dddbf is already set.
	 */
	public void Write_dddbf(DFileInputStream dd_file) {
		try {
			dddbf = new Dddbf(dd_file);

			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "dddbf.obj")));
			out.writeObject(dddbf);
			out.flush();
			out.close();
			writeSerFile(new File(dir, "dddbf.obj"), "dd.ser");
		} catch (Dexception e) {
			System.out.println(e.msg);
		} catch (IOException e) {
			System.out.println("Errore nella allocazione di Dddbf");
		}
		try {
			// When DD.DBF was missing, dd_file is null and this call throws NullPointerException,
			// which is not caught here.
			dd_file.close();
		} catch (IOException e) {
			System.out.println("Errore nella chiusura di dd.dbf");
		}
	}

	public void Read_ddeledbf(File f1) throws IOException {
		DFileInputStream ddele_file = null;
		try {
			ddele_file = new DFileInputStream(prjdir + "DDELE.DBF");
		} catch (FileNotFoundException e) {
			System.out.println("File DDELE.DBF non trovato");
		}
		if (first == true) {
			Write_ddeledbf(ddele_file);
			struct.put("ddele.dbf", new Long(f1.lastModified()));
		} else {
			if (((Long) (struct.get("ddele.dbf"))).longValue() != f1.lastModified()) {
				System.out.println(" ddeledbf e' stato aggiornato");
				Write_ddeledbf(ddele_file);
				struct.put("ddele.dbf", new Long(f1.lastModified()));
			} else {
				System.out.println(" ddeledbf non e' stato aggiornato");
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "ddeledbf.obj")));
					ddeledbf = (Ddeledbf) in.readObject();
					in.close();
				} catch (ClassNotFoundException e) {
					System.out.println("classe Ddeledbf non presente all'interno del file " + dir + "/ddeledbf.obj" + " :" + e);
				}
			}
		}
	}

	public void Write_ddeledbf(DFileInputStream dd_file) {
		try {
			// Ddeledbf is the only table constructor here that also receives the project
			// directory.
			ddeledbf = new Ddeledbf(dd_file, Core.prjdir);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "ddeledbf.obj")));
			out.writeObject(ddeledbf);
			out.flush();
			out.close();
			writeSerFile(new File(dir, "ddeledbf.obj"), "ddele.ser");

			// htInfo is also saved on its own to prjoutdir + "<ProjectName>/modello/ListDdele.ser",
			// where the runtime reads it, and then cleared.
			// After this, the in-memory ddeledbf has an empty htInfo while ddeledbf.obj, written
			// above, still holds the full table.
			out = new ObjectOutputStream(new FileOutputStream(prjoutdir + CSUtil.Read_Project_Name() + "/modello/ListDdele.ser"));
			out.writeObject(ddeledbf.htInfo);
			out.flush();
			out.close();
			ddeledbf.htInfo.clear();

		} catch (Dexception e) {
			e.printStackTrace();
			System.out.println(e.msg);
		} catch (IOException e) {
			System.out.println("Errore nella allocazione di Ddeledbf" + e);
		}
		try {
			dd_file.close();
		} catch (IOException e) {
			System.out.println("Errore nella chiusura di ddele.dbf");
		}
	}

	public void Read_ddrecdbf(File f1) throws IOException {

		DFileInputStream ddrec_file = null;
		try {
			System.out.println("Lettura ddrec.dbf");
			ddrec_file = new DFileInputStream(prjdir + "DDREC.DBF");
		} catch (FileNotFoundException e) {
			System.out.println("File DDREC.DBF non trovato");
		}
		if (first == true) {
			Write_ddrecdbf(ddrec_file);
			struct.put("ddrec.dbf", new Long(f1.lastModified()));
		} else {
			if (((Long) (struct.get("ddrec.dbf"))).longValue() != f1.lastModified()) {
				System.out.println(" ddrecdbf e' stato aggiornato");
				Write_ddrecdbf(ddrec_file);
				struct.put("ddrec.dbf", new Long(f1.lastModified()));
			} else {
				System.out.println(" ddrecdbf non e' stato aggiornato");
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "ddrecdbf.obj")));
					ddrecdbf = (Ddrecdbf) in.readObject();
					in.close();
				} catch (ClassNotFoundException e) {
					System.out.println("classe Ddrecdbf non presente all'interno del file " + dir + "/ddrecdbf.obj" + " :" + e);
				}
			}

		}

	}

	public void Write_ddrecdbf(DFileInputStream dd_file) {
		try {
			ddrecdbf = new Ddrecdbf(dd_file);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "ddrecdbf.obj")));
			out.writeObject(ddrecdbf);
			out.flush();
			out.close();
			writeSerFile(new File(dir, "ddrecdbf.obj"), "ddrec.ser");
			// Besides the dir cache and the libDir copy, the same bytes are written as ddrec.ser
			// into the classpath directory <project>/modello/ when the system class loader finds
			// it.
			URL u = ClassLoader.getSystemResource(CSUtil.Read_Project_Name() + "/modello/");

			if (u != null) {
				File inFile = new File(dir, "ddrecdbf.obj");
				FileInputStream fis = new FileInputStream(inFile);
				// u.getPath() is used as a file-system path, which names a real directory only for
				// a file: URL.
				FileOutputStream fos = new FileOutputStream(u.getPath() + "ddrec.ser");
				byte[] data = new byte[(int) inFile.length()];
				fis.read(data);
				fos.write(data);
				fos.close();
				fis.close();
			}

		} catch (Dexception e) {
			System.out.println(e.msg);
		} catch (IOException e) {
			System.out.println("Errore nella allocazione di Ddrecdbf");
		}
		try {
			dd_file.close();
		} catch (IOException e) {
			System.out.println("Errore nella chiusura di ddrec.dbf");
		}
	}

	public void Read_ddreceledbf(File f1) throws IOException {
		DFileInputStream ddrecele_file = null;

		try {
			System.out.println("Lettura ddrecele.dbf");
			ddrecele_file = new DFileInputStream(prjdir + "DDRECELE.DBF");
		} catch (FileNotFoundException e) {
			System.out.println("File DDRECELE.DBF non trovato");
		}
		if (first == true) {
			Write_ddreceledbf(ddrecele_file);
			struct.put("ddrecele.dbf", new Long(f1.lastModified()));

		} else {
			if (((Long) (struct.get("ddrecele.dbf"))).longValue() != f1.lastModified()) {
				System.out.println(" ddreceledbf e' stato aggiornato");
				Write_ddreceledbf(ddrecele_file);
				struct.put("ddrecele.dbf", new Long(f1.lastModified()));
			} else {
				System.out.println(" ddreceledbf non e' stato aggiornato");
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "ddreceledbf.obj")));
					ddreceledbf = (Ddreceledbf) in.readObject();
					in.close();
				} catch (ClassNotFoundException e) {
					System.out.println("classe Ddreceledbf non presente all'interno del file " + dir + "/ddeledbf.obj" + " :" + e);
				}
			}
		}

	}

	public void Write_ddreceledbf(DFileInputStream dd_file) {
		try {
			ddreceledbf = new Ddreceledbf(dd_file);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "ddreceledbf.obj")));
			out.writeObject(ddreceledbf);
			out.flush();
			out.close();
			writeSerFile(new File(dir, "ddreceledbf.obj"), "ddrecele.ser");

			// Same classpath copy as in Write_ddrecdbf, written here as ddrecele.ser.
			URL u = ClassLoader.getSystemResource(CSUtil.Read_Project_Name() + "/modello/");

			if (u != null) {

				File inFile = new File(dir, "ddreceledbf.obj");
				FileInputStream fis = new FileInputStream(inFile);
				FileOutputStream fos = new FileOutputStream(u.getPath() + "ddrecele.ser");
				byte[] data = new byte[(int) inFile.length()];
				fis.read(data);
				fos.write(data);
				fos.close();
				fis.close();
			}
		}

		catch (Dexception e) {
			System.out.println(e.msg);
		} catch (IOException e) {
			System.out.println("Errore nella allocazione di Ddreceledbf");
		}
		try {
			dd_file.close();
		} catch (IOException e) {
			System.out.println("Errore nella chiusura di ddrecele.dbf");
		}
	}

	public void Read_ddchrtdbf(File f1) throws IOException {
		DFileInputStream ddchrt_file = null;

		try {
			System.out.println("Lettura ddchrt.dbf");
			ddchrt_file = new DFileInputStream(prjdir + "DDCHRT.DBF");
		} catch (FileNotFoundException e) {
			System.out.println("File DDCHRT.DBF non trovato");
		}

		if (first == true) {
			Write_ddchrtdbf(ddchrt_file);
			struct.put("ddchrt.dbf", new Long(f1.lastModified()));

		} else {

			if (((Long) (struct.get("ddchrt.dbf"))).longValue() != f1.lastModified()) {
				System.out.println(" ddchrtdbf e' stato aggiornato");
				Write_ddchrtdbf(ddchrt_file);
				struct.put("ddchrt.dbf", new Long(f1.lastModified()));
			} else {
				System.out.println(" ddchrtdbf non e' stato aggiornato");
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "ddchrtdbf.obj")));
					ddchrtdbf = (Ddchrtdbf) in.readObject();
					in.close();
				} catch (ClassNotFoundException e) {
					System.out.println("classe Ddchrtdbf non presente all'interno del file " + dir + "/ddchrtdbf.obj" + " :" + e);
				}
			}
		}
	}

	public void Write_ddchrtdbf(DFileInputStream dd_file) {
		try {
			ddchrtdbf = new Ddchrtdbf(dd_file);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "ddchrtdbf.obj")));
			out.writeObject(ddchrtdbf);
			out.flush();
			out.close();
			writeSerFile(new File(dir, "ddchrtdbf.obj"), "ddchrt.ser");

		} catch (Dexception e) {
			System.out.println(e.msg);
		} catch (IOException e) {
			System.out.println("Errore nella allocazione di Ddchrtdbf");
		}
		try {
			dd_file.close();
		} catch (IOException e) {
			System.out.println("Errore nella chiusura di ddchrt.dbf");
		}
	}

	/**
	 * Last reader in jbInit. Besides loading DDCHRTDD, it saves the whole timestamp map collected
	 * by the five earlier readers.
	 */
	public void Read_ddchrtdddbf(File f1) throws IOException {
		DFileInputStream ddchrtdd_file = null;
		try {
			System.out.println("Lettura ddchrtdd.dbf");
			ddchrtdd_file = new DFileInputStream(prjdir + "DDCHRTDD.DBF");
		} catch (FileNotFoundException e) {
			System.out.println("File DDCHRT.DBF non trovato");
		}
		if (first == true) {
			first = false;
			Write_ddchrtdddbf(ddchrtdd_file);
			struct.put("ddchrtdd.dbf", new Long(f1.lastModified()));
		} else {

			if (((Long) (struct.get("ddchrtdd.dbf"))).longValue() != f1.lastModified()) {
				System.out.println(" ddchrtdddbf e' stato aggiornato");
				Write_ddchrtdddbf(ddchrtdd_file);
				struct.put("ddchrtdd.dbf", new Long(f1.lastModified()));
			} else {
				System.out.println(" ddchrtdddbf non e' stato aggiornato");
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "ddchrtdddbf.obj")));
					ddchrtdddbf = (Ddchrtdddbf) in.readObject();
					in.close();
				} catch (ClassNotFoundException e) {
					System.out.println("classe Ddchrtdddbf non presente all'interno del file " + dir + "/ddchrtdbf.obj" + " :" + e);
				}
			}
		}
		// last file read: persist the updated timestamps
		out.writeObject(struct);
		out.flush();
		// out is closed here, so a second call to this method on the same Core fails when it
		// writes struct.
		out.close();
		System.out.println(" ho aggiornato Easystruct.dat");

	}

	public void Write_ddchrtdddbf(DFileInputStream dd_file) {
		try {
			ddchrtdddbf = new Ddchrtdddbf(dd_file);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "ddchrtdddbf.obj")));
			out.writeObject(ddchrtdddbf);
			out.flush();
			out.close();
			writeSerFile(new File(dir, "ddchrtdddbf.obj"), "ddchrtdd.ser");
		} catch (Dexception e) {
			System.out.println(e.msg);
		} catch (IOException e) {
			System.out.println("Errore nella allocazione di Ddchrtdddbf");
		}
		try {
			dd_file.close();
		} catch (IOException e) {
			System.out.println("Errore nella chiusura di ddchrtdd.dbf");
		}
	}

	/**
	 * Requires every table loaded by jbInit; if any is null, the method only closes wr. Because wr
	 * is always closed at the end, each Core supports a single call.
	 */
	public void buttonEsegui_Clicked(String[] elh_list, boolean generazione_messaggi) {
		Jsdent ent = null;
		boolean update = false;
		boolean first_ent;
		// Jsdent.dat caches entities per chart together with the ELH time. Without it, every
		// entity is built and both caches are written afterwards.
		if (new File(dir, "Jsdent.dat").isFile() == false) {
			System.out.println("non esiste il file" + dir + "/Jsdent.dat");
			first_ent = true;
			update = true;
			ent_list = new Hashtable();
		} else {
			first_ent = false;
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "Jsdent.dat")));
				ent_list = (Hashtable) in.readObject();
				in.close();

			} catch (Exception e) {
				System.out.println("Jsdent.dat:" + e);
			}
		}
		if (dddbf != null && ddrecdbf != null && ddeledbf != null && ddreceledbf != null && ddchrtdbf != null && ddchrtdddbf != null) {
			System.out.println("entrato");
			Jsdmsgdsp msgdsp = new Jsdmsgdsp();
			// Dictionary.dat in prjoutdir accumulates fields across runs. Create_ent adds to
			// records through Set_Dictionary, so records must be loaded before the loop.
			if (new File(prjoutdir + "Dictionary.dat").isFile() == true) {

				try {
					ObjectInputStream obj1 = new ObjectInputStream(new FileInputStream(prjoutdir + "Dictionary.dat"));
					records = new Hashtable();
					records = (Hashtable) obj1.readObject();
					obj1.close();
				} catch (Exception e) {
					System.out.println("Apertura file Dictionary.dat " + e);
				}

			} else {
				records = new Hashtable();
			}
			log_msg = new CSLog();
			for (int i = 0; i < elh_list.length; i++) {
				File f1 = null;
				String item = elh_list[i];
				// Splits at the first space: "cpm014f0.elh CPM014" gives elh_name "CPM014F0.ELH"
				// and chrt_name "CPM014". An item without a space makes substring(0, -1) throw
				// StringIndexOutOfBoundsException. The upper-cased name is the one looked up in
				// prjdir.
				int j = item.indexOf(" ");
				String elh_name = item.substring(0, j).toUpperCase();
				String chrt_name = item.substring(j + 1);

				if (first_ent != true) {
					try {
						f1 = new File(prjdir, elh_name);
					} catch (NullPointerException e) {
						System.out.println(Core.prjdir + elh_name + "not found");
					}
					if (((ent_struct) ent_list.get(chrt_name)).time != new Long(f1.lastModified())) {
						ent = Create_ent(elh_name, f1, chrt_name, ent_list);
						update = true;
					} else {
						// A reused entity is taken as cached, and update stays false unless some
						// other item was rebuilt.
						ent = ((ent_struct) ent_list.get(chrt_name)).ent;
					}
				} else if (first_ent == true) {
					ent = Create_ent(elh_name, new File(Core.prjdir + elh_name), chrt_name, ent_list);
				}
				// ent is null when Create_ent found no ELH file, and Syntax is then skipped for
				// that item.
				if (ent != null)
					try {

						// Syntax receives jsdmodel.txt, the entity's process_name and the entity
						// itself; the created object is not kept.
						new Syntax(null, prjoutdir, prjdir, "jsdmodel.txt", ent.process_name, ent);
					} catch (IOException e) {
						System.out.println("Errore nella allocazione di Ectree");
					}

			}
			log_msg.close();
			// Both caches are rewritten only when at least one entity was built, so a run that
			// reused every entity leaves them untouched.
			if (update == true) {
				try {
					ObjectOutputStream outent = new ObjectOutputStream(new FileOutputStream(new File(dir, "Jsdent.dat")));
					ObjectOutputStream outent1 = new ObjectOutputStream(new FileOutputStream(prjoutdir + "Dictionary.dat"));
					outent.writeObject(ent_list);
					outent.close();
					outent1.writeObject(records);
					outent1.close();
				} catch (Exception e) {
					System.out.println("qui" + e);
				}
			}

			try {
				// Lists every key in ent_list, including entities loaded from Jsdent.dat that were
				// not in elh_list.
				wr.writeln("entita' presenti in ent_list");
				Enumeration en = ent_list.keys();
				while (en.hasMoreElements()) {
					String name_ent = (String) en.nextElement();
					wr.writeln(name_ent);
					wr.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (generazione_messaggi == true) {
				System.out.println("generazione messaggi");
				boolean already = false;
				try {
					System.out.println("already " + already);
					try {
						// An IOException from buildmsgdsp is printed, and generation continues
						// with whatever msgdsp holds.
						msgdsp.buildmsgdsp(ddchrtdddbf, dddbf, ddreceledbf, ddeledbf, ddrecdbf, prjdir);

					} catch (IOException ef) {
						ef.printStackTrace();
					}
					msgdsp.setglobal();
					for (int i1 = 0; i1 < msgdsp.msg.size(); i1++) {
						Msgdsp sp = (Msgdsp) msgdsp.msg.elementAt(i1);
						System.out.println("messaggio " + sp.msgname);
						String name = sp.msgname;
						name = name.trim();
						// p_evento_nullo is skipped. Every other message gets its own
						// genera_messaggio, created with the message index, name, msgdsp and
						// prjoutdir.
						if (name.equals("p_evento_nullo"))
							;
						else {
							if (!already) {
								System.out.println("genera messaggio " + name);
								new genera_messaggio(i1, name, msgdsp, prjoutdir);
							} else {
								new genera_messaggio(i1, name, msgdsp, prjoutdir);
							}
						}
					}

				} catch (Dexception e) {
					System.out.println(e.msg);
				}

			}

		}

		try {
			// Closed even when the tables were not ready and nothing was listed.
			wr.close();
		} catch (IOException ew) {
			System.out.println("errore nella chiusura del file di debug entita " + ew);
		}
	}

	/**
	 * Parses prjdir + elh_name into an Ectree, then runs the Jsdent steps in the order shown.
	 * Returns null when the file does not exist. f1 only supplies the timestamp stored with the
	 * entity.
	 */
	public Jsdent Create_ent(String elh_name, File f1, String chrt_name, Hashtable ent_list) {
		Jsdent ent = null;

		DFileInputStream elh = null;
		if (new File(prjdir + elh_name).isFile() == false) {
			System.out.println("non trovo il file " + prjdir + elh_name);

		} else {
			try {
				elh = new DFileInputStream(prjdir + elh_name);
				System.out.println("lettura file elh: " + elh_name);

				if (elh_name.equals("cpm014f0.elh")) {
					System.out.println("lettura file elh: " + elh_name);

				}

				Ectree tree = new Ectree(elh);
				tree.buildtree();

				// ent is assigned before processing, so an exception in a later step still returns
				// this partly built entity, though it is not stored in ent_list.
				ent = new Jsdent(chrt_name, ddchrtdddbf, dddbf, ddrecdbf);
				ent.process(tree.root);
				ent.setstate(tree.root);
				ent.buildStvect(ddreceledbf, ddeledbf);
				Jsdentmsg entmsg = new Jsdentmsg(ent);
				entmsg.buildmsglist(tree.root, dddbf, ddchrtdbf);
				ent.setglobal();
				// The entity's fields go into records before the entity is cached in ent_list
				// under chrt_name with f1's time.
				Set_Dictionary(ent, records);
				ent_list.put(chrt_name, new ent_struct(new Long(f1.lastModified()), ent));
				System.out.println("ho inserito nella lista delle entita " + chrt_name);
			} catch (IOException e) {
				System.out.println("111Errore nella allocazione di Ectree");
			} catch (Dexception e) {
				System.out.println(e.msg);
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}
			try {
				elh.close();
			} catch (IOException e) {
				System.out.println("Errore nella chiusura di un file elh");
			}
		}
		return ent;
	}

	public void Read_keys(Hashtable h) {
		Enumeration e = h.keys();
		while (e.hasMoreElements()) {
			String s = (String) (e.nextElement());
		}
	}

	/**
	 * Returns false only when Msg.dat did not exist. The stream that rewrites Msg.dat is left in
	 * out; opening it truncates an existing Msg.dat.
	 */
	public boolean is_struct_msg(ObjectOutputStream out1) {
		boolean first_msg = true;

		if (new File(dir, "Msg.dat").isFile() != true) {
			System.out.println("non esiste il file Msg.dat");
			easy = new File(dir, "Msg.dat");
			first_msg = false;
			try {
				out = new ObjectOutputStream(new FileOutputStream(new File(dir, "Msg.dat")));
			} catch (Exception e) {
				System.out.println("errore nella scrittura di " + dir + "/Msg.dat");
			}
		} else {
			System.out.println("il file " + dir + "/Msg.dat" + " esiste gia'");
			first_msg = true;
			try {
				in = new ObjectInputStream(new FileInputStream(new File(dir, "Msg.dat")));
				in.close();
				out = new ObjectOutputStream(new FileOutputStream(new File(dir, "Msg.dat")));
			} catch (java.io.EOFException e2) {
				System.out.println("EOFException");
				System.out.println(e2 + " --> " + " si consiglia di rimuovere " + dir + "/Msg.dat");
				first_msg = true;
			} catch (Exception e) {
				System.out.println("is_struct_msg" + e);
			}
		}
		return first_msg;
	}

	/**
	 * Merges ent.record into h by fieldname, and the first entry wins. If entity A adds CODICE, a
	 * later entity's CODICE vector is ignored.
	 */
	public void Set_Dictionary(Jsdent ent, Hashtable h) {

		Vector v = ent.record;
		for (int i = 0; i < v.size(); i++) {
			Elestatevector ev = (Elestatevector) v.elementAt(i);
			Elestatevector found = (Elestatevector) h.get(ev.fieldname);
			if (found == null) {
				h.put(ev.fieldname, ev);
			}
		}
	}

	/**
	 * msgname is static and must already exist. A repeated record_id replaces the earlier Ddrec.
	 */
	public static void set_msgname(Ddrec d) {
		msgname.put(d.record_id, d);
	}

	/**
	 * A name with no entry yields null from the map, and reading rec_alias then throws
	 * NullPointerException.
	 */
	public static String get_msgname(String name_msg) {
		return ((Ddrec) (msgname.get(name_msg))).rec_alias;
	}

	/**
	 * Avvio del generatore. args[0] e' il file ini del generatore, posto nella cartella del
	 * dizionario dati ([Setup] ProjectName e OutputPath, [Log] Path); con args[1] = "msg" genera
	 * anche le classi dei messaggi e delle operazioni.
	 */
	public static void main(String[] args) {
		CSUtil.Set_ini_file(args[0]);
		// path_prj ends with a separator, as Core requires for prjdir: "/data/gen.ini" gives
		// "/data/".
		CSUtil.path_prj = new File(args[0]).getAbsoluteFile().getParent() + File.separator;
		String out = CSUtil.Read_Project_Out_Path() + File.separator;
		String prj = CSUtil.Read_Project_Name();
		// Must exist before Core is built, because writeSerFile copies only into an existing
		// directory.
		new File(out + prj, "modello").mkdirs();
		// la rete delle entita' (jsdmake.txt) va in dependance/Network.dat
		if (new File(CSUtil.path_prj, "jsdmake.txt").isFile())
			new CSReadJsdmake();
		// libDir = out: the tables are also copied to out/prj/modello as *.ser
		Core core = new Core(CSUtil.path_prj, out, prj, out);
		Vector elh = new Vector();
		// When ddchrtdbf failed to load, no items are collected and buttonEsegui_Clicked does
		// nothing but close wr.
		for (int i = 0; core.ddchrtdbf != null && i < core.ddchrtdbf.size(); i++) {
			Ddchrt c = (Ddchrt) core.ddchrtdbf.elementAt(i);
			if (c.obj_type.equals("elh"))
				elh.addElement(c.chrt_fname + " " + c.chart_id);
		}
		// Messages are generated only when a second argument equal to "msg" is given.
		core.buttonEsegui_Clicked((String[]) elh.toArray(new String[0]), args.length > 1 && args[1].equals("msg"));
	}

}
