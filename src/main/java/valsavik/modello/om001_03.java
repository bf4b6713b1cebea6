/*
 * On construction, Init assigns t_id_tp_stat from a p_can_tipo_stat to a tipi_statistiche and sets
 * dt_cancel to the message's data_evento. No other field of the process changes.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om001_03{

	p_can_tipo_stat	namemsg;
	tipi_statistiche	process;
	public om001_03(p_can_tipo_stat m,tipi_statistiche proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	public void Init() throws CSJsdEventException{
		process.t_id_tp_stat = namemsg.t_id_tp_stat;
		process.dt_cancel = namemsg.data_evento;
	}
}
