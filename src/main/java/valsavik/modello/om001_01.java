/*
 * On construction, Init assigns the same-named fields of a p_def_tipo_stat to a tipi_statistiche
 * and sets its dt_cancel to null. Init is public, so calling it again repeats the whole
 * assignment.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om001_01{

	p_def_tipo_stat	namemsg;
	tipi_statistiche	process;
	public om001_01(p_def_tipo_stat m,tipi_statistiche proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	public void Init() throws CSJsdEventException{
		process.t_id_tp_stat = namemsg.t_id_tp_stat;
		process.t_descr_tp_stat = namemsg.t_descr_tp_stat;
		process.t_tabelle = namemsg.t_tabelle;
		process.t_join = namemsg.t_join;
		process.dt_cancel = null;
	}
}
