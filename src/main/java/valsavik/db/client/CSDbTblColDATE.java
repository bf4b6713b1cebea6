/*
 * Holds a java.util.Date with the time of day removed and shows it as text through CSDate. The
 * setters all go through setDate, which keeps isNull in step with the stored value.
 */
package valsavik.db.client;

import valsavik.lang.CSDate;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Colonna di tipo data.
 */
public class CSDbTblColDATE extends CSDbTblCol {

    public CSDbTblColDATE() {
        setNull();
    }

    public CSDbTblColDATE(Date d) {
        setDate(d);
    }

    public String getString() {
        return toString();
    }

    public String toString() {
        if (value == null) {
            return "";
        }
        return CSDate.getDate((Date) value);
    }

    /**
     * Null or empty text stores a null date; any other text is parsed by CSDate.getDateSql.
     */
    public void setString(String valore) {
        System.out.println("setString() called !");
        if (valore != null && valore.length() > 0)
            setDate(CSDate.getDateSql(valore));
        else
            setDate(null);
    }

    public void setDate(Date d) {
        value = CSDate.removeTime(d);
        if (value == null) {
            isNull = true;
        } else {
            isNull = false;
        }
    }

    public Date getDate() {
        return (Date) value;
    }

    /**
     * Formats the argument, not the stored value, with a fixed pattern that has two spaces between
     * date and time.
     */
    public String getDate(Date d) {
        System.out.println("***** CSDbTblColDATE WARNING *****");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss"); //HH maiuscolo è per 24hh
        return formatter.format(d);
    }

    public String getDate(Date d, String formato) {
        System.out.println("***** CSDbTblColDATE WARNING *****");
        SimpleDateFormat formatter = new SimpleDateFormat(formato);
        return formatter.format(d);
    }

    /**
     * A value that is neither a String nor a Date, null included, leaves the stored date
     * unchanged.
     */
    public void setValue(Object v) {
        if (v instanceof String) setString((String) v);
        else if (v instanceof Date) setDate((Date) v);
    }

    /**
     * Copies the date into a new Date object and the color into a new Color, so the clone shares
     * neither with this column.
     */
    public Object clone() {
        CSDbTblColDATE c = new CSDbTblColDATE();
        Date v = getDate();
        if (v == null) c.setNull();
        else c.setDate(new Date(v.getTime()));
        if (color != null) c.color = new Color(color.getRGB());
        return c;
    }

}
