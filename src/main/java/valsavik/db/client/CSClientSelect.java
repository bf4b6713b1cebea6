package valsavik.db.client;

import valsavik.exception.CSDBException;
import valsavik.exception.CSWrappedException;
import valsavik.lang.CSString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * Cursore client (viene usato in tutte le richieste di query)
 */
public class CSClientSelect {

    public CSClientDb parent;

    public Vector fldDefs; // Vector of CSDbTblColDef

    public Vector cache; // Vector di vector con all'interno un vector di dati (riga)
    public Vector cacheRow; // il vettore di dati che corrisponde alla riga correntemente selezionata
    public int recCurr = -1; // Indice del record correntemente in memoria
    public boolean lastchunk = false;
    public boolean eof;
    public boolean bof = true;
    public int chunksize = 40;
    public int maxRows = 1000;
    public CSHandle handle;

    public CSSelect sql;

    /**
     * Costruttore
     *
     * @param parent la connessione al database
     * @param handle handle univoco (per identificare il cursore)
     * @param fldDefs
     */
    public CSClientSelect(CSClientDb parent, CSHandle handle, Vector fldDefs) {
        this.parent = parent;
        this.handle = handle;
        this.fldDefs = fldDefs;

        /* Vector of Vector */
        this.cache = new Vector();
    }

    /**
     * Fetches a new chunk only before the first row or when the cursor sits on the last cached
     * row. Database errors are printed and thrown, with eof left unchanged.
     */
    public boolean next() {
        try {
            if (eof) return false;
            if (bof || recCurr == cache.size() - 1) {
                read(chunksize);
                bof = false;
            }
            // If read added nothing, recCurr is still the last index, and the cursor becomes eof.
            if (recCurr < cache.size() - 1) {
                setCurrRow(recCurr + 1);
                return true;
            } else {
                eof = true;
            }
            return false;
        } catch (CSDBException e) {
            System.out.println("next " + e);
            throw e;
        } catch (SQLException e1) {
            System.out.println("next " + e1.getErrorCode());
            System.out.println(recCurr);
            throw new CSWrappedException(e1);
        }
    }

    /**
     * At row 0 the cursor stays there and returns false. Stepping back clears eof so next can move
     * forward again.
     */
    public boolean previous() {
        if (recCurr == 0) {
            setCurrRow(0);
            return false;
        }
        setCurrRow(--recCurr);
        eof = false;
        return true;
    }

    public void first() {
        setCurrRow(0);
        eof = false;
    }

    /**
     * Calls next until it fails, so every remaining row, within the maxRows limit in read, ends up
     * in the cache.
     */
    public void last() {
        while (next()) {
            ;
        }
        setCurrRow(this.cache.size() - 1);
    }

    /**
     * Returns the current row.
     *
     * @return the current row as a  <code>Vector</code> , or null if the row index is invalid or not valid select
     * is  active
     */
    public Vector getCurrentRow() {
        // An out-of-range index, including -1 before the first next, becomes null here instead of
        // an exception.
        try {
            return getRow(recCurr);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public CSSelect getSql() {
        return sql;
    }

    /**
     * gets the row at the specified index
     *
     * @param rowIndex the index of the specified row
     * @return the specified row as a <code>Vector</code> , or null if no select is active
     */
    public Vector getRow(int rowIndex) {
        if (cache == null) {
            return null;
        }

        if (rowIndex < 0 || rowIndex >= cache.size()) {
            throw new IllegalArgumentException("CSClientSel.getRow(): la riga specificata non esiste");
        }

        return (Vector) cache.elementAt(rowIndex);
    }

    public void removeCurrentRow() {
        if (recCurr < 0 || recCurr >= cache.size()) {

        }
        cache.removeElementAt(recCurr);
        // If the removed row was the last one, the cursor moves back to the new last row. On an
        // empty cache, setCurrRow resets it to -1.
        if (recCurr == cache.size()) --recCurr; // rimangono n-1
        setCurrRow(recCurr); // fa tutto
    }

    /**
     * Fa si che la riga <i>row</i> diventi la riga corrente
     *
     * @param nRow l'effettivo numero di riga
     */
    public void setCurrRow(int nRow) {

        // A negative index or an empty cache clears the current row. An index past the end is not
        // checked, and elementAt throws.
        if (nRow >= 0 && cache.size() > 0) {
            recCurr = nRow;
            cacheRow = (Vector) cache.elementAt(nRow);
        } else {
            // EOF
            recCurr = -1;
            cacheRow = null;
        }
    }

    /**
     * read a chunk of records
     *
     * @param quantiRecords
     * @return
     * @throws SQLException
     * @throws CSDBException
     */
    public int read(int quantiRecords) throws SQLException, CSDBException {
        int letti = 0;
        Vector tmp;
        // Verifichiamo la dimensione della cache
        while (quantiRecords > 0 && cache.size() < maxRows) {
            if ((tmp = parent.next(handle)) != null) {
                cache.addElement(tmp);
                quantiRecords--;
                letti++;
            } else {
                break;
            }
        }
        // A short chunk means the server ran out of rows or the maxRows limit stopped the read.
        // Both set lastchunk, which isLast relies on.
        if (quantiRecords > 0) {

            lastchunk = true;
        }
        return letti;
    }

    public boolean isFirst() {
        if (cache.size() == 0 || recCurr <= 0) {
            return true;
        }
        return false;
    }

    public boolean isLast() {
        // The end can be known only after the last chunk has been read.
        if (lastchunk) {
            if (cache.size() == 0 || recCurr >= cache.size() - 1) {
                return true;
            }
        }
        return false;
    }

    public int FldName2Ndx(String NomeCampo) throws CSDBException {
        int i;

        for (i = 0; i < fldDefs.size(); i++) {
            // Names are compared ignoring case, and the first match wins.
            if (((CSDbTblColDef) fldDefs.elementAt(i)).fldName.equalsIgnoreCase(NomeCampo)) {
                return i;
            }
        }
        throw new CSDBException("Campo <" + NomeCampo + "> inesistente");
    }

    public CSDbTblCol FldName2Obj(String NomeCampo) throws CSDBException {
        int i;
        Vector v;

        // An unknown field throws. A known field with no current row gives null, which the getters
        // turn into "", 0 or null.
        for (i = 0; i < fldDefs.size(); i++) {
            if (((CSDbTblColDef) fldDefs.elementAt(i)).fldName.equalsIgnoreCase(NomeCampo)) {
                v = getCurrentRow();
                if (v == null) {
                    return null;
                } else {
                    return (CSDbTblCol) v.elementAt(i);
                }
            }
        }

        throw new CSDBException("Campo <" + NomeCampo + "> inesistente");
    }

    public String getString(String NomeCampo) throws CSDBException {
        CSDbTblCol c = FldName2Obj(NomeCampo);
        if (c != null) {
            return CSString.trim(FldName2Obj(NomeCampo).getString());
        } else {
            return "";
        }
    }

    public int getInt(String NomeCampo) throws CSDBException {
        CSDbTblCol c = FldName2Obj(NomeCampo);
        if (c != null) {
            return c.getInt();
        } else {
            return 0;
        }
    }

    public double getDouble(String NomeCampo) throws CSDBException {
        CSDbTblCol c = FldName2Obj(NomeCampo);
        if (c != null) {
            return c.getDouble();
        } else {
            return 0;
        }
    }

    public Date getDate(String NomeCampo) throws CSDBException {
        CSDbTblCol c = FldName2Obj(NomeCampo);
        if (c != null) {
            return c.getDate();
        } else {
            return null;
        }
    }

    /**
     * With no current row, FldName2Obj returns null and this call throws NullPointerException.
     */
    public void setString(String NomeCampo, String Valore) throws CSDBException {
        FldName2Obj(NomeCampo).setString(Valore);
    }

    public void setInt(String NomeCampo, int Valore) throws CSDBException {
        FldName2Obj(NomeCampo).setInt(Valore);
    }

    public void setDouble(String NomeCampo, double Valore) throws CSDBException {
        FldName2Obj(NomeCampo).setDouble(Valore);
    }

    public void setDate(String NomeCampo, Date Valore) throws CSDBException {
        FldName2Obj(NomeCampo).setDate(Valore);
    }

    /* Per forzare un refresh dei dati */
    public void clear_cache() {
      // The cached rows are removed and the cursor goes back before the first row, so next reads
      // the following rows. eof and lastchunk keep their values.
      cache.removeAllElements();
      setCurrRow(-1);
      bof = true;
    }

    /**
     * getResultSet
     *
     * @return ResultSet
     */
    public ResultSet getResultSet() {
       // Looks up the same shared registry that next uses, by this cursor's handle.
       CSFintoServerSelect serverSelect= (CSFintoServerSelect) CSClientDb.selects.get(new Integer(handle.num_handle));
       return serverSelect.rs;
    }

}
