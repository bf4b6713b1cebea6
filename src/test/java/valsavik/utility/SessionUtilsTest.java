/*
 * Tests decodings, profile permissions, the id counter, password checks and reflective message
 * sending for fixture user 901 in profile 90. dati() first registers four field definitions in the
 * static ListDdele.ht map. It then deletes and reinserts the fixture rows, stores encrypted
 * current and used passwords, commits, sets the global context and opens the shared session s. All
 * tests share s and its connection con, so rows changed by one test stay visible to the others.
 */
package valsavik.utility;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import valsavik.TestDb;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.Encryption;
import valsavik.web.ContextUtility;

public class SessionUtilsTest {

	static CSSession s;
	static Connection con;

	/**
	 * Registers a field definition under its name: decodings come either from a '#'-separated
	 * description or from a table, a key column and a mapped column.
	 */
	static Infoddele campo(String nome, String desc, String tab, String key, String map) {
		Infoddele i = new Infoddele();
		i.field_name = nome;
		i.ele_desc = desc;
		i.tab_decodifica = tab;
		i.key_decodifica = key;
		i.mapping = map;
		jtest.modello.ListDdele.ht.put(nome, i);
		return i;
	}

	/**
	 * Deletes come before inserts so reruns start from the same rows. Codes are inserted out of
	 * order (B before A, M02 before M01) so the tests can check the sorted order the decodings
	 * return.
	 */
	@BeforeClass public static void dati() throws Exception {
		campo("stato", "#A=Attivo#S=Sospeso#", null, null, null);
		campo("id_comune", null, "v_comune", "id_comune", "des_comune");
		campo("tipo_k", null, "v_decodifiche", null, null);
		campo("segno", "#\"<=<b>#", null, null, null);
		CSPrjContext ctx = TestDb.context();
		// This connection only seeds the data and is replaced by the connection of user 901's
		// session at the end.
		con = ctx.createSession(0).getConnection();
		Statement st = con.createStatement();
		String[] sql = { "DELETE FROM cs_juser WHERE user_id=901", "DELETE FROM cs_juser_prof WHERE user_id=901",
			"DELETE FROM cs_user_pwd WHERE user_id=901", "DELETE FROM cs_jprof_action WHERE jprof_id=90",
			"DELETE FROM cs_jprof_field WHERE jprof_id=90", "DELETE FROM cs_jcomponent_prof WHERE jprof_id=90",
			"DELETE FROM cs_jprof_access WHERE jprof_id=90", "DELETE FROM v_comune WHERE id_comune LIKE 'M%'",
			"DELETE FROM v_decodifiche WHERE field_name='TIPO_K'", "INSERT INTO v_decodifiche VALUES ('TIPO_K','B','Beta',1),('TIPO_K','A','Alfa',1)",
			"INSERT INTO cs_juser_prof VALUES (901,90)", "INSERT INTO cs_jprof_action VALUES (90,'del')",
			"INSERT INTO cs_jprof_field VALUES (90,'anag.nome','H'),(90,'common.tel','R'),(90,'anag.cf','W')",
			"INSERT INTO cs_jcomponent_prof VALUES (90,'anag','frm','mnuItem.Delete')", "INSERT INTO cs_jprof_access VALUES (90,'anag')",
			"INSERT INTO v_comune VALUES ('M02','Monza','F704'),('M01','Milano','F205')" };
		for (String q : sql)
			st.execute(q);
		// Passwords go in through Encryption.Encrypt, so checkSecurity can match the current and
		// the previously used password.
		PreparedStatement ps = con.prepareStatement("INSERT INTO cs_juser (user_id, user_name, user_passwd) VALUES (901,'l_test',?)");
		ps.setString(1, Encryption.Encrypt("vecchia1"));
		ps.executeUpdate();
		ps = con.prepareStatement("INSERT INTO cs_user_pwd VALUES (901,?)");
		ps.setString(1, Encryption.Encrypt("usata12"));
		ps.executeUpdate();
		// Commits so that the session opened next, and cursor connections, see the seeded rows.
		con.commit();
		ContextUtility.setCSPrjContext(ctx);
		s = ctx.createSession(901);
		con = s.getConnection();
	}

	@AfterClass public static void chiudi() {
		// la connessione del cursore client aperta da checkNetworkAccess: un'altra classe ne vedrebbe lo snapshot
		CSFintoServerSelect.closeConnection();
	}

	@Test public void decodifiche() throws Exception {
		Decodifica d = new Decodifica("stato", s);
		assertEquals(2, d.size());
		assertEquals("Attivo", d.getDecodifica("A"));
		assertEquals("Sospesa", d.getDecodifica("S")); // dal bundle stato.S
		StringWriter w = new StringWriter();
		d.writeOptions(w, "S", true);
		// Passing true adds an empty first option, and only the selected code gets the selected
		// attribute.
		assertEquals("<option value=\"\"></option><option value=\"A\">Attivo</option>\n<option value=\"S\" selected>Sospesa</option>\n", w.toString());
		d = new Decodifica("id_comune", s, "id_comune LIKE 'M%'");
		assertEquals("M01 M02", d.getCode(0) + " " + d.getCode(1));
		// Searching by DESCRIPTION goes from the label back to its code.
		assertEquals("M02", d.find("Monza", Decodifica.DESCRIPTION));
		d = new Decodifica("tipo_k", s);
		assertEquals("Alfa", d.getDecodifica(0));
		w = new StringWriter();
		// BOTH puts the code before the description in the label; false leaves out the empty
		// option.
		d.writeOptions(w, null, false, Decodifica.BOTH);
		assertEquals("<option value=\"A\">A Alfa</option>\n<option value=\"B\">B Beta</option>\n", w.toString());
		w = new StringWriter();
		new Decodifica("segno", s).writeOptions(w, false);
		// Quotes and angle brackets are escaped both in the value attribute and in the label.
		assertEquals("<option value=\"&quot;&lt;\">&lt;b&gt;</option>\n", w.toString());

		// Decodifiche caches each field's values and looks up field names without regard to case,
		// as the "stato"/"STATO" pair shows.
		Decodifiche dd = new Decodifiche(s);
		assertEquals("Attivo", dd.getString("stato", "A"));
		assertEquals("Sospesa", dd.getString("STATO", "S"));
		assertEquals("Milano", dd.getString("id_comune", "M01"));
		assertEquals("Beta", dd.getString("tipo_k", "B"));
		con.createStatement().execute("UPDATE v_comune SET des_comune='Milano MI' WHERE id_comune='M01'");
		con.commit();
		assertEquals("Milano", dd.getString("id_comune", "M01")); // dalla cache
		// refresh reloads a single code, so the committed update becomes visible.
		dd.refresh("id_comune", "M01");
		assertEquals("Milano MI", dd.getString("id_comune", "M01"));
		// The extra argument reads another column of the same decoding row instead of the
		// description.
		assertEquals("F205", dd.getString("id_comune", "M01", "codfisc"));
	}

	/**
	 * Profile 90 lists the action "del", and the checks expect listed actions to be denied and
	 * unlisted ones allowed. Field flags are H (hidden), R (read-only, here reached through
	 * common.tel for ditta.tel) and W (writable); a field with no row gives a blank flag.
	 */
	@Test public void permessi() {
		CSAccessUtils a = new CSAccessUtils(s);
		assertFalse(a.action("del"));
		assertTrue(a.action("ins"));
		assertEquals('H', a.field("anag.nome"));
		assertEquals(' ', a.field("anag.altro"));
		assertFalse(a.showField("anag.nome"));
		assertTrue(a.showField("ditta.tel") && !a.modField("ditta.tel")); // common.tel
		assertTrue(a.modField("anag.cf"));
		// The denied row is for component anag and mnuItem.Delete. The expected results apply the
		// denial to x.interfaccia.anag but not to x.anag, x.interfaccia or another menu item.
		assertFalse(CSAccessUtils.checkAccess(con, "l_test", "x.interfaccia.anag", "frm", "mnuItem.Delete"));
		assertTrue(CSAccessUtils.checkAccess(con, "l_test", "x.interfaccia.anag", "frm", "mnuItem.Filter"));
		assertTrue(CSAccessUtils.checkAccess(con, "l_test", "x.anag", "frm", "mnuItem.Delete"));
		assertTrue(CSAccessUtils.checkAccess(con, "l_test", "x.interfaccia", "frm", "mnuItem.Delete"));
		assertFalse(CSAccessUtils.checkAccess(con, "nessuno", "anag", "frm", "mnuItem.Filter"));
		// User 901 has an access row for anag but none for cont, and an unknown user id is
		// refused.
		assertTrue(CSAccessUtils.checkNetworkAccess(con, 901, "x.interfaccia.anag", true));
		assertFalse(CSAccessUtils.checkNetworkAccess(con, 901, "cont", false));
		assertFalse(CSAccessUtils.checkNetworkAccess(con, 999, "anag", false));
	}

	@Test public void numeratoreDellaSessione() throws Exception {
		// The session and connection overloads share one counter, so consecutive calls differ by
		// one; the commit keeps the new value.
		int n = CSUtility.getnewtid(s, "L_SESSIONE");
		assertEquals(n + 1, CSUtility.getnewtid(con, "L_SESSIONE")); // tipo di DB dal provider di ContextUtility
		con.commit();
	}

	@Test public void password() {
		// un caso per ramo: attuale o gia' usata, corta, senza cifra, ripetizioni, valida, nessun controllo
		String[][] casi = { { "1", "vecchia1", "1" }, { "2", "usata12", "1" }, { "1", "abc1", "2" }, { "2", "abcdefg", "3" },
			{ "2", "aabbc1", "4" }, { "1", "nuova123", "0" }, { "0", "", "0" } };
		// Each case is {check level, candidate password, expected result code}; for example level
		// 1 with the current password gives 1, and level 0 with an empty password gives 0.
		for (String[] c : casi)
			assertEquals(c[0] + c[1], Integer.parseInt(c[2]), CSPasswordManager.checkSecurity(s, c[1], (short) 901, Integer.parseInt(c[0])));
	}

	/**
	 * The target class for DinamicMsg: public fields are filled by name, and sendMsg records the
	 * instance in inviato and throws when n is negative.
	 */
	public static class Msg {
		static Msg inviato;
		public int n;
		public String s;
		public java.math.BigDecimal imp;
		public java.sql.Date d;

		public void sendMsg() throws CSJsdEventException {
			inviato = this;
			if (n < 0) throw new CSJsdEventException("msg", "proc", 2, "");
		}

		public void sendMsg(CSSession ses) throws CSJsdEventException { sendMsg(); }
	}

	@Test public void messaggioPerNome() throws Exception {
		String cl = Msg.class.getName();
		// Upper-case names are expected to reach lower-case fields, and the name X, which has no
		// field, is expected to be skipped without failing.
		Vector nomi = new Vector(java.util.Arrays.asList("N", "S", "IMP", "D", "X"));
		Vector valori = new Vector(java.util.Arrays.asList("7", "a", "1.2345", "5/3/2024", "y"));
		assertTrue(DinamicMsg.dinamicMsg(cl, nomi, valori));
		// The amount is kept to three decimals with the final 5 rounded up, and the date is read
		// day first.
		assertEquals("7 a 1.235 2024-03-05", Msg.inviato.n + " " + Msg.inviato.s + " " + Msg.inviato.imp + " " + Msg.inviato.d);
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// System.out is captured because a failed send is expected to print its error rather than
		// throw; the finally block restores the original stream.
		System.setOut(new PrintStream(b, true));
		valori.set(0, "-1");
		try {
			assertFalse(DinamicMsg.dinamicMsg(s, cl, nomi, valori));
		} finally {
			System.setOut(out);
		}
		assertTrue(b.toString().contains("Errore durante il lancio del messaggio " + cl));
		try {
			// Called directly, the send lets the exception through, and inviato shows the field
			// was filled before the throw.
			new DinamicMsg(cl).populateFields(Collections.singletonMap("N", "-2")).sendMsg(s);
			fail();
		} catch (CSJsdEventException ex) {
			assertEquals(-2, Msg.inviato.n);
		}
	}
}
