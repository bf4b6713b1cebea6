/*
 * Caches query rows as DBValue arrays in a Vector and asks an OverflowListener for more rows when
 * a requested index is missing or close to the end. getRecord drives this: it keeps firing
 * overflow events until the row exists, throws if the listener reports end of data first, then
 * fires one more event when the row lies within readAhead of the end. Every typed getter goes
 * through getRecord, and name-based getters first turn the name into an index with _getFieldIndex.
 * forwardOnly turns false once a row at or before the last requested one is read again.
 */
package valsavik.db;

import valsavik.db_new.RecordSupport;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.Format;
import java.util.Vector;

/**
 * Cache dei record letti, con lettura anticipata tramite OverflowListener
 */
public class Table implements Cloneable
{
/**
 * Prefetch distance: with 50 cached rows, requesting row 10 fires an overflow event because 10 +
 * 40 >= 50.
 */
public static final int readAhead = 40;
public Vector data = new Vector();
protected FieldInfo[] fields;
protected OverflowListener over;
public int lastRequestedIndex = -1;
public boolean forwardOnly = true;






/**
 * Costruttore protected.
 */
protected Table()
{
}






/**
 * Costruttore pubblico.
 */
public Table(FieldInfo[] fields)
{
	this.fields = fields;
}






/**
 * Costruttore pubblico.
 */
public Table(FieldInfo[] fields, OverflowListener over)
{
	this.fields = fields;
	this.over = over;
}




public FieldInfo[] getFields()
{
	return fields;
}




public String getFieldName(int index)
{
	// Checks the index against the field metadata, not against the stored rows.
	if (index < 0 || index >= fields.length)
    throw new ArrayIndexOutOfBoundsException("La colonna n." + index +
											 " non esiste");
	return fields[index].name;
}








public int getFieldIndex(String name)
{
	return FieldInfo.getFieldIndex(fields, name);
}









int _getFieldIndex(String name)
{
	int index = getFieldIndex(name);
	// Turns the -1 "not found" result into an exception, so name lookups never index the record
	// with -1.
	if (index == -1)
    throw new IllegalArgumentException("Colonna '" + name +
									   "' non trovata");
	return index;
}








/**
 * Aggiunge un record in coda al cursore
 *
 * @return il nuovo record, con i valori ancora da impostare
 */
public DBValue[] addRecord()
{
	// The slots stay null until the caller fills each one with a DBValue.
	DBValue[] record = new DBValue[fields.length];
	data.addElement(record);
	return record;
}







/**
 * Restituisce un record, leggendo altre righe se necessario
 *
 * @return il record alla riga indicata
 */
public DBValue[] getRecord(int rowIndex)
{
    // Loops because each event may add only a chunk; with 3 cached rows and no listener, asking
    // for row 5 throws at once, since fireOverflowEvent then reports end of data.
    while (rowIndex>=size()) {
        if (fireOverflowEvent())
            throw new ArrayIndexOutOfBoundsException("Non esiste la riga "+rowIndex);
    }
    // A repeated or backward request (e.g. row 4 after row 7) marks access as not forward-only.
    if (lastRequestedIndex > -1 && rowIndex<=lastRequestedIndex)
        forwardOnly = false;
    lastRequestedIndex= rowIndex;
    // Read-ahead only: the returned end-of-data flag is ignored here because the row already
    // exists.
    if (rowIndex+readAhead >= size()) {
        fireOverflowEvent();
    }
    return (DBValue[]) data.elementAt(rowIndex);
}







public SingleRecord getSingleRecord(int rowIndex)
{
	return new SingleRecord(fields, getRecord(rowIndex));
}






public int size()
{
	return data.size();
}




public void clear()
{
	data.clear();
}




void setOverflowListener(OverflowListener over)
{
	this.over = over;
}




/**
 * Returns true when no listener is set, meaning no further rows can arrive.
 */
public boolean fireOverflowEvent()
{
	if (over != null)
    {
    	OverflowEvent e = new OverflowEvent(this);
    	over.readNextChunk(e);
    	return e.eof;
    }
	return true;
}






public DBValue getValue(int row, int col)
{
	return getRecord(row)[col];
}




public DBValue getValue(int row, String field)
{
    return getValue(row, _getFieldIndex(field));
}




public Object getObject(int row, int col)
{
    return getValue(row, col).getObject();
}




public Object getObject(int row, String field)
{
    return getObject(row, _getFieldIndex(field));
}




public BigDecimal getBigDecimal(int row, int col)
{
	return getValue(row, col).getBigDecimal();
}




public BigDecimal getBigDecimal(int row, String field)
{
	return getBigDecimal(row, _getFieldIndex(field));
}






public int getInt(int row, int col,int valueIfNull)
{
	return getValue(row, col).getInt(valueIfNull);
}





public int getInt(int row, String field,int valueIfNull)
{
	return getInt(row, _getFieldIndex(field),valueIfNull);
}




public short getShort(int row, int col,short valueIfNull)
{
	return getValue(row, col).getShort(valueIfNull);
}






public short getShort(int row, String field,short valueIfNull)
{
	return getShort(row, _getFieldIndex(field),valueIfNull);
}





public String getString(int row, int col)
{
	return getValue(row, col).getString();
}


/**
 * @param row
 * @param column
 * @param format
 */
public String getString(int row, int column,Format format)
{
    // Passes the column index and a null name; the name-based overload below passes 0 and the name
    // instead.
    return RecordSupport._toString(getObject(row,column),format, column,null);

}







public String getString(int row, String field)
{
	return getString(row, _getFieldIndex(field));
}



/**
 * @param row
 * @param name
 * @param format
 */
public String getString(int row, String name,Format format)
{
	return RecordSupport._toString(getObject(row,name), format, 0, name);
}





/**
 * @param row
 * @param col
 */
public Date getDate(int row, int col)
{
    return getValue(row, col).getDate();
}






public Date getDate(int row, String field)
{
	return getDate(row, _getFieldIndex(field));
}





/**
 * copia superficiale: i record sono condivisi con l'originale
 */
public Object clone()
{
	Table rv = new Table(fields, over);
	// Only the Vector is copied, so the two tables share the record arrays and changing a value in
	// one shows in the other.
	rv.data = (Vector) data.clone();
	return rv;
}








}
