/*
 * Serializable key whose text is record_id directly followed by obj_type.
 */
package valsavik.generatore;

import java.io.Serializable;

public class Keyddrec implements Serializable {
    /*   CHIAVE PRIMARIA DI DDREC   */

	public String record_id;
    public String obj_type;

    public String toString() {

	return record_id+obj_type;
    }

}
