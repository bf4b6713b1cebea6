package valsavik.db_new;

import valsavik.db.DBUtils;
import valsavik.db.FieldInfo;
import valsavik.db.OverflowEvent;
import valsavik.db.OverflowListener;
import valsavik.exception.CSWrappedException;
import valsavik.lang.CSString;
import valsavik.utility.CSUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ScrollBuffers leggono i dati dal DB e li bufferizzano in memoria, in modo da
 * poter avere poi una cache fully-scrollable (a differenza dei ForwardOnlyBuffer
 * che sono invece visibili soltanto in modalità forward). Il buffer viene riempito
 * a blocchi, e la cache viene estesa leggendo altri record quando se ne ha necessità.
 * La dimensione del "chunk" di record per dimensionare
 * la cache è definita dal campo chunkSize (40 default).
 */
@SuppressWarnings("serial")
public class ScrollBuffer extends Forward
{
  /**
   * Rows fetched per fill, used by the constructor, the overflow listener, next() and requery. A
   * change takes effect at the next read.
   */
  protected int chunkSize = 40;

  // cursore, la riga corrente è -1 quando sta prima dell'inizio
  protected int currentRow = -1;

  // cache del result set
  protected CachedTable cache;

  // numero massimo di righe da leggere dal DB
  public int maxRows;

  /**
   * Builds a scroll buffer (DataSet fully scrollable in memoria) based on a SQL
   * query without parameters.
   * L'SQL viene eseguito subito, e viene letta la prima porzione di dati (della
   * quantità definita da chunkSize)
   * @param con          connection verso il DB
   * @param sql          istruzione SQL
   * @param maxRows      numero massimo di righe da leggere (I)
   * @return ScrollBuffer buffer bufferizzato in memoria (non Cached in file)
   */
  static public ScrollBuffer getInstance(Connection con, String sql, int maxRows)
  {
    // With null params, queryDB takes the DBUtils._getPS path and binds nothing.
    return getInstance(con, sql, null, maxRows);
  }

  /**
   * Constructs a ScrollBuffer using the records of a statement. I parametri sostituiti
   * vengono specificati con '?' nell'SQL; i valori dei parametri DEVONO essere
   * passati nell'array params, nel medesimo ordine in cui appaiono nel SQL.
   * La query viene eseguita subito e viene letta la prima porzione di dati; il resto
   * viene letto solo quando se ne ha necessità.
   *
   * @param con          connection verso il DB
   * @param sql          istruzione SQL
   * @param params       dati da sostituire ai parametri indicati nell'SQL
   *                     con '?'.
   * @param maxRows      numero massimo di righe da leggere (I)
   */
  static public ScrollBuffer getInstance(Connection con, String sql, Object [] params, int maxRows)
  {
    try {
      // The checked SQLException and ParseException thrown by the constructor reach the caller
      // wrapped in the unchecked CSWrappedException.
      return new ScrollBuffer(con, sql, params, maxRows);
    }
    catch (Exception ex) {
      throw new CSWrappedException(ex);
    }
  }

  /**
   * Costruisce uno scroll buffer utilizzando i dati forniti da uno statement. I parametri sostituiti
   * vengono specificati con '?' nell'SQL; i valori dei parametri DEVONO essere
   * passati nell'array params, nel medesimo ordine in cui appaiono nel SQL.
   *
   * @param con          connection verso il DB
   * @param sql          istruzione SQL
   * @param params       dati da sostituire ai parametri indicati nell'SQL
   *                     con '?'
   * @param maxRows      numero massimo di righe da leggere (I)
   */
  public ScrollBuffer(Connection con, String sql, Object [] params, int maxRows)
      throws SQLException, ParseException
  {
    this.con     = con;
    this.sql     = sql;
    this.params  = params;
    this.maxRows = maxRows;

    // This must run before readMetaData, because it is what assigns rs.
    queryDB();

    // legge il metadata del result set e crea la tabella in cache; la cache legge
    // i dati dal result set del DB su richiesta (quando viene interrogata).
    columns = FieldInfo.readMetaData(rs);
    // The cache calls back here when it runs past its rows. Setting e.eof tells it that no further
    // rows will arrive.
    cache = new CachedTable(columns, new OverflowListener()
    {
      public void readNextChunk(OverflowEvent e)
      {
        // la cache chiede di leggere dal RS altri dati
        if (!eof)
          read(chunkSize);
        // solleva il flag per avvisare se sono finiti i dati dal DB
        e.eof = eof;
      }
    });

    // read the first chunk of records
    read(chunkSize);
  }


  /**
   * Protected method that actually queries the DB
   */
  protected void queryDB()
     throws SQLException, ParseException
  {
    // if no parameter was specified the statement is obtained from DBUtils;
    // else, prepare the statement here and bind the params
    if (params == null)
       st = DBUtils._getPS(con, sql);
    else {
      st = con.prepareStatement(sql);

      // bind parameters to the statement
      for (int i=0; i < params.length; i++) {
        // A null parameter aborts the bind and closes the statement before throwing. The index in
        // the message is 0-based, while setObject takes i+1.
        if (params[i] == null) {
          st.close();
          throw new IllegalArgumentException("_getSingleRecord() : il parametro "+i+" "+
              "(partendo da 0) \u00e8 null !!");
        }
        ((PreparedStatement)st).setObject(i+1, params[i]);
      }
    }

    // A negative maxRows leaves the driver limit untouched. In JDBC, 0 means no limit.
    if (maxRows >= 0)
      st.setMaxRows(maxRows);

    // TODO: assicurarsi che in caso di chiusura di questa connection, o termine del job, con
    // questa query che è ancora in esecuzione non dia problemi...
    // in caso di errore della query torna al savepoint
    Savepoint savepoint = con.setSavepoint();
    try {
      rs = ((PreparedStatement)st).executeQuery();
    } catch (SQLException ex) {
      // Only work done after the savepoint is undone, and the original exception is rethrown.
      con.rollback(savepoint);
      throw ex;
    }

    // read() returns 0 while closed, so this flag must be cleared before any row can be copied.
    closed = false;
  }



  /**
   * Returns the columns definition as from the result set meta-data
   */
  public FieldInfo [] getFieldDefs()
  {
    return columns;
  }



  /**
   * Ritorna l'oggetto Table una volta costruite
   * @see valsavik.db.Table
   */
  public Table getTable()
  {
    return getTable(false);
  }


  /**
   * Ritorna l'oggetto Table una volta costruite.
   *
   * @param tutte specifies whether to read all the remaining records from the DB before returning the table.
   * @see valsavik.db.Table
   */
  public Table getTable(boolean tutte)
  {
    // legge tutti i record rimanenti in una volta sola
    if (tutte)
      while (read(Integer.MAX_VALUE) == Integer.MAX_VALUE);

    // The loop above repeats only while a read fills exactly Integer.MAX_VALUE rows. A shorter
    // read means eof or closed. The cache itself is returned, so rows read later appear in it.
    return cache;
  }



  /**
   * Returns the sql instruction (or PreparedStatement) used to query
   * the results
   */
  public String getSql()
  {
    return sql;
  }


  /**
   * Vai subito alla riga specificata (nella Table). La prima riga, come ovvio,
   * è il numero 0.
   * @throws ArrayIndexOutOfBoundsException when the row doesn't exists
   */
  public void setCurrentRow(int num)
  throws ArrayIndexOutOfBoundsException
  {
    // gli ha chiesto una riga che ancora non ha inserito nella cache?
    // leggi dal DB
    while (num >= cache.size() - 1 && !eof)
       next();

    // controlla prima se il num di riga è cmq corretto
    if (num < cache.size())
      currentRow = num;
    else
      throw new ArrayIndexOutOfBoundsException("** La riga " + num + " non esiste! **");
  }


  /**
   * Ritorna il numero della riga corrente. -1 se ancora non ha cominciato la lettura.
   */
  public int getCurrentRow()
  {
    return currentRow;
  }


  /**
   * Go to first row
   * @return true if positioned on a row
   */
  public boolean first()
  {
    // While bof is set no row has been fetched yet, so next() attempts the read and reports
    // whether row 0 exists.
    if (bof)
      return next();
    else {
      currentRow = 0;
      return true;
    }
  }


  /**
   * Move one row forward; if necessary read data from the DB (another block
   * of chunkSize records).
   * @return true nel caso abbia incrementato la riga corrente - falso se
   * la table non contiene altre righe ed era gi@ posizionato sull'ultima.
   */
  public boolean next()
  {
    // Interruzione gestita dall'utente via canellation button o altro
    if (Thread.currentThread().isInterrupted())
      throw new CSWrappedException(new InterruptedException("** Operazione interrotta dall'utente. **"));

    // TODO: bug : se il DB ritorna 0 righe e poi lo aggiorno, posso andare oltre con questo metodo ???
    // verifica se ha raggiunto le righe che ha nello scrollbuffer e se
    // non è a fine attraverso sul DB per altri record
    if (++currentRow >= cache.size())
      return (read(chunkSize) > 0);
    else
      return true;
  }



  /**
   * Go back one row in the cached table
   * @return false if the current row is already the first in the cached table
   */
  public boolean previous()
  {
    // Interruzione gestita dall'utente via canellation button o altro
    if (Thread.currentThread().isInterrupted())
      throw new CSWrappedException(new InterruptedException("** Operazione interrotta dall'utente. **"));

    // This decrements even from -1, so the return value, not the position, tells whether a row is
    // current.
    currentRow--;

    return (currentRow >= 0);
  }


  /**
   * Go to last row
   *
   * @return true if DB was queried to retrieve another record
   */
  public boolean last()
  {
    // Integer.MAX_VALUE places no limit, so every remaining chunk is read.
    return last(Integer.MAX_VALUE);
  }


  /**
   * Go to last row (<limit> will be the upper limit to accept
   * for the last row (set it to Integer.MAX_VALUE to retrieve all
   * records from DB))
   *
   * @return true if DB was queried to retrieve another record
   */
  public boolean last(int limit)
  {
    // vai avanti fin quando c'è .... e la prossima riga esiste
    boolean rv = false;
    // When next() fails it leaves currentRow one past the end. Example: 3 rows and eof: next()
    // reaches 0, 1, 2, fails at 3, then previous() brings it back to 2.
    while (next() && currentRow < limit-1)
      rv = true;

    // ok... se next ha superato l'ultima riga torna alla precedente; altrimenti se è a fine
    // "chunk" di questa Table cache è già a posto
    if (currentRow >= cache.size() && currentRow > 0)
      previous();

    // rv is true only if the loop advanced at least once.
    return rv;
  }


  /**
   * Reset a ScrollBuffer: go back before the first record.
   * Does not reset the query neither requery the database.
   */
  public void restart()
  {
    // Only the cursor is reset; bof and eof keep telling how far the result set was read. The
    // cached rows stay, so next() walks them again from row 0 and then reads on.
    currentRow = -1;
  }


  /**
   * Requery and reset a ScrollBuffer: deletes table data, re-execute the query and go to first
   */
  public void requery()
  {
    requery(false);
  }


  public void requery(boolean readNewRows)
  {
    super.requery();

    // bof=true makes the following read() fetch the first row before it copies anything.
    currentRow = -1;
    bof        = true;
    eof        = false;

    // if requested, read again as many records as the cache held before
    // (at least chunkSize records will be read)
    int max = Math.max(chunkSize, cache.size());
    // The cache size is taken before clear(). Example: 130 cached rows with chunkSize 40 reads 130
    // rows when readNewRows is true, and 40 otherwise.
    cache.clear();
    read(readNewRows ? max : chunkSize);
  }


  public void requery(Connection conn, boolean readNewRows)
  {
    // The connection is swapped first; the rest matches requery(boolean).
    con = conn;

    super.requery();

    currentRow = -1;
    bof        = true;
    eof        = false;

    // if requested, read again as many records as the cache held before
    // (at least chunkSize records will be read)
    int max = Math.max(chunkSize, cache.size());
    cache.clear();
    read(readNewRows ? max : chunkSize);
  }



  /**
   * Ricarica (con una select singola, in PreparedStatement) i valori per una singola
   * riga. La chiave è definita dai campi <b>keyFields</b> e viene ricavata dalla riga
   * di indice <b>r</b> in cache.
   * Tutti i campi <u>DEVONO</u> essere preceduti dal prefisso della tabella ! (altrimenti
   * se lavori su una View con tavole a colonne manca di nome solo colonna e non funziona
   * @param r indice di riga da ricaricare
   * @param keyFields: elenco di nomi del/i campo-chiave da usare per riestrarre la riga
   */
  public boolean refreshRow(int r, String [] keyFields)
  {
    PreparedStatement tmpSt = null;
    ResultSet tmpRs         = null;

    try {
      // scrive la condizione di WHERE con i nomi dei campi specificati
      String w="";
      // Example: keys {"t.a","t.b"} give "t.a=? and t.b=? and ", and cutting 4 chars leaves "t.a=?
      // and t.b=? ". An empty keyFields makes substring throw, and the exception is wrapped below.
      for (int i=0; i<keyFields.length; i++)
        w += keyFields[i] + "=? and ";
      w = w.substring(0, w.length()-4);

      // controlla se c'è già una clausola where oppure no
      int condPos = sql.toLowerCase().indexOf("where");
      // Exactly one whitespace character must sit between "group"/"order" and "by".
      Pattern p = Pattern.compile("group\\sby|order\\sby");
      Matcher m = p.matcher(sql.toLowerCase());
      String destSql, tail = "";

      // is there any order by or group by clause in the sql ?
      if (m.find()) {
        int findPos =m.start() ;
        // Text from the first "where" up to the group/order by is replaced by the key condition.
        // Example: "select * from t where a=1 order by b" becomes "select * from t  WHERE t.id=?
        // order by b".
        destSql = sql.substring(0, condPos == -1 ? findPos : condPos) + " WHERE " + w;
        tail = sql.substring(findPos);
        destSql += tail;
      } else
        destSql = sql.substring(0, condPos == -1 ? sql.length() : condPos) + " WHERE " + w;

      System.out.println(">>> refreshRow sql >>" + destSql);

      // Compila lo statement con la select singola
      tmpSt = con.prepareStatement(destSql);

      // bind key field parameters
      for (int i=0; i<keyFields.length; i++) {
        // Key values come from cached row r by field name and are bound from position 1.
        tmpSt.setObject(i+1, cache.getObject(r, keyFields[i]));
      }

      // ...and original ones whose marks are left in the kept tail (the last ones)
      if (params != null) {
        for (int i=0, n=CSString.countDelimiters(tail, new char[] {'?'}); i<n; i++)
          tmpSt.setObject(i+keyFields.length+1, params[params.length-n+i]);
      }

      // ok...è ora di partire con la query
      tmpRs = tmpSt.executeQuery();

      // se la riga non esiste più torna an false
      if (!tmpRs.next())
         return false;

      // trova l'array in cache e riempilo coi "nuovi" e belli valori
      // estratti dal DB
      // TODO: non riesco a fare il refresh di righe che prima non esistevano - perchè? passa di qui e aggiorna un record che prima non c'era..
      Object [] record = cache.getRowData(r);
      // The row array is overwritten in place by position. The refreshed select must return the
      // cache's columns in the same order.
      FieldInfo [] cols = this.getColumns();
      for (int j=0; j<cols.length; j++)
        record[j] = tmpRs.getObject(j+1);
    }
    catch (Throwable ex) {
      // Any failure becomes an unchecked RuntimeException, and the finally block still closes
      // tmpRs and tmpSt.
      throw new RuntimeException("Errore in refreshRow()", ex);
    }
    finally {
      CSUtility.close(tmpRs, tmpSt);
    }

    return true;
  }



  /**
   * Get the value in a field (column) of the current row
   *
   * @param col field column index
   * @return field value
   */
  public Object getObject(int col)
  {
    return cache.getObject(currentRow, col);
   }


  /**
   * Get the value in a field (column) of the current row
   *
   * @param field field name
   * @return field value
   */
  public Object getObject(String field)
  {
    return cache.getObject(currentRow, field);
  }


  /**
   * read the specified number of records into a Table (returns the number
   * of records actually read - if it's different than that specified it may
   * imply the EOF has been reached).
   */
  protected int read(int howManyRecords)
  {
    int i=0;

    // Once closed, this returns 0, which makes next() return false and ends the getTable loop.
    if (closed)
      return 0;

    try {
      // The first call positions rs on row one. On an empty result eof is set and bof stays true.
      if (bof) {
        eof = !rs.next();
        bof = eof;
      }

      // leggi le righe successive e le inserisci in cache
      FieldInfo [] cols = this.getColumns();

      // Each iteration starts with rs on an unread row. The rs.next() after copying keeps one row
      // of lookahead, so eof is known as soon as the last row is copied. Example: 3 rows with a
      // request of 40 returns 3 and closes.
      for (i=0; i < howManyRecords && !eof; i++) {
        Object [] record = cache.addRecord();

        // read fields from query
        for (int j=0; j<cols.length; j++)
          record[j] = rs.getObject(j+1);

        eof = !rs.next();
      }

      // se è proprio necessario chiudi il recordset; significa che ha letto quanto
      // c'era da leggere.
      if (eof) close();
    }
    catch (SQLException ex) {
      ex.printStackTrace();

      // The result set is closed whichever error occurred. Code -259 is swallowed and marks eof,
      // and every other code is rethrown wrapped.
      close();

      // l'errore -259 non viene rilanciato: la lettura viene considerata terminata
      if (ex.getErrorCode() != -259)
        throw new CSWrappedException("ResultSetWrapper : SQL Error code = " +
            ex.getErrorCode(), ex);

      eof = true;
    }
    catch (Throwable t) {
      close();
      throw new CSWrappedException(t);
    }

    // This is the number of rows copied in this call. A value below the request means eof was
    // reached.
    return i;
  }


  /**
   * Close the scroll buffer when it goes out of scope
   */
  protected void finalize()
  throws Throwable
  {
    // The JVM decides when, or whether, this runs.
    close();
  }


  public boolean isBeforeFirst()
  {
    return (currentRow == -1);
  }


  /**
   * Indica se la tavola contiene tutti i record (se è EOF) e se -
   * correntemente - posizionato dopo 'l'ultimo record.
   */
  public boolean isAfterLast()
  {
    // After last() the cursor sits on the final row, so this is true only once next() has stepped
    // past it.
    return (eof && currentRow >= cache.size());
  }


  /**
   * This becomes true once the result set has been fully copied into the cache, or once reading
   * stopped on code -259.
   */
  public boolean isCacheFull()
  {
    return eof;
  }
}
