package esempio.modello;

import java.util.Hashtable;

import valsavik.generatore.utility.Infoddele;

/** Dizionario dei campi del progetto di esempio "esempio" (CSPrjContext, SimpleFieldTag): il campo "cliente". */
public class ListDdele {
	public static Hashtable ht = new Hashtable();
	static {
		Infoddele info = new Infoddele();
		info.field_name = "cliente";
		info.ele_length = 20;
		info.label = "Cliente";
		info.ele_defn = "";
		ht.put("cliente", info);
	}
}
