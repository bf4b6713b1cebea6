/*
 * Key whose text is object_id followed directly by obj_type.
 */
package valsavik.generatore;

/**
 * For example, "Cliente" and "Event" give "ClienteEvent".
 */
public class Keydd {
    String object_id;
    String obj_type;
    public String toString() {

        return object_id+obj_type;

    }
}
