/*
 * Reads a template file forward line by line, copying plain text to a PrintWriter and returning
 * named sections, bounded by markers such as <!--name--> and <!--/name-->, as strings. A one-line
 * pushback buffer keeps text that follows a marker on the same line, so the next read starts right
 * after it. Sections must be requested in file order, since the reader only moves forward and a
 * failed search consumes and closes the rest of the file.
 */
package valsavik.html;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class CSHtmlTemplate 
{
	private String ubuf,fname;
	private BufferedReader f=null;

	public CSHtmlTemplate(String fname) throws IOException
	{
		open(fname);
	}

	void open(String fname) throws IOException
	{
		close();
		this.fname=fname;
		ubuf="";
		// If the file can't be opened the error is only printed and f stays null, so send then
		// returns null.
		try{f=new BufferedReader(new FileReader(this.fname));}
			catch(IOException Err) {System.err.println("impossibile trovare il modello "+fname);}
	}

	public void close() throws IOException
	{
		if(f!=null) f.close();
		ubuf="";
		f=null;
	}

	/*************************************************
	************** Funzioni di utilità ***************
	*************************************************/

	private String readLine() throws IOException
	{
		String s=null;
		// A pushed-back remainder is returned before the file is read further; unread holds one
		// string and overwrites any earlier one.
		if(ubuf.length()>0)
		{
			s=ubuf;
			ubuf="";
		}
		else {s=f.readLine();}
		return s;
	}

	private void unread(String s) {ubuf=s;}

	/*************************************************
	*************** Stampa il template ***************
	*************************************************/

	void flush(PrintWriter output) throws IOException
	{
		send(output,null);
	}

	public String send(PrintWriter output,String section) throws IOException
	{
    return send(output, section, "<!--", "-->");
  }

  public String send(PrintWriter output,String section,String leftDelim,String rightDelim) throws IOException
  {
		String line,sectionbuf,sToFind;
		int pos;

		if(f==null) return null;

		// With no section name the rest of the file is copied and the reader closed; flush relies
		// on this.
		if(section==null || section.length()==0)
		{
			while((line=readLine())!=null) output.println(line);
			close();
			return null;
		}

		sToFind=leftDelim+section+rightDelim;
		while((line=readLine())!=null)
		{
			if((pos=line.indexOf(sToFind))<0) output.println(line);
			else
			{
				// Text before the marker is printed as its own line and text after it is pushed
				// back; an empty remainder is not pushed back.
				if(pos>0) output.println(line.substring(0,pos));
				if(pos+sToFind.length()<line.length()) unread(line.substring(pos+sToFind.length()));
				sectionbuf="";
				sToFind=leftDelim+"/"+section+rightDelim;
				while((line=readLine())!=null)
				{
					if((pos=line.indexOf(sToFind))<0) sectionbuf+=line+"\n";
					else
					{
						if(pos>0) sectionbuf+=line.substring(0,pos)+"\n";
						if(pos+sToFind.length()<line.length()) unread(line.substring(pos+sToFind.length()));
						return sectionbuf;
					}
				}
				// A missing closing marker discards the collected section and ends like a missing
				// opening marker: reader closed, null returned.
				break;
			}
		}
		close();
		return null;
	}
}
