/*
 * Writes strings to a file through the deprecated String.getBytes, which keeps only the low eight
 * bits of each char; putline adds a newline and putString does not.
 */
package valsavik.generatore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class DFileOutputStream extends FileOutputStream
						    implements Serializable
{
	public DFileOutputStream(String f)throws IOException
	{
		super(f);
	}
	
	public void putline(String line) throws IOException
	{
		// One extra byte holds the trailing newline.
		byte[] byteline = new byte[line.length()+1];
		String line1 = line+"\n";
		line1.getBytes(0, line.length()+1 , byteline, 0);
		write(byteline);
	}
	
	public void putString(String testo) throws IOException
	{
		byte[] byteline = new byte[testo.length()];
		testo.getBytes(0, testo.length() , byteline, 0);
		write(byteline);
	}
	
	public void close() throws IOException {
		
		super.close();
	}
}
