/*
 * Reads DDCHRT.DBF as fixed 101-byte records. For each Event in an "elh" chart it builds a
 * dispatcher entry listing every chart id that references it. It maps each Entity chart id to its
 * object id. Both tables are then printed to Frame1.wr.
 */
package valsavik.generatore;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Ddchrtdddbf implements Serializable
{
	public Vector dispatcher = new Vector();
	public Hashtable entityinfo = new Hashtable();
	
	Ddchrtdddbf(DFileInputStream f_ddchrtdd) throws IOException, Dexception
	{
		int n_byte,skip1,len;
		
		// Skips the 161-byte header. skip1 is zero, so the skips after each record move nothing.
		f_ddchrtdd.skip(161L);
		skip1 = 0;
		len = 101;
		
		n_byte = 0;
		Ddchrtdd ddchrtdd;
		byte[] riga = new byte[len];
	
		while ( (n_byte = f_ddchrtdd.read(riga, 0, len)) != -1)
		{
				
			// A lone byte 26 marks end of data; the next read returns -1 and ends the loop.
			if(n_byte == 1 && riga[0] == 26)
			{
				continue;      // Signal end of file
			}
				
			if(riga[0] == '*')
			{
				f_ddchrtdd.skip(skip1);
				continue;
			}
			// Any other short read means a truncated record.
			if(n_byte != len && n_byte!=1)
				throw new Dexception("Errore nella lettura file DDCHRT.DBF");
		
			ddchrtdd = new Ddchrtdd();
			
			String chart_type,obj_type,chart_id;
			
			// Byte 0 is the '*' mark. Chart id is bytes 1-32, chart type 33-50, object id 51-82,
			// object type 83-100.
			ddchrtdd.object_id = new String(riga,51,32);
			ddchrtdd.object_id = ddchrtdd.object_id.trim();
			
			chart_type = new String(riga,33,18);
			chart_type = chart_type.trim();
			
			obj_type = new String(riga,83,18);
			obj_type = obj_type.trim();
			
			chart_id = new String(riga,1,32);
			chart_id = chart_id.trim();
			
			if(chart_type.equals("elh") && obj_type.equals("Event") )
			{
				int i=0;
				// Event records that share an object id are merged into one entry. For example,
				// event E seen from charts A and B gives one entry with entitylist [A, B].
				for(i=0;i<dispatcher.size();i++)
				{
					if(((Ddchrtdd)dispatcher.elementAt(i)).object_id.equals(ddchrtdd.object_id))
					{
						((Ddchrtdd)dispatcher.elementAt(i)).entitylist.addElement(chart_id);
						break;
					}
				}
				if(i==dispatcher.size())
				{
					ddchrtdd.entitylist= new Vector();
					ddchrtdd.entitylist.addElement(chart_id);
					dispatcher.addElement(ddchrtdd);
				}
			}
			else if(chart_type.equals("elh") && obj_type.equals("Entity"))
			{
				// A repeated entity chart id overwrites the earlier object id.
				entityinfo.put(chart_id,ddchrtdd.object_id);
			}
			
			f_ddchrtdd.skip(skip1);
		}
		
		Frame1.wr.println("******** contenuto di entityinfo ****************");
		Enumeration e  = entityinfo.keys();
		String entity_name,val;
		while(e.hasMoreElements())
		{
			entity_name = (String)e.nextElement();
			val = (String)entityinfo.get(entity_name);
			Frame1.wr.println("\t entita' " + entity_name + " valore " + val);
			
		}
		Frame1.wr.println("******** fine contenuto di entityinfo ****************");
		
		Frame1.wr.println("******** contenuto del dispatcher ****************");
		for(int i=0;i<dispatcher.size();i++)
		{
		    Ddchrtdd ddchrt = (Ddchrtdd)dispatcher.elementAt(i);
			Frame1.wr.println("nome messaggio "+ ddchrt.object_id);
			
			for(int j=0;j<ddchrt.entitylist.size();j++)
			{
				Frame1.wr.println("\t entita attraversata "+ddchrt.entitylist.elementAt(j));
				
			}
				
		}
		Frame1.wr.println("******** fine contenuto del dispatcher ****************");
	
	}
	
}
