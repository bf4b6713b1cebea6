/*
 * Runs on one connection to the TestDb database, shared by every test. setUp recreates t_prova_b
 * with three rows keyed by (a, b): two in group 'x', one of which has NULL importo and dt, and one
 * in group 'y'. tearDown rolls back and closes the connection. The tests cover DBUtils single
 * values, records and bean transfer, ResultSetWrapper scrollable and forward-only cursors with
 * refreshRow and requery, chunked reading of an already open ResultSet, ScrollBuffer, a refresh
 * query on Firebird, and CSMailMerge templates.
 */
package valsavik.db;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import valsavik.TestDb;
import valsavik.db_new.ScrollBuffer;
import valsavik.exception.CSWrappedException;
import valsavik.html.CSMailMerge;
import valsavik.html.DelimSet;
import valsavik.utility.CSSession;

/** Query singole e DML, cursori con cache, tabelle in memoria e mail merge. */
public class DataTest {
	static Connection con;

	/**
	 * transferRecord fills these public fields from the same-named columns; the test checks that
	 * each value arrives with its own type (Integer, BigDecimal keeping scale 2, java.sql.Date).
	 */
	public static class Riga { public Integer a; public String nome; public BigDecimal importo; public java.sql.Date dt; }

	@BeforeClass public static void setUp() throws Exception {
		con = TestDb.connection();
		// Dropping first lets setUp run again after an aborted run left the table behind.
		DBUtils.execute(con, "DROP TABLE IF EXISTS t_prova_b", true);
		DBUtils.execute(con, "CREATE TABLE t_prova_b (a INT, b INT, grp CHAR(1), nome VARCHAR(20), importo DECIMAL(10,2), dt DATE, PRIMARY KEY (a, b))", true);
		// execute returns the update count, 1 for a single-row insert.
		assertEquals(1, DBUtils.execute(con, "INSERT INTO t_prova_b VALUES (1, 1, 'x', 'uno', 10.50, {d '2024-01-31'})", true));
		DBUtils.execute(con, "INSERT INTO t_prova_b VALUES (1, 2, 'x', 'due', NULL, NULL)", true);
		DBUtils.execute(con, "INSERT INTO t_prova_b VALUES (2, 1, 'y', 'tre', 3, {d '2024-02-29'})", true);
	}

	@AfterClass public static void tearDown() throws Exception {
		con.rollback();
		con.close();
	}

	@Test public void singleQueriesAndStatements() throws Exception {
		assertEquals("uno", DBUtils.getSingleValue(con, "SELECT nome FROM t_prova_b WHERE a=? AND b=?", new Object[] {1, 1}, "nome"));
		// A query that returns no row gives null, not an exception.
		assertNull(DBUtils.getSingleValue(con, "SELECT nome FROM t_prova_b WHERE a=9", 1));
		SingleRecord r = DBUtils.getSingleRecord(con, "SELECT * FROM t_prova_b WHERE a=?", new Object[] {2});
		assertEquals(1, r.getInt("b", 0));
		assertEquals("tre", r.getString("nome"));
		assertEquals(3.0, r.getDouble("importo", 0), 0);
		assertEquals("2024-02-29", r.getDate("dt").toString());
		assertNull(DBUtils.getSingleRecord(con, "SELECT * FROM t_prova_b WHERE a=9"));
		Riga t = (Riga) DBUtils.transferRecord(con, Riga.class, "SELECT a, nome, importo, dt FROM t_prova_b WHERE a=1 AND b=1");
		assertEquals(Integer.valueOf(1), t.a);
		assertEquals(new BigDecimal("10.50"), t.importo);
		assertEquals("2024-01-31", t.dt.toString());
		// On the same failing statement executeSilent returns -1, while execute throws
		// CSWrappedException.
		assertEquals(-1, DBUtils.executeSilent(con, "UPDATE nessuna SET x=1", false));
		try { DBUtils.execute(con, "UPDATE nessuna SET x=1", false); fail(); } catch (CSWrappedException ex) {}
		// The {d ...} JDBC date escapes are passed through unchanged; BETWEEN includes both ends,
		// so only row (1,1) falls in range.
		PreparedStatement ps = DBUtils.getPS(con, "SELECT nome FROM t_prova_b WHERE dt BETWEEN {d '2024-01-01'} AND {d '2024-01-31'}");
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("uno", rs.getString(1));
		assertFalse(rs.next());
		assertEquals(DBUtils.CLOSE_OK, DBUtils.close(rs, ps));
	}

	@Test public void scrollableCursorAndRefreshRow() throws Exception {
		ResultSetWrapper rsw = ResultSetWrapper.getInstance(con, "SELECT a, b, nome, importo, dt FROM t_prova_b WHERE grp=? ORDER BY a, b", new Object[] {"x"}, -1, true);
		assertTrue(rsw.next());
		assertEquals("uno", rsw.getString(3));
		assertEquals(10.5, rsw.getDouble("importo", 0), 0);
		assertEquals(new BigDecimal("10.50"), rsw.getBigDecimal(4));
		assertEquals("2024-01-31", rsw.getDate("dt").toString());
		assertTrue(rsw.next());
		assertEquals(2, rsw.getShort("b", (short) 0));
		// importo is NULL in the second row, so getInt returns the given default -1 and getDate
		// returns null.
		assertEquals(-1, rsw.getInt(4, -1));
		assertNull(rsw.getDate(5));
		assertFalse(rsw.next());
		assertTrue(rsw.isAfterLast());
		assertTrue(rsw.previous());
		assertEquals("due", rsw.getString("nome"));
		assertTrue(rsw.first());
		assertEquals("uno", rsw.getString("nome"));
		rsw.last();
		assertEquals("due", rsw.getString("nome"));
		// Table rows are zero-based, so row 1 is the second 'x' row; getStringNoNull turns its
		// NULL importo into "".
		WTable t = (WTable) rsw.getTable(true);
		assertEquals(2, t.size());
		assertEquals("due", t.getString(1, "nome"));
		assertEquals("due", t.getSingleRecord(1).getString("nome"));
		assertEquals("", t.getSingleRecord(1).getStringNoNull("importo"));
		assertEquals(-1, t.getFieldIndex("nessuna"));
		// la riga 1 ha chiave (1,2): con due chiavi e un parametro della query
		DBUtils.execute(con, "UPDATE t_prova_b SET nome='DUE' WHERE a=1 AND b=2", false);
		// refreshRow rereads only row index 1 through its key columns a and b, so row 0 keeps its
		// cached "uno".
		assertTrue(rsw.refreshRow(1, new String[] {"a", "b"}));
		rsw.setCurrentRow(1);
		assertEquals("DUE", rsw.getString("nome"));
		rsw.setCurrentRow(0);
		assertEquals("uno", rsw.getString("nome"));
		DBUtils.execute(con, "UPDATE t_prova_b SET nome='due' WHERE a=1 AND b=2", false);
		// After requery the cursor starts again before the first row, so two calls to next reach
		// the second row.
		rsw.requery(false);
		assertTrue(rsw.next());
		assertTrue(rsw.next());
		assertEquals("due", rsw.getString("nome"));
		rsw.close();
		// After last(10) the current value is 10; once restart reports a full cache,
		// setCurrentRow(24) (zero-based) reads 25.
		ScrollBuffer sb = ScrollBuffer.getInstance(con, "SELECT seq FROM seq_1_to_25", -1);
		sb.last(10);
		assertEquals(10, sb.getInt(0, 0));
		sb.restart();
		assertTrue(sb.isCacheFull());
		sb.setCurrentRow(24);
		assertEquals(25, sb.getInt(0, 0));
		sb.close();
	}

	@Test public void refreshRowOnFirebird() throws Exception {
		// la query di refresh sostituisce il WHERE con la chiave: resta solo il parametro di HAVING
		String sql = "SELECT rdb$relation_id FROM rdb$database WHERE rdb$relation_id > ? GROUP BY rdb$relation_id HAVING COUNT(*) = ?";
		// The WHERE parameter 0 is dropped, so 1 becomes the only bound value.
		Object[] params = { 0, 1 }; // legato a HAVING, 0 non darebbe la riga
		String[] chiave = { "RDB$RELATION_ID" };
		try (Connection fb = CSSession.openConnection(TestDb.context(), "fb")) {
			assertTrue(ResultSetWrapper.getInstance(fb, sql, params, -1, true).refreshRow(0, chiave));
		}
	}

	@Test public void forwardOnlyCursor() {
		// Forward-only: getTable throws, and the cast to WResultSetWrapper is needed to reach
		// requery, which rewinds by running the query again.
		ResultSetWrapper f = ResultSetWrapper.getInstance(con, "SELECT nome, importo FROM t_prova_b ORDER BY a, b", false);
		assertTrue(f.next());
		assertEquals("uno", f.getString(1));
		// 10.50 read through getInt gives 10.
		assertEquals(10, f.getInt("importo", 0));
		while (f.next());
		assertTrue(f.isAfterLast());
		try { f.getTable(); fail(); } catch (RuntimeException ex) {}
		((WResultSetWrapper) f).requery();
		assertTrue(f.next());
		assertEquals("uno", f.getString("nome"));
		f.close();
	}

	@Test public void openResultSetReadInChunks() throws Exception {
		Statement st = con.createStatement();
		// The wrapper takes over the statement and closes it once all 100 rows have been read, as
		// the isClosed check shows.
		ResultSetWrapper rsw = ResultSetWrapper.getInstance(st.executeQuery("SELECT seq FROM seq_1_to_100"), st);
		int n = 0;
		while (rsw.next())
			assertEquals(++n, rsw.getInt(1, 0));
		assertEquals(100, n);
		assertTrue(st.isClosed());
		// restart riporta solo il cursore: la cache resta completa
		rsw.restart();
		assertTrue(rsw.isCacheFull());
		rsw.last(10);
		assertEquals(10, rsw.getInt(1, 0));
		rsw.restart();
		rsw.setCurrentRow(99);
		assertEquals(100, rsw.getInt(1, 0));
		st = con.createStatement();
		ResultSetWrapper r50 = ResultSetWrapper.getInstance(st.executeQuery("SELECT seq FROM seq_1_to_50"), st);
		r50.restart();
		for (n = 0; r50.next(); n++);
		assertEquals(50, n);
		Table t = rsw.getTable();
		// The 100-row table still answers after a second wrapper was read: row 49 holds 50 and row
		// 99 holds 100, and a clone keeps all 100 rows.
		assertEquals(50, t.getInt(49, "seq", 0));
		assertEquals("100", t.getSingleRecord(99).getString("seq"));
		assertEquals(100, ((Table) t.clone()).size());
		st = con.createStatement();
		// With the extra argument 0, getString(0) reads the first column, as the assertion shows.
		ResultSetWrapper w0 = ResultSetWrapper.getInstance(st.executeQuery("SELECT nome FROM t_prova_b ORDER BY a, b"), st, 0);
		assertTrue(w0.next());
		assertEquals("uno", w0.getString(0));
		w0.close();
	}

	@Test public void mailMerge() throws Exception {
		Hashtable src = new Hashtable();
		src.put("c", CSMailMerge.createTable(new String[][] {{"Rossi", "Roma"}, {"Bianchi", "Milano"}}));
		StringWriter out = new StringWriter();
		// VALUE_c:n prints column n of the current row of table c, and NEXT_c moves to the next
		// row: the first line gives "Rossi di Roma", the second "Bianchi", and after the last row
		// VALUE prints nothing, so the third line holds only ".".
		CSMailMerge.process(new StringReader("<VALUE_c:0> di <VALUE_c:1><NEXT_c>\n<VALUE_c:0>\n<NEXT_c><VALUE_c:0>."), out, src, new DelimSet("<", ">"));
		String nl = System.lineSeparator();
		assertEquals("Rossi di Roma" + nl + "Bianchi" + nl + "." + nl, out.toString());
	}
}
