/*
 * On construction, Init assigns cod_table from a p_can_table to a tabelle_per_log and sets
 * dt_cancel to the message's data_evento. The other fields stay as they were.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om004_03{

	p_can_table	namemsg;
	tabelle_per_log	process;
	public om004_03(p_can_table m,tabelle_per_log proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	public void Init() throws CSJsdEventException{
		process.cod_table = namemsg.cod_table;
		process.dt_cancel = namemsg.data_evento;
	}
}
