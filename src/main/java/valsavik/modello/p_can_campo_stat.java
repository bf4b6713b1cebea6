/*
 * Sends a field id and an event date to the campi_statistiche record with that id: awake loads the
 * record, msg runs twice on this message, and write_db closes the sequence.
 */
package valsavik.modello;

import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.db.client.*;
import valsavik.generatore.utility.*;
import java.sql.*;

/******************* ATTENZIONE ******************************* */
/* non modificare questo file manualmente poichè viene generato */

public class p_can_campo_stat {

	public int c_id_campo;
	/**
	 * Filled with CSDate.getDate() when null at send time, and the assignment stays on the object
	 * after the call.
	 */
	public java.sql.Date data_evento;


	public void sendMsg() throws CSJsdEventException {
		// The no-argument form delegates to the Connection overload using the connection from
		// CSFintoServerSelect.
		sendMsg(CSFintoServerSelect.getConnection());
	}

	public void sendMsg(Connection con) throws CSJsdEventException {

		if(data_evento==null)
			data_evento=CSDate.getDate();
		valsavik.modello.campi_statistiche process_0 = valsavik.modello.campi_statistiche.awake(con, c_id_campo);
		// Order matters here: msg with false, then msg with true, then write_db.
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}
	public void sendMsg(CSSession session) throws CSJsdEventException {

		if(data_evento==null)
			data_evento=CSDate.getDate();
		valsavik.modello.campi_statistiche process_0 = valsavik.modello.campi_statistiche.awake(session, c_id_campo);
		process_0.msg(this,false);
		process_0.msg(this,true);
		process_0.write_db();
	}

}
