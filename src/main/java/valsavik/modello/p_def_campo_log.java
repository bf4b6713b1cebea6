/*
 * Carries the full attribute set of a log field to the campi_per_log record with id c_id_campo;
 * each sendMsg overload loads that record with awake, calls msg with false then true, and finishes
 * with write_db.
 */
package valsavik.modello;

import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.db.client.*;
import valsavik.generatore.utility.*;
import java.sql.*;

/******************* ATTENZIONE ******************************* */
/* non modificare questo file manualmente poichè viene generato */

public class p_def_campo_log {

	/**
	 * The only field this class reads itself: it is the key given to awake; the rest travel with
	 * the message.
	 */
	public int c_id_campo;
	public short cod_table;
	public String c_nome_campo;
	public String c_label;
	public String c_fl_stampa;
	public short c_ordine;
	public String c_fl_filtro;


	public void sendMsg() throws CSJsdEventException {
		// The no-argument form takes its connection from CSFintoServerSelect.
		sendMsg(CSFintoServerSelect.getConnection());
	}

	public void sendMsg(Connection con) throws CSJsdEventException {

		valsavik.modello.campi_per_log process_0 = valsavik.modello.campi_per_log.awake(con, c_id_campo);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}
	public void sendMsg(CSSession session) throws CSJsdEventException {

		valsavik.modello.campi_per_log process_0 = valsavik.modello.campi_per_log.awake(session, c_id_campo);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}

}
