// Dizionario del progetto esempio, scritto da valsavik.generatore.Core da example/generatore.
package esempio.modello;
 
import java.util.*;
import valsavik.generatore.utility.*;

/**
 * When the class is first initialised, the static block puts one Infoddele into ht per column,
 * keyed by the same string as its field_name. A second put with the same key would replace the
 * earlier entry.
 */
public class ListDdele extends ListDdeleParent{


	static{
		// Only cod_cli sets is_key; the other entries leave it at whatever Infoddele starts with.
		Infoddele infoddele0 = new Infoddele();
		infoddele0.ele_length = 10;
		infoddele0.ele_type = 1;
		infoddele0.is_key = true; 
		infoddele0.field_name = "cod_cli";
		infoddele0.ele_defn = "Codice del cliente";
		infoddele0.label = "Codice";
		infoddele0.ele_desc = "Codice del cliente";
		ht.put("cod_cli",infoddele0);
		Infoddele infoddele1 = new Infoddele();
		infoddele1.ele_length = 10;
		infoddele1.ele_type = 12;
		infoddele1.field_name = "stato";
		infoddele1.ele_defn = "Stato del cliente";
		infoddele1.label = "Stato";
		infoddele1.ele_desc = "Stato del cliente";
		ht.put("stato",infoddele1);
		Infoddele infoddele2 = new Infoddele();
		infoddele2.ele_length = 40;
		infoddele2.ele_type = 15;
		infoddele2.field_name = "ragsoc";
		infoddele2.ele_defn = "Ragione sociale";
		infoddele2.label = "Ragione sociale";
		infoddele2.ele_desc = "Ragione sociale";
		ht.put("ragsoc",infoddele2);
		Infoddele infoddele3 = new Infoddele();
		infoddele3.ele_length = 10;
		// attivo sets no ele_type, so it keeps whatever value a new Infoddele has.
		infoddele3.field_name = "attivo";
		infoddele3.ele_defn = "Cliente attivo";
		infoddele3.label = "Attivo";
		infoddele3.ele_desc = "Cliente attivo";
		ht.put("attivo",infoddele3);
	}
}
