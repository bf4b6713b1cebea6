/*
 * Tests the define, modify and cancel messages for statistic types, statistics, statistic fields
 * and logged fields, each sent with sendMsg on one shared session for user 7. After each message,
 * riga reads back the row's state, one column, and whether dt_cancel is set. The state is 1 after
 * definition, 2 after modification, 3 after cancellation and 4 after a change of conditions. A
 * message refused because of the row state throws CSJsdEventException carrying that state. Every
 * row uses id 901 or ST901, and these rows are deleted once before the tests.
 */
package valsavik.modello;

import static org.junit.Assert.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import valsavik.TestDb;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.utility.CSSession;

/** Tipi di statistica, statistiche, campi di statistica e campi loggati: definizione, modifica e cancellazione con i messaggi. */
public class StatisticheTest {
	/**
	 * Opened in sessione, shared by every test and closed in chiudi.
	 */
	static CSSession s;

	@BeforeClass public static void sessione() throws Exception {
		s = TestDb.context().createSession(7);
		// Leftover rows with the test keys are deleted, so each define message finds no existing
		// row.
		for (String q : new String[] { "t_tp_stat WHERE t_id_tp_stat=901", "t_elenco_stat WHERE e_id_statistica='ST901'",
				"t_campo_stat WHERE c_id_campo=901", "t_campo_log WHERE c_id_campo=901" })
			s.getConnection().createStatement().execute("DELETE FROM " + q);
		s.getConnection().commit();
	}

	@AfterClass public static void chiudi() {
		s.close();
	}

	/** "stato colonna cancellata" della riga con chiave k */
	static String riga(String tab, String col, String chiave, Object k) throws Exception {
		// Commits the work of the previous message before reading it back.
		s.getConnection().commit();
		PreparedStatement ps = s.getConnection().prepareStatement("SELECT stato, " + col + ", dt_cancel FROM " + tab + " WHERE " + chiave + "=?");
		ps.setObject(1, k);
		ResultSet rs = ps.executeQuery();
		// Returns null when no row has the key. Otherwise it returns, for example, "2 Acquisti
		// false": state 2, the column value, and no cancellation date.
		String r = rs.next() ? rs.getShort(1) + " " + rs.getString(2) + " " + (rs.getDate(3) != null) : null;
		ps.close();
		return r;
	}

	@Test public void tipoStatistica() throws Exception {
		p_def_tipo_stat d = new p_def_tipo_stat();
		d.t_id_tp_stat = 901;
		d.t_descr_tp_stat = "Vendite";
		d.t_tabelle = "cliente";
		d.sendMsg(s);
		assertEquals("1 Vendite false", riga("t_tp_stat", "t_descr_tp_stat", "t_id_tp_stat", 901));
		p_mod_tipo_stat m = new p_mod_tipo_stat();
		m.t_id_tp_stat = 901;
		m.t_descr_tp_stat = "Acquisti";
		m.sendMsg(s);
		assertEquals("2 Acquisti false", riga("t_tp_stat", "t_descr_tp_stat", "t_id_tp_stat", 901));
		p_can_tipo_stat c = new p_can_tipo_stat();
		c.t_id_tp_stat = 901;
		c.sendMsg(s);
		assertEquals("3 Acquisti true", riga("t_tp_stat", "t_descr_tp_stat", "t_id_tp_stat", 901));
		// A modify message on a cancelled type is refused, and the exception carries the current
		// state 3.
		try { m.sendMsg(s); fail(); } catch (CSJsdEventException e) { assertEquals(3, e.stato); }
	}

	@Test public void statistica() throws Exception {
		p_def_elenco_stat d = new p_def_elenco_stat();
		d.e_id_statistica = "ST901";
		d.t_id_tp_stat = 901;
		d.e_condizioni = "a=1";
		d.sendMsg(s);
		assertEquals("1 a=1 false", riga("t_elenco_stat", "e_condizioni", "e_id_statistica", "ST901"));
		p_mod_cond_agg a = new p_mod_cond_agg();
		a.e_id_statistica = "ST901";
		a.e_condizioni = "b=2";
		a.sendMsg(s);
		// Changing only the conditions sets state 4, whereas the general modification sets state
		// 2.
		assertEquals("4 b=2 false", riga("t_elenco_stat", "e_condizioni", "e_id_statistica", "ST901"));
		p_mod_elenco_stat m = new p_mod_elenco_stat();
		m.e_id_statistica = "ST901";
		m.e_descr_stat = "Per cliente";
		m.sendMsg(s);
		assertEquals("2 Per cliente false", riga("t_elenco_stat", "e_descr_stat", "e_id_statistica", "ST901"));
		p_can_elenco_stat c = new p_can_elenco_stat();
		c.e_id_statistica = "ST901";
		c.sendMsg(s);
		assertEquals("3 Per cliente true", riga("t_elenco_stat", "e_descr_stat", "e_id_statistica", "ST901"));
		try { a.sendMsg(s); fail(); } catch (CSJsdEventException e) { assertEquals(3, e.stato); }
		d.sendMsg(s); // una statistica cancellata si ridefinisce
		// Redefining sets the state back to 1, restores conditions a=1 from d and clears
		// dt_cancel.
		assertEquals("1 a=1 false", riga("t_elenco_stat", "e_condizioni", "e_id_statistica", "ST901"));
	}

	@Test public void campoStatistica() throws Exception {
		p_mod_campo_stat m = new p_mod_campo_stat();
		m.c_id_campo = 901;
		try { m.sendMsg(s); fail(); } catch (CSJsdEventException e) { assertEquals(-1, e.stato); } // non definito
		p_def_campo_stat d = new p_def_campo_stat();
		d.c_id_campo = 901;
		d.e_id_statistica = "ST901";
		d.c_nome_campo = "ragsoc";
		d.c_lunghezza = 40;
		d.sendMsg(s);
		assertEquals("1 ragsoc false", riga("t_campo_stat", "c_nome_campo", "c_id_campo", 901));
		// The same message object is reused after the failed send, now carrying a field name.
		m.c_nome_campo = "cod_cli";
		m.sendMsg(s);
		assertEquals("2 cod_cli false", riga("t_campo_stat", "c_nome_campo", "c_id_campo", 901));
		p_can_campo_stat c = new p_can_campo_stat();
		c.c_id_campo = 901;
		c.sendMsg(s);
		assertEquals("3 cod_cli true", riga("t_campo_stat", "c_nome_campo", "c_id_campo", 901));
	}

	@Test public void campoLoggato() throws Exception {
		p_def_campo_log d = new p_def_campo_log();
		d.c_id_campo = 901;
		d.cod_table = 1;
		d.c_label = "Ragione sociale";
		d.sendMsg(s);
		assertEquals("1 Ragione sociale false", riga("t_campo_log", "c_label", "c_id_campo", 901));
		try { d.sendMsg(s); fail(); } catch (CSJsdEventException e) { assertEquals(1, e.stato); } // gia' definito
		p_mod_campo_log m = new p_mod_campo_log();
		m.c_id_campo = 901;
		m.c_label = "Cliente";
		m.sendMsg(s);
		assertEquals("2 Cliente false", riga("t_campo_log", "c_label", "c_id_campo", 901));
		p_can_campo_log c = new p_can_campo_log();
		c.c_id_campo = 901;
		c.sendMsg(s);
		assertEquals("3 Cliente true", riga("t_campo_log", "c_label", "c_id_campo", 901));
	}
}
