package valsavik.generatore;

import java.io.Serializable;

/**
 * Un record di DDREC.DBF: una tabella (o un messaggio) del dizionario dati.
 */
public class Ddrec implements Serializable
{
	public String record_id;   // identificativo del record
	public String rec_alias;   // nome della tabella, o della classe del messaggio
	public boolean is_log;
}
