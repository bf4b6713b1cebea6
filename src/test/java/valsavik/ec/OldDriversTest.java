/*
 * Opens connections through the legacy paths: ODBC data sources looked up in the ini named by the
 * odbc.ini system property, JDataConnect URLs, CSJsdDbConnection, ECBase and the "fb" provider.
 * Each connection is checked by counting rows of cs_juser. The @BeforeClass method points both
 * data source names at the example/csj.ini database and writes the ini files that must sit at
 * fixed paths; @AfterClass deletes them. ECBase's servlet helpers and csuti's string and ini
 * utilities are tested as well.
 */
package valsavik.ec;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import valsavik.TestDb;
import valsavik.generatore.utility.CSJsdDbConnection;
import valsavik.sql.CSsql;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

/** Connessioni con i vecchi driver: ODBC e JDataConnect (stand-in in stubs/) e Firebird. */
public class OldDriversTest {
	static File[] fissi = { new File("c:\\ecwin\\ecwin.ini"), new File("c:\\ecwin\\valsavik.ini"), new File("c:/csnet/CSWeb.ini") };

	@BeforeClass public static void origini() throws Exception {
		// le origini dati ODBC puntano al database di prova di example/csj.ini
		Properties p = TestDb.props();
		// The same url, user and pwd serve both the valsavik and colorweb sections.
		String ds = "url=" + p.getProperty("jdbc.url") + "\nuser=" + p.getProperty("jdbc.user") + "\npwd=" + p.getProperty("jdbc.pwd") + "\n";
		File odbc = File.createTempFile("odbc", ".ini");
		Files.write(odbc.toPath(), ("[valsavik]\n" + ds + "[colorweb]\n" + ds).getBytes());
		System.setProperty("odbc.ini", odbc.getPath());
		// i file ini dai nomi fissi del CASE e di CSWeb, relativi alla cartella di lavoro
		Files.write(fissi[0].toPath(), "[File]\nProject=c:\\prj\\valsavik\n".getBytes());
		Files.write(fissi[1].toPath(), "[DB]\nDataSource=valsavik\nUser=\nPwd=\n".getBytes());
		fissi[2].getParentFile().mkdirs();
		Files.write(fissi[2].toPath(), ("[prova]\nLogFname=" + odbc.getParent() + "/ecbase.log\n").getBytes());
	}

	@AfterClass public static void pulisci() {
		// Files are deleted first and then c:/csnet and c:, since File.delete removes a directory
		// only when it is empty.
		for (File f : fissi) f.delete();
		new File("c:/csnet").delete();
		new File("c:").delete();
	}

	/**
	 * Closes the connection in finally, so each connection passed in is used exactly once.
	 */
	static int uno(Connection con) throws Exception {
		try (java.sql.ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM cs_juser")) {
			assertTrue(rs.next());
			return rs.getInt(1);
		} finally {
			con.close();
		}
	}

	@Test public void odbcDataSources() throws Exception {
		uno(CSsql.getConnection("valsavik"));
		// An unknown data source gives null rather than an exception.
		assertNull(CSsql.getConnection("sconosciuta"));
		// ramo ODBC di CSDbProvider: [db] datasource senza driver jdbc
		Properties p = new Properties();
		p.setProperty("misc.project", "jtest");
		p.setProperty("db.datasource", "valsavik");
		p.setProperty("db.dbtype", "M");
		p.setProperty("db.user", "");
		p.setProperty("db.pwd", "");
		uno(CSSession.openConnection(new CSPrjContext(p)));
		new CSJsdDbConnection();
		// Connections from CSJsdDbConnection come with auto-commit turned off.
		assertFalse(CSJsdDbConnection.getConnection().getAutoCommit());
		uno(CSJsdDbConnection.getConnection());
		uno(new ECBase().getConnection("jdbc:odbc:valsavik", "", ""));
	}

	@Test public void jdataConnectAndServletHelpers() throws Exception {
		ECBase ec = new ECBase();
		// The URL carries host, data source and quoted empty user and password; an unknown source
		// yields null.
		uno(ec.getConnection("jdbc:JDataConnect://127.0.0.1/colorweb:'':''"));
		assertNull(ec.getConnection("jdbc:JDataConnect://127.0.0.1/sconosciuta:'':''"));
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(o, m, a) -> "a".equals(a[0]) ? new String[] { "1", "2" } : null);
		assertEquals("1", ec.getParameter(req, "a"));
		assertNull(ec.getParameter(req, "b"));
		ec.setAppName("prova");
		ec.trace("messaggio");
		// The log goes to the LogFname of the [prova] section, whose name matches the app name set
		// above, in the same directory as the ODBC ini.
		File log = new File(System.getProperty("odbc.ini")).getParentFile().toPath().resolve("ecbase.log").toFile();
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("ECBase : messaggio"));
		log.delete();
		int[] stato = { 0 };
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class },
				(o, m, x) -> { if (m.getName().equals("sendError")) stato[0] = (Integer) x[0]; return null; });
		ec.trace(res, "errore");
		assertEquals(500, stato[0]);
	}

	@Test(timeout = 5000) public void csutiStrings() throws Exception {
		// Every occurrence is replaced; an empty search string leaves the input unchanged, and the
		// array form replaces pairwise.
		assertEquals("l''a''", csuti.replace("l'a'", "'", "''"));
		assertEquals("ab", csuti.replace("ab", "", "x"));
		assertEquals("<<a>>", csuti.replace("<a>", new String[] { "<", ">" }, new String[] { "<<", ">>" }));
		assertEquals("1,234.50", csuti.FormatDouble("#,##0.00", "1234.5", "en"));
		File f = File.createTempFile("tmp", ".ini");
		Files.write(f.toPath(), "[A]\nx=1\n[B]\nkey=2\n".getBytes());
		// key exists only in section B, so looking it up in A gives "".
		assertEquals("", csuti.getIniString(f.getPath(), "A", "key"));
		f.delete();
	}

	@Test public void firebirdThroughCSFBDriver() throws Exception {
		CSPrjContext ctx = TestDb.context();
		try (Connection con = CSSession.openConnection(ctx, "fb");
		     java.sql.ResultSet rs = con.createStatement().executeQuery("SELECT 1 FROM rdb$database")) {
			assertTrue(rs.next());
			assertEquals("F", ctx.getDbProvider("fb").getDbType());
		}
	}
}
