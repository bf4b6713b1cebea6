package valsavik.generatore;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Legge DDCHRT.DBF: la lista dei diagrammi.
 */
public class Ddchrtdbf extends Vector implements Serializable
{
	Ddchrtdbf(DFileInputStream f_ddchrt) throws IOException, Dexception
	{
		// Layout: intestazione di 129 byte, record di 83 byte: chart id 1-32, chart type 33-50,
		// file name 51-82.
		f_ddchrt.skip(129L);

		int len = 83;
		int n_byte = 0;
		byte[] riga = new byte[len];

		while ( (n_byte = f_ddchrt.read(riga, 0, len)) != -1)
		{
			if(n_byte == 1 && riga[0] == 26 || riga[0] == '*')
				continue;                // fine file o record cancellato

			if(n_byte != len)
				throw new Dexception("Errore nella lettura file DDCHRT.DBF");

			Ddchrt ddchrt = new Ddchrt();
			ddchrt.chart_id = new String(riga,1,32).trim();
			ddchrt.obj_type = new String(riga,33,18).trim();
			ddchrt.chrt_fname = new String(riga,51,32).trim();
			addElement(ddchrt);
		}
	}
}
