/*
 * Copies the log-field attributes of a p_mod_campo_log message onto a campi_per_log record; the
 * constructor stores both references and runs Init at once.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om005_02{

	p_mod_campo_log	namemsg;
	campi_per_log	process;
	public om005_02(p_mod_campo_log m,campi_per_log proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	/**
	 * Overwrites seven fields of process unconditionally, c_id_campo included, so a null string in
	 * the message replaces the existing value.
	 */
	public void Init() throws CSJsdEventException{
		process.c_id_campo = namemsg.c_id_campo;
		process.cod_table = namemsg.cod_table;
		process.c_nome_campo = namemsg.c_nome_campo;
		process.c_label = namemsg.c_label;
		process.c_fl_stampa = namemsg.c_fl_stampa;
		process.c_ordine = namemsg.c_ordine;
		process.c_fl_filtro = namemsg.c_fl_filtro;
	}
}
