package valsavik.db.client;

/**
 * Identificativo di un cursore: numeri consecutivi a partire da 0, azzerati da
 * CSClientDb.closeConnection().
 */
public class CSHandle {

    public int num_handle;

    public CSHandle() {
        num_handle = ++CSClientDb.handle;
    }
}
