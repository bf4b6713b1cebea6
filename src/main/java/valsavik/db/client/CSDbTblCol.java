/*
 * Holds one column value of a row, with a null flag and an optional display color. The typed
 * getters and setters here all throw CSDBException, so only the conversions a subclass overrides
 * can be used. getEmptyField picks the subclass from a java.sql.Types code.
 */
package valsavik.db.client;

import valsavik.exception.CSDBException;

import java.awt.Color;
import java.sql.Types;
import java.util.Date;

/**
 * Rappresenta una colonna di un DB
 */
public class CSDbTblCol implements Cloneable {

    public boolean isNull;
    public Object value; //con i dovuti controlli e cast, è l'oggetto di riferimento
    public Color color=null;

    /**
     * Example: Types.NUMERIC gives a CSDbTblColDOUBLE and Types.TIMESTAMP a CSDbTblColDATE; any
     * type not listed, such as Types.BIGINT, gives null.
     */
    public static CSDbTblCol getEmptyField(int type) {
        switch (type) {
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
                return new CSDbTblColVARCHAR();
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
                return new CSDbTblColDOUBLE();
            case Types.INTEGER:
            case Types.SMALLINT:
                return new CSDbTblColINTEGER();
            case Types.DATE:
            case Types.TIMESTAMP:
                return new CSDbTblColDATE();
        }
        return null;
    }

    /**
     * A base column starts as null; subclasses may change this in their own constructors.
     */
    public CSDbTblCol() {
        isNull = true;
    }
    public String getString() throws CSDBException {
    throw new CSDBException("getString non supportato");
  }public int getInt() throws CSDBException {
    throw new CSDBException("getInt non supportato");
  }
  public double getDouble() throws CSDBException {
    throw new CSDBException("getDouble non supportato");
  }
  public Date getDate() throws CSDBException {
    throw new CSDBException("getDate non supportato");
  }
  public void setString(String s) throws CSDBException {
    throw new CSDBException("setString non supportato");
  }
  public void setInt(int v) throws CSDBException {
    throw new CSDBException("setInt non supportato");
  }
  public void setDouble(double v) throws CSDBException {
    throw new CSDBException("setDouble non supportato");
  }
  public void setDate(Date v) throws CSDBException {
    throw new CSDBException("setDate non supportato");
  }

    public void setNull() {
        value=null;
        isNull = true;
    }

    /**
     * Looks only at value, not at the isNull field, so subclasses that store 0 or empty text on
     * setNull report false here.
     */
    public boolean isNull() {
        return value == null;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object v) {
        value=v;
    }

    public void setColor(Color c) {
        color = c;
    }

    /**
     * Compares values only and ignores color and the isNull field: two null values are equal, and
     * a null value never equals a non-null one.
     */
    public boolean equals(Object obj) {

        if (obj instanceof CSDbTblCol) {
            Object v;
            if(obj==null) return false;
            v=((CSDbTblCol) obj).getValue();

            if(value!=null && v !=null){
              return value.equals(((CSDbTblCol)obj).getValue());
            }
            else if(value==null && v ==null) return true;

        }
        return false;
    }

    /**
     * Returns this same instance; subclasses override it with real copies.
     */
    public Object clone(){
        return this;
    }

}
