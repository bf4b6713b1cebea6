/*
 * Keeps one row of table t_tp_stat, keyed by the short t_id_tp_stat, in memory and writes it back.
 * awake builds a model, and init loads the row: it sets inserted_flag when no row exists, or it
 * sets updated_flag and fills both the current and the _prev_ fields. The msg overloads do one of
 * two things: apply a message through an om001_xx object and set stato to 1, 2 or 3, or check the
 * current stato against the static table of admissible states and throw a CSJsdEventException if
 * it is not allowed. write_db then calls reset, which either prepares an INSERT or locks the row
 * and prepares an UPDATE; it binds the fields with setData and closes the statements.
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

/**
 * Instance fields describe one row; srs, current and the two state tables are static and shared by
 * all instances.
 */
public class tipi_statistiche extends CSModelProcess
{
	Connection             con=null;                        //connessione 
	CSSession              session = null;
	PreparedStatement      singleSelect=null;               //per select "hard"
	PreparedStatement      singleInsert=null;               //per insert 
	PreparedStatement      cursorUpdate;                    //per update della riga
	static ResultSet		srs;                            //resultset per select cursor 
	static CSModelProcess	current;                        //riferimento corrente 
	Statement				cursorSelect;
	PreparedStatement				updateSelect;
	ResultSet				updateSelect_rs;
	boolean key_null = false;
	String values_key_null = "";
	// Valori precedenti delle colonne della tabella
	String _prev_id_event;
	short _prev_stato;
	short _prev_t_id_tp_stat;
	String _prev_t_descr_tp_stat;
	String _prev_t_tabelle;
	String _prev_t_join;
	Date _prev_dt_cancel;
	String msgName;

	String 	id_event;                    
	/**
	 * -1 is the value left when no row was loaded; the admissibility table accepts it only for
	 * p_def_tipo_stat.
	 */
	short   stato = -1;            
	short 	t_id_tp_stat;          
	String 	t_descr_tp_stat;
	String 	t_tabelle;             
	String 	t_join;                
	Date 	dt_cancel;             


	/**
	 * Maps each message name to the Vector of stato values in which that message is allowed;
	 * setState fills it from the static initializer.
	 */
	static Hashtable hash_stati_ammissibili = new Hashtable();			//hashtable con i vectors per stati ammissibili
	static Vector nd_stati_ammissibili;									//Vector x stati ammissibili per ogni evento
	static Hashtable nomi_stati = new Hashtable();     
  
	static {setState();}
	/**
	 * Key value read from column 3 by getKey; equalKey compares it to t_id_tp_stat.
	 */
	short key;


	public tipi_statistiche (Connection con) 
	{
		this.con = con;
	}
  
	public tipi_statistiche (CSSession session) 
	{
		this.session = session;
		this.con = session.getConnection();
	}

	/**
	 * Prepares the keyed SELECT and runs it for id; a missing row leaves the data fields at their
	 * defaults (stato -1) and marks the model for insertion. SQL errors go to checkSQLException
	 * and the flags stay as they were.
	 */
	public void init (short id) 
	{
		singleSelect=null;    
		cursorUpdate=null;
		singleInsert=null;

		String sql = null;
		try 
		{
			sql =  "SELECT * FROM t_tp_stat WHERE t_id_tp_stat = ? ";
			singleSelect = con.prepareStatement(sql); 
		}
		catch(SQLException ex) 
		{
			CSFintoServerSelect.checkSQLException(ex);
		}
		try 
		{  
			// The key must be set before setSelectKey, which binds t_id_tp_stat as parameter 1.
			t_id_tp_stat =id;
			setSelectKey(singleSelect);
			ResultSet rs = singleSelect.executeQuery();
			if (!rs.next()) 
			{
				inserted_flag=true;
			}  
			else 
			{
				// getKey has to run first, because getData copies key into t_id_tp_stat.
				getKey(rs);
				getData(rs);
				updated_flag=true;
			}
			CSUtility.close(rs,null);
		} 
		catch (SQLException ex) 
		{
			CSFintoServerSelect.checkSQLException(ex);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	 /** Procedura per la gestione delle modifiche, svolge la Lock sulla riga
	  * da modificare; nel caso di inserimento prepara la relativa insert
	  * @param inserting -> insert della riga   
	  */
	public void reset (boolean inserting, short id) 
	{
		// In the update branch the SELECT locks the row and the UPDATE is prepared to hit that
		// same row; the syntax depends on the provider's db type code.
		String sql;
		try 
		{
			if (inserting) 
			{
				sql = "INSERT INTO t_tp_stat (id_event, stato, t_id_tp_stat, t_descr_tp_stat, t_tabelle, t_join, dt_cancel) VALUES(? ,? ,? ,? ,? ,? ,?)";
				singleInsert = con.prepareStatement(sql);
			}
			else 
			{
				// Without a session the provider is taken from the static
				// CSFintoServerSelect.dbProvider.
				CSDbProvider dbProvider = (session == null) ? CSFintoServerSelect.dbProvider : session.getContext().getDbProvider();
				String dbt = dbProvider.getDbType();  
				// Begin of select builder code snippet
				sql  = "SELECT t1.*" + (dbt.equalsIgnoreCase("O")? ", ROWID" : "") + " FROM t_tp_stat t1" + (dbt.equalsIgnoreCase("Q")? " WITH (ROWLOCK)":"")+ " WHERE t_id_tp_stat = " + CSUtility.sqlmake(id);
				// Type Q relies on the ROWLOCK hint and gets no FOR UPDATE; M gets FOR UPDATE
				// without the column list; F adds WITH LOCK after the list.
				if(!dbt.equalsIgnoreCase("Q")){
					sql += " FOR UPDATE";
					if(!dbt.equalsIgnoreCase("M")){
						sql += " OF id_event, stato, t_id_tp_stat, t_descr_tp_stat, t_tabelle, t_join, dt_cancel" + (dbt.equalsIgnoreCase("F")? " WITH LOCK" : "");
					}
				}
				updateSelect = CSUtility.getPS(con ,sql);
				// Types S, S6 and Q get an explicit cursor name, which the WHERE CURRENT OF form
				// later reads back from the result set.
				if (dbt.equalsIgnoreCase("S") || dbt.equalsIgnoreCase("S6") || dbt.equalsIgnoreCase("Q")){
					updateSelect.setCursorName(CSUtility.nextCursorName());
				}
				updateSelect_rs = updateSelect.executeQuery();
				String oracle_rowid = null;
				// next() is evaluated first in every case, so the cursor is positioned on the
				// locked row even for types that do not read ROWID; the CURRENT OF update depends
				// on that position.
				if (updateSelect_rs.next() && dbt.equalsIgnoreCase("O")) oracle_rowid = updateSelect_rs.getString("ROWID");
				// End of select builder code snippet
				// Begin of update builder code snippet
				sql = "UPDATE t_tp_stat";
				if(dbt.equalsIgnoreCase("Q")) sql += " WITH (ROWLOCK)";
				sql += " SET id_event =?, stato =?, t_id_tp_stat =?, t_descr_tp_stat =?, t_tabelle =?, t_join =?, dt_cancel =?";
				boolean setWhere = false;
				// The row is addressed by the ROWID read above for O, by key parameter 8 for F and
				// M, and by the open cursor for every other type.
				if(dbt.equalsIgnoreCase("O")){
					sql += " WHERE ROWID='" + oracle_rowid + "'";
				}else if(dbt.equalsIgnoreCase("F") || dbt.equalsIgnoreCase("M")){
					sql += " WHERE t_id_tp_stat=?";
					setWhere = true;
				}else{
					sql += " WHERE CURRENT OF " + updateSelect_rs.getCursorName();
				}
				cursorUpdate = con.prepareStatement(sql);
				// Parameter 8 gets the key as it is now, while setData later fills parameters 1 to
				// 7, so a changed t_id_tp_stat is written while the WHERE still matches this
				// value.
				if(setWhere) cursorUpdate.setShort(8, t_id_tp_stat);
				// End of update builder code snippet
			}
		} 
		catch(SQLException ex) 
		{
			CSFintoServerSelect.checkSQLException(ex);
		}
	}

	/**
	 * Both awake variants return a model whose flags already tell write_db whether to insert or
	 * update.
	 */
	public static tipi_statistiche awake (Connection c, short id) 
	{
		tipi_statistiche model = new tipi_statistiche(c);
		model.init(id);
		return  model;
	}

	public static tipi_statistiche awake (CSSession session, short id) 
	{
		tipi_statistiche model = new tipi_statistiche(session);
		model.init(id);
		return  model;
	}

	/**
	 * Clears the shared current reference and closes the shared srs; does nothing when current is
	 * null.
	 */
	public static void closeCursor () 
	{
		if (current != null) 
		{ 
			current = null;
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
	 * Column 3 is t_id_tp_stat in the column order used by the INSERT.
	 */
	public void getKey(ResultSet rs) throws SQLException 
	{
		key = rs.getShort(3);
	}

	public void setSelectKey(PreparedStatement ps) throws SQLException 
	{
		ps.setShort(1, t_id_tp_stat);
	}

	public void setDeleteKey(PreparedStatement ps) throws SQLException 
	{
		ps.setShort(1, t_id_tp_stat);
	}

	/**
	 * Binds parameters 1 to 7 in the INSERT/UPDATE column order, so the same method serves both
	 * singleInsert and cursorUpdate.
	 */
	public void setData(PreparedStatement ps) throws SQLException 
	{
		String logKey = "";
		int i=1;
		logKey += CSLog.toNullString(t_id_tp_stat);

		// id_event is rebuilt on each write as the 14-digit yyyyMMddHHmmss time followed by the
		// user id right-aligned to 11 digits; for example, userId 42 gives "00000000000"+"42",
		// whose last 11 characters are "00000000042".
		int userId = (session == null) ? DBUtils.intValue(CSUtility.getProjectOption("session.userid"), 0) : session.getUserId();
		// id evento: timestamp seguito dall'id utente su 11 cifre
		id_event = new SimpleDateFormat("yyyyMMddHHmmss'" + CSString.right ("00000000000" + userId, 11) + "'").format(new java.util.Date());

		ps.setString(i++, id_event); 


		ps.setShort(i++, stato);


		ps.setShort(i++, t_id_tp_stat); 

		// Strings are right-trimmed and an empty result is stored as NULL, so "   " becomes NULL
		// and "ab  " becomes "ab".
		String tmp = CSString.rtrim(t_descr_tp_stat);
		if (tmp.length() != 0) {
			ps.setString(i++, tmp); 
		} else {
			ps.setNull(i++, Types.CHAR); 
		}
		String tmp1 = CSString.rtrim(t_tabelle);
		if (tmp1.length() != 0) {
			ps.setString(i++, tmp1); 
		} else {
			ps.setNull(i++, Types.CHAR); 
		}
		String tmp2 = CSString.rtrim(t_join);
		if (tmp2.length() != 0) {
			ps.setString(i++, tmp2); 
		} else {
			ps.setNull(i++, Types.CHAR); 
		}
		// A null date is bound as SQL NULL of type DATE.
		if (dt_cancel != null) {
			ps.setDate(i++, dt_cancel); 
		} else {
			ps.setNull(i++, Types.DATE); 
		}
	}

	/**
	 * Reads by position (1 id_event, 2 stato, 4 to 7) from SELECT *, so the table's column order
	 * must match the INSERT list; each value is also saved in its _prev_ field.
	 */
	public void getData(ResultSet rs) throws SQLException 
	{
		t_id_tp_stat = _prev_t_id_tp_stat = key;

		id_event = _prev_id_event = rs.getString(1);
		stato = _prev_stato = rs.getShort(2);
		
		t_descr_tp_stat = _prev_t_descr_tp_stat = rs.getString(4);
		t_tabelle = _prev_t_tabelle = rs.getString(5);
		t_join = _prev_t_join = rs.getString(6);
		dt_cancel = _prev_dt_cancel = rs.getDate(7);
	}
	/**
	 * True when the in-memory key still equals the one read from the database.
	 */
	public boolean equalKey() 
	{
		// controllo coerenza chiave 
		if (t_id_tp_stat != key) {
			return false;
		}
		return true;
	}
  
	/**
	 * Passes the current flags to reset. With neither flag set, reset still runs the locking
	 * SELECT, but nothing is written; the statements are closed and the flags cleared anyway.
	 */
	public void write_db()
	{  
		try 
		{
			reset(inserted_flag,t_id_tp_stat);
			if (inserted_flag) 
			{

				setData(singleInsert);
				singleInsert.executeUpdate();
			} 
			else if (updated_flag )
			{
				setData(cursorUpdate);
				cursorUpdate.executeUpdate();
			}
			close();
			inserted_flag = false; updated_flag = false;
		} 
		catch(SQLException ex) 
		{
			CSFintoServerSelect.checkSQLException(ex);
		}  
		// Runs after the catch as well, so the locking result set is closed even when an
		// SQLException was reported.
		CSUtility.close(updateSelect_rs,null);
	}

	/**
	 * Each statement is closed only if it was prepared; the first failure stops the remaining
	 * closes and is only printed.
	 */
	public void close() 
	{
		try
		{
			if (singleSelect != null) singleSelect.close();
			if (singleInsert != null) singleInsert.close();
			if (cursorUpdate != null) cursorUpdate.close();
			if (updateSelect != null) updateSelect.close();
		}
		catch(SQLException e)
		{ 
			System.out.println("errore nella chiusura del cursore " +e);
		}
	}

	/**
	 * With update true the message is applied through om001_01 and stato becomes 1 without any
	 * check; with update false only the admissibility check is made.
	 */
	public void msg(p_def_tipo_stat message,boolean update ) throws CSJsdEventException
	{  
		if (update) 
		{	
			new om001_01(message , this);
			stato=1;
			msgName = "p_def_tipo_stat";
		}
		else 
		{
			// For p_def_tipo_stat the admissible states are -1 and 3, that is, a row not yet
			// loaded or one with stato 3.
			if(!CSUtility.IN(stato,(Vector)hash_stati_ammissibili.get("p_def_tipo_stat")))	
			{	
				int error_code = 0;
      
				// Later tests override earlier ones: stato above 0 on a model marked for insert
				// gives 1, stato -1 on a loaded row gives 2, and key_null forces 0 whatever was
				// set before.
				if ((stato > 0) && (inserted_flag)) {
					error_code = 1;
				}
				if (stato == -1 && updated_flag ) {
					error_code = 2;
				}
				if (key_null) {
		    error_code = 0;
		} 
			System.out.println("Violazione di pertinenza di stato in " +
				"tipi_statistiche " + "(" + "p_def_tipo_stat" + ")" +" : " + "stato="+stato); 
			close();
			// nomi_stati has names only for 1, 2 and 3, so for stato -1 the exception gets a null
			// state name.
			throw new CSJsdEventException ("p_def_tipo_stat","tipi_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
		}
		}
	}            
	/**
	 * Same pattern as the p_def overload, with om001_02 and stato 2; the admissible states are 1
	 * and 2.
	 */
	public void msg(p_mod_tipo_stat message,boolean update ) throws CSJsdEventException
	{  
		if (update) 
		{	
			new om001_02(message , this);
			stato=2;
			msgName = "p_mod_tipo_stat";
		}
		else 
		{
			if(!CSUtility.IN(stato,(Vector)hash_stati_ammissibili.get("p_mod_tipo_stat")))	
			{	
				int error_code = 0;
      
				if ((stato > 0) && (inserted_flag)) 
				{
					error_code = 1;
				}
				// For example, a loaded row whose stored stato is -1 is not in {1, 2}, and with
				// updated_flag set it gets error code 2.
				if (stato == -1 && updated_flag ) 
				{
					error_code = 2;
				}
				if (key_null) 
				{
		    error_code = 0;
				} 
			System.out.println("Violazione di pertinenza di stato in " +
				"tipi_statistiche " + "(" + "p_mod_tipo_stat" + ")" +" : " + "stato="+stato); 
			close();
			throw new CSJsdEventException ("p_mod_tipo_stat","tipi_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
		}
		}
	}            
	/**
	 * Same pattern with om001_03 and stato 3, so a row with stato 3 is admissible again for
	 * p_def_tipo_stat but not for p_mod or p_can.
	 */
	public void msg(p_can_tipo_stat message,boolean update ) throws CSJsdEventException
	{  
		if (update) 
		{	
			new om001_03(message , this);
			stato=3;
			msgName = "p_can_tipo_stat";
		}
		else 
		{
			if(!CSUtility.IN(stato,(Vector)hash_stati_ammissibili.get("p_can_tipo_stat")))	
			{	
				int error_code = 0;
      
				if ((stato > 0) && (inserted_flag)) 
				{
					error_code = 1;
				}
				if (stato == -1 && updated_flag ) 
				{
					error_code = 2;
				}
				if (key_null) 
				{
		    error_code = 0;
				} 
			System.out.println("Violazione di pertinenza di stato in " +
				"tipi_statistiche " + "(" + "p_can_tipo_stat" + ")" +" : " + "stato="+stato); 
			close();
			throw new CSJsdEventException ("p_can_tipo_stat","tipi_statistiche",error_code,values_key_null,stato,(String)nomi_stati.get(new Integer(stato)));
		}
		}
	}            

/**
 * nd_stati_ammissibili is reused as a scratch variable, so each put stores a new Vector; after the
 * call the field holds the last one, the p_can_tipo_stat list.
 */
static public void setState() {
		nomi_stati.put(new Integer(1), "inserito");
		nomi_stati.put(new Integer(2), "modificato");
		nomi_stati.put(new Integer(3), "cancellato");
		nd_stati_ammissibili=new Vector();
		nd_stati_ammissibili.addElement(new Integer(-1));
		nd_stati_ammissibili.addElement(new Integer(3));
		hash_stati_ammissibili.put("p_def_tipo_stat",nd_stati_ammissibili);
		nd_stati_ammissibili=new Vector();
		nd_stati_ammissibili.addElement(new Integer(1));
		nd_stati_ammissibili.addElement(new Integer(2));
		hash_stati_ammissibili.put("p_mod_tipo_stat",nd_stati_ammissibili);
		nd_stati_ammissibili=new Vector();
		nd_stati_ammissibili.addElement(new Integer(1));
		nd_stati_ammissibili.addElement(new Integer(2));
		hash_stati_ammissibili.put("p_can_tipo_stat",nd_stati_ammissibili);
	}
}
