package valsavik.generatore.utility;

import java.util.Hashtable;

/**
 * Base della classe ListDdele generata per ogni progetto (<progetto>.modello.ListDdele):
 * il suo blocco statico riempie ht (nome campo -> Infoddele) e list_decod.
 */
public class ListDdeleParent
{
	public static Hashtable ht = new Hashtable();
	protected static Hashtable list_decod = new Hashtable();
}
