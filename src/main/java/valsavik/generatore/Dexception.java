package valsavik.generatore;

/**
 * Errore nella lettura del dizionario dati o nella generazione; msg e' il testo stampato dai chiamanti.
 */
public class Dexception extends Exception
{
	public String msg;

	public Dexception(String msg)
	{
		super(msg);
		this.msg = msg;
	}
}
