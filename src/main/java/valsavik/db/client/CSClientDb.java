package valsavik.db.client;

import valsavik.exception.CSDBException;
import valsavik.utility.CSUtility;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Classe che rappresenta il <i>lato client</i> di una connessione JDBC
 */
public class CSClientDb {

    /**
     * Shared by every instance: maps Integer(num_handle) to the CSFintoServerSelect that serves
     * that cursor.
     */
    static Hashtable selects = new Hashtable();
    public CSFintoServerSelect serverSelect = null;

    static int handle = -1;

    /**
     * Costruttore
     */
    public CSClientDb() {
       serverSelect = new CSFintoServerSelect();
    }

    /**
     * Releases the result set and statement held by serverSelect when the object is collected.
     */
    protected void finalize() throws Throwable {
        CSUtility.close(serverSelect.rs, serverSelect.st);
    }

    /**
     * Modifica l'istruzione <code>CSClientSelect</code> associata ad un cursore.
     *
     * @param sql
     * @return
     */
    public CSClientSelect changeSelect(CSSelect sql) {
        CSUtility.close(serverSelect.rs, serverSelect.st);
        serverSelect.afterLast = false;
        CSClientSelect rv = new CSClientSelect(this, serverSelect.handle, serverSelect.getFldDefs(sql.getStmt()));
        rv.sql = sql;
        return rv;
    }

    /**
     * Crea un cursore di tipo <code>CSClientSelect</code>.
     *
     * @param sql
     * @return
     */
    public CSClientSelect createSelect(CSSelect sql) {
        serverSelect = new CSFintoServerSelect();
        serverSelect.handle = nextHandle();
        selects.put(new Integer(serverSelect.handle.num_handle), serverSelect);
        return changeSelect(sql);
    }

    /**
     * Restituisce un handle univoco per identificare un record.
     *
     * @return
     */
    public CSHandle nextHandle() {
        return new CSHandle();
    }

    /**
     * Ottiene il prossimo vettore dati da un record
     *
     * @param handle handle univoco per identificare un record
     * @return
     * @throws SQLException
     * @throws CSDBException
     */
    public Vector next(CSHandle handle) throws SQLException, CSDBException {
        // The handle must already be registered in selects; for an unknown handle get returns null
        // and this call throws NullPointerException.
        return ((CSFintoServerSelect) selects.get(new Integer(handle.num_handle))).next(handle);
    }

    public void closeConnection() {
        CSFintoServerSelect.closeConnection();
        // handle is static, so this resets it for every instance.
        handle=-1;
    }

}
