package valsavik.generatore;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class Leggidictionari{

	/**
	 * Prints each key of the Hashtable read from the dictionary file (args[0]); any exception is
	 * printed and not rethrown.
	 */
	public static void main(String args[]){
		
		try{
			String fname=args.length>0 ? args[0] : "n:\\prova\\out\\Dictionary.dat";
			ObjectInputStream in=new ObjectInputStream(new FileInputStream(fname));

			System.out.println(fname);
			
			Hashtable h=(Hashtable)in.readObject();

			Enumeration e=h.keys();

			while(e.hasMoreElements())
				System.out.println(e.nextElement());
		}
		catch(Exception e){System.out.println(e);}
	}
}
