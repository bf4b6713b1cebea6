/*
 * Pairs a Jsdent with a time unboxed from a non-null Long.
 */
package valsavik.generatore;

import java.io.Serializable;

public class ent_struct implements Serializable{
    long time;
    Jsdent ent;

    public ent_struct(Long t,Jsdent e){
    time=t.longValue();
    ent=e;
    }
}
