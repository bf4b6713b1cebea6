package valsavik.generatore;

/**
 * Un'operazione e il file di testo che la descrive.
 */
public class Opinfo extends Structbase
{
	public String opername, filename;
}
