/*
 * Serializable key whose text is record_id directly followed by rec_type.
 */
package valsavik.generatore;

import java.io.Serializable;

public class Keyddrecele implements Serializable {
    public String record_id;
    public String rec_type;

    public String toString() {

	return record_id+rec_type;
    }
}
