package valsavik.db_new;

import valsavik.db.FieldInfo;
import valsavik.db.OverflowEvent;
import valsavik.db.OverflowListener;

import java.util.Vector;

/**
 * Table riempita a richiesta: quando si chiede una riga non ancora letta, solleva
 * un OverflowEvent finche' la riga esiste o il listener segnala eof.
 */
public class CachedTable extends Table implements Cloneable
{
  protected OverflowListener over;

  public CachedTable(FieldInfo[] columns, OverflowListener over)
  {
    super(columns);
    this.over = over;
  }

  /**
   * Aggiunge una riga vuota in coda e la restituisce.
   */
  public Object[] addRecord()
  {
    Object[] record = new Object[columns.length];
    data.addElement(record);
    return record;
  }

  public Object[] getRowData(int row)
  {
    while (row >= size())
      if (fireOverflowEvent())
        throw new ArrayIndexOutOfBoundsException("Non esiste la riga " + row);
    return super.getRowData(row);
  }

  public void clear() { data.clear(); }

  public void setOverflowListener(OverflowListener over) { this.over = over; }

  /**
   * @return true se non ci sono altre righe (eof), anche in assenza di listener
   */
  public boolean fireOverflowEvent()
  {
    if (over == null)
      return true;
    OverflowEvent e = new OverflowEvent(this);
    over.readNextChunk(e);
    return e.eof;
  }

  /**
   * copia superficiale: righe e listener condivisi con l'originale
   */
  public Object clone()
  {
    CachedTable rv = new CachedTable(columns, over);
    rv.data = (Vector) data.clone();
    return rv;
  }
}
