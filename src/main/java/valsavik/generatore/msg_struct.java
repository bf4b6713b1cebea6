/*
 * Pairs a message descriptor with a timestamp, and keeps a table of modification times for the
 * project's .txt files so a later call can tell whether one of them has changed.
 */
package valsavik.generatore;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

public class msg_struct implements Serializable{  
    Long time; 
    Msgdsp ent;
	
    public msg_struct(Long t,Msgdsp e){
    time=t;
    ent=e;
    }
    
    public static void set(String fname,Hashtable h)
	{
		System.out.println("msg1");
        File f1=new File(Frame1.prjdir+fname+".txt");
		System.out.println("msg2");
		h.put(fname,new Long(f1.lastModified()));
	}
     /**
      * set must have stored fname in h first; otherwise the lookup yields null and unboxing it
      * throws NullPointerException.
      */
     public static boolean get(String fname,Hashtable h){   
     Long t=(Long)h.get(fname);   
        if (t.longValue()!=new File(Frame1.prjdir+fname+".txt").lastModified()) return true;
        else return false;
	 }
}
