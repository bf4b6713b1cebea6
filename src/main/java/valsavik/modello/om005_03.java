/*
 * Applies a p_can_campo_log message to a campi_per_log record; the constructor keeps both
 * references and calls Init immediately.
 */
package valsavik.modello;

import java.util.*;
import valsavik.db.*;
import valsavik.lang.*;
import valsavik.utility.*;
import valsavik.generatore.utility.*;

/* ****************** ATTENZIONE ****************************** */
/* non modificare questo file manualmente poichè viene generato */

public class om005_03{

	p_can_campo_log	namemsg;
	campi_per_log	process;
	public om005_03(p_can_campo_log m,campi_per_log proc) throws CSJsdEventException{
		namemsg = m;
		process= proc;
		Init();
	}

	/**
	 * Only the id and the cancellation date change: the message's data_evento becomes dt_cancel,
	 * and a null date is copied as null.
	 */
	public void Init() throws CSJsdEventException{
		process.c_id_campo = namemsg.c_id_campo;
		process.dt_cancel = namemsg.data_evento;
	}
}
