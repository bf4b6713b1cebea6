/*
 * Exercises the code generators of this package on a temporary copy of example/lang.
 * CSReadProperties turns a form description into a ClientiSQL class, which is compiled and read by
 * reflection. CSReadPropertiestmp writes catalogue SQL scripts, which are checked by line count or
 * run against the database named in example/csj.ini. Each test builds its own copy through
 * esempio(), so lines appended to Clienti.txt stay within that test.
 */
package valsavik.lang;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.junit.Test;

public class CSReadPropertiesTest {

	/** Copia example/lang in una cartella temporanea e vi scrive l'ini con le path assolute. */
	static File esempio() throws Exception {
		// Files.walk also returns directories. Only regular files are copied, each after its
		// parent folders are created under dir, so the copy keeps the layout of example/lang.
		Path src = Paths.get("example/lang"), dir = Files.createTempDirectory("lang");
		for (Path p : (Iterable<Path>) Files.walk(src)::iterator)
			if (!Files.isDirectory(p))
				Files.copy(p, Files.createDirectories(dir.resolve(src.relativize(p)).getParent()).resolve(p.getFileName()));
		File ini = dir.resolve("lang.ini").toFile();
		// PrjPath and OutputPath both point inside the copy. The sql folder receives the generated
		// class and the form folder receives the catalogue scripts.
		Files.write(ini.toPath(), ("[Setup]\nProjectName=esempio\nPrjPath=" + dir + "/sql\nOutputPath=" + dir + "/form\n").getBytes());
		return ini;
	}

	@Test public void classeSql() throws Exception {
		File ini = esempio(), out = new File(ini.getParentFile(), "sql");
		// un evento separato dal suo nome da un tab
		Files.write(new File(out, "esempio/interfaccia/clienti/Clienti.txt").toPath(), "@EVENT\tbtnTab\ncod_cli\n".getBytes(),
				StandardOpenOption.APPEND);
		CSReadProperties.main(new String[] { ini.getPath() });
		File java = new File(out, "esempio/interfaccia/clienti/ClientiSQL.java");
		// The compiler gets the test class path so the generated code can refer to project
		// classes, and a return of 0 means it compiled. Classes go into the same sql folder, where
		// the loader below looks for them.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
				System.getProperty("java.class.path"), "-d", out.getPath(), java.getPath()));
		Class c = new URLClassLoader(new URL[] { out.toURI().toURL() }).loadClass("esempio.interfaccia.clienti.ClientiSQL");
		// The select text keeps the generator's spacing exactly: there is no space before the last
		// field, and a space follows it.
		assertEquals("SELECT cod_cli, ragsoc,attivo ", c.getField("select").get(null));
		Hashtable ev = (Hashtable) c.getField("event_list").get(null);
		assertEquals(Arrays.asList("cod_cli", "ragsoc"), ev.get("btnCerca"));
		assertEquals(Arrays.asList("ragsoc", "attivo"), ev.get("btnSalva"));
		// l'ultimo evento del file conserva i suoi valori
		assertEquals(Arrays.asList("cod_cli"), ev.get("btnTab"));
	}

	@Test public void catalogoDaElencoDiFile() throws Exception {
		File dir = new File(esempio().getParentFile(), "form/esempio/interfaccia/clienti");
		// un tab pane senza label: un avviso, non un'eccezione
		Files.write(new File(dir, "Clienti.txt").toPath(), "@TAB_PANE tabNote @ x JTabbedPane\n".getBytes(), StandardOpenOption.APPEND);
		// This constructor takes a Vector of file paths instead of an ini. It keeps its warnings
		// in the log field instead of throwing.
		CSReadPropertiestmp r = new CSReadPropertiestmp(new java.util.Vector(Arrays.asList(new File(dir, "Clienti.txt").getPath())));
		assertTrue(r.log.contains("label per tab_pane mancante"));
		// The scripts are written next to the source file, in its sql subfolder, with one
		// statement per line.
		assertEquals(4, Files.readAllLines(new File(dir, "sql/jcomponent.sql").toPath()).size());
		assertEquals(2, Files.readAllLines(new File(dir, "sql/jlink.sql").toPath()).size());
	}

	@Test public void catalogoAccessiSulDb() throws Exception {
		File ini = esempio();
		// un tab pane senza link dopo quello con "-> frmDati": nessun link, e l'avviso arriva all'utente
		Files.write(new File(ini.getParentFile(), "form/esempio/interfaccia/clienti/Clienti.txt").toPath(),
				"@TAB_PANE tabNote (Note) @ x JTabbedPane\n".getBytes(), StandardOpenOption.APPEND);
		// System.out is captured because the missing-link warning is printed, not returned. The
		// finally block restores it even if main throws.
		PrintStream so = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			CSReadPropertiestmp.main(new String[] { ini.getPath(), "esempio.interfaccia.clienti", "N" });
		} finally {
			System.setOut(so);
		}
		assertTrue(out.toString().contains("tab_pane senza link a finestra"));
		Properties p = csuti.getIniProps("example/csj.ini");
		Connection con = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.user"), p.getProperty("jdbc.pwd"));
		Statement st = con.createStatement();
		for (String f : new String[] { "jaccess", "jframe", "jcomponent", "jlink" })
			for (String sql : Files.readAllLines(new File(ini.getParentFile(), "form/esempio/interfaccia/clienti/sql/" + f + ".sql").toPath()))
				st.execute(sql.substring(0, sql.lastIndexOf(';')));
		// Rows are ordered by component id, so btnCerca comes first, then tabDati. The added
		// tabNote must not show up as a third row.
		PreparedStatement ps = con.prepareStatement("SELECT jcomponent_id, jlink_frame FROM t_jlink WHERE jaccess_id=? AND jframe_id=? ORDER BY 1");
		ps.setString(1, "clienti");
		ps.setString(2, "frmClienti");
		ResultSet rs = ps.executeQuery();
		// il tab pane con "-> frmDati" ha il suo link
		assertTrue(rs.next());
		assertEquals("btnCerca frmRisultati", rs.getString(1) + " " + rs.getString(2));
		assertTrue(rs.next());
		assertEquals("tabDati frmDati", rs.getString(1) + " " + rs.getString(2));
		assertFalse(rs.next());
		// The joins need each component's frame and access to exist with matching keys. The count
		// therefore also checks that the three scripts agree on their ids.
		rs = st.executeQuery("SELECT COUNT(*) FROM t_jcomponent c JOIN t_jframe f ON f.jaccess_id=c.jaccess_id AND f.jframe_id=c.jframe_id"
				+ " JOIN t_jaccess a ON a.jaccess_id=f.jaccess_id WHERE a.jaccess_name='Anagrafica'");
		rs.next();
		assertEquals(4, rs.getInt(1));
		con.close();
	}
}
