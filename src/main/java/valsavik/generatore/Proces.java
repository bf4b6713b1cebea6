package valsavik.generatore;

import java.util.Vector;

/**
 * Un processo attraversato da un messaggio, con i campi chiave (Key).
 */
public class Proces extends Structbase
{
	public String processname;
	public Vector key;
	public Integer keyfieldnumber;
}
