/*
 * Serializable record describing one data element: its size, type code, display label, decoding
 * table and key, mapping, definition, and whether it belongs to the key.
 */
package valsavik.generatore.utility;

import java.io.Serializable;

public class Infoddele implements Serializable, Cloneable {
    public String field_name;
    public int ele_length;
    public int ele_length_decimal;
    public short ele_type;
    public String label;
    public String ele_desc = null;
    public String tab_decodifica = null;
    public String key_decodifica = null;
    public String mapping = null;
    public String ele_defn;
    public boolean is_key = false;
    /**
     * Builds the copy field by field in a new instance without calling super.clone, so the string
     * references are shared with the original.
     */
    public Object clone() {
        Infoddele rv = new Infoddele();
        rv.field_name = this.field_name;
        rv.ele_length = this.ele_length;
        rv.ele_length_decimal = this.ele_length_decimal;
        rv.ele_type = this.ele_type;
        rv.label = this.label;
        rv.ele_desc = this.ele_desc;
        rv.tab_decodifica = this.tab_decodifica;
        rv.key_decodifica = this.key_decodifica;
        rv.mapping = this.mapping;
        rv.ele_defn = this.ele_defn;
        rv.is_key = this.is_key;
        return rv;
    }
}
