package valsavik.generatore;

import java.util.Vector;

/**
 * Un messaggio con i suoi campi (Msgele) e i processi che attraversa (Proces).
 */
public class Msgdsp extends Structbase
{
	public String msgname;
	public Vector msgele, process;
	public Integer fieldnumber, processnumber;
}
