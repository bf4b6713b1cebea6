/*
 * Reads DDRECELE.DBF as 153-byte records after a 385-byte header and groups elements under their
 * record key. In each group's Vector, an element's position comes from its sequence number.
 * Elements flagged as keys are also added to the shared Frame1.fields_key table, which Ddeledbf
 * reads to mark key fields.
 */
package valsavik.generatore;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class Ddreceledbf extends Hashtable implements Serializable
{      

	Ddreceledbf(DFileInputStream f_ddrecele) throws IOException, Dexception
	{
		f_ddrecele.skip(385L);

		int len = 153;
		int n_byte = 0;
		byte[] riga = new byte[len];

		while ( (n_byte = f_ddrecele.read(riga, 0, len)) != -1)
		{
			if(n_byte == 1 && riga[0] == 26 || riga[0] == '*')
				continue;                // fine file o record cancellato

			if(n_byte != len && n_byte!=1)
				throw new Dexception("Errore nella lettura file DDRECELE.DBF");

			Keyddrecele keyddrecele = new Keyddrecele();                  
			Ddrecele ddrecele = new Ddrecele();

			String s;
			keyddrecele.record_id = new String(riga,1,32);
			keyddrecele.record_id = keyddrecele.record_id.trim();

			s = new String(riga,33,32);
			ddrecele.element_id = s.trim();

			s = new String(riga,71,1);
			ddrecele.is_key = s.trim();

			String keyval = null;

			// The flag is matched case-insensitively, and only the first "Y" for an element is
			// stored.
			if(ddrecele.is_key.equalsIgnoreCase("Y"))
				if ((keyval = (String) Frame1.fields_key.get(ddrecele.element_id)) == null )
					Frame1.fields_key.put(ddrecele.element_id,"Y");

			if (riga[67] == 'l')
				ddrecele.is_log = true;
			else
				ddrecele.is_log = false;


			s = new String(riga,72,3);
			ddrecele.seq = s.trim();

			ddrecele.key_attr = new String(riga,117,4).trim();
			ddrecele.index_name = new String(riga,121,32).trim();

			keyddrecele.rec_type = new String(riga,75,18);
			keyddrecele.rec_type =keyddrecele.rec_type.trim();

			// keyddrecele.toString() is the grouping key; the group's Vector is created on first
			// use.
			Vector vect = (Vector)get(keyddrecele.toString());
			if ( vect==null ) {
				vect = new Vector();
				put(keyddrecele.toString(), vect);
			}

			try {
				// seq counts from 1, so seq "3" goes to index 2 and the Vector grows with null
				// gaps. A non-numeric seq, or one of 0 or less, throws; the error is only logged
				// and the element is dropped. A repeated seq overwrites the earlier element.
				int seqNum = Integer.parseInt(ddrecele.seq)-1;
				if ( vect.size()<=seqNum )
					vect.setSize( seqNum + 1 );
				vect.setElementAt(ddrecele, seqNum);
			} catch(Exception e) {
				System.out.println("Errore nella conversione di seq_num : " + keyddrecele.record_id + "-> " + ddrecele.element_id + " seq_num=" + ddrecele.seq);
			}

			
		}
	}

}
