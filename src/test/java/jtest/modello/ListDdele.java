package jtest.modello;

import java.util.Hashtable;

import valsavik.generatore.utility.Infoddele;

/** Dizionario dei campi del progetto di prova "jtest": il solo campo "importo", con 3 decimali. */
public class ListDdele {
	public static Hashtable ht = new Hashtable();
	static {
		Infoddele info = new Infoddele();
		info.field_name = "importo";
		info.ele_length_decimal = 3;
		ht.put("importo", info);
	}
}
