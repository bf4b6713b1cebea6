/*
 * On construction, Init assigns six same-named fields, cod_table through campi_intestaz, from a
 * p_def_table to a tabelle_per_log, and then resets dt_cancel to null.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om004_01{

	p_def_table	namemsg;
	tabelle_per_log	process;
	public om004_01(p_def_table m,tabelle_per_log proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	public void Init() throws CSJsdEventException{
		process.cod_table = namemsg.cod_table;
		process.descrizione = namemsg.descrizione;
		process.nome_tabella = namemsg.nome_tabella;
		process.fl_log = namemsg.fl_log;
		process.nome_vista_sel = namemsg.nome_vista_sel;
		process.campi_intestaz = namemsg.campi_intestaz;
		// The reset happens whatever value dt_cancel held before Init ran.
		process.dt_cancel = null;
	}
}
