package valsavik.generatore;

import java.util.Vector;

/**
 * Un nodo evento di un messaggio, con le sue operazioni (Opinfo).
 */
public class Nodeinfo extends Structbase
{
	public String precondition;
	public Integer poststatus, opernumber;
	public Vector operation, stati_ammissibili, stati_prec;
	public short stato;
}
