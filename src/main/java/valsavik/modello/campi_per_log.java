/*
 * Keeps one row of table t_campo_log, keyed by c_id_campo, in memory as a small state machine and
 * writes it back. init reads the row or marks it as new. The msg overloads either apply a message
 * through an om005_xx object and set stato, or check that the current stato admits that message.
 * write_db then prepares an insert, or a locking select plus an update, through reset, binds the
 * fields with setData and closes every statement. Static tables built when the class loads map
 * each message name to its admissible states and each state code to a name. Callers get an
 * instance from awake, send messages, then call write_db.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

/**
 * inserted_flag and updated_flag are inherited from CSModelProcess; init sets one of them and
 * write_db clears both.
 */
public class campi_per_log extends CSModelProcess {

	//=============== cursori singleton
	Connection con = null;
	CSSession session = null;
	java.sql.PreparedStatement singleSelect = null;
	java.sql.PreparedStatement singleInsert = null;
	/**
	 * Prepared only in the update branch of reset, with a WHERE clause that depends on the
	 * database type.
	 */
	java.sql.PreparedStatement cursorUpdate;
	static java.sql.ResultSet srs;
	static CSModelProcess current;
	java.sql.Statement cursorSelect;
	/**
	 * The locking select opened by reset. Its result set stays open until the update has run,
	 * because some dialects update WHERE CURRENT OF its cursor; write_db closes it last.
	 */
	java.sql.PreparedStatement updateSelect;
	java.sql.ResultSet updateSelect_rs;

	//=============== variabili per controllo Chiave a null in init
	boolean key_null = false;
	/**
	 * Accumulates the key text for each null key seen, for example init(0) leaves "0 ", and is
	 * passed to every state-violation exception.
	 */
	String values_key_null = "";

	//=============== campi precedenti
	String _prev_id_event;
	short _prev_stato;
	int _prev_c_id_campo;
	short _prev_cod_table;
	String _prev_c_nome_campo;
	String _prev_c_label;
	String _prev_c_fl_stampa;
	short _prev_c_ordine;
	String _prev_c_fl_filtro;
	java.sql.Date _prev_dt_cancel;

	//=============== variabili temporanee
	String msgName;

	//=============== campi correnti
	String id_event;
	/**
	 * -1 means no stored row has been loaded; getData overwrites it with the stored stato, and
	 * only p_def_campo_log admits -1.
	 */
	short stato = -1;
	int c_id_campo;
	short cod_table;
	String c_nome_campo;
	String c_label;
	String c_fl_stampa;
	short c_ordine;
	String c_fl_filtro;
	java.sql.Date dt_cancel;

	//=============== hash dati statici di controllo stati
	static java.util.Hashtable hash_stati_ammissibili = new java.util.Hashtable();

	//=============== vettori dati statici di controllo stati
	static java.util.Vector nd_stati_ammissibili;

	//=============== hash nomi stati
	static java.util.Hashtable nomi_stati = new java.util.Hashtable();

	//=============== Key
	int key;

	//=============== Inizializzazione variabili di controllo stati
	static {

		//=============== creazione hash nomi stati
		setState();
	}

	//=============== costruttori
	public campi_per_log(Connection con) {
		// With no session, reset uses CSFintoServerSelect.dbProvider and setData reads the user id
		// from the project option "session.userid", defaulting to 0.
		this.con = con;
	}

	public campi_per_log(CSSession session) {
		this.session = session;
		this.con = session.getConnection();
	}


	//=============== metodi di init, msg, reset, close, log
	// init(key) imposta le variabili leggendo solamente i dati relativi ad una chiave specifica.
	// La reset() si limita a preparare le query di aggiornamento.
	public void init(int _c_id_campo) {
		// Drops any statements from an earlier init so that write_db re-prepares them through
		// reset.
		singleSelect = null;
		cursorUpdate = null;
		singleInsert = null;

		try {
			singleSelect = con.prepareStatement("SELECT * FROM t_campo_log WHERE c_id_campo = ? ");
		} catch (SQLException ex) {
			CSFintoServerSelect.checkSQLException(ex);
		}
			try {
				c_id_campo = _c_id_campo;
				// A key of 0 counts as a null key, which later forces error_code to 0 in every msg
				// check.
				if (_c_id_campo == 0) {
					key_null = true;
					values_key_null += c_id_campo + " ";
				}
				setSelectKey(singleSelect);
				ResultSet rs = singleSelect.executeQuery();
				// A missing row is marked for insertion; a found row is loaded and marked for
				// update.
				if (!(rs.next())) // non trovato
					{
						inserted_flag = true;
					} else // trovato
								{
						// getKey must run before getData, because getData copies key into
						// c_id_campo and its _prev_ copy.
						getKey(rs);
						getData(rs);
						updated_flag = true;
					}
				CSUtility.close(rs, null);
      } catch (SQLException ex) {
      	CSFintoServerSelect.checkSQLException(ex);
      } catch(Exception ex) {
      	ex.printStackTrace();
      }
	}

  /**
   * Prepares an INSERT when _inserted_flag is set; otherwise it locks the row with a SELECT and
   * prepares an UPDATE that targets it in a dialect-specific way.
   */
  public void reset(boolean _inserted_flag, int _c_id_campo) {
    try {
      if (_inserted_flag) {
        singleInsert = con.prepareStatement("INSERT INTO t_campo_log (id_event, stato, c_id_campo, cod_table, c_nome_campo, c_label, c_fl_stampa, c_ordine, c_fl_filtro, dt_cancel) "
        + "VALUES(? ,? ,? ,? ,? ,? ,? ,? ,? ,?)");
      } else {

        CSDbProvider dbProvider = session == null ? CSFintoServerSelect.dbProvider : session.getContext().getDbProvider();
        String dbt = dbProvider.getDbType();
        // For type "O" with key 5 this gives "SELECT t1.*, ROWID FROM t_campo_log t1 WHERE
        // c_id_campo = " plus sqlmake(5) and " FOR UPDATE OF" with the column list. "Q" adds WITH
        // (ROWLOCK) and no FOR UPDATE, "M" ends at FOR UPDATE, and "F" appends WITH LOCK.
        String sql = "SELECT t1.*" + (dbt.equalsIgnoreCase("O") ? ", ROWID" : "") + " FROM t_campo_log t1"
          + (dbt.equalsIgnoreCase("Q") ? " WITH (ROWLOCK)" : "") + " WHERE c_id_campo = "
          + CSUtility.sqlmake(_c_id_campo);
        if (!dbt.equalsIgnoreCase("Q")) {
          sql += " FOR UPDATE";
          if (!dbt.equalsIgnoreCase("M"))
            sql += " OF id_event, stato, c_id_campo, cod_table, c_nome_campo, c_label, c_fl_stampa, c_ordine, c_fl_filtro, dt_cancel"
              + (dbt.equalsIgnoreCase("F") ? " WITH LOCK" : "");
        } 
    	  updateSelect = CSUtility.getPS(con, sql);
        // The cursor name has to be set before executeQuery, so that the WHERE CURRENT OF clause
        // below can name it.
        if (dbt.equalsIgnoreCase("S") || dbt.equalsIgnoreCase("S6") || dbt.equalsIgnoreCase("Q"))
          updateSelect.setCursorName(CSUtility.nextCursorName());
        updateSelect_rs = updateSelect.executeQuery();

        String oracle_rowid = null;
        // Only the ROWID read depends on next(); the UPDATE below is built in every non-insert
        // case.
        if (updateSelect_rs.next())
          if (dbt.equalsIgnoreCase("O"))
            oracle_rowid = updateSelect_rs.getString("ROWID");

          String upd = "UPDATE t_campo_log";

          if (dbt.equalsIgnoreCase("Q"))
            upd += " WITH (ROWLOCK)";

          upd += " SET id_event =?, stato =?, c_id_campo =?, cod_table =?, c_nome_campo =?, c_label =?, c_fl_stampa =?, c_ordine =?, c_fl_filtro =?, dt_cancel =?";
          boolean setWhere = false;
          if (dbt.equalsIgnoreCase("O")) {
            // On "O" the ROWID read above goes into the SQL text as a literal instead of a
            // parameter.
            upd += " WHERE ROWID='" + oracle_rowid + "'";
          } else if (dbt.equalsIgnoreCase("F") || dbt.equalsIgnoreCase("M")) {
            upd += " WHERE c_id_campo=?";
            setWhere = true;
          } else {
            // The remaining dialects run a positioned update on the cursor of updateSelect_rs,
            // which must still be open when executeUpdate runs.
            upd += " WHERE CURRENT OF " + updateSelect_rs.getCursorName();
          }
          cursorUpdate = con.prepareStatement(upd);
          // Parameter 11 is bound once here, and setData later binds only parameters 1 to 10. It
          // uses the field c_id_campo, which write_db also passes as _c_id_campo.
          if (setWhere)
            cursorUpdate.setInt(11, c_id_campo);
        }
      } catch (SQLException ex) {
      	CSFintoServerSelect.checkSQLException(ex);
      }
  }

	/**
	 * Factory that returns an instance already initialised for key; inserted_flag or updated_flag
	 * then tells whether the row exists.
	 */
	public static campi_per_log awake(Connection conn, int key) {
		campi_per_log campi = new campi_per_log(conn);
		campi.init(key);
		return campi;
	}
	
	public static campi_per_log awake(CSSession session, int key) {
		campi_per_log campi = new campi_per_log(session);
		campi.init(key);
		return campi;
	}
	
	//=============== closeCursor
	public static void closeCursor() {
		if (current != null) {
			current = null;
			try {
				srs.close();
			} catch (SQLException ex) {
				CSFintoServerSelect.checkSQLException(ex);
			}
		}
	}

	//=============== getKey
	public void getKey(ResultSet rs) throws SQLException {
		// Column 3 is c_id_campo, following the column order used by the INSERT.
		key = rs.getInt(3);
	}

	//=============== setSelectKey
	public void setSelectKey(PreparedStatement statement) throws SQLException {
		statement.setInt(1, c_id_campo);
	}

	//=============== setDeleteKey
	public void setDeleteKey(PreparedStatement statement) throws SQLException {
		statement.setInt(1, c_id_campo);
	}

	//=============== set
	public void setData(PreparedStatement statement) throws SQLException {

    // Costruzione chiave logica
    String logKey = "";
    logKey += CSLog.toNullString(c_id_campo);
    int user;
    if (session == null)
      user = DBUtils.intValue(CSUtility.getProjectOption("session.userid"), 0);
    else
      user = session.getUserId();
    // The user id is zero-padded to 11 digits and quoted as a literal in the pattern. For user 42
    // this gives 14 timestamp digits followed by "00000000042", 25 characters in all.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss'" + CSString.right("00000000000" + user, 11) + "'");
    
    java.util.Date now = new java.util.Date();
    id_event = formatter.format(now);

		statement.setString(1, id_event);
		statement.setShort(2, stato);
		statement.setInt(3, c_id_campo);
		if (cod_table != 0)
			statement.setShort(4, cod_table);
		else
			statement.setNull(4, java.sql.Types.SMALLINT);
		String tmpStr;
		tmpStr = CSString.rtrim(c_nome_campo);
		if (tmpStr.length() != 0)
			statement.setString(5, tmpStr);
		else
			statement.setNull(5, java.sql.Types.CHAR);
		tmpStr = CSString.rtrim(c_label);
		if (tmpStr.length() != 0)
			statement.setString(6, tmpStr);
		else
			statement.setNull(6, java.sql.Types.CHAR);
		tmpStr = CSString.rtrim(c_fl_stampa);
		if (tmpStr.length() != 0)
			statement.setString(7, tmpStr);
		else
			statement.setNull(7, java.sql.Types.CHAR);
		statement.setShort(8, c_ordine);
		tmpStr = CSString.rtrim(c_fl_filtro);
		if (tmpStr.length() != 0)
			statement.setString(9, tmpStr);
		else
			statement.setNull(9, java.sql.Types.CHAR);
		if (dt_cancel != null)
			statement.setDate(10, dt_cancel);
		else
			statement.setNull(10, java.sql.Types.DATE);
	}

	//=============== get
	public void getData(ResultSet rs) throws SQLException {
		// c_id_campo comes from key, which getKey read from column 3, not from a separate read
		// here.
		c_id_campo = _prev_c_id_campo = key;
		id_event = _prev_id_event = rs.getString(1);
		stato = _prev_stato = rs.getShort(2);
		cod_table = _prev_cod_table = rs.getShort(4);
		c_nome_campo = _prev_c_nome_campo = rs.getString(5);
		c_label = _prev_c_label = rs.getString(6);
		c_fl_stampa = _prev_c_fl_stampa = rs.getString(7);
		c_ordine = _prev_c_ordine = rs.getShort(8);
		c_fl_filtro = _prev_c_fl_filtro = rs.getString(9);
		dt_cancel = _prev_dt_cancel = rs.getDate(10);
	}

	//=============== equalKey
	public boolean equalKey() {
		if (c_id_campo != key)
			// L'oggetto e' in memoria ma ha la chiave non corrispondente a quella selezionata con il cursore
			return (false);
		else {
			// L'oggetto e' in memoria ha la stessa chiave
			return (true);
		}//else
	}

	//=============== write_db
	public void write_db() {
		try {
			// reset runs even when neither flag is set; it then opens the locking select but
			// nothing is executed.
			reset(inserted_flag, c_id_campo);
			if (inserted_flag) {
				// insert
				setData(singleInsert);
				singleInsert.executeUpdate();
			} else if (updated_flag) {
				// update
				setData(cursorUpdate);
				cursorUpdate.executeUpdate();
			}
			// Statements are closed before the flags are cleared, so after an SQLException the
			// flags stay set. A second write_db writes nothing until a msg or init sets a flag
			// again.
			close();
			inserted_flag = false;
			updated_flag = false;
    } catch (SQLException ex) {
      CSFintoServerSelect.checkSQLException(ex);
	  }
    // Runs even after an SQLException, and comes after close() because the positioned update
    // needed this result set open.
    CSUtility.close(updateSelect_rs, null);
	}

	//=============== close
	public void close() {
		try {
			if (singleSelect != null)
				singleSelect.close();
			if (singleInsert != null)
				singleInsert.close();
			if (cursorUpdate != null)
				cursorUpdate.close();
			if (updateSelect != null)
				updateSelect.close();
		} catch (SQLException e) {
			System.out.println("errore nella chiusura del cursore " + e);
		}
	}

	//=============== msg
	public void msg(p_def_campo_log message, boolean override)
		throws CSJsdEventException {
		// With override the message is applied and stato becomes 1; without it only admissibility
		// is checked. error_code is 1 when stato>0 on a new row, 2 when stato is -1 on a loaded
		// row, and 0 on a null key. For example, after an override sets stato 1 on a new row, a
		// second unforced p_def_campo_log fails with code 1, because 1 is not in {-1,3}.
		if (override) {
			new om005_01(message, this);
			stato = 1;
			msgName = "p_def_campo_log";
		} else {
			// Controllo stato e pertinenza di stato
			if (!(CSUtility.IN(stato, ((java.util.Vector) hash_stati_ammissibili.get("p_def_campo_log"))))) {
				// Violazione di pertinenza di stato
				int error_code = 0;
				if (stato > 0 && inserted_flag)
					error_code = 1;
				if (stato == -1 && updated_flag)
					error_code = 2;
				if (key_null)
					error_code = 0;
				System.out.println("Violazione di pertinenza di stato in campi_per_log (p_def_campo_log) : stato=" + stato);
				close();
				throw new CSJsdEventException(
					"p_def_campo_log",
					"campi_per_log",
					error_code,
					values_key_null,
					stato,
					(String) nomi_stati.get(new Integer(stato)));
			}
		}
	}

	//=============== msg
	public void msg(p_mod_campo_log message, boolean override)
		throws CSJsdEventException {
		// Same check as for p_def_campo_log, with admissible states {1,2} and applied state 2.
		if (override) {
			new om005_02(message, this);
			stato = 2;
			msgName = "p_mod_campo_log";
		} else {
			// Controllo stato e pertinenza di stato
			if (!(CSUtility.IN(stato, ((java.util.Vector) hash_stati_ammissibili.get("p_mod_campo_log"))))) {
				// Violazione di pertinenza di stato
				int error_code = 0;
				if (stato > 0 && inserted_flag)
					error_code = 1;
				if (stato == -1 && updated_flag)
					error_code = 2;
				if (key_null)
					error_code = 0;
				System.out.println("Violazione di pertinenza di stato in campi_per_log (p_mod_campo_log) : stato=" + stato);
				close();
				throw new CSJsdEventException(
					"p_mod_campo_log",
					"campi_per_log",
					error_code,
					values_key_null,
					stato,
					(String) nomi_stati.get(new Integer(stato)));
			}
		}
	}

	//=============== msg
	public void msg(p_can_campo_log message, boolean override)
		throws CSJsdEventException {
		// Same check again, with admissible states {1,2}; applying the message sets stato 3.
		if (override) {
			new om005_03(message, this);
			stato = 3;
			msgName = "p_can_campo_log";
		} else {
			// Controllo stato e pertinenza di stato
			if (!(CSUtility.IN(stato, ((java.util.Vector) hash_stati_ammissibili.get("p_can_campo_log"))))) {
				// Violazione di pertinenza di stato
				int error_code = 0;
				if (stato > 0 && inserted_flag)
					error_code = 1;
				if (stato == -1 && updated_flag)
					error_code = 2;
				if (key_null)
					error_code = 0;
				System.out.println("Violazione di pertinenza di stato in campi_per_log (p_can_campo_log) : stato=" + stato);
				close();
				throw new CSJsdEventException(
					"p_can_campo_log",
					"campi_per_log",
					error_code,
					values_key_null,
					stato,
					(String) nomi_stati.get(new Integer(stato)));
			}
		}
	}

	//=============== setState
	public static void setState() {
		// States 1, 2 and 3 are named here; -1, meaning no row loaded, has no name.
		nomi_stati.put(new Integer(1), "inserito");
		nomi_stati.put(new Integer(2), "modificato");
		nomi_stati.put(new Integer(3), "cancellato");

		// p_def_campo_log
		nd_stati_ammissibili = new java.util.Vector();
		nd_stati_ammissibili.addElement(new Integer(-1));
		nd_stati_ammissibili.addElement(new Integer(3));
		hash_stati_ammissibili.put("p_def_campo_log", nd_stati_ammissibili);

		// p_mod_campo_log
		nd_stati_ammissibili = new java.util.Vector();
		nd_stati_ammissibili.addElement(new Integer(1));
		nd_stati_ammissibili.addElement(new Integer(2));
		hash_stati_ammissibili.put("p_mod_campo_log", nd_stati_ammissibili);

		// p_can_campo_log
		nd_stati_ammissibili = new java.util.Vector();
		nd_stati_ammissibili.addElement(new Integer(1));
		nd_stati_ammissibili.addElement(new Integer(2));
		hash_stati_ammissibili.put("p_can_campo_log", nd_stati_ammissibili);

	}
}
