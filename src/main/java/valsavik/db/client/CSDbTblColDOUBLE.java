/*
 * Numeric column stored as a Double that is never null: the constructor and setNull both store
 * 0.0. getString formats through a DecimalFormat that always uses a dot as the decimal separator.
 */
package valsavik.db.client;

import valsavik.lang.csuti;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Colonna di tipo DOUBLE .
 */

public class CSDbTblColDOUBLE extends CSDbTblCol {

    public boolean emptyIfZero=false; //mettere a true se vuoi che ritorni stringa vuota e non 0.0 (solo per getString)
    /**
     * Used by getString when set; otherwise it is filled on first use with three decimals.
     */
    public DecimalFormat df;

    public CSDbTblColDOUBLE() {
        this.value = new Double(0.0);
        isNull = false;
    }

    /**
     * Builds a pattern with one zero per decimal: 3 gives 0.000, so 2.5 formats as 2.500.
     */
    public static DecimalFormat getDecimalFormat(int decimal) {

        String s = "";
        for (int i = 0; i < decimal; i++) {
            s += "0";
        }

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');

        // Ora la creiamo
        return new DecimalFormat("0." + s, dfs);
    }


        /**
         * A formatting error is printed and gives 0.0, or empty text when emptyIfZero is set.
         */
        public String getString() {
            try {
                double d = getDouble();
                if ((d == 0.0) && emptyIfZero)
                    return "";
                if (df == null)
                    df = getDecimalFormat(3);

                return df.format(d);
            }
            catch (Exception e) {
              e.printStackTrace();
                return (emptyIfZero) ? "" : "0.0";
            }
        }


  /**
   * intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
   */
  public int getInt() {
    return ((Double)value).intValue();
  }

    public double getDouble() {
        return ((Double)value).doubleValue();
    }

    public String toString() {
        return getString();
    }

    public void setString(String Valore) {
        value = new Double(csuti.atof(Valore));
    }

    public void setInt(int Valore) {
        value = new Double(Valore);
    }

    public void setDouble(double Valore) {
        value = new Double(Valore);
    }

    /**
     * Leaves isNull as it was, so a column cleared here still reads as non-null.
     */
    public void setNull() {
        value = new Double(0.0);
    }

    /**
     * A non-null value is parsed from its text with csuti.atof.
     */
    public void setValue(Object v) {
        if (v == null) setNull();
        else value = new Double(csuti.atof(v.toString()));
    }

    public Object clone() {
        CSDbTblColDOUBLE c = new CSDbTblColDOUBLE();
        c.setDouble(getDouble());
        if (color!=null) c.color=new Color(color.getRGB());
        return c;
    }

}
