/*
 * On construction, Init assigns e_id_statistica from a p_can_elenco_stat to an elenco_statistiche
 * and sets dt_cancel to the message's data_evento. No other field of the process changes.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om002_03{

	p_can_elenco_stat	namemsg;
	elenco_statistiche	process;
	public om002_03(p_can_elenco_stat m,elenco_statistiche proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	public void Init() throws CSJsdEventException{
		process.e_id_statistica = namemsg.e_id_statistica;
		process.dt_cancel = namemsg.data_evento;
	}
}
