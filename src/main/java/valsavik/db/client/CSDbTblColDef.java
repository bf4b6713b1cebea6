package valsavik.db.client;

/**
 * Rappresenta una definizione di una colonna di una tabella: il nome del campo di una tabella, il tipo di dato e la
 * dimensione
 */
public class CSDbTblColDef {

    public String fldName;
    public int fldType; // definito in java.sql.Types: numero intero: INTEGER, VARCHAR, DOUBLE, ecc
    public int fldSize;
    public int fldKeyPos;

    public CSDbTblColDef(String fldName, int fldType, int fldSize) {
        // Stored in upper case, which is also what toString returns.
        this.fldName = fldName.toUpperCase();
        this.fldType = fldType;
        this.fldSize = fldSize;
    }

    /**
     * With this constructor fldSize stays 0.
     */
    public CSDbTblColDef(String fldName, int fldType) {
        this.fldName = fldName.toUpperCase();
        this.fldType = fldType;
    }

    public String toString() {
        return fldName;
    }

}
