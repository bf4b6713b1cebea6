/*
 * Serializable key whose text joins element_id and obj_type directly.
 */
package valsavik.generatore;

import java.io.Serializable;

public class Keyddele implements Serializable{
    String element_id;
    String obj_type;

    public String toString() {

	return element_id+obj_type;
    }
}
