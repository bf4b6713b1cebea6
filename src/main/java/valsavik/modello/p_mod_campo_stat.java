/*
 * Carries changed attributes of a statistic field to the campi_statistiche record keyed by
 * c_id_campo, running awake, msg with false, msg with true and write_db in that order.
 */
package valsavik.modello;

import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.db.client.*;
import valsavik.generatore.utility.*;
import java.sql.*;

/******************* ATTENZIONE ******************************* */
/* non modificare questo file manualmente poichè viene generato */

public class p_mod_campo_stat {

	/**
	 * The sole field read in this class, as the awake key; the twelve others are not touched here.
	 */
	public int c_id_campo;
	public String e_id_statistica;
	public String c_nome_campo;
	public String c_label;
	public String c_fl_filtro;
	public String c_val_filtro;
	public String c_fl_stampa;
	public String c_tp_codifica;
	public short c_ordine;
	public short c_ord_stampa;
	public short c_ord_raggruppa;
	public short c_lunghezza;
	public String c_allinea;


	public void sendMsg() throws CSJsdEventException {
		// Uses the connection from CSFintoServerSelect and otherwise matches the Connection
		// overload.
		sendMsg(CSFintoServerSelect.getConnection());
	}

	public void sendMsg(Connection con) throws CSJsdEventException {

		valsavik.modello.campi_statistiche process_0 = valsavik.modello.campi_statistiche.awake(con, c_id_campo);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}
	public void sendMsg(CSSession session) throws CSJsdEventException {

		// Only the argument to awake changes; the msg order and write_db are as in the Connection
		// overload.
		valsavik.modello.campi_statistiche process_0 = valsavik.modello.campi_statistiche.awake(session, c_id_campo);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}

}
