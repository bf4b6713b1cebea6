/*
 * Carries a table definition to the tabelle_per_log record for cod_table; each overload loads it
 * with awake, passes this message to msg with false and then true, then calls write_db.
 */
package valsavik.modello;

import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.db.client.*;
import valsavik.generatore.utility.*;
import java.sql.*;

/******************* ATTENZIONE ******************************* */
/* non modificare questo file manualmente poichè viene generato */

public class p_def_table {

	/**
	 * Key given to awake; no other field is read by this class.
	 */
	public short cod_table;
	public String descrizione;
	public String nome_tabella;
	public String fl_log;
	public String nome_vista_sel;
	public String campi_intestaz;


	public void sendMsg() throws CSJsdEventException {
		// Takes its connection from CSFintoServerSelect and passes it to the Connection overload.
		sendMsg(CSFintoServerSelect.getConnection());
	}

	public void sendMsg(Connection con) throws CSJsdEventException {

		valsavik.modello.tabelle_per_log process_0 = valsavik.modello.tabelle_per_log.awake(con, cod_table);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}
	public void sendMsg(CSSession session) throws CSJsdEventException {

		valsavik.modello.tabelle_per_log process_0 = valsavik.modello.tabelle_per_log.awake(session, cod_table);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}

}
