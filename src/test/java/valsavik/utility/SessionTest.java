/*
 * Integration tests for the project context, JDBC connections, work sessions, the client cursor,
 * editable string bundles and the pooling filter, all run against the test database. setUp seeds
 * users 7 and 8, with user 7 in profile 3, and several tests reuse those rows. Servlet objects are
 * dynamic proxies built by proxy() from a lambda handler. richiesta() builds a request whose
 * session hands back a given PooledCSSession. Some tests replace the global project context
 * through ContextUtility and then put TestDb.context() back, so later tests see the default.
 */
package valsavik.utility;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valsavik.TestDb;
import valsavik.db.DBUtils;
import valsavik.db.client.CSClientDb;
import valsavik.db.client.CSClientSelect;
import valsavik.db.client.CSDbProvider;
import valsavik.db.client.CSDbTblCol;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.db.client.CSSelect;
import valsavik.exception.CSDBException;
import valsavik.exception.CSWrappedException;
import valsavik.web.ContextUtility;

/** Contesto di progetto, connessioni, sessioni di lavoro e cursore client. */
public class SessionTest {
	/**
	 * A fresh folder per test, used as the project root where a test needs files on disk.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once before all tests; the delete before the insert, and REPLACE for the profile link,
	 * let the suite run again on the same database without duplicate keys.
	 */
	@BeforeClass public static void setUp() throws Exception {
		Connection con = TestDb.connection();
		DBUtils.execute(con, "DELETE FROM cs_juser WHERE user_id IN (7, 8)", true);
		DBUtils.execute(con, "INSERT INTO cs_juser (user_id, user_name) VALUES (7, 'mario'), (8, 'anna')", true);
		DBUtils.execute(con, "REPLACE INTO cs_juser_prof (user_id, jprof_id) VALUES (7, 3)", true);
		con.close();
	}

	@Test public void projectContext() throws Exception {
		// The sample ini is renamed to the jtest project; a key missing from the bundle is
		// expected to come back as "???".
		String ini = new String(Files.readAllBytes(Paths.get("example/csj.ini"))).replace("project=esempio", "project=jtest");
		CSPrjContext c = new CSPrjContext(new StringReader(ini));
		assertEquals("jtest", c.getName());
		assertEquals("it", c.getLocaleName());
		assertEquals("d/M/y", c.getLocalString("parseDateFormat"));
		assertEquals("???", c.getLocalString("nessuna"));
		assertEquals(3, c.getFieldInfo("T.IMPORTO").ele_length_decimal);
		assertEquals("M", c.getDbProvider().getDbType());
		Properties p = TestDb.props();
		p.setProperty("misc.project", "nessuno");
		// An unknown project name must make the constructor throw rather than build a
		// half-configured context.
		try { new CSPrjContext(p); fail(); } catch (RuntimeException ex) {}
	}

	/**
	 * Every jdbc key is copied under the connection name "due", and the main URL gets a "wrapper:"
	 * prefix, to check both named lookups and the wrapped URL.
	 */
	@Test public void wrapperUrlAndNamedConnection() throws Exception {
		Properties p = TestDb.props();
		for (String k : new String[] {"driver", "url", "user", "pwd", "dbtype"})
			p.setProperty("jdbc.due." + k, p.getProperty("jdbc." + k));
		p.setProperty("jdbc.url", "wrapper:" + p.getProperty("jdbc.url"));
		CSSession s = new CSSession(new CSPrjContext(p));
		Connection c = s.getConnection();
		// Session connections are expected to start with auto-commit off.
		assertFalse(c.getAutoCommit());
		assertEquals(1, DBUtils.intValue(DBUtils.getSingleValue(c, "SELECT 1", 1), 0));
		assertNotSame(c, s.getConnection("DUE"));
		// Named lookups ignore case, while a named connection is still distinct from the default
		// one.
		assertSame(s.getConnection("due"), s.getConnection("Due"));
		s.close();
		// Closing the session closes the connections it handed out.
		assertTrue(c.isClosed());
		p = TestDb.props();
		p.setProperty("jdbc.dsname", "java:comp/env/jdbc/nessuno");
		// A JNDI data source name that cannot be found must surface as an SQLException from
		// openConnection.
		try { CSSession.openConnection(new CSPrjContext(p)); fail(); } catch (java.sql.SQLException ex) {}
	}

	@Test public void workSession() throws Exception {
		Properties p = TestDb.props();
		p.setProperty("path.rootdir", tmp.getRoot().getPath());
		// User 7 gets profile 3 from the row seeded in setUp.
		CSSession s = new CSPrjContext(p).createSession(7);
		assertEquals(3, s.getProfId());
		assertTrue(s.lib.access.action("qualsiasi"));
		assertEquals("31/01/2024", s.lib.date.formatDate(java.sql.Date.valueOf("2024-01-31")));
		assertEquals("d/M/y", s.getLocalString("parseDateFormat"));
		// The partial date "15/3" is expected to be completed with the year of the work date set
		// here.
		CSUtility.setProjectOption("session.workdate", java.sql.Date.valueOf("2020-06-15"));
		assertEquals("15/03/2020", s.lib.date.getFormattedDate("15/3"));
		// SHOW_KEYS makes getLocalString return the key itself instead of its text.
		assertEquals("parseDateFormat", s.getLocalString("parseDateFormat", CSSession.SHOW_KEYS));
		// With the create flag, the img subdirectory is made under the root; a null subdirectory
		// returns the root itself.
		assertTrue(s.getRootDir(null, "img", true).isDirectory());
		assertEquals(tmp.getRoot(), s.getRootDir(null, null, false));
		Connection c = s.getConnection();
		// checkConnection keeps a connection that is still open, but replaces one that was closed
		// behind the session's back.
		s.checkConnection();
		assertSame(c, s.getConnection());
		c.close();
		s.checkConnection();
		assertNotSame(c, s.getConnection());
		assertFalse(s.getConnection().isClosed());
		s.close();
		assertTrue(s.isClosed());
		// After close, asking for a connection throws IllegalStateException instead of reopening.
		try { s.getConnection(); fail(); } catch (IllegalStateException ex) {}
	}

	/**
	 * ContextUtility is expected to give one session per thread. The global session is the one
	 * this thread obtained, so closing ContextUtility closes it; the other thread's session is
	 * closed explicitly.
	 */
	@Test public void threadAndGlobalSession() throws Exception {
		ContextUtility.setCSPrjContext(TestDb.context());
		// Setting the context also sets the client cursor's static database provider.
		assertEquals("M", CSFintoServerSelect.dbProvider.getDbType());
		CSSession a = ContextUtility.getCSSession();
		assertSame(a, ContextUtility.getCSSession());
		CSSession[] other = new CSSession[1];
		Thread t = new Thread(() -> other[0] = ContextUtility.getCSSession());
		t.start();
		t.join();
		assertNotNull(other[0]);
		assertNotSame(a, other[0]);
		assertSame(a, ContextUtility.getGlobalSession());
		ContextUtility.close();
		assertTrue(a.isClosed());
		other[0].close();
	}

	/**
	 * Column names are matched without regard to case, and previous() steps back after next() has
	 * run past the last row.
	 */
	@Test public void clientCursor() throws Exception {
		ContextUtility.setCSPrjContext(TestDb.context());
		CSClientDb db = new CSClientDb();
		CSClientSelect sel = db.createSelect(new CSSelect("user_id, user_name", "cs_juser", "WHERE user_id IN (7, 8)", "ORDER BY user_id"));
		assertTrue(sel.next());
		assertEquals(7, sel.getInt("user_id"));
		assertEquals("mario", sel.getString("USER_NAME"));
		assertTrue(sel.next());
		assertEquals("anna", sel.getString("user_name"));
		assertFalse(sel.next());
		assertTrue(sel.previous());
		// setString changes the cached current row, so the next getString reads the new value
		// without touching the database.
		sel.setString("user_name", "Mario");
		assertEquals("Mario", sel.getString("user_name"));
		CSSelect q = new CSSelect("user_name", "cs_juser", "WHERE user_id IN (7, 8)", "ORDER BY user_id DESC");
		q.addFilterCondition(java.sql.Types.VARCHAR, "user_name", "!nessuno");
		CSClientSelect s2 = db.changeSelect(q);
		// maxRows caps the cursor at one row, so the second next() is false even though two rows
		// match.
		s2.maxRows = 1;
		assertTrue(s2.next());
		assertEquals("anna", s2.getString("user_name"));
		assertFalse(s2.next());
		// An unknown column raises CSDBException with the column name in its message.
		try { s2.getString("nessuno"); fail(); } catch (CSDBException ex) { assertEquals("Campo <nessuno> inesistente", ex.getMessage()); }
		// svuotata la cache, next legge le righe seguenti
		CSClientSelect s3 = db.changeSelect(new CSSelect("user_name", "cs_juser", "WHERE user_id IN (7, 8)", "ORDER BY user_id"));
		// With chunksize 1 each fetch holds one row, so clearing the cache must not rewind the
		// cursor: the next call still reaches the second row.
		s3.chunksize = 1;
		assertTrue(s3.next());
		s3.clear_cache();
		assertTrue(s3.next());
		assertEquals("anna", s3.getString("user_name"));
		// un tipo non letto e' un errore, non la fine dei dati
		try { db.changeSelect(new CSSelect("COUNT(*)", "cs_juser")).next(); fail(); } catch (CSDBException ex) {}
		// The cursor's static connection is open at this point and is closed before the context
		// switches to Firebird.
		assertNotNull(CSFintoServerSelect.getConnection());
		db.closeConnection();
		// Firebird dichiara scala 0 per DOUBLE PRECISION: il valore resta decimale
		Properties p = TestDb.props();
		// Every jdbc key is replaced by its jdbc.fb counterpart; rdb$database is Firebird's
		// one-row system table.
		for (String k : new String[] {"driver", "url", "user", "pwd", "dbtype"})
			p.setProperty("jdbc." + k, p.getProperty("jdbc.fb." + k));
		ContextUtility.setCSPrjContext(new CSPrjContext(p));
		CSClientSelect fb = db.createSelect(new CSSelect("CAST(2.5 AS DOUBLE PRECISION)", "rdb$database"));
		assertTrue(fb.next());
		assertEquals(2.5, ((CSDbTblCol) fb.getCurrentRow().get(0)).getDouble(), 0);
		db.closeConnection();
		// Restores the default context for later tests.
		ContextUtility.setCSPrjContext(TestDb.context());
	}

	@Test public void selectTextAndProvider() throws Exception {
		CSSelect q = new CSSelect("SELECT 1");
		assertEquals("SELECT 1", q.getCopy().getStmt());
		assertEquals("SELECT 1", q.toString());
		// An empty value is expected to give an empty string literal after the operator, with a
		// leading space.
		assertEquals(" x <''", CSSelect.translate(java.sql.Types.VARCHAR, "x", "<"));
		Properties p = TestDb.props();
		p.setProperty("jdbc.rotta.driver", "nessuno.Driver");
		// A driver class that cannot be loaded must produce an SQLException whose message names
		// the method and the driver class.
		try { CSSession.openConnection(new CSPrjContext(p), "rotta"); fail(); }
		catch (SQLException ex) { assertTrue(ex.getMessage().startsWith("CSSession.openConnection(): Errore nel caricamento del driver jdbc 'nessuno.Driver'")); }
		// A value that is not a valid encrypted password makes the CSDbProvider constructor throw
		// CSWrappedException.
		p.setProperty("jdbc.pwdencrypted", "nonvalida");
		try { new CSDbProvider(p); fail(); } catch (CSWrappedException ex) {}
	}

	/**
	 * Builds MASTER and Italian bundles under WEB-INF/classes/jtest/i18n. After binding, the
	 * session is in CONFIG status and translated strings carry a link to localize.jsp. In PREVIEW,
	 * a key found only in MASTER shows its MASTER text, and a key found only in the Italian file
	 * shows "???".
	 */
	@Test public void editableStringBundle() throws Exception {
		File i18n = tmp.newFolder("WEB-INF", "classes", "jtest", "i18n");
		Files.write(new File(i18n, "StringBundle_MASTER.properties").toPath(), "saluto=Ciao\nnuova=Nuova\n".getBytes());
		Files.write(new File(i18n, "StringBundle_it.properties").toPath(), "saluto=Buongiorno\nvecchia=x\n".getBytes());
		Properties p = TestDb.props();
		p.setProperty("i18n_config.contextpath", "/app");
		CSSession s = new CSPrjContext(p).createSession(0);
		// Each call resolves its first argument as a path under the temporary root, which lets the
		// bundle files be found.
		ServletContext sc = proxy(ServletContext.class, (o, m, a) -> new File(tmp.getRoot(), (String) a[0]).getPath());
		// Every call on this session returns sc, so getServletContext yields the proxy above.
		HttpSession hs = proxy(HttpSession.class, (o, m, a) -> sc);
		HttpSessionBindingEvent ev = new HttpSessionBindingEvent(hs, "workSession");
		s.valueBound(ev);
		assertEquals(CSSession.CONFIG, s.getStatus());
		assertEquals("Buongiorno<a target=loc href=/app/localize.jsp?key=saluto>*</a>", s.getLocalString("saluto"));
		assertEquals("Nuova", s.getLocalString("nuova", CSSession.PREVIEW));
		assertEquals("???", s.getLocalString("vecchia", CSSession.PREVIEW));
		// Unbinding the session from the HTTP session closes it.
		s.valueUnbound(ev);
		assertTrue(s.isClosed());
	}

	/**
	 * The FilterConfig proxy returns the same pattern for every init parameter, and the request
	 * URL ends in .jsp.
	 */
	@Test public void poolingFilter() throws Exception {
		ContextUtility.setCSPrjContext(TestDb.context());
		PoolingFilter f = new PoolingFilter();
		f.init(proxy(FilterConfig.class, (o, m, x) -> "\\.css$"));
		// Two pooled sessions for users 7 and 8, so one request can run inside the other.
		PooledCSSession a = new PooledCSSession(TestDb.context(), 7), b = new PooledCSSession(TestDb.context(), 8);
		// la pagina che fallisce rilascia comunque la connessione aperta per la richiesta
		try { f.doFilter(richiesta(a), null, (q, r) -> { throw new ServletException("pagina"); }); fail(); } catch (ServletException ex) {}
		assertNull(a.getConnection());
		// la richiesta di b, in un altro thread mentre a e' nel filtro, chiude la connessione di b
		b.setConnection(TestDb.connection());
		// The inner thread runs b's request all the way through while a's request is still inside
		// the filter.
		f.doFilter(richiesta(a), null, (q, r) -> {
			Thread t = new Thread(() -> { try { f.doFilter(richiesta(b), null, (q2, r2) -> {}); } catch (Exception ex) {} });
			t.start();
			try { t.join(); } catch (InterruptedException ex) {}
		});
		assertNull(b.getConnection());
		assertNull(a.getConnection());
		// un DataSource che non si trova ferma la richiesta invece di lasciarla senza connessione
		Properties p = TestDb.props();
		p.setProperty("jdbc.dsname", "java:comp/env/jdbc/nessuno");
		ContextUtility.setCSPrjContext(new CSPrjContext(p));
		// The chain calls fail() if it is reached, so the ServletException must be raised before
		// the page runs.
		try { f.doFilter(richiesta(a), null, (q, r) -> fail()); fail(); } catch (ServletException ex) {}
		ContextUtility.setCSPrjContext(TestDb.context());
	}

	/**
	 * The request answers getSession with hs, getRequestURL with a fixed .jsp URL, and
	 * Boolean.TRUE for every other call; hs returns ws for every call, so any attribute lookup
	 * yields the pooled session.
	 */
	static HttpServletRequest richiesta(PooledCSSession ws) {
		HttpSession hs = proxy(HttpSession.class, (o, m, x) -> ws);
		return proxy(HttpServletRequest.class, (o, m, x) -> m.getName().equals("getSession") ? hs
			: m.getName().equals("getRequestURL") ? new StringBuffer("http://h/ordini.jsp") : Boolean.TRUE);
	}

	/**
	 * Builds a proxy of interface c backed by h; Class.cast returns it typed without an unchecked
	 * cast.
	 */
	static <T> T proxy(Class<T> c, InvocationHandler h) {
		return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class[] {c}, h));
	}
}
