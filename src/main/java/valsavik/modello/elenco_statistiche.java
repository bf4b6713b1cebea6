/*
 * Reads, changes and writes back one row of t_elenco_stat, found by e_id_statistica. awake checks
 * the key and calls init, which runs a keyed SELECT. If no row is found, init sets the inherited
 * inserted_flag; otherwise it loads the fields and sets updated_flag. Each msg overload either
 * applies an event through an om002_xx handler and records a new stato, or checks the current
 * stato against the static table of allowed states. write_db then calls reset to prepare an
 * INSERT, or a locking SELECT plus UPDATE that depends on the database type, binds the fields with
 * setData, runs the statement and closes everything.
 */
package valsavik.modello;

import valsavik.db.DBUtils;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSModelProcess;
import valsavik.lang.CSString;
import valsavik.log.CSLog;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/*
|     ELENCO DELLE STATISTICHE .
|     Classe gerente della tabella  t_elenco_stat
*/

public class elenco_statistiche extends  valsavik.generatore.utility.CSModelProcess
 {
   /**
    * Shared by every statement in the class; both constructors set it.
    */
   java.sql.Connection con=null;
   CSSession session=null;

   /**
    * singleSelect is prepared in init; singleInsert is prepared in reset only when a row is to be
    * inserted.
    */
   java.sql.PreparedStatement singleSelect=null;
   java.sql.PreparedStatement singleInsert=null;

   /**
    * Prepared in reset for the update path; its WHERE clause depends on the database type.
    */
   java.sql.PreparedStatement cursorUpdate;
   /**
    * Static, so shared by all instances; closeCursor clears current and closes srs only when
    * current is non-null.
    */
   static ResultSet srs;
   static CSModelProcess current;

 java.sql.Statement cursorSelect ;
 /**
  * The result set of the locking SELECT must stay open until the UPDATE runs, because the "WHERE
  * CURRENT OF" form refers to its cursor.
  */
 java.sql.PreparedStatement updateSelect ;
 java.sql.ResultSet updateSelect_rs ;
   /**
    * Set by init when the key is null or empty; it forces error_code to 0 in the msg checks, and
    * values_key_null is passed to the exception.
    */
   boolean key_null=false;
   String values_key_null="";

   /**
    * getData fills each _prev_ field with the same value it loads into the matching current field.
    */
   String _prev_id_event;
   short _prev_stato;
   String _prev_e_id_statistica;
   short _prev_t_id_tp_stat;
   String _prev_e_descr_stat;
   String _prev_e_tp_output;
   String _prev_e_condizioni;
   String _prev_e_nome_file;
   String _prev_e_programma;
   String _prev_e_fl_doppioni;
   java.sql.Date _prev_dt_cancel;

   String msgName;
   String id_event;
   /**
    * -1 means no state has been set yet, and it is allowed only for p_def_elenco_stat, so a row
    * that has just been created can only be defined.
    */
   short stato=-1;
   String e_id_statistica;
   short t_id_tp_stat;
   String e_descr_stat;
   String e_tp_output;
   String e_condizioni;
   String e_nome_file;
   String e_programma;
   String e_fl_doppioni;
   java.sql.Date dt_cancel;

   /**
    * Filled by getKey from column 3; getData copies it into e_id_statistica, so getKey must run
    * first.
    */
   String key_0;
   /**
    * Maps each message name to a Vector of allowed Integer states; nomi_stati maps a state code to
    * the name used in the exception.
    */
   static Hashtable hash_stati_ammissibili=new   Hashtable();
   static Vector nd_stati_ammissibili;
   static Hashtable nomi_stati=new Hashtable();
    static {
      // Runs once when the class loads, so the state tables are filled before any msg check.
      setState();
    }
  /**
   * Costruttore con parametro
   * @param  con      id connessione
   */
   public  elenco_statistiche(java.sql.Connection con)
   {

      // With no session, reset and setData fall back to CSFintoServerSelect.dbProvider and to the
      // project option for the user id.
      this.con= con;
   }

  /**
   * Costruttore con parametro
   * @param  session  sessione di lavoro     
   */
   public  elenco_statistiche(valsavik.utility.CSSession session)
   {
      this.session= session;
      // The connection is taken from the session, so session must not be null.
      this.con= session.getConnection();
   }

  /**
   * Inizializza dei PreparedStatement da utilizzare successivamente
   * @param  w_0    valore di e_id_statistica
   */
   public  void init(String w_0)
   {

     // Resets the references so that a later close sees only statements prepared from this call
     // on.
     singleSelect=null;
     cursorUpdate=null;
     singleInsert=null;

     try {
          // Parameter 1 is bound to the key by setSelectKey.
          singleSelect = con.prepareStatement("SELECT * FROM t_elenco_stat " +
                  "WHERE e_id_statistica = ? ");
     } catch (java.sql.SQLException ex) {
        valsavik.db.client.CSFintoServerSelect.checkSQLException(ex);
     }

     try {
        // caricamento chiave
        e_id_statistica=w_0;

        // Only callers of init reach this, because awake already rejects empty keys. For example,
        // init("") appends " " to values_key_null.
        if (w_0==null || w_0.length()==0) {
          key_null=true;
          values_key_null+=e_id_statistica+ " ";
        }

        // lettura con la chiave specificata
        setSelectKey(singleSelect);
        // With no matching row, write_db will INSERT; with a row, getKey must come before getData,
        // because getData reads key_0.
        ResultSet rs=singleSelect.executeQuery();
        if (!rs.next())
          inserted_flag=true;
        else {
          getKey(rs);
          getData(rs);
          updated_flag=true;
         }
         // Only the result set is closed here; singleSelect stays open until close.
         CSUtility.close(rs,null);
      } catch (SQLException ex) {
         valsavik.db.client.CSFintoServerSelect.checkSQLException(ex);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
   }

 /**
   * Inizializza dei PreparedStatement per l'insert o per la select_for_update
   * e il successivo update
   * @param  b    riferimento a booleano
   * @param  w_0  valore di e_id_statistica
   */
   public  void reset(boolean b,  java.lang.String w_0)
      {
     try {
       // b is the inserted_flag passed in by write_db; the column order matches the parameter
       // indexes 1 to 11 that setData uses.
       if (b)
           singleInsert=  con.prepareStatement("INSERT INTO t_elenco_stat (id_event, " +
                                                                          "stato, " +
                                                                          "e_id_statistica, " +
                                                                          "t_id_tp_stat, " +
                                                                          "e_descr_stat, " +
                                                                          "e_tp_output, " +
                                                                          "e_condizioni, " +
                                                                          "e_nome_file, " +
                                                                          "e_programma, " +
                                                                          "e_fl_doppioni, " +
                                                                          "dt_cancel) " +
                                                  "VALUES(? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?)");
       else {

// The type code selects the SQL form: "O" adds ROWID, "Q" uses WITH (ROWLOCK) with no FOR UPDATE,
// "M" uses FOR UPDATE with no column list, and "F" adds WITH LOCK.
String dbt=session==null?CSFintoServerSelect.dbProvider.getDbType():session.getContext().getDbProvider().getDbType();
String sql="";
// The key goes into the SQL text through CSUtility.sqlmake rather than as a bound parameter.
sql=                        "SELECT t1.*"+( dbt.equalsIgnoreCase("O")?", ROWID":"")+
                            " FROM t_elenco_stat t1"+(dbt.equalsIgnoreCase("Q")?" WITH (ROWLOCK)":"")+
                            " WHERE e_id_statistica = "+CSUtility.sqlmake(w_0);
if (!dbt.equalsIgnoreCase("Q")) {

       sql+=" FOR UPDATE";
       if (!dbt.equalsIgnoreCase("M"))
            sql+= " OF id_event, stato, e_id_statistica, t_id_tp_stat, e_descr_stat, e_tp_output, e_condizioni, e_nome_file, e_programma, e_fl_doppioni, dt_cancel"+
                    (dbt.equalsIgnoreCase("F")?" WITH LOCK":"");
}
       updateSelect=CSUtility.getPS(con,sql);

       // For S, S6 and Q, a cursor name is set before the query runs so that "WHERE CURRENT OF"
       // can name it.
       if (dbt.equalsIgnoreCase("S") ||
           dbt.equalsIgnoreCase("S6") ||
           dbt.equalsIgnoreCase("Q"))
           updateSelect.setCursorName(CSUtility.nextCursorName());

       // Running the query takes the row lock; for type "O" the ROWID of the first row is also
       // read. If no row is found, oracle_rowid stays null.
       updateSelect_rs= updateSelect.executeQuery();
String oracle_rowid=null;
if (updateSelect_rs.next() )
if (dbt.equalsIgnoreCase("O"))
oracle_rowid=updateSelect_rs.getString("ROWID");


String upd="UPDATE t_elenco_stat";

if (dbt.equalsIgnoreCase("Q"))
upd+=" WITH (ROWLOCK)";

 upd+=
                   " SET id_event =?, "+
                    "stato =?, "+
                    "e_id_statistica =?, "+
                    "t_id_tp_stat =?, "+
                    "e_descr_stat =?, "+
                    "e_tp_output =?, "+
                    "e_condizioni =?, "+
                    "e_nome_file =?, "+
                    "e_programma =?, "+
                    "e_fl_doppioni =?, "+
                    "dt_cancel =?";
// Set only for F and M, which update by the key column instead of by ROWID or cursor.
boolean setWhere=false;


if (dbt.equalsIgnoreCase("O"))
upd+=" WHERE ROWID='"+oracle_rowid+"'";
else
if (dbt.equalsIgnoreCase("F") || dbt.equalsIgnoreCase("M")) {

upd+=" WHERE e_id_statistica=?";
setWhere=true;
}
else
upd+=" WHERE CURRENT OF "+updateSelect_rs.getCursorName();


      cursorUpdate=con.prepareStatement(upd);

// Parameter 12 comes after the 11 SET parameters and is bound here with the current key; setData
// fills 1 to 11 later.
if (setWhere)
cursorUpdate.setString(12,e_id_statistica);
       }
      }
      catch (java.sql.SQLException ex) {
          valsavik.db.client.CSFintoServerSelect.checkSQLException(ex);
      }
   }

 /**
   * Costruttore, tramite la connessione e il codice di e_id_statistica carica i
   * dati in memoria e crea l'oggetto elenco_statistiche
   * @param  con  connessione corrente
   * @param  w_0  valore di e_id_statistica
   */
   public static elenco_statistiche awake (java.sql.Connection con, String w_0)
   {
     // Rejects a null or empty key before any database access.
     if (w_0 == null || w_0.length() == 0)
     throw new NullPointerException("Chiave nulla nell'entità elenco_statistiche");

     elenco_statistiche o= new elenco_statistiche(con);
     o.init(w_0);
     return o;
   }

 /**
   * Costruttore, tramite la sessione e il codice di e_id_statistica carica i
   * dati in memoria e crea l'oggetto elenco_statistiche
   * @param  session  sessione di lavoro corrente
   * @param  w_0      valore di e_id_statistica
   */
   public static  elenco_statistiche awake (CSSession session, String w_0)
   {    if (w_0 == null || w_0.length() == 0)
        throw new NullPointerException("Chiave nulla nell'entità elenco_statistiche");

      elenco_statistiche o= new elenco_statistiche(session);
      o.init(w_0);
      return o;
   }

 /**
   * Chiude ResultSet di SELECT_FOR_UPDATE ancora aperta
   */
   public static void  closeCursor()
      {   if (current!=null) {
             current=null;
             try {
                 srs.close();
              } catch (java.sql.SQLException ex) {
                valsavik.db.client.CSFintoServerSelect.checkSQLException(ex);
              }
        }
      }

 /**
   * salva nella stringa key_0 il valore del primo campo chiave elenco_statistiche
   * @param  rs      oggetto ResultSet per la lettura dei campi
   */
   public   void  getKey(ResultSet rs) throws java.sql.SQLException
      {  key_0 = rs.getString(3);
      }

 /**
   * passa la chiave al PreparedStatement SELECT
   * @param st      oggetto PreparedStatement su cui settare il campo chiave
   */
   public   void  setSelectKey(java.sql.PreparedStatement st ) throws java.sql.SQLException
      {  st.setString(1,e_id_statistica);
      }

 /**
   * passa la chiave al PreparedStatement DELETE
   * @param st      oggetto PreparedStatement su cui settare il campo chiave
   */
   public   void  setDeleteKey(java.sql.PreparedStatement st ) throws java.sql.SQLException
      {  st.setString(1,e_id_statistica);
      }

 /**
   * passa i dati dell'entita'  elenco_statistiche al PreparedStatement di insert o update
   * userId recuperato da CSSession o dalle opzioni di progetto
   * @param st      oggetto PreparedStatement su cui settare i campi
   */
   public  void  setData(java.sql.PreparedStatement st) throws  java.sql.SQLException
      {

         String logKey="";
         logKey+=CSLog.toNullString(e_id_statistica);

// The user id comes from the session or, without one, from project option "session.userid", with 0
// as the default passed to DBUtils.intValue. id_event is regenerated on every write as a
// yyyyMMddHHmmss timestamp followed by the user id padded to 11 digits. For example, user 42 gives
// "00000000000"+"42", whose last 11 characters are "00000000042".
int userid=session==null?DBUtils.intValue(CSUtility.getProjectOption("session.userid"),0):session.getUserId();
id_event = new java.text.SimpleDateFormat("yyyyMMddHHmmss'"+CSString.right("00000000000"+userid,11)+"'").format(new java.util.Date());
st.setString(1,id_event );

   // stato is always bound, including -1.
   st.setShort (2, stato);

   String tmp;
   // String fields are right-trimmed, and a value that is empty after trimming is stored as CHAR
   // NULL.
   tmp=CSString.rtrim(e_id_statistica);

   if (tmp.length()!=0)
      st.setString(3,tmp );
   else
      st.setNull  (3, java.sql.Types.CHAR);

   // A value of 0 is stored as NULL; JDBC getShort returns 0 for NULL, so getData reads it back as
   // 0.
   if ((t_id_tp_stat)!=0)
      st.setShort (4, t_id_tp_stat);
   else
      st.setNull  (4, java.sql.Types.SMALLINT);

   String tmp1;
   tmp1=CSString.rtrim(e_descr_stat);

   if (tmp1.length()!=0)
      st.setString(5,tmp1 );
   else
      st.setNull  (5, java.sql.Types.CHAR);

   String tmp2;
   tmp2=CSString.rtrim(e_tp_output);

   if (tmp2.length()!=0)
      st.setString(6,tmp2 );
   else
      st.setNull  (6, java.sql.Types.CHAR);

   String tmp3;
   tmp3=CSString.rtrim(e_condizioni);

   if (tmp3.length()!=0)
      st.setString(7,tmp3 );
   else
      st.setNull  (7, java.sql.Types.CHAR);

   String tmp4;
   tmp4=CSString.rtrim(e_nome_file);

   if (tmp4.length()!=0)
      st.setString(8,tmp4 );
   else
      st.setNull  (8, java.sql.Types.CHAR);

   String tmp5;
   tmp5=CSString.rtrim(e_programma);

   if (tmp5.length()!=0)
      st.setString(9,tmp5 );
   else
      st.setNull  (9, java.sql.Types.CHAR);

   String tmp6;
   tmp6=CSString.rtrim(e_fl_doppioni);

   if (tmp6.length()!=0)
      st.setString(10,tmp6 );
   else
      st.setNull  (10, java.sql.Types.CHAR);

   // A missing dt_cancel is stored as a DATE NULL.
   if ((dt_cancel)!=null)
      st.setDate  (11, dt_cancel);
   else
      st.setNull  (11, java.sql.Types.DATE);

      }

 /**
   * recupera i dati dal ResultSet della SELECT
   * e li assegna agli attributi dell'entità
      * @param rs      oggetto ResultSet per la lettura
   */
   public   void  getData(ResultSet rs) throws SQLException
      {
        // The key comes from key_0 rather than from rs, so getKey must have run first, or key_0 is
        // null and toString throws.
        e_id_statistica = _prev_e_id_statistica=key_0.toString();
        id_event = _prev_id_event=rs.getString(1);

        stato = _prev_stato=rs.getShort(2);

          t_id_tp_stat = _prev_t_id_tp_stat=rs.getShort(4);

        e_descr_stat = _prev_e_descr_stat=rs.getString(5);     

        e_tp_output = _prev_e_tp_output=rs.getString(6);     

        e_condizioni = _prev_e_condizioni=rs.getString(7);     

        e_nome_file = _prev_e_nome_file=rs.getString(8);     

        e_programma = _prev_e_programma=rs.getString(9);     

        e_fl_doppioni = _prev_e_fl_doppioni=rs.getString(10);     

          dt_cancel = _prev_dt_cancel=rs.getDate(11);
      }

 /**
   * confronta gli attributi chiave con i valori recuperati dal
   * ResultSet SELECT_FOR_UPDATE
   * @return  booleano uguale o diverso
   */
   public  boolean equalKey()
      {
        // Throws NullPointerException if e_id_statistica is null.
        if (!e_id_statistica.equals(key_0)) return false;
        return true;
      }

 /**
   *scrive i dati dell'entità sul db
   */
   public  void write_db()
      {  try {
            // reset must come before setData because it prepares the statements; on the update
            // path it also locks the row.
            reset(inserted_flag,e_id_statistica );
            if (inserted_flag) {
               setData (singleInsert);
               singleInsert.executeUpdate();
            }
            else
              if (updated_flag) {
         // Runs only when init found a row; with neither flag set, nothing runs, but the
         // statements are still closed.
         setData (cursorUpdate);

                 cursorUpdate.executeUpdate();
              }

          // Clearing both flags means a second write_db without a new init takes neither branch.
          close();
          inserted_flag=false;
          updated_flag=false;
          }
          catch (java.sql.SQLException ex) {
              valsavik.db.client.CSFintoServerSelect.checkSQLException(ex);
          }
        // Runs even after an SQLException has been handled, releasing the locking SELECT's result
        // set.
        CSUtility.close(updateSelect_rs,null);
      }


 /**
   * chiusura risorse utilizzate
   */
   public void close ()
      {   try {
              // Each statement is closed only if it was prepared; an SQLException is printed and
              // not rethrown.
              if (singleSelect!=null)
                  singleSelect.close();

              if (singleInsert!=null)
                  singleInsert.close();

              if (cursorUpdate!=null)
                  cursorUpdate.close();

				 if (updateSelect!=null)
				 updateSelect.close();

          } catch (java.sql.SQLException e) {
              System.out.println("errore nella chiusura del cursore "+e);
          }
      }



  /**
   * With u true, the event is applied through om002_01 and stato becomes 1; with u false, only the
   * allowed-state check runs. For example, stato 1 on a row not found in init is not in {-1,3}, so
   * error_code becomes 1.
   */
  public void msg(p_def_elenco_stat m, boolean u)
           throws  valsavik.generatore.utility.CSJsdEventException
       {  if (u) {
              new om002_01(m,this);
              stato=1;
              msgName="p_def_elenco_stat";
          } else
             if (!(CSUtility.IN(stato,
                                  (Vector) hash_stati_ammissibili.get("p_def_elenco_stat"))))
             {  int error_code=0;
                // Later assignments win: 1 means a positive state on a new row, 2 means state -1
                // on an existing row, and key_null overrides both with 0.
                if (stato >0 && inserted_flag) error_code=1;
                if (stato==-1 && updated_flag) error_code=2;
                 if (key_null)
                   error_code=0;

                  System.out.println("Violazione di pertinenza di stato in elenco_statistiche (p_def_elenco_stat) : stato="+stato);
                  close();

                  // nomi_stati has no entry for -1, so the state name passed is null in that case.
                  throw new valsavik.generatore.utility.CSJsdEventException("p_def_elenco_stat","elenco_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
             }
       }

  /**
   * Sets stato 2; allowed only from states 1, 2 or 4.
   */
  public void msg(p_mod_elenco_stat m, boolean u)
           throws  valsavik.generatore.utility.CSJsdEventException
       {  if (u) {
              new om002_02(m,this);
              stato=2;
              msgName="p_mod_elenco_stat";
          } else
             if (!(CSUtility.IN(stato,
                                  (Vector) hash_stati_ammissibili.get("p_mod_elenco_stat"))))
             {  int error_code=0;
                if (stato >0 && inserted_flag) error_code=1;
                if (stato==-1 && updated_flag) error_code=2;
                 if (key_null)
                   error_code=0;

                  System.out.println("Violazione di pertinenza di stato in elenco_statistiche (p_mod_elenco_stat) : stato="+stato);
                  close();

                  throw new valsavik.generatore.utility.CSJsdEventException("p_mod_elenco_stat","elenco_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
             }
       }

  /**
   * Sets stato 4, with the same allowed states as p_mod_elenco_stat.
   */
  public void msg(p_mod_cond_agg m, boolean u)
           throws  valsavik.generatore.utility.CSJsdEventException
       {  if (u) {
              new om002_04(m,this);
              stato=4;
              msgName="p_mod_cond_agg";
          } else
             if (!(CSUtility.IN(stato,
                                  (Vector) hash_stati_ammissibili.get("p_mod_cond_agg"))))
             {  int error_code=0;
                if (stato >0 && inserted_flag) error_code=1;
                if (stato==-1 && updated_flag) error_code=2;
                 if (key_null)
                   error_code=0;

                  System.out.println("Violazione di pertinenza di stato in elenco_statistiche (p_mod_cond_agg) : stato="+stato);
                  close();

                  throw new valsavik.generatore.utility.CSJsdEventException("p_mod_cond_agg","elenco_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
             }
       }

  /**
   * Sets stato 3; after this, of the four messages only p_def_elenco_stat accepts the row, since 3
   * appears only in its allowed set.
   */
  public void msg(p_can_elenco_stat m, boolean u)
           throws  valsavik.generatore.utility.CSJsdEventException
       {  if (u) {
              new om002_03(m,this);
              stato=3;
              msgName="p_can_elenco_stat";
          } else
             if (!(CSUtility.IN(stato,
                                  (Vector) hash_stati_ammissibili.get("p_can_elenco_stat"))))
             {  int error_code=0;
                if (stato >0 && inserted_flag) error_code=1;
                if (stato==-1 && updated_flag) error_code=2;
                 if (key_null)
                   error_code=0;

                  System.out.println("Violazione di pertinenza di stato in elenco_statistiche (p_can_elenco_stat) : stato="+stato);
                  close();

                  throw new valsavik.generatore.utility.CSJsdEventException("p_can_elenco_stat","elenco_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
             }
       }


 /**
   * inizializzazione degli stati
   */
   public static void setState() {

       // States 2 and 4 both map to the name "modificato".
       nomi_stati.put(new Integer(1),"inserito");

       nomi_stati.put(new Integer(2),"modificato");

       nomi_stati.put(new Integer(4),"modificato");

       nomi_stati.put(new Integer(3),"cancellato");

          // The variable is reused, but each put stores a new Vector, so the entries share no
          // list.
          nd_stati_ammissibili= new Vector();

              nd_stati_ammissibili.addElement(new Integer(-1));
              nd_stati_ammissibili.addElement(new Integer(3));

          hash_stati_ammissibili.put("p_def_elenco_stat", nd_stati_ammissibili);

          nd_stati_ammissibili= new Vector();

              nd_stati_ammissibili.addElement(new Integer(1));
              nd_stati_ammissibili.addElement(new Integer(2));
              nd_stati_ammissibili.addElement(new Integer(4));

          hash_stati_ammissibili.put("p_mod_elenco_stat", nd_stati_ammissibili);

          nd_stati_ammissibili= new Vector();

              nd_stati_ammissibili.addElement(new Integer(1));
              nd_stati_ammissibili.addElement(new Integer(2));
              nd_stati_ammissibili.addElement(new Integer(4));

          hash_stati_ammissibili.put("p_mod_cond_agg", nd_stati_ammissibili);

          nd_stati_ammissibili= new Vector();

              nd_stati_ammissibili.addElement(new Integer(1));
              nd_stati_ammissibili.addElement(new Integer(2));
              nd_stati_ammissibili.addElement(new Integer(4));

          hash_stati_ammissibili.put("p_can_elenco_stat", nd_stati_ammissibili);
   }


 }
