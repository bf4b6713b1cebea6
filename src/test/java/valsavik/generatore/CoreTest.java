package valsavik.generatore;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.tools.ToolProvider;

import org.junit.Test;

import valsavik.generatore.utility.CSReadJsdmake;
import valsavik.generatore.utility.CSUtil;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

public class CoreTest {

	/** Esegue il generatore su una copia di example/generatore; restituisce la cartella di uscita. */
	static File genera(boolean crlf, String... arg) throws Exception {
		File dir = Files.createTempDirectory("gen").toFile();
		for (File f : new File("example/generatore").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		if (crlf) {
			File elh = new File(dir, "CLIENTE.ELH");
			Files.write(elh.toPath(), new String(Files.readAllBytes(elh.toPath())).replace("\n", "\r\n").getBytes());
		}
		File ini = new File(dir, "generatore.ini");
		Files.write(ini.toPath(), ("[Setup]\nProjectName=esempio\nOutputPath=" + dir + "/out\n[Log]\nPath=" + dir + "/Msg.log\n").getBytes());
		String[] a = new String[arg.length + 1];
		a[0] = ini.getPath();
		System.arraycopy(arg, 0, a, 1, arg.length);
		Core.main(a);
		return new File(dir, "out");
	}

	@Test public void entitaDalDizionario() throws Exception {
		File out = genera(true);
		File mod = new File(out, "esempio/modello");
		for (String f : new String[] { "cliente.java", "ListDdele.java", "ListDdele.ser", "ddrec.ser", "ddrecele.ser" })
			assertTrue(f, new File(mod, f).isFile());
		assertFalse(new File(mod, "p_def_cli.java").exists());
		assertTrue(new File(out.getParentFile(), "Msg.log").length() > 0);
		String src = new String(Files.readAllBytes(new File(mod, "cliente.java").toPath()));
		assertTrue(src.contains("attivo=_prev_attivo= rs.getBoolean(\"attivo\")"));
		assertTrue(src.contains("st.setBoolean(4,attivo)"));
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(out, "Dictionary.dat")));
		assertTrue(((Hashtable) in.readObject()).containsKey("ragsoc"));
		in.close();
		// jsdmake.txt: la rete 00 con l'entita' cliente
		in = new ObjectInputStream(new FileInputStream(new File(out.getParentFile(), "dependance/Network.dat")));
		in.readLong();
		assertEquals("[cliente]", ((Hashtable) in.readObject()).get("00").toString());
		in.close();
		java.io.ByteArrayOutputStream lista = new java.io.ByteArrayOutputStream();
		java.io.PrintStream so = System.out;
		System.setOut(new java.io.PrintStream(lista));
		Leggidictionari.main(new String[] { new File(out, "Dictionary.dat").getPath() });
		System.setOut(so);
		assertTrue(lista.toString().contains("ragsoc"));
	}

	@Test public void messaggioSulDb() throws Exception {
		File out = genera(false, "msg");
		File mod = new File(out, "esempio/modello");
		assertTrue(new File(mod, "om_def.java").isFile());
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-encoding", "UTF-8",
				"-cp", System.getProperty("java.class.path"), "-d", out.getPath(),
				new File(mod, "cliente.java").getPath(), new File(mod, "p_def_cli.java").getPath(),
				new File(mod, "p_mod_cli.java").getPath(), new File(mod, "p_can_cli.java").getPath(),
				new File(mod, "om_def.java").getPath(), new File(mod, "om_mod.java").getPath(), new File(mod, "om_can.java").getPath());
		assertEquals(0, rc);

		// il contesto del progetto esempio legge esempio/modello/ListDdele.ser dall'uscita del generatore
		ClassLoader cl = new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader());
		CSSession s = new CSPrjContext(new FileReader("example/csj.ini"), cl).createSession(1);
		PreparedStatement ps = s.getConnection().prepareStatement("DELETE FROM cliente WHERE cod_cli=?");
		ps.setString(1, "C1");
		ps.executeUpdate();
		ps.close();
		Class c = cl.loadClass("esempio.modello.p_def_cli");
		Object m = c.getDeclaredConstructor().newInstance();
		c.getField("cod_cli").set(m, "C1");
		c.getField("ragsoc").set(m, "Rossi");
		c.getField("attivo").set(m, Boolean.TRUE);
		c.getMethod("sendMsg", CSSession.class).invoke(m, s);
		s.getConnection().commit();
		ps = s.getConnection().prepareStatement("SELECT stato, ragsoc, attivo FROM cliente WHERE cod_cli=?");
		ps.setString(1, "C1");
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals(1, rs.getShort(1));
		assertEquals("Rossi", rs.getString(2));
		assertTrue(rs.getBoolean(3));
		rs.close();
		ps.close();
		// un messaggio che lascia vuoto il campo BIT: nel messaggio e' boolean come nell'entita'
		m = c.getDeclaredConstructor().newInstance();
		c.getField("cod_cli").set(m, "C2");
		c.getField("ragsoc").set(m, "Verdi");
		c.getMethod("sendMsg", CSSession.class).invoke(m, s);
		s.getConnection().rollback();
		s.close();
	}

	@Test(timeout = 20000) public void reteConCommentiEParentesi() throws Exception {
		// una riga prima di models, una riga "(" nella lista delle entita' e una riga vuota dopo
		File dir = Files.createTempDirectory("rete").toFile();
		Files.write(new File(dir, "jsdmake.txt").toPath(), "# reti\nmodels\ncpm000n : (cliente)\n(\nordine\n)\n\n".getBytes());
		CSUtil.path_prj = dir.getPath() + File.separator;
		new CSReadJsdmake();
		assertEquals("[ordine]", CSReadJsdmake.network.get("000").toString());
		// senza jsdmake.txt l'errore e' solo stampato
		CSUtil.path_prj = Files.createTempDirectory("rete").toString() + File.separator;
		new CSReadJsdmake();
	}

	@Test public void frameSuiPercorsiDelProgetto() throws Exception {
		// il frame prende i percorsi dal file ini e lascia in out lo stream che riscrive Msg.dat
		File dir = Files.createTempDirectory("frame").toFile();
		File ini = new File(dir, "prj.ini");
		Files.write(ini.toPath(), ("[Setup]\nOutputPath=" + dir + "/o\n").getBytes());
		CSUtil.Set_ini_file(ini.getPath());
		CSUtil.path_prj = dir + "/p";
		Frame1 f = new Frame1("generatore");
		assertTrue(new File(f.dir).isDirectory());
		assertFalse(f.is_struct_msg(null));
		f.out.writeObject("p_def_cli");
		f.out.close();
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f.dir + "\\Msg.dat"));
		assertEquals("p_def_cli", in.readObject());
		in.close();
	}

	@Test public void messaggioOrarioECommento() throws Exception {
		File dir = Files.createTempDirectory("msg").toFile();
		// l'ora registrata da set e' letta da get
		Frame1.prjdir = dir + File.separator;
		Hashtable h = new Hashtable();
		msg_struct.set("om_def", h);
		assertFalse(msg_struct.get("om_def", h));
		// un messaggio su una cartella di uscita che non esiste: l'errore e' solo stampato
		Frame1.prjoutdir = dir + "/nessuna/";
		new genera_messaggio(0, "p_def", new Jsdmsgdsp(), Frame1.prjoutdir);
		// un commento chiuso da piu' asterischi finisce alla barra
		Files.write(new File(dir, "t.txt").toPath(), "/* a **/ x".getBytes());
		Lexicon lex = new Lexicon(null, Frame1.prjoutdir, "t.java", null);
		lex.txt = new DFileInputStream(new File(dir, "t.txt").getPath());
		lex.ch = lex.txt.read();
		lex.nextToken();
		assertEquals("/* a **/", lex.token.toString());
		lex.close();
	}

	/** Come genera(false, "msg"), ma prima scrive nella copia del dizionario ogni testo t[i+2] dal byte t[i+1] del file t[i]. */
	static File generaModificato(String... t) throws Exception {
		File dir = Files.createTempDirectory("gen").toFile();
		for (File f : new File("example/generatore").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		for (int i = 0; i < t.length; i += 3) {
			RandomAccessFile f = new RandomAccessFile(new File(dir, t[i]), "rw");
			f.seek(Integer.parseInt(t[i + 1]));
			f.write(t[i + 2].getBytes("ISO-8859-1"));
			f.close();
		}
		File ini = new File(dir, "generatore.ini");
		Files.write(ini.toPath(), ("[Setup]\nProjectName=esempio\nOutputPath=" + dir + "/out\n[Log]\nPath=" + dir + "/Msg.log\n").getBytes());
		Core.main(new String[] { ini.getPath(), "msg" });
		return new File(dir, "out");
	}

	@Test(timeout = 60000) public void dizionarioConCasiLimite() throws Exception {
		// DDELE: etichetta di cod_cli con " e \, cod_cli VARBINARY (chiave byte[]), ragsoc con tabella di
		// decodifica e chiave senza virgola; DDRECELE: seq di ragsoc 5 e di attivo in m_def_cli 4 (buchi);
		// DD: operazione inserito(1) cancellata; OM_DEF.TXT: @set senza @assign_sv e una riga di soli spazi
		File out = generaModificato("DDELE.DBF", "1152", "\"C\\\"", "DDELE.DBF", "572", "VARBINARY",
				"DDELE.DBF", "2794", "clienti", "DDELE.DBF", "2826", "cod", "DDRECELE.DBF", "763", "5",
				"DDRECELE.DBF", "1375", "4", "DD.DBF", "868", "*", "OM_DEF.TXT", "0", "@set ragsoc = \"X\"\n \n");
		File mod = new File(out, "esempio/modello");
		String[] f = { "cliente", "p_def_cli", "p_mod_cli", "p_can_cli", "om_def", "om_mod", "om_can", "ListDdele" };
		String[] a = { "-nowarn", "-encoding", "UTF-8", "-cp", System.getProperty("java.class.path"), "-d", out.getPath() };
		a = java.util.Arrays.copyOf(a, a.length + f.length);
		for (int i = 0; i < f.length; i++)
			a[a.length - f.length + i] = new File(mod, f[i] + ".java").getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, a));
		assertTrue(new String(Files.readAllBytes(new File(mod, "om_def.java").toPath())).contains("process.ragsoc = \"X\";"));
		String src = new String(Files.readAllBytes(new File(mod, "cliente.java").toPath()));
		assertTrue(src.contains("st.setBoolean(3,attivo)"));
		// senza file di log dei messaggi il modello si genera lo stesso
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(out.getParentFile(), "dependence/Jsdent.dat")));
		Jsdent ent = ((ent_struct) ((Hashtable) in.readObject()).get("CLI")).ent;
		in.close();
		Frame1.log_msg = null;
		new Jsdmodel(new File(out, "cliente.java").getPath(), ent);
		assertEquals(src, new String(Files.readAllBytes(new File(out, "cliente.java").toPath())));
	}

	@Test public void entitaMancanteETipoIgnoto() throws Exception {
		// DDELE: attivo di tipo INT, con e senza l'entita' ent_cliente nel DD
		generaModificato("DDELE.DBF", "2987", "INT ");
		generaModificato("DD.DBF", "161", "*", "DDELE.DBF", "2987", "INT ");
	}
}
