/*
 * On construction, Init assigns the same thirteen fields as om003_01 from a p_mod_campo_stat to a
 * campi_statistiche, but leaves dt_cancel unchanged.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om003_02{

	p_mod_campo_stat	namemsg;
	campi_statistiche	process;
	/**
	 * Both fields are stored before Init runs because Init reads them. A null argument fails there
	 * with a NullPointerException.
	 */
	public om003_02(p_mod_campo_stat m,campi_statistiche proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	/**
	 * Init is public, so calling it again reassigns all thirteen fields from the same namemsg.
	 */
	public void Init() throws CSJsdEventException{
		process.c_id_campo = namemsg.c_id_campo;
		process.e_id_statistica = namemsg.e_id_statistica;
		process.c_nome_campo = namemsg.c_nome_campo;
		process.c_label = namemsg.c_label;
		process.c_fl_filtro = namemsg.c_fl_filtro;
		process.c_val_filtro = namemsg.c_val_filtro;
		process.c_fl_stampa = namemsg.c_fl_stampa;
		process.c_tp_codifica = namemsg.c_tp_codifica;
		process.c_ordine = namemsg.c_ordine;
		process.c_ord_stampa = namemsg.c_ord_stampa;
		process.c_ord_raggruppa = namemsg.c_ord_raggruppa;
		process.c_lunghezza = namemsg.c_lunghezza;
		process.c_allinea = namemsg.c_allinea;
	}
}
