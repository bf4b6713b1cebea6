package valsavik.generatore;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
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
		// una riga prima di models e una riga "(" nella lista delle entita'
		File dir = Files.createTempDirectory("rete").toFile();
		Files.write(new File(dir, "jsdmake.txt").toPath(), "# reti\nmodels\ncpm000n : (cliente)\n(\nordine\n)\n".getBytes());
		CSUtil.path_prj = dir.getPath() + File.separator;
		new CSReadJsdmake();
		assertEquals("[ordine]", CSReadJsdmake.network.get("000").toString());
	}
}
