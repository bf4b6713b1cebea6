/*
 * Tests CSUtility helpers and related classes against the test database. They cover numerators,
 * the tax code, Easter, formula translation, dictionary lookup, SQL literals, types, formatting,
 * colours and key checks. The class setup replaces the rows the tests rely on in tab_numeratori,
 * v_comune, v_decodifiche and t_jtype, each under test-only keys, and commits them on the shared
 * connection.
 */
package valsavik.utility;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import valsavik.TestDb;
import valsavik.exception.CSWrappedException;
import valsavik.format.CSColor;
import valsavik.lang.CSString;
import valsavik.lang.CSType;

public class CSUtilityTest {

	/**
	 * Shared by all tests. Tests commit on it where a lock has to be released.
	 */
	static Connection con;

	@BeforeClass public static void dati() throws Exception {
		con = TestDb.connection();
		Statement st = con.createStatement();
		// Deleting the L_TEST numerator makes the first getnewtid call create it and return 1.
		st.execute("DELETE FROM tab_numeratori WHERE cod_num='L_TEST'");
		st.execute("DELETE FROM v_comune WHERE id_comune LIKE 'L%'");
		st.execute("INSERT INTO v_comune VALUES ('L01','Roma','H501'),('L02','Lecco','E507')");
		st.execute("DELETE FROM v_decodifiche WHERE field_name='K'");
		// Field K gets three mappings: a number, an empty string and text, which drive the formula
		// error codes below. The last column is the value getFieldNameMaxSize returns for K1.
		st.execute("INSERT INTO v_decodifiche VALUES ('K','K1','3.5',4),('K','K2','',2),('K','K3','abc',2)");
		st.execute("DELETE FROM t_jtype WHERE type_id IN (901,902)");
		st.execute("INSERT INTO t_jtype VALUES (901,'l_frame'),(902,'l_bar')");
		con.commit();
	}

	@Test public void numeratoreCreatoBloccatoEdAnnullato() throws Exception {
		// Each call advances the counter inside the same open transaction, so the row stays
		// locked.
		assertEquals(1, CSUtility.getnewtid(con, "L_TEST", "M", false));
		assertEquals(2, CSUtility.getnewtid(con, "L_TEST", "M", false));
		// la riga resta bloccata fino al commit: un'altra connessione attende e va in errore
		Connection c2 = TestDb.connection();
		// A one-second InnoDB lock wait makes the blocked call fail quickly; the failure arrives
		// wrapped in CSWrappedException.
		c2.createStatement().execute("SET SESSION innodb_lock_wait_timeout=1");
		try {
			CSUtility.getnewtid(c2, "L_TEST", "M", false);
			fail();
		} catch (CSWrappedException ex) { }
		con.commit();
		// After the commit, the second connection can take the row. With the last argument true,
		// it returns 1 although the counter stood at 2.
		assertEquals(1, CSUtility.getnewtid(c2, "L_TEST", "M", true));
		c2.commit();
		c2.close();
	}

	@Test public void codiceFiscale() {
		Date d = java.sql.Date.valueOf("1980-01-01");
		assertEquals("RSSMRA80A01H501U", CSUtility.codfiscale("Rossi", "Mario", "M", "H501", d));
		// nome con due consonanti: conta le vocali del nome, non del cognome
		assertEquals("NGXLCU80A41H501B", CSUtility.codfiscale("Ng", "Luca", "F", "H501", d));
		// This overload takes the id from v_comune and uses that row's code. An unknown id such as
		// L99, or a malformed code, gives an empty string.
		assertEquals("RSSLCU80A01H501K", CSUtility.codfiscale(con, "Rossi", "Luca", "M", d, "L01"));
		assertEquals("", CSUtility.codfiscale(con, "Rossi", "Luca", "M", d, "L99"));
		assertEquals("", CSUtility.codfiscale("Rossi", "Luca", "M", "H5", d));
	}

	@Test public void pasqua() {
		assertEquals("2024-03-31", CSUtility.getEaster(2024).toString());
		assertEquals("2076-04-19", CSUtility.getEaster(2076).toString());
	}

	@Test public void formulaELunghezzaCodice() {
		String sel = "SELECT mapping FROM v_decodifiche WHERE field_name='K'";
		CSString f = new CSString();
		// Each quoted key is replaced by its mapping, here K1 by 3.5 in both places, and 0 means
		// success.
		f.value = "('K1'+1)*'K1'";
		assertEquals(0, CSUtility.traduci_formula_reg(con, f, sel, "field_value"));
		assertEquals("(3.5+1)*3.5", f.value);
		// Each pair is a formula and its expected code: an unknown key gives -1, a non-numeric
		// mapping 1, an empty mapping 2, an unclosed quote 3. On any error the formula is left
		// unchanged.
		String[][] errori = { { "'K9'", "-1" }, { "'K3'", "1" }, { "'K2'", "2" }, { "2*'K1", "3" } };
		for (String[] e : errori) {
			f.value = e[0];
			assertEquals(e[0], Integer.parseInt(e[1]), CSUtility.traduci_formula_reg(con, f, sel, "field_value"));
			assertEquals(e[0], f.value);
		}
		f.value = "'K1'+'K2'";
		// A query against a table that does not exist also returns -1.
		assertEquals(-1, CSUtility.traduci_formula_reg(con, f, "SELECT mapping FROM nessuna WHERE 1=1", "field_value"));
		assertEquals(4, CSUtility.getFieldNameMaxSize("K1", con));
		assertEquals(-1, CSUtility.getFieldNameMaxSize("K9", con));
	}

	@Test public void dizionario() {
		// Names are looked up with their table prefix. An unknown field gives null, but an unknown
		// project throws.
		assertEquals(3, CSUtility.getFieldInfo("jtest", "Anag.IMPORTO").ele_length_decimal);
		assertNull(CSUtility.getFieldInfo("jtest", "nessuno"));
		try {
			CSUtility.getFieldInfo("nessunprogetto", "importo");
			fail();
		} catch (RuntimeException ex) { }
	}

	@Test(timeout = 30000) public void letteraliSql() throws Exception {
		// sqls wraps the text in single quotes, doubling each quote and each backslash.
		assertEquals("'l''a\\\\b'", CSUtility.sqls("l'a\\b"));
		// sqld accepts d/M/yyyy text or a Date and yields a JDBC date escape. An impossible date
		// gives an empty string.
		assertEquals("{d '2024-03-05'}", CSUtility.sqld("5/3/2024"));
		assertEquals("{d '2024-03-05'}", CSUtility.sqld(java.sql.Date.valueOf("2024-03-05")));
		assertEquals("", CSUtility.sqld("31/2/2024"));
		assertEquals("'a''b'", CSUtility.sqlmake((Object) "a'b"));
		assertEquals("7", CSUtility.sqlmake((Object) Integer.valueOf(7)));
		// Boolean true becomes -1.
		assertEquals("-1", CSUtility.sqlmake((Object) Boolean.TRUE));
		// Running the escape through the database confirms that it is read as the intended day.
		ResultSet rs = CSUtility.getPS(con, "SELECT DATEDIFF(" + CSUtility.sqld("5/3/2024") + ", {d '2024-03-01'})").executeQuery();
		assertTrue(rs.next());
		assertEquals(4, rs.getInt(1));
		rs.close();
		// For malformed SQL, getPS returns null instead of throwing.
		assertNull(CSUtility.getPS(con, "SELECT {d '2024-03-05"));
	}

	@Test public void tipiFormatiColori() {
		// init loads t_jtype, so the names inserted in the setup resolve when asked in upper case,
		// while unknown names give -1.
		CSType.init(con);
		assertEquals(901, CSType.getTypeValue("L_FRAME"));
		assertEquals(-1, CSType.getTypeValue("L_NESSUNO"));
		assertEquals(CSType.DOUBLE, CSType.getCSType(Double.valueOf(1)));

		// Short forms, with dots or with no separators and two-digit years, expand to dd/MM/yyyy.
		assertEquals("05/03/2024", CSFormatter.getFormattedDate("5.3.24"));
		assertEquals("05/03/2024", CSFormatter.getFormattedDate("050324"));
		CSUtility.setProjectOption("session.workdate", java.sql.Date.valueOf("2020-06-15"));
		// A day given alone takes its month and year from the session.workdate option.
		assertEquals("05/06/2020", CSFormatter.getFormattedDate("5"));
		assertNull(CSFormatter.getFormattedDate("32/1"));
		assertNull(CSFormatter.getFormattedDate("1/13/2020"));
		assertNull(CSFormatter.getFormattedDate("31/2/2024"));
		// With 3 integer and 2 decimal digits, 1234,5678 keeps the last three integer digits, 234,
		// and cuts the decimals to .56 without rounding.
		assertEquals("234.56", CSFormatter.getFormattedDouble("1234,5678", 3, 2));
		assertNull(CSFormatter.getFormattedInt("x"));
		assertEquals("1.24", CSFormatter.formatNumber(Double.valueOf(1.235), 2, "-"));
		// A null number yields the fallback argument; when the fallback is numeric it is formatted
		// too, giving 0.000 for 3 digits.
		assertEquals("-", CSFormatter.formatNumber(null, 2, "-"));
		assertEquals("0.000", CSFormatter.formatNumber(null, 3, 0));
		// With true, decimals become optional, so 1.2 prints without trailing zeros.
		assertEquals("1.2", CSFormatter.getDecimalFormat(3, true).format(1.2));

		// Each component becomes two lowercase hex digits; the string form takes comma-separated
		// values.
		assertEquals("ff0800", CSColor.IntToHex(255, 8, 0));
		assertEquals("00800f", CSColor.IntToHex("0,128,15"));
	}

	@Test public void chiaveCheNonCorrispondeRifiutata() {
		String falsa = "1AAAAAAAAAAAAAAAAAAA";
		// Both key checkers reject a key that does not correspond to the other arguments.
		assertFalse(new CSKeyUtility().isValidKey("Acme", "12345-12345-12345-12345", System.currentTimeMillis(), falsa));
		assertFalse(new CSNewKeyUtility().isValidKey("Acme", "1234567890", "MAIN", (short) 0, new Date(), falsa));
	}
}
