package valsavik.db;

import java.sql.Date;

/**
 * Un singolo record con i relativi metadati.
 */
public class SingleRecord {
    /**
     * columns and values are parallel by index.
     */
    FieldInfo[] columns;
    DBValue[] values;

    protected SingleRecord() {

    }
    /**
     * Entries start as null, so a getter on a column never assigned throws NullPointerException.
     */
    public SingleRecord(int columnCount) {
        columns = new FieldInfo[columnCount];
        values = new DBValue[columnCount];
    }

    /**
     * The arrays are stored as given. From Table.getSingleRecord they are the cached row itself,
     * so changes are visible in both places.
     */
    SingleRecord(FieldInfo[] columns, DBValue[] values) {
        this.columns = columns;
        this.values = values;
    }

    /**
     * Ritorna il numero di colonne di questo SingleRecod.
     */
    public int getColumnCount() {
        return this.columns.length;
    }


    /**
     * Ritorna i metadati di questo SingleRecord.<br>
     * Ogni element dell array è una istanza di FieldInfo
     */
    public FieldInfo[] getColumns() {
        return this.columns;
    }


    /**
     * Restituisce tutti i valori di questo SingleRecord,
     * stampando uno stack trace di avviso.
     */
    public DBValue[] getValues() {
        // The warning trace is printed on every call, and the same array is returned.
        new Exception("*** getRecord()*** non usare DBValue !!!").printStackTrace();
        return values;
    }

    /**
     * Ricerca l'indice di una colonna dato il suo nome.
     * Lancia un'eccezione se la colonna non esiste.
     *
     * @param name nome del campo
     * @return indice nell'array tradizionale
     */
    public int getFieldIndex(String name) {
        int index = FieldInfo.getFieldIndex(this.columns, name);
        // -1 means no such column. It is turned into an exception so no getter ever indexes with
        // -1.
        if (index == -1)
            throw new IllegalArgumentException("Colonna '"+name+"' non trovata");
        return index;
    }

    //SHORT

    public short getShort(String name,short valueIfNull) {
        return getShort(getFieldIndex(name),valueIfNull);
    }

    public short getShort(int column,short valueIfNull) {
        return values[column].getShort(valueIfNull);
    }

    //INTERI

    public int getInt(String name,int valueIfNull) {
        return getInt(getFieldIndex(name),valueIfNull);
    }

    public int getInt(int column,int valueIfNull) {
        return values[column].getInt(valueIfNull);
    }

    //DOUBLE

    public double getDouble(String name, double valueIfNull) {
        return getDouble(getFieldIndex(name), valueIfNull);
    }

    public double getDouble(int column, double valueIfNull) {
        return values[column].getDouble(valueIfNull);
    }

    //DATE

    public Date getDate(String name) {
        return getDate(getFieldIndex(name));
    }

    public Date getDate(int column) {
        return values[column].getDate();
    }

    //STRINGHE

    /**
     * ATTENZIONE: potrebbe tornare null
     */
    public String getString(String name) {
        return getString(getFieldIndex(name));
    }

    public String getString(int column) {
        return values[column].getString();
    }

    /**
     * torna una stringa vuota ("") al posto di null
     */
    public String getStringNoNull(String name) {
        return getStringNoNull(getFieldIndex(name));
    }

    public String getStringNoNull(int column) {
        String s = this.getString(column);
        // The empty string replaces null only.
        return s == null ? "" : s;
    }

    //GENERIC OBJECT

    public Object getObject(String name) {
        return getObject(getFieldIndex(name));
    }

    /**
     * nessuna limitazione sul tipo della colonna.
     */
    public Object getObject(int column) {
        return values[column].getObject();
    }
}
