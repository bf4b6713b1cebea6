/*
 * Loads, changes and saves one row of t_table, keyed by cod_table, and checks a small state
 * machine (stato) before each message is applied. init reads the row by key and sets the inherited
 * inserted_flag when it is missing, or updated_flag when it is found, in which case it also copies
 * the columns into the fields. Each msg overload either applies a message through its om004 class
 * and sets stato, or checks the current stato against the static table of allowed states and
 * throws. write_db then calls reset to prepare an INSERT or a locked SELECT plus UPDATE, binds the
 * fields through setData, and closes every statement.
 */
package valsavik.modello;

import valsavik.db.DBUtils;
import valsavik.db.client.CSDbProvider;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.generatore.utility.CSJsdEventException;
import valsavik.generatore.utility.CSModelProcess;
import valsavik.lang.CSString;
import valsavik.log.CSLog;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

public class tabelle_per_log extends CSModelProcess
{
        /**
         * session stays null when built from a bare Connection; reset and setData then fall back
         * to CSFintoServerSelect.dbProvider and the "session.userid" project option.
         */
        Connection con = null;
        CSSession session = null;

        PreparedStatement singleSelect = null;
        PreparedStatement singleInsert = null;

        PreparedStatement cursorUpdate;
        static ResultSet srs;
        static CSModelProcess current; 
        Statement cursorSelect;

        PreparedStatement updateSelect;
        ResultSet updateSelect_rs;

        boolean key_null = false;
        String  values_key_null= "";

        /**
         * The _prev_ fields keep the values read by getData alongside the working copies; the
         * shown code only writes them.
         */
        String _prev_id_event;
        short _prev_stato;
        short _prev_cod_table;
        String _prev_descrizione;
        String _prev_nome_tabella;
        String _prev_fl_log;
        Date _prev_dt_cancel;
        String _prev_nome_vista_sel;
        String _prev_campi_intestaz;

        String msgName;

  String id_event;
  /**
   * -1 means no message applied yet; p_def_table accepts -1 or 3, the other two messages accept 1
   * or 2.
   */
  short stato= -1;
  short cod_table;
  String descrizione;
  String nome_tabella;
  String fl_log;
  Date dt_cancel;
  String nome_vista_sel;
  String campi_intestaz;
  /**
   * Holds cod_table as read from column 3 by getKey; equalKey compares against it.
   */
  short key_0;

  /**
   * Maps each message name to a Vector of Integer states in which that message is accepted.
   */
  static Hashtable hash_stati_ammissibili = new Hashtable();
  /**
   * Only a scratch reference while setState builds each Vector; afterwards it points at the
   * p_can_table list.
   */
  static Vector nd_stati_ammissibili;
  static Hashtable nomi_stati = new Hashtable();

  static
  {
   // Runs once at class load, so the state tables exist before any msg check.
   setState();
  }

  public tabelle_per_log(Connection c)
  {
    super();
    con=c;
  }

  public tabelle_per_log(CSSession s)
  {
    super();
    session=s;
    con = s.getConnection();
  }

  /**
   * Prepares the select, binds k as cod_table, and flags the object as new or loaded; singleSelect
   * stays open until close().
   */
  public void init(short k)
  {
     
        singleSelect = null;
   
        cursorUpdate = null;
        singleInsert = null;
   

        // preparo lo statement per la singola select per chiave
        try
        {
            singleSelect = con.prepareStatement("SELECT * FROM t_table WHERE cod_table = ? ");
                
        }
         catch(SQLException ex)
        {
                CSFintoServerSelect.checkSQLException(ex);
        }
        try
        {
                cod_table=k;
                setSelectKey(singleSelect);
                ResultSet rs = singleSelect.executeQuery();
                if(!rs.next())
                        inserted_flag=true;
                else
                {
                   // getKey must run before getData, because getData copies key_0 into cod_table.
                   getKey(rs);
                   getData(rs);
                   updated_flag=true;
                }
                CSUtility.close(rs,null);
        }
        catch(SQLException ex)
        {
                CSFintoServerSelect.checkSQLException(ex);
        }
        catch(Exception e)
        {
                e.printStackTrace();
        }
  }

  /**
   * flag true prepares a nine-parameter INSERT in setData's order; otherwise it builds a
   * row-locking SELECT and a matching UPDATE whose form depends on the database type code.
   */
  public void reset(boolean flag, short k)
  {
     try
     {
       if (flag)
       {
         singleInsert = con.prepareStatement("INSERT INTO t_table (id_event, stato, cod_table, descrizione, nome_tabella, fl_log, dt_cancel, nome_vista_sel, campi_intestaz) VALUES(? ,? ,? ,? ,? ,? ,? ,? ,?)");
       }
       else
       {
          CSDbProvider dbProvider=(session==null?CSFintoServerSelect.dbProvider:session.getContext().getDbProvider());
          String dbt=dbProvider.getDbType();
          // Example for type "M": "SELECT t1.* FROM t_table t1 WHERE cod_table = <k> FOR UPDATE";
          // "O" also selects ROWID and adds an OF column list, "F" appends WITH LOCK, and "Q" uses
          // WITH (ROWLOCK) with no FOR UPDATE.
          String sql="SELECT t1.*"+(dbt.equalsIgnoreCase("O")?", ROWID":"")+" FROM t_table t1"+(dbt.equalsIgnoreCase("Q")?" WITH (ROWLOCK)":"")+" WHERE cod_table = "+(CSUtility.sqlmake(k));
          if (!dbt.equalsIgnoreCase("Q"))
          {
            sql=sql+" FOR UPDATE";
            if (!dbt.equalsIgnoreCase("M"))
              sql=sql+" OF id_event, stato, cod_table, descrizione, nome_tabella, fl_log, dt_cancel, nome_vista_sel, campi_intestaz"+(dbt.equalsIgnoreCase("F")?" WITH LOCK":"");
          }
          updateSelect=CSUtility.getPS(con,sql);
          // A named cursor is needed by these types so that the UPDATE below can use WHERE CURRENT
          // OF.
          if (dbt.equalsIgnoreCase("S") || dbt.equalsIgnoreCase("S6") || dbt.equalsIgnoreCase("Q"))
            updateSelect.setCursorName(CSUtility.nextCursorName());
          updateSelect_rs = updateSelect.executeQuery();
          String oracle_rowid=null;
          if (updateSelect_rs.next())
          {
            if (dbt.equalsIgnoreCase("O"))
              oracle_rowid=updateSelect_rs.getString("ROWID");
          }

          String upd="UPDATE t_table";
          if (dbt.equalsIgnoreCase("Q"))
            upd=upd+" WITH (ROWLOCK)";
          upd=upd+" SET id_event =?, stato =?, cod_table =?, descrizione =?, nome_tabella =?, fl_log =?, dt_cancel =?, nome_vista_sel =?, campi_intestaz =?";
          boolean setWhere=false;
          // Three WHERE forms: by ROWID for "O", by a bound cod_table for "F" and "M", and
          // positioned on the open cursor for all other types.
          if (dbt.equalsIgnoreCase("O"))
            upd=upd+" WHERE ROWID='"+oracle_rowid+"'";
          else if (dbt.equalsIgnoreCase("F") || dbt.equalsIgnoreCase("M"))
          {
            upd=upd+" WHERE cod_table=?";
            setWhere=true;
          }
          else
            upd=upd+" WHERE CURRENT OF "+updateSelect_rs.getCursorName();
          cursorUpdate=con.prepareStatement(upd);
          // Parameter 10 is bound here; setData binds only 1 to 9, so it survives the later
          // setData call.
          if (setWhere)
            cursorUpdate.setShort(10,cod_table);
       }
     }
     catch (SQLException ex)
     {
         CSFintoServerSelect.checkSQLException(ex);
     }
  }

  /**
   * Builds the object and runs init in one step, so callers get the flags already set.
   */
  public static tabelle_per_log awake(Connection con, short k)
  {
    tabelle_per_log  o = new tabelle_per_log(con);
    o.init(k);
    return o;
  }

  public static tabelle_per_log awake(CSSession session, short k)
  {
    tabelle_per_log  o = new tabelle_per_log(session);
    o.init(k);
    return o;
  }

  /**
   * Clears current first, then closes the shared static result set only when current was set.
   */
  public static void closeCursor()
  {
    if(current!=null)
        {
                current=null;
                try
                {
                        srs.close();
                }
                catch(SQLException ex)
                {
                        CSFintoServerSelect.checkSQLException(ex);
                }
        }
  }


  /**
   * Column 3 is cod_table in the table's column order used by the INSERT.
   */
  public void getKey(ResultSet rs) throws SQLException
  {
    key_0= rs.getShort(3);
  }

  public void setSelectKey(PreparedStatement statement) throws SQLException
  {
    statement.setShort(1, cod_table);
  }

    public void setDeleteKey(PreparedStatement statement) throws SQLException
    {
        statement.setShort(1, cod_table);
    }

  /**
   * Binds parameters 1 to 9 in the column order of both the INSERT and the UPDATE, so one method
   * serves both statements.
   */
  public void setData(PreparedStatement statement) throws SQLException
  {
    String tmp;
    String logKey="";

    logKey+=CSLog.toNullString(cod_table);
       // Takes the user id from the session, or else from the project option, defaulting to 0.
       int userId=(session==null?DBUtils.intValue(CSUtility.getProjectOption("session.userid"),0):session.getUserId());
        // id_event is regenerated on every write: a yyyyMMddHHmmss timestamp followed by the user
        // id zero-padded to 11 digits as a quoted literal, so user 42 gives the suffix
        // "00000000042" and 25 characters in all.
        id_event=new SimpleDateFormat("yyyyMMddHHmmss'"+CSString.right("00000000000"+userId, 11)+"'").format(new java.util.Date());
        statement.setString(1, id_event);

    statement.setShort(2, stato);

    statement.setShort(3, cod_table);


    // Strings are right-trimmed, and one that is empty after trimming is stored as a CHAR NULL.
    tmp=CSString.rtrim(descrizione);
    if (tmp.length()!=0)
        statement.setString(4, tmp);
    else
        statement.setNull(4, Types.CHAR);

    tmp=CSString.rtrim(nome_tabella);
    if (tmp.length()!=0)
        statement.setString(5, tmp);
    else
        statement.setNull(5, Types.CHAR);

    tmp=CSString.rtrim(fl_log);
    if (tmp.length()!=0)
        statement.setString(6, tmp);
    else
        statement.setNull(6, Types.CHAR);

    // A null date is written as a DATE NULL.
    if (dt_cancel!=null)
        statement.setDate(7, dt_cancel);
    else
        statement.setNull(7, Types.DATE);


    tmp=CSString.rtrim(nome_vista_sel);
    if (tmp.length()!=0)
        statement.setString(8, tmp);
    else
        statement.setNull(8, Types.CHAR);

    tmp=CSString.rtrim(campi_intestaz);
    if (tmp.length()!=0)
        statement.setString(9, tmp);
    else
        statement.setNull(9, Types.CHAR);

  }

  /**
   * Fills each field and its _prev_ copy from columns 1 to 9, but takes cod_table from key_0 and
   * not from the row.
   */
  public void getData(ResultSet rs) throws SQLException
  {
    this.cod_table=_prev_cod_table=key_0;
    this.id_event=_prev_id_event=rs.getString(1);
    this.stato=_prev_stato=rs.getShort(2);
    this.descrizione=_prev_descrizione=rs.getString(4);
    this.nome_tabella=_prev_nome_tabella=rs.getString(5);
    this.fl_log=_prev_fl_log=rs.getString(6);
    this.dt_cancel=_prev_dt_cancel=rs.getDate(7);
    this.nome_vista_sel=_prev_nome_vista_sel=rs.getString(8);
    this.campi_intestaz=_prev_campi_intestaz=rs.getString(9);
  }

  /**
   * True only when the working cod_table still equals the key read from the database.
   */
  public boolean equalKey()
  {
        if (cod_table!=key_0)
                return false;
        return true;
  }

  /**
   * reset chooses the statement from inserted_flag; a new row is inserted, a loaded row is
   * updated, and with neither flag set nothing is written, though the locking select still runs.
   */
  public void write_db()
  {
        try
        {
                reset(inserted_flag, cod_table);
                if(inserted_flag)
                 {
                        setData(singleInsert);
                        singleInsert.executeUpdate();
                 }
                 else if(updated_flag)
                 {
                        setData(cursorUpdate);
                        cursorUpdate.executeUpdate();
                 }
                 // Flags are cleared only after a successful write; on an SQLException they stay
                 // set and close is skipped, while the result set below is closed in both cases.
                 close();
                 inserted_flag=false;
                 updated_flag=false;
        }
        catch(SQLException ex)
        {
                CSFintoServerSelect.checkSQLException(ex);
        }
        CSUtility.close(updateSelect_rs,null);
  }

  /**
   * Closes each non-null statement in turn; an exception on one skips the rest and is only
   * printed.
   */
  public void close()
  {
        try
        {
                if(singleSelect!= null)
                        singleSelect.close();
                if(singleInsert!= null)
                        singleInsert.close();
                if(cursorUpdate!= null)
                        cursorUpdate.close();
                if (updateSelect!=null)
                  updateSelect.close();
        }
        catch(SQLException e)
        {
                System.out.println("errore nella chiusura del cursore "+e);
        }
  }

  /**
   * xz true applies the message through om004_01 and moves stato to 1; xz false only checks that
   * stato is allowed for p_def_table.
   */
  public void msg(p_def_table message,boolean xz)throws CSJsdEventException
  {
   if(xz)
   {
    new om004_01(message,this);
    stato= 1;
    msgName="p_def_table";
   }
   else
   {
        // Example: with stato 1 and inserted_flag set, 1 is not in {-1, 3}, so error_code becomes
        // 1 and the state name "inserito" is reported.
        if(!CSUtility.IN(stato, (Vector)hash_stati_ammissibili.get("p_def_table")))
        {
           int error_code=0;

           if(stato>0 && inserted_flag)
           {
                error_code=1;
           }
           if(stato==-1 && updated_flag)
           {
                error_code=2;
           }

           // key_null overrides any earlier code with 0.
           if(key_null)
                error_code=0;

           System.out.println("Violazione di pertinenza di stato in tabelle_per_log (p_def_table) : stato="+stato);
           this.close();
           // Only states 1 to 3 have names, so for stato -1 the name passed is null.
           throw new CSJsdEventException("p_def_table","tabelle_per_log",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
        }
   }
  }

  /**
   * Same pattern as p_def_table: apply through om004_02 and set stato 2, or reject any stato other
   * than 1 or 2.
   */
  public void msg(p_mod_table message,boolean xz)throws CSJsdEventException
  {
   if(xz)
   {
    new om004_02(message,this);
    stato= 2;
    msgName="p_mod_table";
   }
   else
   {
        if(!CSUtility.IN(stato, (Vector)hash_stati_ammissibili.get("p_mod_table")))
        {
           int error_code=0;

           if(stato>0 && inserted_flag)
           {
                error_code=1;
           }
           if(stato==-1 && updated_flag)
           {
                error_code=2;
           }

           if(key_null)
                error_code=0;

           System.out.println("Violazione di pertinenza di stato in tabelle_per_log (p_mod_table) : stato="+stato);
           this.close();
           throw new CSJsdEventException("p_mod_table","tabelle_per_log",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
        }
   }
  }

  /**
   * Same pattern: apply through om004_03 and set stato 3, or reject any stato other than 1 or 2.
   */
  public void msg(p_can_table message,boolean xz)throws CSJsdEventException
  {
   if(xz)
   {
    new om004_03(message,this);
    stato= 3;
    msgName="p_can_table";
   }
   else
   {
        if(!CSUtility.IN(stato, (Vector)hash_stati_ammissibili.get("p_can_table")))
        {
           int error_code=0;

           if(stato>0 && inserted_flag)
           {
                error_code=1;
           }
           if(stato==-1 && updated_flag)
           {
                error_code=2;
           }

           if(key_null)
                error_code=0;

           System.out.println("Violazione di pertinenza di stato in tabelle_per_log (p_can_table) : stato="+stato);
           this.close();
           throw new CSJsdEventException("p_can_table","tabelle_per_log",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
        }
   }
  }

  /**
   * A second call would rebuild the lists and replace the same keys in both tables.
   */
  public static void setState()
  {
   nomi_stati.put(new Integer(1),"inserito");
   nomi_stati.put(new Integer(2),"modificato");
   nomi_stati.put(new Integer(3),"cancellato");

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(new Integer(-1));
    nd_stati_ammissibili.addElement(new Integer(3));
    hash_stati_ammissibili.put("p_def_table",nd_stati_ammissibili);

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(new Integer(1));
    nd_stati_ammissibili.addElement(new Integer(2));
    hash_stati_ammissibili.put("p_mod_table",nd_stati_ammissibili);

    nd_stati_ammissibili = new Vector();
    nd_stati_ammissibili.addElement(new Integer(1));
    nd_stati_ammissibili.addElement(new Integer(2));
    hash_stati_ammissibili.put("p_can_table",nd_stati_ammissibili);
  }

}
