/*
 * Maps one row of table t_campo_stat, found by c_id_campo, onto the fields of an in-memory object,
 * and tracks a state code for it. A caller gets an instance from awake, which runs init: init
 * reads the row and sets inserted_flag when no row exists, or loads the fields and sets
 * updated_flag when it does. The msg overloads either apply a message and set stato, or check that
 * the current stato is allowed for that message, using static tables filled once by setState.
 * write_db comes last: it uses reset to prepare an INSERT or a row-locking SELECT plus UPDATE,
 * binds the fields through setData, runs the statement and closes everything.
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

/**<p>
 * Model per l'oggetto campi_statistiche<p>
 */

public class campi_statistiche extends CSModelProcess {
	
	/**
	 * Set by either constructor and used for every statement this object prepares.
	 */
	Connection con = null; // connessione per la scrittura
	CSSession session = null;
	
	PreparedStatement singleSelect = null; // select slegata per la lettura della riga singola

	PreparedStatement singleInsert = null;// insert per la scrittura su database insert slegata per l'inserimento

	PreparedStatement cursorUpdate; // update per la scrittura su database

	/**
	 * Static, so it is shared by all instances; closeCursor closes it only while current is
	 * non-null.
	 */
	static ResultSet srs; // oggetto che mantiene il cursore aperto

	static CSModelProcess current; // è il process corrente associato al cursore

	Statement cursorSelect;

	PreparedStatement updateSelect;
        ResultSet updateSelect_rs;

	/**
	 * Set by init when the key is 0; it then forces the error code in the msg checks to 0, and
	 * values_key_null carries the key text into the thrown exception.
	 */
	boolean key_null = false; 
	String values_key_null = "";
	
	/**
	 * Copies of the values as read by getData, kept beside the working fields, which messages may
	 * change.
	 */
	String _prev_id_event, _prev_c_val_filtro;
	short _prev_stato, _prev_c_ordine, _prev_c_ord_stampa, _prev_c_ord_raggruppa, _prev_c_lunghezza;
	int _prev_c_id_campo;
	String _prev_e_id_statistica, _prev_c_nome_campo, _prev_c_label, _prev_c_fl_filtro, _prev_c_fl_stampa, _prev_c_tp_codifica, _prev_c_allinea;
	Date _prev_dt_cancel;

	//	nome dell'ultimo messaggio applicato
	String msgName;

	//	definizione della struttura dell'oggetto
	String id_event;
	/**
	 * -1 means no state has been read or applied yet; getData overwrites it from column 2, and
	 * each msg overload sets 1, 2 or 3 when a message is applied.
	 */
	short stato = -1, c_ordine, c_ord_stampa, c_ord_raggruppa, c_lunghezza;
	int c_id_campo;
	String e_id_statistica, c_nome_campo, c_label, c_fl_filtro, c_val_filtro, c_fl_stampa, c_tp_codifica, c_allinea;
	Date dt_cancel;

	// chiave
	int key_0;

	// diagramma di stato
	static Hashtable hash_stati_ammissibili = new Hashtable();
	/**
	 * Scratch reference reused by setState for each message; afterwards it still points at the
	 * last vector built.
	 */
	static Vector  nd_stati_ammissibili;
	/**
	 * State code to name, used only to label the exception thrown by a failed state check; a code
	 * not present, such as -1, yields null.
	 */
	static Hashtable nomi_stati = new Hashtable();

	/** - Tipo Costruttore: default()
	 *  - Inizializzatore: no
	 *  - Costruttore con parent: no
	 *  - Prelievo dati automatico: no
	 *  - Side effects: no
	 */
	public campi_statistiche(Connection c)
{
	con = c;
}

	/** - Tipo Costruttore: default()	 */

	public campi_statistiche(CSSession session)
{
	// The session supplies the connection here; it is also kept so that setData and reset can take
	// the user id and the database provider from it.
	this.session = session;
	this.con = session.getConnection();
}

	public void init(int _c_id_campo)
{
	// Cleared first so that a later close() does not act on statements left over from an earlier
	// use.
	singleSelect = null;
	cursorUpdate = null;
	singleInsert = null;

	try { 
		singleSelect = con.prepareStatement("SELECT * FROM t_campo_stat WHERE c_id_campo = ? "); 

	}
	catch (SQLException ex) {
		CSFintoServerSelect.checkSQLException(ex);
	}

	try {

		// The key must be in the field before setSelectKey, because the binding reads the field,
		// not the argument.
		c_id_campo = _c_id_campo;

		// For example, init(0) sets key_null and appends "0 " to values_key_null.
		if (_c_id_campo == 0){
			key_null = true;
			values_key_null += c_id_campo  + " ";
		}

	 	setSelectKey(singleSelect);

		ResultSet rs = singleSelect.executeQuery();

		// cursore vuoto
		if (!rs.next()) {

			// No row: write_db will insert.
			inserted_flag=true;
		}
		else {
			// getKey must run before getData, because getData copies key_0 into c_id_campo.
			getKey(rs);
			getData(rs);
			updated_flag=true;
		}

		CSUtility.close(rs, null);

	}
	catch (SQLException ex) {

		CSFintoServerSelect.checkSQLException(ex);
	}
	catch (Exception ex) {
		ex.printStackTrace();
	}
}

	// prepara gli statement di inserimento o di aggiornamento

	public void reset(boolean inserimento, int _c_id_campo)
{
	try {

		// When inserting, only the INSERT is prepared; the locking SELECT and the UPDATE are built
		// only for an existing row.
		if (inserimento) {

			singleInsert = con.prepareStatement("INSERT INTO t_campo_stat (id_event, stato, c_id_campo, e_id_statistica, c_nome_campo, c_label, c_fl_filtro, c_val_filtro, c_fl_stampa, c_tp_codifica, c_ordine, c_ord_stampa, c_ord_raggruppa, c_lunghezza, c_allinea, dt_cancel) VALUES(? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?)");

		}
		else {

			// Without a session, the static provider of CSFintoServerSelect decides the database
			// type.
			CSDbProvider dbProvider = (session == null) 
				? CSFintoServerSelect.dbProvider
				: session.getContext().getDbProvider();

			String dbt = dbProvider.getDbType();
			// The locking clause depends on the type code. "O" adds ROWID to the select list; "Q"
			// adds WITH (ROWLOCK) and gets no FOR UPDATE; "M" gets a bare FOR UPDATE; any other
			// code gets FOR UPDATE OF with the column list, and "F" also gets WITH LOCK.
			String sql = "SELECT t1.*" 
				+ (dbt.equalsIgnoreCase("O") ? ", ROWID" : "")
				+ " FROM t_campo_stat t1"
				+ (dbt.equalsIgnoreCase("Q") ? " WITH (ROWLOCK)" : "")
				+ " WHERE c_id_campo = " + CSUtility.sqlmake(_c_id_campo);

			if (!dbt.equalsIgnoreCase("Q")) {
				sql += " FOR UPDATE";

				if (!dbt.equalsIgnoreCase("M")) {
					sql += " OF id_event, stato, c_id_campo, e_id_statistica, c_nome_campo, c_label, c_fl_filtro, c_val_filtro, c_fl_stampa, c_tp_codifica, c_ordine, c_ord_stampa, c_ord_raggruppa, c_lunghezza, c_allinea, dt_cancel"
							+ (dbt.equalsIgnoreCase("F") ? " WITH LOCK" : "");
				}
			}
 
			updateSelect = CSUtility.getPS(con, sql);

			if (dbt.equalsIgnoreCase("S") 
				|| dbt.equalsIgnoreCase("S6") 
				|| dbt.equalsIgnoreCase("Q")) {
				// A named cursor is needed so that the UPDATE below can use WHERE CURRENT OF with
				// this name.
				updateSelect.setCursorName(CSUtility.nextCursorName());
			}

			// The result set stays open so the row stays locked and positioned until write_db
			// closes it at its end.
			updateSelect_rs = updateSelect.executeQuery();

			String oracle_rowid = null;

			// The cursor is advanced once; the ROWID is read only for type "O".
			if (updateSelect_rs.next() && dbt.equalsIgnoreCase("O"))
				oracle_rowid = updateSelect_rs.getString("ROWID");

			String upd = "UPDATE t_campo_stat";

			if (dbt.equalsIgnoreCase("Q"))
				upd += " WITH (ROWLOCK)";

				upd += " SET id_event =?, stato =?, c_id_campo =?, e_id_statistica =?, c_nome_campo =?, c_label =?, c_fl_filtro =?, c_val_filtro =?, c_fl_stampa =?, c_tp_codifica =?, c_ordine =?, c_ord_stampa =?, c_ord_raggruppa =?, c_lunghezza =?, c_allinea =?, dt_cancel =?";

			boolean setWhere = false;

			// The target row is picked in one of three ways: by ROWID for "O", by the key as
			// parameter 17 for "F" and "M", and by the open cursor for every other type.
			if (dbt.equalsIgnoreCase("O"))
				upd += " WHERE ROWID='" + oracle_rowid + "'";
			else if (!dbt.equalsIgnoreCase("F") && !dbt.equalsIgnoreCase("M"))
					upd += " WHERE CURRENT OF " + updateSelect_rs.getCursorName();
				else {
					upd += " WHERE c_id_campo=?";
					setWhere = true;
				}

			cursorUpdate = con.prepareStatement(upd);

			// setData binds parameters 1 to 16 later, so together they fill all 17 placeholders.
			if (setWhere)
				cursorUpdate.setInt(17, c_id_campo);

		}
	}

	catch (SQLException ex) {

		CSFintoServerSelect.checkSQLException(ex);

	}
}

	// costruisce un oggetto che mantiene in memoria il dato letto
	// dal db

	public static campi_statistiche awake(
	Connection c,
	int _c_id_campo)
	
{
	campi_statistiche o = new campi_statistiche(c);
	o.init(_c_id_campo);
	return o;
}

	public static campi_statistiche awake(
	CSSession session,
	int _c_id_campo)

{
	campi_statistiche o = new campi_statistiche(session);
	o.init(_c_id_campo);
	return o;
}

	// chiusura del cursore
	public static void closeCursor()
{
	// Clearing current first means a second call does nothing.
	if (current != null) {

		current = null;
		try {   srs.close(); }
		catch (SQLException ex) {

			CSFintoServerSelect.checkSQLException(ex);
		}
	}
}

	// recupero dei dati chiave dal jdbc
	public void getKey(ResultSet rs) throws SQLException
{
	// Column 3 is c_id_campo, which matches its third place in the INSERT column list.
	key_0 = rs.getInt(3);
}
	// associazione dei dati chiave al prepared statement per la select
	public void setSelectKey(PreparedStatement st) throws SQLException
{
	st.setInt(1, c_id_campo);
}

	// associazione dei dati chiave al statement per la delete
	public void setDeleteKey(PreparedStatement st) throws SQLException
{
	st.setInt(1, c_id_campo);
}

	// associazione dei dati del buffer oggetto ai segnaposto del PS
	// Dati PS = Dati buffer

	public void setData(PreparedStatement st) throws SQLException
{
	String tmp;

	String logKey = "";

	logKey = logKey + CSLog.toNullString( c_id_campo); 

	// With no session, the user id comes from the project option "session.userid", and 0 is passed
	// to DBUtils.intValue as the fallback.
	int userid = (session  == null) 
		? DBUtils.intValue(CSUtility.getProjectOption("session.userid"), 0)
		: session.getUserId();
	
	// 14 timestamp digits, then the user id left-padded to 11 digits and quoted as a literal in
	// the pattern. For example, user 42 ends in 00000000042, for 25 characters in all. The field
	// is overwritten on every write.
	id_event = new SimpleDateFormat("yyyyMMddHHmmss'" 
					+ CSString.right("00000000000"+userid, 11) + "'")
			.format(new java.util.Date());

	st.setString(1, id_event);
	st.setShort(2, stato);
	st.setInt(3, c_id_campo);
	// Each text field is right-trimmed; if nothing remains, SQL NULL of type CHAR is written
	// instead.
	tmp = CSString.rtrim(e_id_statistica);
	if (tmp.length() != 0) st.setString(4, tmp); else st.setNull(4, Types.CHAR);
	tmp = CSString.rtrim(c_nome_campo);
	if (tmp.length() != 0) st.setString(5, tmp); else st.setNull(5, Types.CHAR);
	tmp = CSString.rtrim(c_label);
	if (tmp.length() != 0) st.setString(6, tmp); else st.setNull(6, Types.CHAR);
	tmp = CSString.rtrim(c_fl_filtro);
	if (tmp.length() != 0) st.setString(7, tmp); else st.setNull(7, Types.CHAR);
	tmp = CSString.rtrim(c_val_filtro);
	if (tmp.length() != 0) st.setString(8, tmp); else st.setNull(8, Types.CHAR);
	tmp = CSString.rtrim(c_fl_stampa);
	if (tmp.length() != 0) st.setString(9, tmp); else st.setNull(9, Types.CHAR);
	tmp = CSString.rtrim(c_tp_codifica);
	if (tmp.length() != 0) st.setString(10, tmp); else st.setNull(10, Types.CHAR);
	// The short fields are always written as numbers, never as NULL.
	st.setShort(11, c_ordine);
	st.setShort(12, c_ord_stampa);
	st.setShort(13, c_ord_raggruppa);
	st.setShort(14, c_lunghezza);
	tmp = CSString.rtrim(c_allinea);
	if (tmp.length() != 0) st.setString(15, tmp); else st.setNull(15, Types.CHAR);
	// A missing date is written as SQL NULL of type DATE.
	if (dt_cancel != null) st.setDate(16, dt_cancel); else st.setNull(16, Types.DATE);

}

	// associazione dei dati del PS ai dati del buffer oggetto
	// Dati buffer = Dati  PS

	public void getData(ResultSet rs) throws SQLException
{
	// The key comes from key_0, filled by getKey, rather than from the result set.
	_prev_c_id_campo = c_id_campo = key_0;
	_prev_id_event = id_event = rs.getString(1);
	_prev_stato = stato = rs.getShort(2);
	_prev_e_id_statistica = e_id_statistica = rs.getString(4);
	_prev_c_nome_campo = c_nome_campo = rs.getString(5);
	_prev_c_label = c_label = rs.getString(6);
	_prev_c_fl_filtro = c_fl_filtro = rs.getString(7);
	_prev_c_val_filtro = c_val_filtro = rs.getString(8);
	_prev_c_fl_stampa = c_fl_stampa = rs.getString(9);
	_prev_c_tp_codifica = c_tp_codifica = rs.getString(10);
	_prev_c_ordine = c_ordine = rs.getShort(11);
	_prev_c_ord_stampa = c_ord_stampa = rs.getShort(12);
	_prev_c_ord_raggruppa = c_ord_raggruppa = rs.getShort(13);
	_prev_c_lunghezza = c_lunghezza = rs.getShort(14);
	_prev_c_allinea = c_allinea = rs.getString(15);
	_prev_dt_cancel = dt_cancel = rs.getDate(16);
}

	// confronto delle chiavi primarie del buffer oggetto e del PS
	// se Buffer =PS ritorno TRUE altrimenti FALSE

	public boolean equalKey()
{
	if (c_id_campo != key_0) return(false);

	return(true);
}

	public void write_db()
{
	try {

		// The flag chooses which statements reset prepares; if neither flag is set, nothing is
		// executed but the statements are still closed.
		reset(inserted_flag, c_id_campo);

		if (inserted_flag) {
			setData(singleInsert);
			singleInsert.executeUpdate();
		}
		else if (updated_flag) {
			setData(cursorUpdate);
			cursorUpdate.executeUpdate();

		}
		close();
		// The flags are cleared only after a successful write, so a repeated call does not write
		// twice.
		inserted_flag = false;
		updated_flag = false;

	}
	catch (SQLException ex) {

		CSFintoServerSelect.checkSQLException(ex);

	}

		// Outside the try block, so the locking result set is also closed after an SQLException.
		CSUtility.close(updateSelect_rs, null);
	
}

	// chiusura degli statement aperti

	public void close()
{
	try {

		if (singleSelect != null) singleSelect.close();
		if (singleInsert != null) singleInsert.close();
		if (cursorUpdate != null) cursorUpdate.close();
		if (updateSelect != null) updateSelect.close();

	}
	catch (SQLException e) {

		System.out.println("errore nella chiusura del cursore "+e);
	}
}

	//costruzione del msg elaborato da campi_statistiche

	public void msg(p_def_campo_stat messaggio, boolean invio) throws CSJsdEventException
{
	// With invio true, om003_01 is built on the message and this object, and then stato becomes 1.
	// With invio false, stato must be in {-1, 3}. For example, a new row (inserted_flag set) that
	// has already had p_def applied has stato 1, so a second check fails with error code 1.
	if (invio){
	
		new om003_01(messaggio, this);
			stato = 1;
			msgName = "p_def_campo_stat";

	}
	else {

		// controllo degli stati ammissibili
		if (CSUtility.IN(stato, (Vector) hash_stati_ammissibili.get("p_def_campo_stat"))==false) {


			int error_code = 0; 

			// The later assignments override the earlier ones: code 2 replaces 1, and key_null
			// resets either to 0.
			if (stato > 0 && inserted_flag) error_code = 1;
			if (stato == -1 && updated_flag) error_code = 2;

			if (key_null) error_code = 0;

			System.out.println("Violazione di pertinenza di stato in campi_statistiche (p_def_campo_stat) : stato=" + stato);
			close();

			// The exception carries the message name, the class name, the error code, the key
			// text, stato and its name from nomi_stati.
			throw(new CSJsdEventException("p_def_campo_stat", "campi_statistiche", error_code, values_key_null,  stato, (String) nomi_stati.get(new Integer(stato))));

		}

	}
}

	//costruzione del msg elaborato da campi_statistiche

	
	public void msg(p_mod_campo_stat messaggio, boolean invio) throws CSJsdEventException
{
	// Applying this message sets stato 2; the check allows only 1 or 2, so a row that was never
	// defined, with stato -1, is rejected.
	if (invio){
	
		new om003_02(messaggio, this);
			stato = 2;
			msgName = "p_mod_campo_stat";

	}
	else {

		// controllo degli stati ammissibili
		if (CSUtility.IN(stato, (Vector) hash_stati_ammissibili.get("p_mod_campo_stat"))==false) {


			int error_code = 0; 

			if (stato > 0 && inserted_flag) error_code = 1;
			if (stato == -1 && updated_flag) error_code = 2;

			if (key_null) error_code = 0;

			System.out.println("Violazione di pertinenza di stato in campi_statistiche (p_mod_campo_stat) : stato=" + stato);
			close();

			throw(new CSJsdEventException("p_mod_campo_stat", "campi_statistiche", error_code, values_key_null,  stato, (String) nomi_stati.get(new Integer(stato))));

		}

	}
}

	//costruzione del msg elaborato da campi_statistiche

	
	public void msg(p_can_campo_stat messaggio, boolean invio) throws CSJsdEventException
{
	// Applying this message sets stato 3, which p_def_campo_stat accepts again afterwards; the
	// check allows only 1 or 2.
	if (invio){
	
		new om003_03(messaggio, this);
			stato = 3;
			msgName = "p_can_campo_stat";

	}
	else {

		// controllo degli stati ammissibili
		if (CSUtility.IN(stato, (Vector) hash_stati_ammissibili.get("p_can_campo_stat"))==false) {


			int error_code = 0; 

			if (stato > 0 && inserted_flag) error_code = 1;
			if (stato == -1 && updated_flag) error_code = 2;

			if (key_null) error_code = 0;

			System.out.println("Violazione di pertinenza di stato in campi_statistiche (p_can_campo_stat) : stato=" + stato);
			close();

			throw(new CSJsdEventException("p_can_campo_stat", "campi_statistiche", error_code, values_key_null,  stato, (String) nomi_stati.get(new Integer(stato))));

		}

	}
}

	// generazione della hashtable per stati ammissibili e stati per il messaggio campi_statistiche


	public static void setState()
{
	// Builds one vector of allowed codes per message name, for the msg checks to look up.
	nomi_stati.put(new Integer(1), "inserito");
	nomi_stati.put(new Integer(2), "modificato");
	nomi_stati.put(new Integer(3), "cancellato");

	nd_stati_ammissibili = new  Vector();
	nd_stati_ammissibili.addElement(new Integer(-1));
	nd_stati_ammissibili.addElement(new Integer(3));
	hash_stati_ammissibili.put("p_def_campo_stat", nd_stati_ammissibili);
	nd_stati_ammissibili = new  Vector();
	nd_stati_ammissibili.addElement(new Integer(1));
	nd_stati_ammissibili.addElement(new Integer(2));
	hash_stati_ammissibili.put("p_mod_campo_stat", nd_stati_ammissibili);
	nd_stati_ammissibili = new  Vector();
	nd_stati_ammissibili.addElement(new Integer(1));
	nd_stati_ammissibili.addElement(new Integer(2));
	hash_stati_ammissibili.put("p_can_campo_stat", nd_stati_ammissibili);
}

	static {
		// Runs once when the class loads, so the tables are filled before any msg check.
		setState();
	}

}// fine Classe
