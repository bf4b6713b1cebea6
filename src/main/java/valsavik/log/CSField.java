package valsavik.log;

import valsavik.generatore.Ddrecele;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.util.Vector;

/**
 * Campo etichettato: una cella (etichetta, valore) di una riga del registro
 * oppure un campo di una tabella (nome colonna).
 */
public class CSField {

	public String field_name;
	public Object value;

	public CSField(String field_name, Object value) {
		this.field_name = field_name;
		this.value = value;
	}

	/**
	 * Campi della tabella secondo il dizionario dati (ddrecele.ser);
	 * con onlyLogged solo quelli con log attivo.
	 */
	public static Vector getFields(String tableName, CSSession workSession, boolean onlyLogged) {
		Vector v = new Vector();
		Vector eles = CSUtility.getDdreceleVector(workSession.getContext().getName(), tableName);
		for (int i=0; eles != null && i<eles.size(); i++) {
			Ddrecele e = (Ddrecele) eles.elementAt(i);
			if (e != null && (!onlyLogged || e.is_log))
				v.add(new CSField(e.element_id, null));
		}
		return v;
	}

	/**
	 * Campi della tabella con log attivo
	 */
	public static Vector getLoggedFields(String tableName, CSSession workSession) {
		return getFields(tableName, workSession, true);
	}
}
