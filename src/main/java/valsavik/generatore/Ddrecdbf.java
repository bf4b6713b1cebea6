package valsavik.generatore;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps keyddrec.toString() (record_id + obj_type) to a Ddrec. The records with obj_type
 * "Message" are also registered through Frame1.set_msgname.
 *
 * DDREC.DBF layout read here: header 161 bytes (4 fields), records 84 bytes:
 * deletion flag 0, RECORD_ID C(32) 1-32, OBJ_TYPE C(18) 33-50, REC_ALIAS C(32) 51-82,
 * IS_LOG C(1) 83 ('l' = log).
 */
public class Ddrecdbf extends Hashtable implements Serializable
{

	Ddrecdbf(DFileInputStream f_ddrec) throws IOException, Dexception
	{
		f_ddrec.skip(161L);

		int len = 84;
		int n_byte = 0;
		byte[] riga = new byte[len];

		while ( (n_byte = f_ddrec.read(riga, 0, len)) != -1)
		{
			if(n_byte == 1 && riga[0] == 26 || riga[0] == '*')
				continue;                // fine file o record cancellato

			if(n_byte != len && n_byte!=1)
				throw new Dexception("Errore nella lettura file DDREC.DBF");

			Keyddrec keyddrec = new Keyddrec();
			Ddrec ddrec = new Ddrec();

			keyddrec.record_id = new String(riga,1,32).trim();
			keyddrec.obj_type = new String(riga,33,18).trim();
			ddrec.record_id = keyddrec.record_id;
			ddrec.rec_alias = new String(riga,51,32).trim();
			ddrec.is_log = (riga[83] == 'l');

			if (keyddrec.obj_type.equalsIgnoreCase("Message"))
				Frame1.set_msgname(ddrec);

			put(keyddrec.toString(), ddrec);
		}
	}

}
