/*
 * Tests the activity log of the cliente table. Field changes written by CSLog are read back
 * through CSRegistroAttivita.buildLog. Older rows are exported by LogDump to gzipped XML files and
 * are still found there afterwards. Tables are also added to, edited in and removed from the
 * logged set. The class setup serialises the dictionary records from the example DBF files and
 * fills ListDdele.ht. Every test starts from sessione(), which registers cliente for logging with
 * the header view v_log_cliente and empties its rows in t_log.
 */
package valsavik.log;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import jtest.modello.ListDdele;
import valsavik.TestDb;
import valsavik.db.DBUtils;
import valsavik.generatore.DFileInputStream;
import valsavik.generatore.utility.Infoddele;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

/** Registro attivita' sulla tabella "cliente" del dizionario di example/generatore. */
public class RegistroAttivitaTest {
	static File root;
	/**
	 * Milliseconds in one day, used to move timestamps back by whole days.
	 */
	static final long GIORNO = 24L * 3600 * 1000;
	/**
	 * Format of the da_data and a_data request parameters passed to buildLog.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	@BeforeClass public static void dizionario() throws Exception {
		// ddrec.ser e ddrecele.ser del progetto jtest, letti dai DBF di esempio
		File mod = new File(new File(TestDb.class.getResource("/jtest/i18n").toURI()).getParentFile(), "modello");
		mod.mkdirs();
		for (String n : new String[] { "Ddrec", "Ddrecele" }) {
			// The Ddrecdbf and Ddreceledbf constructors are not accessible, so they are reached by
			// reflection. Each reads its DBF, and the resulting object is serialised as ddrec.ser
			// or ddrecele.ser in the modello folder.
			Constructor k = Class.forName("valsavik.generatore." + n + "dbf").getDeclaredConstructor(DFileInputStream.class);
			k.setAccessible(true);
			ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(mod, n.toLowerCase() + ".ser")));
			o.writeObject(k.newInstance(new DFileInputStream("example/generatore/" + n.toUpperCase() + ".DBF")));
			o.close();
		}
		// Each of the four names gets a dictionary entry whose label equals its name, with
		// ele_type 1. The names include campo and valore_prec, which are used below as filters.
		for (String f : new String[] { "cod_cli", "ragsoc", "campo", "valore_prec" }) {
			Infoddele i = new Infoddele();
			i.field_name = i.label = f;
			i.ele_type = 1;
			ListDdele.ht.put(f, i);
		}
		root = Files.createTempDirectory("log").toFile();
	}

	static CSSession sessione() throws Exception {
		Properties p = TestDb.props();
		p.setProperty("path.rootdir", root.getPath());
		// The session is for user 7, the same user number passed to CSLog.logField and inserted
		// into t_log.
		CSSession s = new CSPrjContext(p).createSession(7);
		// The view returns one fixed row, so the header field ragsoc always resolves for key C1.
		s.getConnection().createStatement().execute("CREATE OR REPLACE VIEW v_log_cliente AS SELECT 'C1' AS cod_cli, 'Rossi' AS ragsoc");
		CSRegistroAttivita.logTable(s, 0, "Clienti", "cliente", "v_log_cliente", "ragsoc");
		int cod = new CSTable(s, "cliente").cod_table;
		// Removing earlier rows for this table code keeps each test's row counts independent of
		// previous runs.
		PreparedStatement ps = s.getConnection().prepareStatement("DELETE FROM t_log WHERE nome_entita=?");
		ps.setInt(1, cod);
		ps.executeUpdate();
		s.getConnection().commit();
		return s;
	}

	/**
	 * Each request value is a one-element String array. The fixed parameters ask for key cod_cli
	 * equal to C1, from the day of da up to today. The filtri pairs are added afterwards, so they
	 * override or extend the fixed parameters; for example, "a_data", "" replaces today's date
	 * with an empty string.
	 */
	static Vector registro(CSSession s, long da, String... filtri) {
		Map m = new HashMap();
		String[] p = { "table_name", "cliente", "fields", "1", "field_name_0", "cod_cli", "field_value_0", "C1",
				"da_data", sdf.format(new java.util.Date(da)), "a_data", sdf.format(new java.util.Date()) };
		for (int i = 0; i < p.length; i += 2)
			m.put(p[i], new String[] { p[i + 1] });
		for (int i = 0; i < filtri.length; i += 2)
			m.put(filtri[i], new String[] { filtri[i + 1] });
		return CSRegistroAttivita.buildLog(s, m);
	}

	/**
	 * Value of the given cell in the first row, where each row is a Vector of CSField.
	 */
	static Object valore(Vector righe, int cella) {
		return ((CSField) ((Vector) righe.get(0)).get(cella)).value;
	}

	@Test public void logDiUnCampo() throws Exception {
		CSSession s = sessione();
		int cod = new CSTable(s, "cliente").cod_table;
		Connection con = s.getConnection();
		CSLog.logField(con, 7, cod, "C1", "ragsoc", "M", "p_mod_cli", "Bianchi", "Rossi");
		CSLog.logField(con, 7, cod, "C1", "ragsoc", "M", "p_mod_cli", "Rossi", "Rossi"); // invariato: nessuna riga
		con.commit();
		Vector r = registro(s, System.currentTimeMillis());
		assertEquals(1, r.size());
		assertEquals("Rossi", valore(r, 4)); // campo di intestazione dalla vista
		// Cell 6 holds the previous value and cell 7 the new one, following the order of the last
		// two logField arguments.
		assertEquals("Bianchi", valore(r, 6));
		assertEquals("Rossi", valore(r, 7));
		assertEquals(1, registro(s, System.currentTimeMillis(), "campo", "ragsoc", "valore_prec", "Bianchi").size());
		assertEquals(0, registro(s, System.currentTimeMillis(), "campo", "ragsoc", "valore_prec", "Verdi").size());
		assertEquals(1, registro(s, System.currentTimeMillis(), "a_data", "").size()); // data finale facoltativa
		assertEquals(0, registro(s, 0, "t_log", "cs_table").size()); // non e' una tabella di log
		s.close();
	}

	@Test public void esportazioneDiUnGiorno() throws Exception {
		CSSession s = sessione();
		int cod = new CSTable(s, "cliente").cod_table;
		// The event is placed three days back, matching giorni=3 in the ini written below, and the
		// rows are expected to leave t_log after the dump.
		java.sql.Date giorno = new java.sql.Date(System.currentTimeMillis() - 3 * GIORNO);
		PreparedStatement ps = s.getConnection().prepareStatement("INSERT INTO t_log VALUES (?,'10:00:00',7,?,'C1','ragsoc','M','p_mod_cli','Neri','Via Roma\n12')");
		ps.setDate(1, giorno);
		ps.setInt(2, cod);
		ps.executeUpdate();
		ps.executeUpdate(); // due eventi nello stesso file del giorno
		s.getConnection().commit();
		// The copied ini points to project jtest, whose dictionary the setup wrote. It adds the
		// log section and a rootdir equal to the temporary folder.
		String ini = new String(Files.readAllBytes(new File("example/csj.ini").toPath())).replaceAll("project=.*", "project=jtest");
		Files.write(new File(root, "csj.ini").toPath(), (ini + "\n[log]\ngiorni=3\n[path]\nrootdir=" + root + "\n").getBytes());
		LogDump.main(new String[] { "-PH", root.getPath() });
		// The expected file lies under t_log, then the table code, then folders for year and
		// month, and is named by the day.
		String f = "t_log/" + cod + new SimpleDateFormat("/yyyy/MM/dd").format(giorno) + ".xml.gz";
		assertTrue(f, new File(root, f).isFile());
		assertNull(DBUtils.getSingleRecord(s.getConnection(), "SELECT * FROM t_log WHERE nome_entita=?", new Object[] { cod }));
		// A range starting five days back covers the exported day, so buildLog has to read the
		// gzipped file to return both events.
		Vector r = registro(s, System.currentTimeMillis() - 5 * GIORNO);
		assertEquals(2, r.size());
		assertEquals("Neri", valore(r, 6));
		assertEquals("Via Roma\n12", valore(r, 7)); // valore su due righe nel file
		s.close();
	}

	@Test public void configurazioneTabelle() throws Exception {
		CSSession s = sessione();
		// Any earlier t_prova_log entry is removed, so the first logTable call has something to
		// add.
		s.getConnection().createStatement().execute("DELETE FROM t_table WHERE nome_tabella='t_prova_log'");
		s.getConnection().commit();
		// logTable returns true when it adds the table; a second call for the same name returns
		// false.
		assertTrue(CSRegistroAttivita.logTable(s, 0, "Prova", "t_prova_log", "v_log_cliente", "ragsoc"));
		assertFalse(CSRegistroAttivita.logTable(s, 0, "Prova", "t_prova_log", "v_log_cliente", "ragsoc"));
		int cod = new CSTable(s, "t_prova_log").cod_table;
		assertTrue(CSRegistroAttivita.editTable(s, cod, "Prova 2", "t_prova_log", "v_log_cliente", "ragsoc"));
		CSTable t = new CSTable(s, cod);
		assertEquals("Prova 2", t.descrizione);
		assertTrue(t.loggable);
		assertTrue(CSRegistroAttivita.getLoggedTableNames(s).contains("t_prova_log"));
		java.io.StringWriter w = new java.io.StringWriter();
		CSRegistroAttivita.writeOptions(s, w, "", true, CSRegistroAttivita.LOGGED_TABLES, false);
		// The output must begin with an empty option followed by at least one table option.
		assertTrue(w.toString(), w.toString().startsWith("<option value=\"\"></option>\n<option"));
		assertTrue(CSRegistroAttivita.unlogTable(s, cod));
		assertFalse(CSRegistroAttivita.getLoggedTableNames(s).contains("t_prova_log"));
		assertFalse(CSRegistroAttivita.unlogTable(s, cod)); // gia' cancellata: stato non ammesso
		// Editing a table that has already been removed fails as well.
		assertFalse(CSRegistroAttivita.editTable(s, cod, "Prova 3", "t_prova_log", "v_log_cliente", "ragsoc"));
		s.close();
	}
}
