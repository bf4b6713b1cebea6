/*
 * On construction, Init assigns c_id_campo from a p_can_campo_stat to a campi_statistiche and sets
 * dt_cancel to the message's data_evento. All other fields are left untouched.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om003_03{

	p_can_campo_stat	namemsg;
	campi_statistiche	process;
	public om003_03(p_can_campo_stat m,campi_statistiche proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	public void Init() throws CSJsdEventException{
		process.c_id_campo = namemsg.c_id_campo;
		process.dt_cancel = namemsg.data_evento;
	}
}
