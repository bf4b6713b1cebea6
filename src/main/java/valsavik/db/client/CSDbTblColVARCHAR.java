/*
 * Text column whose value is a String, where empty text stands for null and the isNull flag
 * records which case applies.
 */
package valsavik.db.client;

import valsavik.lang.csuti;

import java.awt.Color;

/**
 * Colonna di testo .
 */
public class CSDbTblColVARCHAR extends CSDbTblCol {

    String fldVal;

    /**
     * The base constructor leaves isNull true, so a default column is null with empty text.
     */
    public CSDbTblColVARCHAR() {
        value = new String("");
    }

    public CSDbTblColVARCHAR(String Valore) {
        value = new String(Valore == null ? "" : Valore);
        if (Valore != null) isNull = false;
    }

    public String getString() {
        return toString();
    }

    /**
     * Numeric reads parse the text with csuti.atoi and csuti.atof.
     */
    public int getInt() {
        return csuti.atoi((String)value);
    }

    public double getDouble() {
        return csuti.atof((String)value);
    }

    public String toString() {
        if (value == null) return null;
        return value.toString();
    }

    public void setString(String Valore) {
        if (Valore == null) {
            isNull = true;
            value = new String("");
        } else {
            isNull = false;
            value = Valore;
        }
    }

    /**
     * Stores the number as decimal text: 42 becomes 42, and setDouble turns 3 into 3.0.
     */
    public void setInt(int Valore) {
        value = new Integer(Valore).toString();
        isNull = false;
    }

    public void setDouble(double Valore) {
        value = new Double(Valore).toString();
        isNull = false;
    }

    public void setNull() {
        value = new String("");
        isNull = true;
    }

    /**
     * Copies the text through setString and the color into a new Color.
     */
    public Object clone() {
        CSDbTblColVARCHAR c = new CSDbTblColVARCHAR();
        c.setString(toString());
        if(color!=null) c.color=new Color(color.getRGB());
        return c;
    }

}
