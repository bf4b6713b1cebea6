package valsavik.log;

import valsavik.db.DBUtils;
import valsavik.db.ResultSetWrapper;
import valsavik.db.SingleRecord;
import valsavik.db.Table;
import valsavik.db.client.CSSelect;
import valsavik.generatore.Ddrec;
import valsavik.generatore.Ddrecdbf;
import valsavik.generatore.Ddrecele;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.modello.p_can_table;
import valsavik.modello.p_def_table;
import valsavik.modello.p_mod_table;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

// CSRegistroAttivita
//
//******************************************************************************

public class CSRegistroAttivita  {
	

	// costanti
	public final static int LOGGED_TABLES = 0x0001;       			// Tabelle loggate
	public final static int UNLOGGED_TABLES = 0x0002;     			// Tabelle non loggate
	public final static int ALL_TABLES = LOGGED_TABLES | UNLOGGED_TABLES; 	// Tutte le tabelle

	private static SimpleDateFormat sdfLog = new SimpleDateFormat("yyyy/MM/dd");
	private static SimpleDateFormat sdfSQL = new SimpleDateFormat("dd/MM/yyyy");

	//******************************************************************************
	//getTables
	//
	public static Vector getTables(CSSession workSession) {
		
		Vector v = new Vector();
		
		// carico il dizionario del database
		CSPrjContext ctxt = workSession.getContext();
		ObjectInputStream oisRec = null;
		try {
			InputStream is = CSRegistroAttivita.class.getClassLoader()
					.getResourceAsStream(ctxt.getName() + "/modello/ddrec.ser");
			oisRec = new ObjectInputStream(is);
			
			//+++++++ ddrec +++++++
			Ddrecdbf hashRec  = (Ddrecdbf) oisRec.readObject();
			String key = null;
			Ddrec r;
			Enumeration enm = hashRec.keys();
			while (enm.hasMoreElements()) {
				key = (String) enm.nextElement();
				r = (Ddrec) hashRec.get(key);
				if (r.is_log) {
					v.add(r.rec_alias);
				}
			}
			//-------- ddrec --------
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Errore nella lettura del file serializzato (" +
					ctxt.getName() + "/modello/ddrec.ser)");
		} finally {
			try {
				if (oisRec != null)
					oisRec.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return v;
	}

	/**
	 * Recupera l'elenco delle tabelle definite per il log (CS_TABLE).
	 * @param workSession
	 */
	public static Vector getLoggedTables(CSSession workSession) {
		Vector v = new Vector();
		try {
			Table t = ResultSetWrapper.getInstance(workSession.getConnection(),
					"select * from cs_table order by descrizione").getTable(true);
			for (int i=0; i<t.size(); i++)
				v.add(new CSTable(workSession, t.getSingleRecord(i)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		/// da cs_table
		return v;
	}

	/**
	 * Recupera l'elenco dei nomi delle tabelle della cs_table.
	 * @param workSession
	 */
	public static Vector getLoggedTableNames(CSSession workSession) {
		Vector v = new Vector();
		try {
			Table t = ResultSetWrapper.getInstance(workSession.getConnection(),
					"select * from cs_table").getTable(true);
			for (int i=0; i<t.size(); i++)
				v.add(CSString.trim(t.getString(i, "nome_tabella")));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return v;
	}
	/**
	 * Aggiunge un record alla cs_table.
	 * Ritorna true se l'operazione e' andata a buon fine, false in caso contrario.
	 * @param workSession
	 * @return
	 */
	public static boolean logTable(CSSession workSession, HttpServletRequest request) {

		int cod_table = Integer.parseInt("0" +
				CSString.trim(request.getParameter("cod_table")));
		String descrizione = CSString.trim(request.getParameter("descrizione"));
		String nome_tabella = CSString.trim(request.getParameter("nome_tabella"));
		String nome_vista_sel = CSString.trim(request.getParameter("nome_vista_sel"));
		String campi_intestaz = CSString.trim(request.getParameter("campi_intestaz"));

		return logTable(workSession, cod_table, descrizione, nome_tabella, nome_vista_sel, campi_intestaz);
	}

	/**
	 * Aggiunge un record alla cs_table.
	 * Ritorna true se l'operazione e' andata a buon fine, false in caso contrario.
	 * @param workSession
	 * @return
	 */
	public static boolean logTable(CSSession workSession,
			int cod_table, String descrizione, String nome_tabella,
			String nome_vista_sel, String campi_intestaz) {

		// se la tabella esiste gia' segnalo un errore
		if ((nome_tabella.equals("")) || (DBUtils.getSingleRecord(workSession.getConnection(),
				"select * from cs_table where nome_tabella = " + CSUtility.sqls(nome_tabella)) != null))
			return false;
		try {
			p_def_table pd = new p_def_table();
			pd.cod_table =  (short) _get_new_cod_table(workSession, "cod_table","cs_table",Short.MAX_VALUE);
			pd.descrizione = descrizione;
			pd.nome_tabella = nome_tabella;
			pd.nome_vista_sel = nome_vista_sel;
			pd.campi_intestaz = campi_intestaz;
			pd.fl_log = "y";
			pd.sendMsg(workSession);
			workSession.getConnection().commit();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			try { workSession.getConnection().rollback(); } catch (Exception exx) {}
			return false;
		}
	}

	/**
	 * Aggiorna un record della cs_table.
	 * Ritorna true se l'operazione e' andata a buon fine, false in caso contrario.
	 * @param workSession
	 * @return
	 */
	public static boolean editTable(CSSession workSession, HttpServletRequest request) {

		int cod_table = Integer.parseInt("0" +
				CSString.trim(request.getParameter("cod_table")));
		String descrizione = CSString.trim(request.getParameter("descrizione"));
		String nome_tabella = CSString.trim(request.getParameter("nome_tabella"));
		String nome_vista_sel = CSString.trim(request.getParameter("nome_vista_sel"));
		String campi_intestaz = CSString.trim(request.getParameter("campi_intestaz"));

		return editTable(workSession, cod_table, descrizione, nome_tabella, nome_vista_sel, campi_intestaz);
	}

	/**
	 * Aggiorna un record della cs_table.
	 * Ritorna true se l'operazione e' andata a buon fine, false in caso contrario.
	 * @param workSession
	 * @return
	 */
	public static boolean editTable(CSSession workSession,
			int cod_table, String descrizione, String nome_tabella,
			String nome_vista_sel, String campi_intestaz) {

		// se la tabella non esiste gia' segnalo un errore
		if (DBUtils.getSingleRecord(workSession.getConnection(),
				"select * from cs_table where cod_table = " + cod_table) == null)
			return false;
		try {
			p_mod_table pm = new p_mod_table();
			pm.cod_table = (short) cod_table;
			pm.descrizione = descrizione;
			pm.nome_tabella = nome_tabella;
			pm.nome_vista_sel = nome_vista_sel;
			pm.campi_intestaz = campi_intestaz;
			pm.fl_log = "y";
			pm.sendMsg(workSession);
			workSession.getConnection().commit();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			try { workSession.getConnection().rollback(); } catch (Exception exx) {}
			return false;
		}
	}
	/**
	 * Cancella un record dalla cs_table.
	 * Ritorna true se l'operazione e' andata a buon fine, false in caso contrario.
	 * @param workSession
	 * @return
	 */
	public static boolean unlogTable(CSSession workSession, int cod_table) {

		try {
			p_can_table pc = new p_can_table();
			pc.cod_table = (short) cod_table;
			pc.data_evento = CSDate.getDate();
			pc.sendMsg(workSession);
			workSession.getConnection().commit();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			try { workSession.getConnection().rollback(); } catch (Exception exx) {}
			return false;
		}
	}




	/**
	 * Costruisce la lista di opzioni (i tag <option> e </option>) relative
	 * alla lista delle tabelle che si possono loggare (e di quelle che lo sono gia'
	 * oppure di tutte quelle possibili).
	 * Il parametro type puo' assumere i seguenti valori:
	 * 1 - mostra le tabelle loggate
	 * 2 - mostra le tabelle non loggate
	 * 3 - mostra tutte le tabelle (default)
	 * @param workSession
	 * @param out
	 * @param defaultValue
	 * @param type
	 * @return il primo elemento della lista.
	 * @throws IOException
	 */
	public static String writeOptions(CSSession workSession, Writer out,
			String defaultValue, boolean emptyValue, int type) throws IOException {
		return writeOptions(workSession, out, defaultValue, emptyValue, type, true);
	}
	
	/**
	 * Costruisce la lista di opzioni (i tag <option> e </option>) relative
	 * alla lista delle tabelle che si possono loggare (e di quelle che lo sono gia'
	 * oppure di tutte quelle possibili).
	 * Il parametro type puo' assumere i seguenti valori:
	 * 1 - mostra le tabelle loggate
	 * 2 - mostra le tabelle non loggate
	 * 3 - mostra tutte le tabelle (default)
	 * Con il parametro keyAsDescription si permette di forzare
	 * la chiave come descrizione (utile in alcuni casi di ricerca
	 * nella cs_table).
	 * @param workSession
	 * @param out
	 * @param defaultValue
	 * @param type
	 * @return il primo elemento della lista.
	 * @throws IOException
	 */
	public static String writeOptions(CSSession workSession, Writer out,
			String defaultValue, boolean emptyValue,
			int type, boolean keyAsDescription) throws IOException {

		// vettori
		Vector logged;
		Vector all;
		String first_element = "";

		// carico i dati
		logged = valsavik.log.CSRegistroAttivita.getLoggedTables(workSession);
		all = valsavik.log.CSRegistroAttivita.getTables(workSession);

		// se richiesto inserisco un valore vuoto
		if (emptyValue)
			out.write("<option value=\"\"></option>\n");

		// switch sul tipo
		switch (type) {
		case LOGGED_TABLES: // mostro le tabelle loggate
			first_element = _build_out(workSession, out, defaultValue, logged, null, keyAsDescription); break;
		case UNLOGGED_TABLES: // mostro le tabelle non loggate
			first_element = _build_out(workSession, out, defaultValue, all, logged, keyAsDescription); break;
		case ALL_TABLES: // mostro tutte le tabelle (default)
		default: first_element = _build_out(workSession, out, defaultValue, all, null, keyAsDescription);
		}

		// se richiesto inserisco un valore vuoto
		return (emptyValue ? "" : first_element);
	}
	
	/**
	 * Costruisce la tabella di opzioni relativa ai campi di una Table.
	 * Il parametro onlyLogged indica se mostrare tutti i campi della
	 * tabella oppure solo quelli 'logged'.
	 * 
	 * @param workSession
	 * @param out
	 * @param tableName
	 * @param defaultValue
	 * @param emptyValue
	 * @param onlyLogged
	 * @return
	 * @throws IOException
	 */
	public static String writeFieldOptions(CSSession workSession, Writer out,
			String tableName, String defaultValue, boolean emptyValue, boolean onlyLogged) throws IOException {

		// carico i dati
		if (tableName.equals("LOGIN")) tableName = "t_juser"; // nel caso degli accessi la table e' LOGIN
		
		// se richiesto inserisco un valore vuoto
		if (emptyValue)
			out.write("<option value=\"\"></option>\n");
		
		Vector fields = CSField.getFields(tableName, workSession, onlyLogged);
		return _build_out(workSession, out, defaultValue, fields, null, true);
	}

	//******************************************************************************
	//buildLog
	// Costruisce il dump del log sincronizzando i due eventuali filedump e database table
	//
	public static Vector buildLog(CSSession workSession, Map params) {
		int max_righe = 5000;
		Vector rows = new Vector();
		// determino nome della tabella per la quale devo stampare le informazioni
		String table_name = CSString.trim(getParameter(params, "table_name"));

		CSTable cst = new CSTable(workSession, table_name);
		Vector logged = getLoggedTables(workSession);

		if (table_name.equals("LOGIN")) cst.nome_tabella = "t_juser"; // nel caso degli accessi la table e' LOGIN
		String table = cst.nome_tabella;
		String vista = cst.nome_vista_sel;

		// costruisco la select in scrittura per essere in grado di completarla successivamente
		CSSelect css = new CSSelect("select ", " from " + vista + " ");

		Vector keys = _getTableKeys(workSession, table);
		if (keys.size() == 0) {
			css.select += "*";
			css.addWhere("1=2");
		}
		for (int i=0; i<keys.size(); i++) {
			String fieldName = ((Ddrecele)keys.elementAt(i)).element_id;
			if (i > 0) css.select += ",";
			css.select += fieldName;
			System.out.println("Key "+i+" - " + fieldName);
		}

		// recupero i criteri di estrazione dei dati
		int fields = Integer.parseInt("0" +
				CSString.trim(getParameter(params, "fields")));
		for (int i=0; i<fields; i++) {
			String field_name = CSString.trim(getParameter(params, "field_name_" + i));
			String field_value = CSString.trim(getParameter(params, "field_value_" + i));
			if (!field_name.equals("") && !field_value.equals("")) {
				css.addWhere(CSSelect.translate(workSession.getContext(), field_name, field_value));
			}
		}
		System.out.println("SELECT 1 = " + css.getStmt());

		/// recupero la self_key ---------------------------------
		String ele_chiavi = "";
		Connection cnn = workSession.getConnection();
		ResultSetWrapper rsw = ResultSetWrapper.getInstance(cnn, css.getStmt(), false);
		while (rsw.next()) {
			String chiave = "";
			/// concateno le chiavi
			for (int i=0; i<keys.size(); i++) {
				if (i > 0) chiave += "#";
				String fieldName = ((Ddrecele)keys.elementAt(i)).element_id;
				if (fieldName.startsWith("dt_")) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					chiave += sdf.format(rsw.getDate(i+1));
				}
				else
					chiave += CSString.trim(rsw.getObject(i+1));
			}

			/// inserisco la chiave primaria nell'insieme
			if (ele_chiavi.length() > 0) ele_chiavi += ",";
			ele_chiavi += "'" + chiave + "'";
		}
		if (ele_chiavi.length() == 0 && !table.equalsIgnoreCase("t_log")) {
			// nessuna chiave trovata: esco, tranne che per la t_log i cui eventi
			// possono essere recuperati con filtri non legati alla self_key
			return rows;
		}
		System.out.println("Chiavi = " + ele_chiavi);
		
		CSPrjContext ctxt = workSession.getContext();
		// recupero i parametri speciali per il log
		String table_log = CSString.trim(getParameter(params, "t_log"));
		if (table_log.length() == 0) table_log = "t_log";
		// solo le tabelle di log che CSLog costruisce: t_log, t_log_AAAA, t_log_AAAAMM
		if (!table_log.matches("(?i)t_log(_[0-9]{4}([0-9]{2})?)?")) return rows;

		Date da_data = workSession.lib.date.parseSqlDate(CSString.trim(getParameter(params, "da_data")));
		Date a_data = workSession.lib.date.parseSqlDate(CSString.trim(getParameter(params, "a_data")));
		String da_ora = CSString.trim(getParameter(params, "da_ora"));
		String a_ora = CSString.trim(getParameter(params, "a_ora"));
		String user_id = CSString.trim(getParameter(params, "user_id"));
		String str_campo = CSString.trim(getParameter(params, "campo"));
		String str_valore_prec = CSString.trim(getParameter(params, "valore_prec"));
		String str_valore_att = CSString.trim(getParameter(params, "valore_att"));
		// recupero gli eventi
		CSSelect css_log = new CSSelect("select * ",
		" from " + table_log + " ", "", "", "ORDER BY data_evento DESC,ora_evento DESC");
		// per la t_log applico direttamente i filtri sui campi, altrimenti filtro per entita'
		if (table.equalsIgnoreCase("t_log")) {
			for (int i=0; i<fields; i++) {
				String field_name = CSString.trim(getParameter(params, "field_name_" + i));
				String field_value = CSString.trim(getParameter(params, "field_value_" + i));
				if (!field_name.equals("") && !field_value.equals("")) {
					css_log.addWhere(CSSelect.translate(workSession.getContext(), field_name, field_value));
				}
			}
		}
		else css_log.addWhere("nome_entita = " + cst.cod_table);


		if (da_data != null) css_log.addWhere(" data_evento >= " + CSUtility.sqld(da_data) + " ");
		if (a_data != null) css_log.addWhere(" data_evento <= " + CSUtility.sqld(a_data) + " ");
		if (!CSString.trim(da_ora).equals("")) {
			css_log.addWhere(" ora_evento >= " + CSUtility.sqls(da_ora) + " ");
		}
		if (!CSString.trim(a_ora).equals("")) {
			css_log.addWhere(" ora_evento <= " + CSUtility.sqls(a_ora) + " ");
		}
		if (!CSString.trim(user_id).equals(""))
			css_log.addWhere(CSSelect.translate(ctxt, "id_operatore", user_id) + " ");
		if (!str_campo.equals(""))
			css_log.addWhere(CSSelect.translate(ctxt, "campo", str_campo) + " ");
		if (!str_campo.equals("") && !str_valore_prec.equals(""))
			css_log.addWhere(CSSelect.translate(ctxt, "valore_prec", str_valore_prec) + " ");
		if (!str_campo.equals("") && !str_valore_att.equals(""))
			css_log.addWhere(CSSelect.translate(ctxt, "valore_att", str_valore_att) + " ");

		if (ele_chiavi.length() > 0) css_log.addWhere(" chiave in (" + ele_chiavi + ")");

		System.out.println("SELECT 2 = " + css_log.getStmt());

		rsw = ResultSetWrapper.getInstance(workSession.getConnection(),	css_log.getStmt(), false);

		/// inserisco i dati
		java.util.Date data_evento = a_data; 
		java.util.Calendar cal = Calendar.getInstance();
		cal.setTime(da_data != null ? da_data : LogDump.PRIMA_DATA);

		java.util.Calendar last_cal = Calendar.getInstance();
		if (a_data != null) last_cal.setTime(a_data);
		java.util.Date last_data_evento = a_data; 
		
		// solo se il parametro di configurazione lo indica
		// leggo anche i dump dei log
		String sql = "Select opt_value from cs_option where opt_name = 'esportaLog' ";
		boolean esportaLog = CSString.trim(DBUtils.getSingleValue(cnn, sql, 1)).equalsIgnoreCase("y");
		int conta = 0;
		String ele_chiavi_dump = ele_chiavi.replaceAll(" *' *", "") ; // per rimuovere gli apici singoli
		while (rsw.next()) {
			conta++;
			// Prendo la data dell'ultimo evento recuperato.
			data_evento = rsw.getDate("data_evento");
			
			// riempio il vettore che contiene tutti i campi della tabella t_log
			LogDump.Evento e = new LogDump.Evento();
			e.data_evento = data_evento;
			e.ora_evento = CSString.trim(rsw.getString("ora_evento"));
			e.id_operatore = rsw.getInt("id_operatore", 0);
			e.chiave = CSString.trim(rsw.getString("chiave"));
			e.campo = CSString.trim(rsw.getString("campo"));
			e.messaggio = CSString.trim(rsw.getString("messaggio"));
			e.valore_prec = CSString.trim(rsw.getString("valore_prec"));
			e.valore_att = CSString.trim(rsw.getString("valore_att"));
			e.nome_entita = rsw.getInt("nome_entita", 0);

			// controllo se il messaggio ha una traduzione locale
			String tmp = workSession.getLocalString(e.messaggio);
			e.messaggio = tmp.equals("???") ? e.messaggio : tmp;

			riempiVettore(workSession, cst, params, rows, e, logged);
			if (conta >= max_righe) {
				Vector row = new Vector();
				row.add(new CSField("out_of_max_righe",""));
				rows.add(row);
				break;
			}
			last_data_evento = data_evento;
			last_cal.setTime(last_data_evento);
			
		}
		rsw.close();

		// Leggo i dump solo se non ho eventi in memoria oppure se l'ultimo
		// evento letto non precede la data iniziale di ricerca
		if (esportaLog &&
				(data_evento == null || da_data == null || da_data.compareTo(data_evento) <= 0)) {
			LogDump.Evento e = new LogDump.Evento();
			Enumeration en = LogDump.cercaLog(ctxt,cst.cod_table,cal.getTime(),last_cal.getTime(),ele_chiavi_dump);
			while (en.hasMoreElements()) {
				e = (LogDump.Evento) en.nextElement();
				// controllo che se l'utente specifica il campo di modifica questo sia condiviso con il dump
				if (str_campo.length() == 0 || 
					str_campo.indexOf(e.campo) > -1  ) {
					riempiVettore(workSession, cst, params, rows, e, logged);
				}
			}
		}

		return rows;
	}

	private static void riempiVettore(CSSession workSession, CSTable cst,
			Map params, Vector rows, LogDump.Evento e, Vector logged) {
		Vector row = new Vector();

		row.add(new CSField(workSession.getLocalString("registri_attivita.filtro.data"), e.data_evento));
		row.add(new CSField(workSession.getLocalString("registri_attivita.filtro.ora"), e.ora_evento));
		row.add(new CSField(workSession.getLocalString("registri_attivita.filtro.operatore"), new Integer(e.id_operatore)));
		row.add(new CSField(workSession.getLocalString("registri_attivita.filtro.messaggio"), e.messaggio));

		/// Costruisco il valore relativo alla self key
		CSTable cst2 = cst;
		Map params2 = params;

		// se l'entita e' "t_log" devo recuperare la tabella collegata;
		// in questa ricerca non uso i filtri sui campi dei parametri
		if (cst.nome_tabella.equalsIgnoreCase("t_log")) {
			// manipolo la tabella utilizzata per la ricerca
			for (int i = 0; i < logged.size(); i++) {
				Object o = logged.elementAt(i);
				if (o != null && ((CSTable)o).cod_table == e.nome_entita) {
					cst2 = (CSTable)o;
				}
			}

			// manipolo i parametri utilizzati per la ricerca
			params2 = new HashMap();
			params2.put("fields", new String[] {"0"});
		}

		if (!_addOtherFields(workSession, row, cst2, e.chiave.split("\\#"), params2))
			return;	
 
		CSField campo =
			new CSField(workSession.getLocalString("registri_attivita.filtro.campo"),
					(workSession.getLocalString(e.campo.toLowerCase()).equals("???") ? e.campo : workSession.getLocalString(e.campo.toLowerCase())));

		row.add(campo);
		row.add(new CSField(workSession.getLocalString("registri_attivita.filtro.valore_prec"), e.valore_prec));
		row.add(new CSField(workSession.getLocalString("registri_attivita.filtro.valore_att"), e.valore_att));

		System.out.println("leggo = " + e.data_evento+" "+e.ora_evento+
				" operatore = "+ e.id_operatore + 
				" messaggio = " +e.messaggio+
				" campo = "+e.campo+
				" v.Prec = "+ e.valore_prec + 
				" v.Attuale = "+e.valore_att);
		rows.add(row);
	}

	private static String getParameter(Map m, String pName) {
		String[] val = (String[]) m.get(pName);
		return (val == null) ? null : val[0];
	}

	/**
	 * Agginge alla riga di stampa i campi di intestazione della tabella.
	 * Ritorna false in caso di problemi (in un cui bisogna saltare la riga).
	 * @param session
	 * @param row
	 * @param cst
	 * @param values
	 * @param params
	 * @return
	 */
	private static boolean _addOtherFields(CSSession session, Vector row,
			CSTable cst, String[] values, Map params) {

		String table = cst.nome_tabella;
		if (table.equals("LOGIN")) table = "t_juser"; // nel caso degli accessi la table e' LOGIN
		String vista = cst.nome_vista_sel;

		// costrisco il decodificatore della stringa (andro' ad inserire i campi di intestazione)
		String[] ci = cst.campi_intestaz.split("\\,");

		// costruisco il comando
		CSSelect css = new CSSelect("select ", " from " + vista + " ");

		// inserisco le informazioni relative ai campi
		for (int i=0; i<ci.length; i++) {
			if (CSString.trim(ci[i]).equals("")) continue;
			css.select += ci[i] + ",";
		}
		if (css.select.endsWith(","))
			css.select = css.select.substring(0, css.select.length()-1);

		// costruisco la where con gli elementi
		Vector keys = _getTableKeys(session, table);
		for (int i=0; i<keys.size() && i<values.length; i++) {
			String fieldName = ((Ddrecele)keys.elementAt(i)).element_id;
			String valore = values[i];
			// valgono i controlli fatti sulle date
			if (session.getContext().getFieldInfo(fieldName).ele_type == 2) {
				try {
					synchronized (sdfLog) { valore = sdfSQL.format(sdfLog.parse(valore)); }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			css.addWhere(CSSelect.translate(session.getContext(),
					((Ddrecele)keys.elementAt(i)).element_id, valore));
		}

		// recupero i criteri di estrazione dei dati
		String field_name, field_value;
		int fields = Integer.parseInt("0" +
				CSString.trim(getParameter(params, "fields")));
		for (int i=0; i<fields; i++) {
			field_name = CSString.trim(getParameter(params, "field_name_" + i));
			field_value = CSString.trim(getParameter(params, "field_value_" + i));
			if (!field_name.equals("") && !field_value.equals("")) {
				css.addWhere(CSSelect.translate(session.getContext(), field_name, field_value));
			}
		}

		// eseguo la query e recupero il risultato
		SingleRecord sr = DBUtils.getSingleRecord(session.getConnection(), css.getStmt());
		if (sr == null) return false;

		// prendo i campi successivi
		String caption = "", value = "", separator = "";
		for (int i=0; i<sr.getColumnCount(); i++) {
			separator = (i % 2 != 0 ? "<br>" : ", "); // permette di andare a capo ogni due elementi
			String tmp = session.getContext().getFieldInfo(CSString.trim(sr.getColumns()[i].name)).label;
			if (CSString.trim(tmp).equals("")) tmp = sr.getColumns()[i].name;
			caption += tmp + separator;
			value += _toStringValue(session, sr.getObject(i)) + separator;
		}
		// tolgo l'ultimo carattere superfluo
		caption = caption.substring(0, caption.length() - separator.length());
		value = value.substring(0, value.length() - separator.length());

		// inserisco nella riga il risultato
		row.add(new CSField(caption, value));

		return true;
	}

	/**
	 * Trasforma il valore nel modo corretto per la funzione di toString().
	 * @param o
	 * @return
	 */
	private static String _toStringValue(CSSession _ws, Object o) {
		if (o instanceof java.util.Date)
			return _ws.lib.date.formatDate((java.util.Date) o);
		else
			return CSString.trim(o);
	}

	/**
	 * Ottiene il Vector relativo alle chiavi della tabella.
	 * @param table
	 * @return
	 */
	private static Vector _getTableKeys(CSSession session, String table) {
		Vector keys = new Vector();
		Vector fields = CSUtility.getDdreceleVector(session.getContext().getName(), table);
		for (int i=0; i<fields.size(); i++)
			if (((Ddrecele)fields.elementAt(i)).is_key.equalsIgnoreCase("y"))
				keys.add(fields.elementAt(i));
		return keys;
	}

	/**
	 * Costruisce la <option> di <select> per vToWrite[0..size-1] e con defaultValue.
	 * Si NON scrive i sotto elementi di vToExclude[0..size-1].
	 * Restituisce il primo elemento della lista.
	 * @param workSession
	 * @param out
	 * @param defaultValue
	 * @param vToWrite
	 * @param vToExclude
	 * @return
	 * @throws IOException
	 */
	private static String _build_out(CSSession workSession, Writer out,
			String defaultValue, Vector vToWrite, Vector vToExclude,
			boolean keyAsDescription) throws IOException {

		String first_element = "";

		if (vToExclude == null) vToExclude = new Vector();

		// costruisco gli elementi della select
		for (int i=0; i<vToWrite.size(); i++) {
			Object o = vToWrite.elementAt(i);
			if (o == null) continue; // l'oggetto 'o' potrebbe essere null
			// se e' una stringa
			String table_name = "";
			String description = "";
			if (o instanceof String)
				table_name = description = CSString.trim(o);
			// oppure se e' una tabella
			else if (o instanceof CSTable) {
				table_name = ((CSTable) o).nome_tabella;
				description = (keyAsDescription) ? ((CSTable) o).nome_tabella
						                 : ((CSTable) o).descrizione;
			}

			// oppure se e' un campo
			else if (o instanceof CSField)
				table_name = description = ((CSField) o).field_name;

			// la select di default in caso di ritorno come parametro
			if (i == 0 || table_name.equalsIgnoreCase(defaultValue))
				first_element = table_name;

			// non scrivo gli elementi presenti in vToExclude
			// mostro all'utente la descrizione, non il nome table (viene utilizzato
			// nel parametro <option value=...>
			if (_to_exclude(table_name, vToExclude))
				continue;
			
			// traduco la descrizione se presente un termine sostitutivo
			String tmp = workSession.getLocalString(table_name.toLowerCase());
			description = tmp.equals("???") ? description : tmp;
			
			out.write("<option value=\"" + table_name + "\"");

			// se la stringa e' uguale a default value scrivo [selected]
			if (table_name.equalsIgnoreCase(defaultValue))
				out.write(" selected");

			out.write(">" + description + "</option>\n");

		}

		return first_element;

	}

	/**
	 * Controlla che value non sia un elemento di toExclude.
	 * @param value
	 * @param toExclude
	 * @return
	 */
	private static boolean _to_exclude(String value, Vector toExclude) {
		for (int i=0; i<toExclude.size(); i++)
			if (toExclude.elementAt(i).equals(value)) return true;
		return false;
	}

	/**
	 * Genera un nuovo codice campo per la tabella cs_table evitando che
	 * il generatore del dbms utilizzato si saturi.
	 * @param workSession
	 * @param cod_num
	 * @param vista
	 * @param max_muneratore
	 * @return
	 */
	private static int _get_new_cod_table(CSSession workSession, String cod_num, String vista, int max_muneratore) {
		int last_id = DBUtils.intValue((Number) DBUtils.getSingleValue(workSession.getConnection(),
				"select max(" + cod_num + ") from " + vista, 1), 0);
		int new_tid = CSUtility.getnewtid(workSession, cod_num) ;

		if (new_tid >= max_muneratore) {
			return _get_first_cod_table_available(workSession, cod_num, vista);

		}
		// "Ignoro" i codici sotto l'ultimo codice utilizzato 
		new_tid = CSUtility.getnewtid(workSession, cod_num) ;
		while (new_tid <= last_id) {
			new_tid = CSUtility.getnewtid(workSession, cod_num)	;
		}
		return new_tid ;
	}

	/*
	 * Restituisce il primo codice libero scorrendo i record della vista.
	 */
	private static int _get_first_cod_table_available(CSSession workSession, String cod_num, String vista) {
		int current_id = 0;
		ResultSetWrapper rsw = ResultSetWrapper.
		getInstance(workSession.getConnection(), "select * from " + vista);
		while (rsw.next()) {
			current_id++;
			if (current_id != rsw.getInt(cod_num, current_id))
				break;
		}
		return current_id;
	}
	

	public static void main(String[] args) {
		CSSession workSession = new CSPrjContext("C:\\eclipse\\dev\\millennium\\webapps\\WEB-INF\\csj.ini").
			createSession(-100);
		Map params = new HashMap();
		params.put("id_anagrafica", new String [] {"161787"});
		params.put("table_name", new String [] {"t_assistito"});
		params.put("fields", new String [] {"1"});
		params.put("field_name_0", new String [] {"id_anagrafica"});
		params.put("field_value_0", new String [] {"1202615"});
		params.put("da_data", new String [] {"01-01-2005"});
		params.put("a_data", new String [] {"10-09-2008"});
		
		CSRegistroAttivita.buildLog(workSession, params);
	}

}
