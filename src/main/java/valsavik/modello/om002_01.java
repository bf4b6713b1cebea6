/*
 * On construction, Init assigns eight same-named fields, e_id_statistica through e_fl_doppioni,
 * from a p_def_elenco_stat to an elenco_statistiche, and then sets dt_cancel to null.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om002_01{

	p_def_elenco_stat	namemsg;
	elenco_statistiche	process;
	public om002_01(p_def_elenco_stat m,elenco_statistiche proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	public void Init() throws CSJsdEventException{
		process.e_id_statistica = namemsg.e_id_statistica;
		process.t_id_tp_stat = namemsg.t_id_tp_stat;
		process.e_descr_stat = namemsg.e_descr_stat;
		process.e_tp_output = namemsg.e_tp_output;
		process.e_condizioni = namemsg.e_condizioni;
		process.e_nome_file = namemsg.e_nome_file;
		process.e_programma = namemsg.e_programma;
		process.e_fl_doppioni = namemsg.e_fl_doppioni;
		// dt_cancel takes no value from the message and is reset to null whatever the process held
		// before.
		process.dt_cancel = null;
	}
}
