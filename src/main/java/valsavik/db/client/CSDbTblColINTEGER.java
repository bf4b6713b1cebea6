/*
 * Integer column stored as an Integer that starts at 0; its setters never store null.
 */
package valsavik.db.client;

import valsavik.lang.csuti;

import java.awt.Color;

/**
 * Colonna di tipo intero.
 */
public class CSDbTblColINTEGER extends CSDbTblCol {

    public Integer fldVal;

    public CSDbTblColINTEGER() {
        this.value = new Integer(0);
        isNull = false;
    }

    public String getString() {
        return toString();
    }

    public int getInt() {
        return ((Integer) value).intValue();
    }

    public double getDouble() {
        return ((Integer) value).doubleValue();
    }

    public void setString(String Valore) {
        value = new Integer(csuti.atoi(Valore));
    }

    public void setInt(int Valore) {
        value = new Integer(Valore);
    }

    /**
     * Stores 0 and sets the isNull flag; setInt and setString leave that flag untouched.
     */
    public void setNull() {
        value = new Integer(0);
        isNull = true;
    }

    /**
     * A value that is not an Integer is parsed from its text, so a Double 2.5 (text 2.5) throws
     * NumberFormatException.
     */
    public void setValue(Object v) {
        if (v == null) {
            setNull();
            return;
        }

        if (v instanceof Integer) {
            value = v;
        } else {
            value = new Integer(v.toString());
        }
    }

    public String toString() {
        if (value == null) return null;
        return value.toString();
    }

    /**
     * Copies the value through its text and csuti.atoi, and the color into a new Color.
     */
    public Object clone() {
        CSDbTblColINTEGER c = new CSDbTblColINTEGER();
        c.setString(toString());
        if (color!=null) c.color=new Color(color.getRGB());
        return c;
    }

}
