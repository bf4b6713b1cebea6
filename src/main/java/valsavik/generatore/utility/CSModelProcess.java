package valsavik.generatore.utility;

/**
 * Base delle classi entita' (generate o in modello): i flag di record nuovo o da aggiornare.
 */
public class CSModelProcess
{
	protected boolean inserted_flag = false;
	protected boolean updated_flag = false;

	public CSModelProcess()
	{
	}
}
