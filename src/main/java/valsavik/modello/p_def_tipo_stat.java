/*
 * Carries a statistic-type definition to the tipi_statistiche record for t_id_tp_stat: awake, msg
 * with false, msg with true, then write_db.
 */
package valsavik.modello;

import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.db.client.*;
import valsavik.generatore.utility.*;
import java.sql.*;

/******************* ATTENZIONE ******************************* */
/* non modificare questo file manualmente poichè viene generato */

public class p_def_tipo_stat {

	/**
	 * Only this key is read here; the description, table list and join travel with the message.
	 */
	public short t_id_tp_stat;
	public String t_descr_tp_stat;
	public String t_tabelle;
	public String t_join;


	public void sendMsg() throws CSJsdEventException {
		// Uses the connection from CSFintoServerSelect.
		sendMsg(CSFintoServerSelect.getConnection());
	}

	public void sendMsg(Connection con) throws CSJsdEventException {

		valsavik.modello.tipi_statistiche process_0 = valsavik.modello.tipi_statistiche.awake(con, t_id_tp_stat);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}
	public void sendMsg(CSSession session) throws CSJsdEventException {

		valsavik.modello.tipi_statistiche process_0 = valsavik.modello.tipi_statistiche.awake(session, t_id_tp_stat);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}

}
