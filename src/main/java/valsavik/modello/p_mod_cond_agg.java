/*
 * Carries new extra conditions for one statistic to the elenco_statistiche record keyed by
 * e_id_statistica: awake loads it, msg runs with false then true, then write_db.
 */
package valsavik.modello;

import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.db.client.*;
import valsavik.generatore.utility.*;
import java.sql.*;

/******************* ATTENZIONE ******************************* */
/* non modificare questo file manualmente poichè viene generato */

public class p_mod_cond_agg {

	/**
	 * Key for awake; e_condizioni is not read in this class.
	 */
	public String e_id_statistica;
	public String e_condizioni;


	public void sendMsg() throws CSJsdEventException {
		// Takes its connection from CSFintoServerSelect.
		sendMsg(CSFintoServerSelect.getConnection());
	}

	public void sendMsg(Connection con) throws CSJsdEventException {

		valsavik.modello.elenco_statistiche process_0 = valsavik.modello.elenco_statistiche.awake(con, e_id_statistica);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}
	public void sendMsg(CSSession session) throws CSJsdEventException {

		valsavik.modello.elenco_statistiche process_0 = valsavik.modello.elenco_statistiche.awake(session, e_id_statistica);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}

}
