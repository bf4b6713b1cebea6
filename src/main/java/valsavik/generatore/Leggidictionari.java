package valsavik.generatore;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class Leggidictionari{

	/**
	 * Prints each key of the Hashtable read from the dictionary file; any exception is printed and
	 * not rethrown.
	 */
	public static void main(String args[]){
		
		try{
			ObjectInputStream in=new ObjectInputStream(new FileInputStream("n:\\prova\\out\\Dictionary.dat"));

			System.out.println("n:\\prova\\out\\Dictionary.dat");
			
			Hashtable h=(Hashtable)in.readObject();

			Enumeration e=h.keys();

			while(e.hasMoreElements())
				System.out.println(e.nextElement());
		}
		catch(Exception e){System.out.println(e);}
	}
}
