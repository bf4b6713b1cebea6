package valsavik.generatore;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DFileInputStream extends FileInputStream
{
	public DFileInputStream(String f) throws FileNotFoundException
	{
		super(f);
	}
	
	/**
	 * Reads one line byte by byte, one char per byte. Returns the literal "EOF" when no byte is
	 * left. Tab, CR and LF are never kept, and reading stops after LF or at end of stream.
	 */
	String getline() throws IOException {
		int c = 0;

		// la stringa contiene i caratteri terminatori
		String terminatori = "\t\n\r";

		// crea un oggetto StringBuffer (dinamico)
		StringBuffer buff = new StringBuffer();

		if((c = read())==-1)
			return new String("EOF");

		// se il carattere letto non e' uno dei caratteri terminatori
		if(terminatori.indexOf(c) == -1)
		{
			// aggiunge il carattere alla stringa
			buff = buff.append((char) c);

			// continua a leggere finche' trova 
			// EOF oppure il carattere LineFeed
			while ((c = read()) != -1)
			{
				// se il carattere letto non e' uno 
				// dei caratteri terminatori lo aggiunge a buff
					if (terminatori.indexOf(c) == -1)
						buff = buff.append((char) c);

					// se e' il carattere di LineFeed ci fermiamo
					if (c == '\n')
						break;
			}
			// restituisce una stringa creata dall'oggetto StringBuffer
			return new String(buff);
		}
		// Reached only when the first byte is a terminator. The LF of an empty CRLF line is
		// consumed too, so that line yields one empty string.
		if (c == '\r')
			read();
		return new String(buff);
	}

	public void close() throws IOException {
		
		super.close();
	}

}
