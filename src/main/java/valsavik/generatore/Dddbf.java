package valsavik.generatore;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Legge DD.DBF: un Dd per record, sotto la chiave Keydd (object_id + obj_type).
 */
public class Dddbf extends Hashtable implements Serializable
{
	Dddbf(DFileInputStream f_dd) throws IOException, Dexception
	{
		// Layout: intestazione di 161 byte, record di 101 byte: object id 1-32, object type 33-50,
		// child 51-82, child type 83-100.
		f_dd.skip(161L);

		int len = 101;
		int n_byte = 0;
		byte[] riga = new byte[len];

		while ( (n_byte = f_dd.read(riga, 0, len)) != -1)
		{
			if(n_byte == 1 && riga[0] == 26 || riga[0] == '*')
				continue;                // fine file o record cancellato

			if(n_byte != len)
				throw new Dexception("Errore nella lettura file DD.DBF");

			Keydd keydd = new Keydd();
			Dd dd = new Dd();
			keydd.object_id = new String(riga,1,32).trim();
			keydd.obj_type = new String(riga,33,18).trim();
			dd.obj_child = new String(riga,51,32).trim();
			dd.obj_explod = new String(riga,83,18).trim();
			put(keydd.toString(), dd);
		}
	}
}
