/*
 * Merges a line-based template with named Table data sources, writing each line to out with its
 * tags replaced. Each source has a row pointer starting at 0: NEXT_name advances it, HOME_name
 * resets it, and VALUE_name:field inserts the trimmed field of the current row, or nothing once
 * the pointer is past the last row. Tags produce no output text themselves, and pointers persist
 * across lines, so a template can step through rows as it goes.
 */
package valsavik.html;

import valsavik.db.DBCharValue;
import valsavik.db.DBValue;
import valsavik.db.FieldInfo;
import valsavik.db.Table;
import valsavik.lang.CSString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CSMailMerge 
{
  private Writer out;
  private Hashtable sources, pointers;
  private DelimSet ds;
  private BufferedReader buf;
  private String line;
  /**
   * line and i are the line being scanned and the scan position; parseTag reads and advances both.
   */
  private int i;

  public CSMailMerge(Reader templ, Writer out, Hashtable sources, DelimSet ds) throws IOException
  {
    this.out = out;
    this.sources = sources;
    this.ds = ds;
    buf = new BufferedReader(templ);
    buf.mark(1024*1024);  // il template può essere riletto da capo se non supera 1 mega

    pointers = new Hashtable();
    Enumeration enumera = sources.keys();
    while (enumera.hasMoreElements())
      pointers.put(enumera.nextElement(), new Integer(0));
  }

  private int getPointer(String name)
  {
    // Only names that were keys of sources at construction have a pointer; any other name throws.
    Integer i = (Integer) pointers.get(name);
    if (i == null)
      throw new RuntimeException("Il datasource '" + name + "' non esiste.");
    return i.intValue();
  }

  private void setPointer(String name, int n)
  {
    pointers.put(name, new Integer(n));
  }

  private void incPointer(String name)
  {
    pointers.put(name, new Integer(getPointer(name) + 1));
  }

  public static void process(Reader templ, Writer out, Hashtable sources, DelimSet ds) throws IOException
  {
    CSMailMerge mm = new CSMailMerge(templ, out, sources, ds);
    mm.process();
  }

  public void process() throws IOException
  {
    // Rewinds to the mark set in the constructor; row pointers keep their values from any earlier
    // run.
    buf.reset();
    while ((line = buf.readLine()) != null)
    {
      i = 0;
      String s, result = "";
      while (i < line.length())
      {
        // NEXT_, HOME_ and VALUE_ are tried in that order at each position; a matched tag moves i
        // past itself and adds no text, otherwise one plain character is copied.
        if ((s = parseTag("NEXT_")) != null)
        {
          incPointer(s);
          continue;
        }
        if ((s = parseTag("HOME_")) != null)
        {
          setPointer(s, 0);
          continue;
        }
        if ((s = parseTag("VALUE_")) != null)
        {
          StringTokenizer st = new StringTokenizer(s, ":");
          String cursName = st.nextToken();
          String varName = st.nextToken();
          Table data = (Table) sources.get(cursName);
          int pointer = getPointer(cursName);
          // With a two-row source, two NEXT_ tags put its pointer at 2, and later VALUE_ tags for
          // it insert empty text.
          result += (pointer >= data.size()) ? "" : CSString.trim(data.getValue(pointer, varName));
          continue;
        }
        result += line.charAt(i++);
      }
      // Output lines end with the platform line separator, whatever endings the template had.
      out.write(result + System.getProperty("line.separator"));
    }
  }

  private String parseTag(String tagName)
  {
    String tag = ds.left + tagName;
    if (line.regionMatches(i, tag, 0, tag.length()))
    {
      i += tag.length();
      // The closing delimiter is searched after the tag name and the name is everything up to it;
      // a missing delimiter throws, and each recognised tag is also echoed to standard output.
      int end = line.indexOf(ds.right, i);
      
      if (end == -1) throw new RuntimeException("Non trovo il delimitatore '" + ds.right + "' di chiusura nel tag " + line.substring(i));
      String cursName = line.substring(i, end);
      i = end + ds.right.length();
      System.out.println(tagName + cursName);
      return cursName;
    } 
    
    return null;
  }
  
  public static Table createTable(String[][] data) 
  {
	  
	  // Column count comes from the first row; columns are named 0, 1, 2 and so on, and each cell
	  // becomes a CHAR value set from its string, so every row needs at least that many entries.
	  FieldInfo[] fields = new FieldInfo[data[0].length];
	  for (int col = 0; col < fields.length; col++)
	  {
		  fields[col] = new FieldInfo("" + col, Types.CHAR, 1000, 0);
	  }
	  
	  Table rv = new Table(fields);
	  for (int row = 0; row < data.length; row++)
	  {
		  DBValue[] record = rv.addRecord();
		  for (int col = 0; col < fields.length; col++)
		  {
			  record[col] = new DBCharValue(fields[col]);
			  record[col].setString(data[row][col]);
		  }
	  }
	  
	  return rv;
	  
  }

	public static void main(String[] args) throws Exception {
		
		// Builds a two-by-three table and discards it.
		createTable(new String[][] {
			{"R1C1", "R1C2", "R1C3"},
			{"R2C1", "R2C2", "R2C3"}
		});
	}


}
