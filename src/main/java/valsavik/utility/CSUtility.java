package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.exception.CSWrappedException;
import valsavik.generatore.Ddrec;
import valsavik.generatore.Ddrecdbf;
import valsavik.generatore.Ddrecele;
import valsavik.generatore.Ddreceledbf;
import valsavik.generatore.utility.Infoddele;
import valsavik.generatore.utility.ListDdeleParent;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.lang.CSType;
import valsavik.lang.csuti;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Una classe di microutilità
 */
public class CSUtility
{
	public static int npag = 0;

	public static final short NO_LOOKUP = 0;
	public static final short FAST_LOOKUP = 1;
	public static final short DB_LOOKUP = 2;

	protected static Hashtable projectOptions = new Hashtable();
	protected static ListDdeleParent listDdele;
	/**
	 * Keyed by project package; each value is the field map loaded by getFieldInfo.
	 */
	protected static Hashtable projectsTable = new Hashtable();
	private static String ipPrefix = "";
	private static long cursorNumber;
	static {
		try {
			// Each address byte is masked with 0xFF because Java bytes are signed, then
			// left-padded to two hex digits: -1 becomes ff and 5 becomes 05. A 4-byte address
			// gives 8 hex digits.
			byte[] addr = InetAddress.getLocalHost().getAddress();
			for (int i = 0; i < addr.length; i++) {
				ipPrefix += CSString.right("0" + Integer.toHexString(0xFF & addr[i]), 2);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Random rnd = new Random(System.currentTimeMillis());
			ipPrefix = Long.toHexString(rnd.nextLong());
		}
		System.out.println("ipPrefix=" + ipPrefix);
		cursorNumber = 0;
	}

	/**
	 * Restituisce una opzione di progetto identificata dalla chiave specificata.
	 * 
	 * @param key
	 *            Chiave della opzione di progetto
	 * @return Opzione di progetto o null nel caso che non esista alcuna opzione specificata dalla chiave.
	 */
	public static Object getProjectOption(Object key)
	{
		return projectOptions.get(key);
	}

	/**
	 * Imposta una opzione di progetto.
	 * 
	 * @param key
	 *            Chiave della opzione di progetto
	 * @param value
	 *            Valore della opzione di progetto
	 */
	public static void setProjectOption(Object key, Object value)
	{
		// Hashtable also rejects a null value, with a NullPointerException.
		if (key == null)
			throw new IllegalArgumentException("CSUtility.getProjectOption(): La chiave specificata \u00e8 nulla");
		projectOptions.put(key, value);
	}

	/**
	 * Non utilizzabile in una applicazione web: solleva sempre una {@link UnsupportedOperationException}.
	 * 
	 * @param fieldName
	 *            Nome del campo (complessivo di nome di alias) di un archivio
	 * @return Nessun valore: il metodo solleva sempre una eccezione
	 */
	public static Infoddele getFieldInfo(String fieldName)
	{
		throw new UnsupportedOperationException(
				"*** CSUtility.getFieldInfo() non pu\u00f2 essere chiamata in una applicazione web !!!! ***");
	}

	/**
	 * Restituisce le informazioni relative al campo identificato da nome specificato. Il nome di alias deve precedere il nome campo e i due
	 * nomi devono essere separati da un punto. Il nome del progetto deve essere quello abitualmente definito per i pacchetti che identificano
	 * il progetto e che contengono i relativi servlets.
	 * 
	 * @param projectPackage
	 *            Nome del progetto
	 * @param fieldName
	 *            Nome del campo (complessivo del nome alias) di un archivio
	 * @return Informazioni sul campo o <tt>null</tt> se non esiste alcun archivio con tale nome
	 */
	public static Infoddele getFieldInfo(String projectPackage, String fieldName)
	{
		return getFieldInfo(CSUtility.class.getClassLoader(), projectPackage, fieldName);
	}

	/**
	 * Restituisce le informazioni relative al campo identificato dal nome specificato utilizzando un particolare class loader.
	 * 
	 * @param cl
	 *            Class loader con cui reperire le informazioni. Il CL deve avere come radice la prima directory del package che identifica il
	 *            progetto (serve per reperire il file ListDdele.ser).
	 * @param projectPackage
	 *            Nome del progetto
	 * @param fieldName
	 *            Nome del campo (complessivo del nome alias) di un archivio
	 * @return Informazioni sul campo o <tt>null</tt> se non esiste alcun archivio con tale nome
	 */
	public static Infoddele getFieldInfo(ClassLoader cl, String projectPackage, String fieldName)
	{
		// Lookup keys are lower-case and carry no alias, so Anag.ID_Comune becomes id_comune.
		fieldName = fieldName.toLowerCase();
		if (fieldName == null)
			throw new IllegalArgumentException("getFieldInfo(): project o fieldName sono null!");
		fieldName = fieldName.substring(fieldName.lastIndexOf('.') + 1);
		//
		// Prima trovo la mappa che relativa al progetto...
		//
		Hashtable ht = (Hashtable) projectsTable.get(projectPackage);
		if (ht == null)
		{
			try
			{
				// First source: the serialized map at projectPackage/modello/ListDdele.ser,
				// resolved through cl.
				ObjectInputStream ois = new ObjectInputStream(cl.getResourceAsStream(projectPackage + "/modello/ListDdele.ser"));
				ht = (Hashtable) ois.readObject();
				projectsTable.put(projectPackage, ht);
			}
			catch (Exception ex)
			{
				System.out.println("Non trovo ListDdele.ser, carico la classe " + projectPackage + ".modello.ListDdele");
				try
				{
					// Fallback: the public static field ht of class
					// projectPackage.modello.ListDdele. A clone goes into the cache while this
					// call reads the field's own map. If this also fails, the RuntimeException
					// carries the message of the first failure.
					Class c = Class.forName(projectPackage + ".modello.ListDdele", true, cl);
					ht = (Hashtable) c.getField("ht").get(null);
					projectsTable.put(projectPackage, ht.clone());
				}
				catch (Exception exx)
				{
					exx.printStackTrace();
					throw new RuntimeException("CSUtility.getFieldInfo() > " + ex.getMessage());
				}
			}
		}
		return (Infoddele) ht.get(fieldName);
	}

	/**
	 * Restituisce le informazioni relative al campo specificato
	 * 
	 * @param prj
	 *            Progetto di riferimento (es.: "dental")
	 * @param table
	 *            Nome complessivo della tabella di appartenenza del campo
	 * @param field
	 *            Nome del campo
	 * @return Informazioni relative al campo specificato
	 **/
	public static Ddrecele getDdrecele(String prj, String table, String field)
	{
		// An unknown table or field ends in an exception rather than a null result.
		Vector v = getDdreceleVector(prj, table);
		field = field.trim();
		// Vector.indexOf would call String.equals: the search goes through Ddrecele.equals
		int i = 0;
		while (i < v.size() && !v.elementAt(i).equals(field))
			i++;
		return (Ddrecele) v.elementAt(i);
	}

	/**
	 * Restituisce il vettore (ordinato come quello prodotto da una "Select *") dei campi dell'archivio specificato
	 * 
	 * @param prj
	 *            Progetto di riferimento (es.: "dental")
	 * @param table
	 *            Archivio di riferimento
	 */
	public static Vector getDdreceleVector(String prj, String table)
	{
		return getDdreceleVector(CSUtility.class.getClassLoader(), prj, table);
	}

	/**
	 * Restituisce il vettore (ordinato come quello prodotto da una "Select *") dei campi dell'archivio specificato utilizzando un particolare
	 * class loader.
	 * 
	 * @param cl
	 *            Class loader con cui reperire le informazioni. Il CL deve avere come radice la prima directory del package che identifica il
	 *            progetto (serve per reperire i file ddrecele.ser e ddrec.ser).
	 * @param prj
	 *            Progetto di riferimento (es.: "dental")
	 * @param table
	 *            Archivio di riferimento
	 */
	public static Vector getDdreceleVector(ClassLoader cl, String prj, String table)
	{
		table = table.trim();
		ObjectInputStream oisRec = null;
		ObjectInputStream oisRecEle = null;
		try
		{
			InputStream is = null;
			is = cl.getResourceAsStream(prj + "/modello/ddrecele.ser");
			oisRecEle = new ObjectInputStream(is);
			Ddreceledbf hashRecEle = (Ddreceledbf) oisRecEle.readObject();
			is = cl.getResourceAsStream(prj + "/modello/ddrec.ser");
			oisRec = new ObjectInputStream(is);
			Ddrecdbf hashRec = (Ddrecdbf) oisRec.readObject();
			String key = null;
			for (Enumeration enumera = hashRec.keys(); enumera.hasMoreElements();)
			{
				key = (String) enumera.nextElement();
				Ddrec r = (Ddrec) hashRec.get(key);
				if (r.rec_alias.equalsIgnoreCase(table))
					return (Vector) hashRecEle.get(key);
			}
			return null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(
					"Errore nella lettura dei file serializzati (modello/ddrecele.ser; /modello/ddrec.ser)");
		}
		finally
		{
			try
			{
				oisRec.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				oisRecEle.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Determina il tipo di lookup di un campo
	 * 
	 * @param fieldInfo
	 *            Informazioni di un specifico campo
	 * @return Tipo di lookup
	 * @see #NO_LOOKUP
	 * @see #FAST_LOOKUP
	 * @see #DB_LOOKUP
	 **/
	public static short getLookupType(Infoddele fieldInfo)
	{
		if (fieldInfo == null)
			throw new IllegalArgumentException("getLookupType(): fieldInfo is null!");
		// A decoding table takes precedence over a # in ele_desc.
		if (fieldInfo.tab_decodifica != null)
			return DB_LOOKUP;
		if (fieldInfo.ele_desc != null)
		{
			if (fieldInfo.ele_desc.indexOf("#") > -1)
				return FAST_LOOKUP;
			else
				return NO_LOOKUP;
		}
		else
			return NO_LOOKUP;
	}

	/**
	 * Nome unico per i cursori.
	 */
	public synchronized static String nextCursorName()
	{
		// Synchronized because cursorNumber is shared; the counter wraps to 0 after
		// Long.MAX_VALUE. The host prefix keeps names apart across machines and the counter keeps
		// them apart within this class. A counter of 26 gives the suffix _1a.
		if (cursorNumber == Long.MAX_VALUE)
			cursorNumber = 0;
		else
			cursorNumber++;
		return "SS" + ipPrefix + "_" + Long.toHexString(cursorNumber);
	}

	/** UPDATE numeratore */
	private static int _updateNum(Connection con, String cod_num, String dbType, boolean reverse) throws Exception
	{
		Statement st = null, st2 = null;
		ResultSet rs = null;
		try
		{
			// The counter row is locked while it is read, so concurrent increments of the same
			// cod_num wait instead of reading the same value. The lock syntax depends on dbType: Q
			// uses a ROWLOCK table hint, the others use FOR UPDATE. M, H2 and P omit OF u_numero,
			// and F also gets WITH LOCK.
			String sqlup = "SELECT u_numero FROM tab_numeratori";
			if (dbType.equalsIgnoreCase("Q"))
				sqlup += " WITH (ROWLOCK) WHERE cod_num = " + sqls(cod_num);
			else
			{
				sqlup += " WHERE cod_num = " + sqls(cod_num) + " FOR UPDATE";
				if (!(dbType.equalsIgnoreCase("M") || dbType.equalsIgnoreCase("H2") || dbType.equalsIgnoreCase("P")))
					sqlup += " OF u_numero";
				if (dbType.equalsIgnoreCase("F"))
					sqlup += " WITH LOCK";
			}

			// Stays -1 when no row matches, which tells getnewtid to create the counter.
			int u_num = -1;
			st = con.createStatement();
			// Plain key predicate; for S, S6 and Q it is replaced below by WHERE CURRENT OF on a
			// uniquely named cursor.
			String upWhere = " WHERE cod_num=" + sqls(cod_num);
			if (dbType.equalsIgnoreCase("S") || dbType.equalsIgnoreCase("S6") || dbType.equalsIgnoreCase("Q"))
			{
				// Su questi DB l'aggiornamento avviene sulla riga corrente di un cursore con nome univoco
				String s = nextCursorName();
				st.setCursorName(s);
				upWhere = " WHERE CURRENT OF " + s;
			}
			try
			{
				// A driver that rejects the timeout is tolerated, and the query then runs without
				// one.
				st.setQueryTimeout(20);
			}
			catch (Throwable t)
			{
			}
			rs = st.executeQuery(sqlup);
			if (rs.next())
			{
				if (reverse)
				{
					// The counter never goes below 0, so a stored 0 stays 0 in reverse mode. A
					// stored 7 gives 6 in reverse mode and 8 otherwise.
					u_num = rs.getInt(1) - 1;
					if (u_num < 0) u_num = 0;
				}
				else
					u_num = rs.getInt(1) + 1;

				sqlup = " UPDATE tab_numeratori SET u_numero=" + u_num + upWhere;
				st2 = con.createStatement();
				try
				{
					st2.setQueryTimeout(20);
				}
				catch (Throwable t)
				{
				}
				st2.executeUpdate(sqlup);
			}
			return u_num;
		}
		finally
		{
			close(rs, st);
			close(null, st2);
		}
	}

	/**
	 * <p>
	 * Esegue l'incremento di un numeratore e restituisce il valore del nuovo
	 * </p>
	 * <p>
	 * Se il numeratore richiesto non esiste, lo crea e restituisce come valore 1, quindi quello iniziale.
	 * </p>
	 * 
	 * @param con
	 *            Connessione al DB
	 * @param cod_num
	 *            Chiave del numeratore da incrementare
	 * @return Il nuovo valore del numeratore
	 */
	public static int getnewtid(Connection con, String cod_num)
	{
		// Takes the database type from the global CSFintoServerSelect.dbProvider, not from con.
		return getnewtid(con, cod_num, valsavik.db.client.CSFintoServerSelect.dbProvider.getDbType(), false);
	}

	public static int getnewtid(CSSession session, String cod_num, boolean reverse)
	{
		return getnewtid(session.getConnection(), cod_num, session.getContext().getDbProvider().getDbType(), reverse);
	}

	public static int getnewtid(CSSession session, String cod_num)
	{
		return getnewtid(session, cod_num, session.getContext().getDbProvider().getDbType());
	}

	public static int getnewtid(CSSession session, String cod_num, String db_type)
	{
		return getnewtid(session.getConnection(), cod_num, session.getContext().getDbProvider().getDbType(), false);
	}

	/**
	 * <p>
	 * Esegue l'incremento di un numeratore e restituisce il valore del nuovo.
	 * </p>
	 * 
	 * <p>
	 * Se il numeratore richiesto non esiste, lo crea e restituisce come valore 1, quindi quello iniziale.
	 * </p>
	 * 
	 * @param con
	 *            Connessione al DB
	 * @param cod_num
	 *            Chiave del numeratore da incrementare
	 * @param dbType
	 *            Tipo di DB
	 * @return Il nuovo valore del numeratore
	 */
	public static int getnewtid(Connection con, String cod_num, String dbType, boolean reverse)
	{
		// Nothing here commits. Unless con is in auto-commit mode, the row lock taken by the
		// locking SELECT is held until the caller commits or rolls back, and other callers on the
		// same cod_num wait for it.
		Statement st = null;
		int u_num = 0;
		try
		{
			// A -1 from the update means no row exists for cod_num, so the counter is created with
			// value 1. If that insert raises an SQLException, the update is run once more and its
			// result is returned as is, -1 included.
			u_num = _updateNum(con, cod_num, dbType, reverse);
			if (u_num == -1)
			{
				u_num = 1;
				String s = "INSERT INTO tab_numeratori VALUES (" + sqls(cod_num) + "," + u_num + ")";
				try
				{
					st = con.createStatement();
					st.execute(s);
				}
				catch (SQLException ex)
				{
					// Inserimento fallito: riprovo con l'aggiornamento del numeratore
					close(null, st);
					u_num = _updateNum(con, cod_num, dbType, reverse);
				}
				finally
				{
					close(null, st);
				}
			}
			return u_num;
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				CSFintoServerSelect.checkSQLException((SQLException) ex);
			// The rollback undoes every uncommitted change on con, not just the counter update,
			// before the error is rethrown wrapped in CSWrappedException.
			try
			{
				// Annullo gli eventuali aggiornamenti del numeratore
				con.rollback();
			}
			catch (Throwable transactionEx)
			{
				if (transactionEx instanceof SQLException)
					CSFintoServerSelect.checkSQLException((SQLException) transactionEx);
				transactionEx.printStackTrace();
			}
			throw new CSWrappedException(ex);
		}
	}

	/**
	 * Converte un intero in stringa.
	 * 
	 * @param val
	 *            Valore intero
	 * @return La stringa corrispondente al valore intero. Es.: 3 -> "3"
	 */
	public static String sqlmake(int val)
	{
		return Integer.toString(val);
	}

	/**
	 * Converte un intero in stringa.
	 * 
	 * @param val
	 *            Valore intero
	 * @return La stringa corrispondente al valore intero. Es.: 3 -> "3"
	 */
	public static String sqlmake(short val)
	{
		return Short.toString(val);
	}

	/**
	 * Converte un float in stringa.
	 * 
	 * @param val
	 *            Valore float
	 * @return La stringa corrispondente al valore float. Es.: 3.45 -> "3.45"
	 */
	public static String sqlmake(float val)
	{
		return Float.toString(val);
	}

	/**
	 * Converte un double in stringa.
	 * 
	 * @param val
	 *            Valore double
	 * @return La stringa corrispondente al valore double. Es.: 3.45 -> "3.45"
	 */
	public static String sqlmake(double val)
	{
		return Double.toString(val);
	}

	/**
	 * Converte un long in stringa.
	 * 
	 * @param val
	 *            Valore long
	 * @return La stringa corrispondente al valore long. Es.: 3 -> "3"
	 */
	public static String sqlmake(long val)
	{
		return Long.toString(val);
	}

	/**
	 * Converte un Oggetto in stringa. Il metodo individua il tipo in base alla classe dell'oggetto java.
	 * 
	 * @param obj
	 *            Il parametro da convertire
	 * @return La stringa corrispondente al valore. Es.: 35 -> "35"
	 */
	public static String sqlmake(java.lang.Object obj)
	{
		// Codes 25 to 31 are read as String, Integer, Short, Double, Float, java.util.Date and
		// java.sql.Date, as the casts show. Any other code yields the string -1.
		switch (CSType.getCSType(obj))
		{
			case CSType.STRING:
				String str = (String) obj;
				return csuti.sqls(str);
			case CSType.INTEGER:
				return ((Integer) obj).toString();
			case CSType.SHORT:
				return ((Short) obj).toString();
			case CSType.DOUBLE:
				return ((Double) obj).toString();
			case CSType.FLOAT:
				return ((Float) obj).toString();
			case CSType.DATE:
				java.util.Date data_app = (java.util.Date) obj;
				return ConvertDate(data_app);
			case CSType.SQLDATE:
				java.sql.Date sqldata = (java.sql.Date) obj;
				java.util.Date utildata = new java.util.Date(sqldata.getTime());
				return ConvertDate(utildata);
			// No break here: after the message, control falls through to the common -1 result.
			case -1:
				System.out.println("tipo di dati non supportato nella java.lang.CSType");
			default:
				break;
		}
		return "-1";
	}

	/**
	 * Prepara una stringa per l'incorporazione in una comando SQL, racchiudendola tra delimitatori (apostrofi). Esempio; da: "Pippo "Topolino""
	 * a: "'Pippo "Topolino"'". Il metodo effettua un doppio "replace": una volta per gli apostrofi, delimitatori SQL, e una per il backslash,
	 * che viene raddoppiato.
	 * 
	 * @param obj
	 *            Il valore da preparare
	 * @return La stringa modificata
	 */
	public static String sqls(Object obj)
	{
		// Apostrophes and backslashes are both doubled before quoting, so l'a\b becomes 'l''a\\b'.
		// Dates are formatted through CSDate.getDate first. A null obj throws a
		// NullPointerException.
		String str;
		if (obj instanceof java.util.Date)
			str = valsavik.lang.CSDate.getDate((java.util.Date) obj);
		else
			str = obj.toString();
		str = csuti.replace(str, "'", "''");
		// Gestione del backslash
		str = csuti.replace(str, "\\", "\\\\");
		return "'" + str + "'";
	}

	/**
	 * Prepara una data per l'incorporazione in un comando SQL. Accetta sia un oggetto di classe String sia uno di classe java.util.Date.
	 * 
	 * @param obj
	 *            La data bianca
	 * @return String La data preparata per l'incorporazione in linguaggio sql
	 */
	public static String sqld(Object obj)
	{
		java.util.Date utildata;
		// conversione da String a java.util.Date
		if (obj instanceof String)
		{
			String strdate = (String) obj;
			strdate = CSDate.getDate(strdate);
			if (strdate == null) return "";
			strdate = CSDate.CheckDate(strdate);
			if (strdate == null) return "";
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			try
			{
				utildata = sdf.parse(strdate);
				return ConvertDate(utildata);
			}
			catch (ParseException ex)
			{
				return "";
			}
		}
		else if (obj instanceof java.util.Date)
		{
			java.util.Date data_app = (java.util.Date) obj;
			return ConvertDate(data_app);
		}
		else if (obj instanceof java.sql.Date)
		{
			java.sql.Date sqldata = (java.sql.Date) obj;
			utildata = new java.util.Date(sqldata.getTime());
			return ConvertDate(utildata);
		}
		else
			return "";
	}

	/**
	 * Metodo di servizio usato da sqld per convertire la data in una stringa sql
	 * 
	 * @param utildata
	 *            La data da convertire
	 * @return String La data preparata per l'incorporazione in linguaggio sql
	 */
	public static String ConvertDate(java.util.Date utildata)
	{
		// In SimpleDateFormat, text inside apostrophes is literal and '' stands for one
		// apostrophe. The output is therefore the JDBC date escape {d 'yyyy-MM-dd'}, which getPS
		// turns back into parameters.
		SimpleDateFormat sdf = new SimpleDateFormat("'{d '''yyyy-MM-dd'''}'");
		return sdf.format(utildata);
	}

	/**
	 * Calcola il codice fiscale.
	 * 
	 * @param mycon
	 *            Connessione valida ad un database
	 * @param cognome
	 *            Cognome del soggetto
	 * @param nome
	 *            Nome del soggetto
	 * @param sesso
	 *            Sesso (M/F)
	 * @param data_nascita
	 *            Data di nascita
	 * @param id_comune_nascita
	 *            Comune di nascita o prov se estero
	 * @return Codice fiscale. Se non è possibile il calcolo per mancanza di dati sufficienti la stringa sarà ovviamente vuota.
	 */
	public static String codfiscale(Connection mycon, String cognome, String nome, String sesso, Date data_nascita,
			String id_comune_nascita)
	{
		Statement myst = null;
		ResultSet myrs = null;
		String cod_fisc_com = "";
		try
		{
			myst = mycon.createStatement();
			String sqlcmd = "SELECT codfisc FROM v_comune WHERE id_comune = " + sqls(id_comune_nascita);
			// A missing commune returns "" at once. An SQLException instead leaves the commune
			// code empty, and the shorter code then fails the length check in the other overload.
			if (!myst.execute(sqlcmd)) return "";
			myrs = myst.getResultSet();
			// estraggo il risultato
			if (!myrs.next()) return "";
			cod_fisc_com = CSString.trim(myrs.getString(1));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(myrs, myst);
		}
		return codfiscale(cognome, nome, sesso, cod_fisc_com, data_nascita);
	}

	/**
	 * Calcola il codice fiscale.
	 * 
	 * @param cognome
	 *            Cognome del soggetto
	 * @param nome
	 *            Nome del soggetto
	 * @param sesso
	 *            Sesso (M/F)
	 * @param cod_fisc_com
	 *            Codice fiscale del comune
	 * @param data_nascita
	 *            Data di nascita
	 * @return Codice fiscale. Se non è possibile il calcolo per mancanza di dati sufficienti la stringa sarà ovviamente vuota.
	 */
	public static String codfiscale(String cognome, String nome, String sesso, String cod_fisc_com, Date data_nascita)
	{
		try
		{
			String codice_fiscale = "";
			int[] cod_disp =
					new int[] { 1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23 };
			String cod_mese = "ABCDEHLMPRST";
			int indice;
			char str_char;
			String data_appo = CSDate.getDate(data_nascita, "dd-MM-yyyy");
			// TRATTO IL COGNOME
			String voccogn = "";
			String concogn = "";
			String vocnome = "";
			String connome = "";
			int ncc = 0;
			int nvc = 0;
			int ncn = 0;
			int nvn = 0;
			int voc = 0;
			int car = 0;
			// Only A–Z after upper-casing count, so spaces, apostrophes and accented letters are
			// skipped. The surname takes consonants first, then vowels, then pads with X: ROSSI
			// gives RSS and FO gives FOX.
			cognome = cognome.toUpperCase();
			for (indice = 0; indice < cognome.length(); indice++)
			{
				str_char = cognome.charAt(indice);
				if ((str_char >= 'A') && (str_char <= 'Z'))
				{
					if (str_char == 'A')
						voc = 1;
					else if (str_char == 'E')
						voc = 1;
					else if (str_char == 'I')
						voc = 1;
					else if (str_char == 'O')
						voc = 1;
					else if (str_char == 'U')
						voc = 1;
					else
						voc = 0;
					if (voc == 1)
					{
						nvc++;
						voccogn = voccogn + cognome.substring(indice, indice + 1);
					}
					else
					{
						ncc++;
						concogn = concogn + cognome.substring(indice, indice + 1);
					}
				}
			}
			switch (ncc)
			{
				case 0:
					switch (nvc)
					{
						case 0:
							return "";

						case 1:
							codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
							codice_fiscale = codice_fiscale + "X";
							codice_fiscale = codice_fiscale + "X";
							break;

						case 2:
							codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
							codice_fiscale = codice_fiscale + voccogn.substring(1, 2);
							codice_fiscale = codice_fiscale + "X";
							break;

						default:
							codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
							codice_fiscale = codice_fiscale + voccogn.substring(1, 2);
							codice_fiscale = codice_fiscale + voccogn.substring(2, 3);
							break;
					}
					break;

				case 1:
					switch (nvc)
					{
						case 0:
							codice_fiscale = codice_fiscale + concogn.substring(0, 1);
							codice_fiscale = codice_fiscale + "X";
							codice_fiscale = codice_fiscale + "X";
							break;

						case 1:
							codice_fiscale = codice_fiscale + concogn.substring(0, 1);
							codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
							codice_fiscale = codice_fiscale + "X";
							break;

						default:
							codice_fiscale = codice_fiscale + concogn.substring(0, 1);
							codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
							codice_fiscale = codice_fiscale + voccogn.substring(1, 2);
							break;
					}
					break;

				case 2:
					if (nvc > 0)
					{
						codice_fiscale = codice_fiscale + concogn.substring(0, 1);
						codice_fiscale = codice_fiscale + concogn.substring(1, 2);
						codice_fiscale = codice_fiscale + voccogn.substring(0, 1);
					}
					else
					{
						codice_fiscale = codice_fiscale + concogn.substring(0, 1);
						codice_fiscale = codice_fiscale + concogn.substring(1, 2);
						codice_fiscale = codice_fiscale + "X";
					}
					break;

				default:
					codice_fiscale = codice_fiscale + concogn.substring(0, 1);
					codice_fiscale = codice_fiscale + concogn.substring(1, 2);
					codice_fiscale = codice_fiscale + concogn.substring(2, 3);
					break;
			}
			// TRATTO IL NOME
			nome = nome.toUpperCase();
			for (indice = 0; indice < nome.length(); indice++)
			{
				str_char = nome.charAt(indice);
				if ((str_char >= 'A') && (str_char <= 'Z'))
				{
					if (str_char == 'A')
						voc = 1;
					else if (str_char == 'E')
						voc = 1;
					else if (str_char == 'I')
						voc = 1;
					else if (str_char == 'O')
						voc = 1;
					else if (str_char == 'U')
						voc = 1;
					else
						voc = 0;
					if (voc == 1)
					{
						nvn++;
						vocnome = vocnome + nome.substring(indice, indice + 1);
					}
					else
					{
						ncn++;
						connome = connome + nome.substring(indice, indice + 1);
					}
				}
			}
			switch (ncn)
			{
				case 0:

					switch (nvn)
					{
						case 0:

							return "";
						case 1:
							codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
							codice_fiscale = codice_fiscale + "X";
							codice_fiscale = codice_fiscale + "X";
							break;

						case 2:
							codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
							codice_fiscale = codice_fiscale + vocnome.substring(1, 2);
							codice_fiscale = codice_fiscale + "X";
							break;

						default:
							codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
							codice_fiscale = codice_fiscale + vocnome.substring(1, 2);
							codice_fiscale = codice_fiscale + vocnome.substring(2, 3);
							break;
					}
					break;

				case 1:

					switch (nvn)
					{
						case 0:
							codice_fiscale = codice_fiscale + connome.substring(0, 1);
							codice_fiscale = codice_fiscale + "X";
							codice_fiscale = codice_fiscale + "X";
							break;

						case 1:
							codice_fiscale = codice_fiscale + connome.substring(0, 1);
							codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
							codice_fiscale = codice_fiscale + "X";
							break;

						default:
							codice_fiscale = codice_fiscale + connome.substring(0, 1);
							codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
							codice_fiscale = codice_fiscale + vocnome.substring(1, 2);
							break;
					}
					break;

				case 2:
					if (nvn > 0)
					{
						codice_fiscale = codice_fiscale + connome.substring(0, 1);
						codice_fiscale = codice_fiscale + connome.substring(1, 2);
						codice_fiscale = codice_fiscale + vocnome.substring(0, 1);
					}
					else
					{
						codice_fiscale = codice_fiscale + connome.substring(0, 1);
						codice_fiscale = codice_fiscale + connome.substring(1, 2);
						codice_fiscale = codice_fiscale + "X";
					}
					break;

				case 3:
					codice_fiscale = codice_fiscale + connome.substring(0, 1);
					codice_fiscale = codice_fiscale + connome.substring(1, 2);
					codice_fiscale = codice_fiscale + connome.substring(2, 3);
					break;

				default:
					codice_fiscale = codice_fiscale + connome.substring(0, 1);
					codice_fiscale = codice_fiscale + connome.substring(2, 3);
					codice_fiscale = codice_fiscale + connome.substring(3, 4);
					break;
			}
			// TRATTO ANNO GIORNO MESE
			int giorno;
			// A two-character date string is encoded as 00X00. Otherwise the code takes the last
			// two digits of the year, then the month letter from cod_mese by month number, then
			// the day plus 40 for F. Day 5 gives 05 for M and 45 for F.
			if (data_appo.length() == 2)
			{
				codice_fiscale = codice_fiscale + "00X00";
			}
			else
			{
				codice_fiscale = codice_fiscale + data_appo.substring(8, 10);
				int mese = Integer.parseInt(data_appo.substring(3, 5));
				codice_fiscale = codice_fiscale + cod_mese.substring(mese - 1, mese);
				giorno = Integer.parseInt(data_appo.substring(0, 2));
				if (sesso.substring(0, 1).equals("F")) giorno = giorno + 40;
				if (giorno < 10) codice_fiscale = codice_fiscale + "0";
				codice_fiscale = codice_fiscale + Integer.toString(giorno).trim();
			}
			codice_fiscale = codice_fiscale + cod_fisc_com;
			int sd = 0, sp = 0;
			// controllo di esistenza del codicefiscale a questo punto sviluppato
			if (codice_fiscale.length() < 15) return "";
			// Check character: characters at 1-based odd positions 1 to 15 are mapped through
			// cod_disp, and those at even positions 2 to 14 add their plain value. Digits map to
			// 0–9 and letters to 0–25, so '3' is 3 and 'C' is 2. The sum mod 26 is added to 'A'.
			for (indice = 1; indice < 16; indice = indice + 2)
			{
				car = codice_fiscale.charAt(indice - 1) + 0;
				if (car < 64)
					car = car - 48;
				else
					car = car - 65;
				sd = sd + cod_disp[car];
			}
			for (indice = 2; indice < 15; indice = indice + 2)
			{
				car = codice_fiscale.charAt(indice - 1) + 0;
				if (car < 64)
					car = car - 48;
				else
					car = car - 65;
				sp = sp + car;
			}
			car = (sp + sd) % 26;
			car = car + 65;
			codice_fiscale = codice_fiscale + (char) car;
			return codice_fiscale;
		}
		catch (Exception ex)
		{
			System.out.println(ex);
			return "";
		}
	}

	/**
	 * Scrive i campi contenuti in una stringa intercalati da "*" in un BufferedWriter
	 */
	public static void WriteBlock(BufferedWriter bw, String stringa) throws IOException
	{
		// StringTokenizer skips empty fields, so a**b writes two lines, not three.
		StringTokenizer st = new StringTokenizer(stringa, "*");
		while (st.hasMoreTokens())
		{
			String s = st.nextToken();
			bw.write(s, 0, s.length());
			bw.newLine();
		}
	}

	public static void WriteBlock(String stringa, String separatore)
	{
		StringTokenizer st = new StringTokenizer(stringa, separatore);
		while (st.hasMoreTokens())
		{
			st.nextToken();
		}
	}

	/**
	 * Scrive una stringa in un BufferedWriter
	 */
	public static void writeln(BufferedWriter bw, String s) throws IOException
	{
		// Flushes after every line, unlike write.
		bw.write(s, 0, s.length());
		bw.newLine();
		bw.flush();
	}

	/**
	 * Scrive una stringa in un BufferedWriter
	 */
	public static void write(BufferedWriter bw, String s) throws IOException
	{
		bw.write(s, 0, s.length());
	}

	/**
	  * Determina la dimensione da attribuire ad un campo a seconda del tipo SQL
	  * 
	  * @param  sqltype Tipo del campo SQL di cui si vuole determinare la dimensione
	  * @return Dimensione
	 */
	public static String SetType_length(String sqltype)
	{
		// The widths match the longest printed value: -2147483648 has 11 characters, -32768 has 6
		// and yyyy-MM-dd has 10. Other types give "0".
		if (sqltype.equalsIgnoreCase("DATE")) return "10";
		if (sqltype.equalsIgnoreCase("INTEGER")) return "11";
		if (sqltype.equalsIgnoreCase("SMALLINT")) return "6";
		return "0";
	}

	/** Routine che mi dice se un vettore contiene o no un certo stato */
	public static boolean IN(int stato_attuale, Vector stati_ammissibili)
	{
		boolean find = false;
		for (int i = 0; i < stati_ammissibili.size(); i++)
		{
			// Elements must be Integer; anything else throws a ClassCastException.
			int stato_ammissibile = ((Integer) stati_ammissibili.elementAt(i)).intValue(); // stato ammissibile
			if (stato_ammissibile == stato_attuale)
			{
				find = true;
				break;
			}
		}
		return find;
	}

	/** Traduce una stringa per un JDBC in una per un PreparedStatement. 
	 * @param con Connessione valida al database
	 * @param s Stringa con delle date del tipo "{d 'aaaa-mm-gg'}".
	 * @return Il PreparedStatement con le date impostate come parametri, o null in caso di errore nella preparazione
	 */
	public static java.sql.PreparedStatement getPS(java.sql.Connection con, String s)
	{
		Vector dates = new Vector();
		int start = 0;
		// Each {d '...'} escape is replaced by a ? and its yyyy-MM-dd text is saved. Parameters
		// are then bound in the order the dates appear, starting at index 1.
		while ((start = s.indexOf("{d '")) != -1)
		{
			int end = s.indexOf("'}", start);
			if (end != -1)
			{
				dates.addElement(s.substring(start + 4, end));
				s = s.substring(0, start) + " ? " + s.substring(end + 2);
			}
			else break;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement rv = null;
		try
		{
			rv = con.prepareStatement(s);
			for (int i = 0; i < dates.size(); i++)
			{
				java.sql.Date d = new java.sql.Date(sdf.parse(dates.elementAt(i).toString()).getTime());
				rv.setDate(i + 1, d);
			}
		}
		catch (SQLException ex1)
		{
			ex1.printStackTrace();
			System.out.println("Error code: " + ex1.getErrorCode());
			System.out.println("SQL statement: " + s);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// On any error the result may be null or only partly bound; errors are printed, not
		// thrown.
		return rv;
	}

	/**
	 * These are distinct powers of two, so several outcomes can be combined in one int.
	 */
	public static final int CLOSE_OK = 0;
	public static final int CLOSE_RS_NULL = 1;
	public static final int CLOSE_RS_ERR = 2;
	public static final int CLOSE_ST_NULL = 4;
	public static final int CLOSE_ST_ERR = 8;

    /**
     * Metodo di servizio centralizzato: chiude l'oggetto {@link ResultSet} e l'oggetto {@link Statement} passati
     * @param rs {@link ResultSet} da chiudere
     * @param st {@link Statement} da chiudere
     * @return flags per indicare se l'oggetto è stato chiuso con successo o meno
     * @see DBUtils#close(java.sql.ResultSet, java.sql.Statement) 
     */
    public static int close(ResultSet rs, Statement st)
    {
        return DBUtils.close(rs, st);
    }

	/**
	 * Sostituisce eventuali separatori di cartella con quello proprio del sistema (come da "file.separator").
	 * 
	 * @param path path pathstr
	 * @return path pathstr
	 */
	public static String getCorrectPath(String path, boolean trailingSep)
	{
		if (path == null) return null;
		String rv = "";
		// Both / and \ become the system separator. Then exactly one trailing separator is added
		// or removed according to trailingSep: a\b/c with trailingSep on a / system gives a/b/c/.
		char sep = System.getProperty("file.separator", "/").charAt(0);
		for (int i = 0; i < path.length(); i++)
		{
			char c = path.charAt(i);
			rv += (c == '\\' || c == '/') ? sep : c;
		}
		if (!rv.endsWith("" + sep) && trailingSep)
			rv = rv + sep;
		else
		{
			if (rv.endsWith("" + sep) && !trailingSep) rv = rv.substring(0, rv.length() - 1);
		}
		return rv;
	}

	/** Opzioni per il metodo {@link #copy(InputStream, OutputStream, int)}: permette di chiudere l'input stream dopo la copia. */
	public static final int CLOSE_INPUT_STREAM = 1;
	/** Opzioni per il metodo {@link #copy(InputStream, OutputStream, int)}: permette di chiudere l'output stream dopo la copia. */
	public static final int CLOSE_OUTPUT_STREAM = 2;

	/**
	 * Copia due flussi di dati (input e output streams).
	 * 
	 * @param f_input InputStream di partenza 
	 * @param f_output OutputStream di destinazione
	 * @param close_streams Flags composto dalle costanti {@link #CLOSE_INPUT_STREAM} e/o {@link #CLOSE_OUTPUT_STREAM}. Default: 3
	 * @return true se l' operazione ha avuto successo, false altrimenti
	 */
	public static boolean copy(InputStream f_input, OutputStream f_output, int close_streams)
	{
		boolean result = false;
		try
		{
			byte[] buf = new byte[1024];
			int len;
			// The loop ends when read returns -1 at end of stream.
			while ((len = f_input.read(buf)) > 0)
			{
				f_output.write(buf, 0, len);
			}
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// close_streams is a bit mask: 1 closes the input, 2 the output, and 3 both. Streams
			// are closed according to it even after a failed copy.
			if ((close_streams & CLOSE_INPUT_STREAM) == CLOSE_INPUT_STREAM)
			{
				try
				{ //nel caso sollevi altre volte eccezioni
					f_input.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if ((close_streams & CLOSE_OUTPUT_STREAM) == CLOSE_OUTPUT_STREAM)
			{
				try
				{
					f_output.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Copia due flussi di dati (input e output streams) controllando la chiusura di entrambi.
	 * 
	 * @param f_input InputStream di partenza 
	 * @param f_output OutputStream di destinazione
	 * @return true se l' operazione ha avuto successo, false altrimenti
	 */
	public static boolean copy(InputStream f_input, OutputStream f_output)
	{
		return copy(f_input, f_output, (CLOSE_INPUT_STREAM + CLOSE_OUTPUT_STREAM));
	}

	/**
	 * Copia un file in un altro file.
	 * 
	 * @param source
	 *            File di partenza
	 * @param destination
	 *            File di destinazione
	 * @return <tt>true</tt> se l'operazione è andata a buon fine
	 */
	public static boolean copy(File source, File destination)
	{
		try
		{
			InputStream f_input = new FileInputStream(source);
			OutputStream f_output = new FileOutputStream(destination);
			return copy(f_input, f_output);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Restituisce la data associata alla festa della Pasqua per l'anno specificato (la festivita' e' la domenica successiva al plenilunio di
	 * Primavera -21 marzo-).
	 * 
	 * @param anno
	 *            Anno
	 * @return Data associata alla festa della pasqua per l'anno specificato
	 */
	public static java.sql.Date getEaster(int anno)
	{
		// M and n depend on the century, and outside 1583–2499 both stay 0. For year 2000: M=24,
		// n=5, c=5, d=29, e=3, f=54. Since 54 is over 31, the April day is d+e-9=23.
		int f = 0;
		int M = 0, n = 0;
		// 1981 is answered with a fixed result before the formula runs.
		if (anno == 1981) return java.sql.Date.valueOf(anno + "-04-19");
		if (anno >= 1583 && anno <= 1699)
		{
			M = 22;
			n = 2;
		}
		if (anno >= 1700 && anno <= 1799)
		{
			M = 23;
			n = 3;
		}
		if (anno >= 1800 && anno <= 1899)
		{
			M = 23;
			n = 4;
		}
		if (anno >= 1900 && anno <= 1999)
		{
			M = 24;
			n = 5;
		}
		if (anno >= 2000 && anno <= 2099)
		{
			M = 24;
			n = 5;
		}
		if (anno >= 2100 && anno <= 2199)
		{
			M = 24;
			n = 6;
		}
		if (anno >= 2200 && anno <= 2299)
		{
			M = 25;
			n = 0;
		}
		if (anno >= 2300 && anno <= 2399)
		{
			M = 26;
			n = 1;
		}
		if (anno >= 2400 && anno <= 2499)
		{
			M = 25;
			n = 1;
		}
		int a1 = anno % 4;
		int b = anno % 7;
		int c = anno % 19;
		int d = (19 * c + M) % 30;
		int e = (2 * a1 + 4 * b + 6 * d + n) % 7;
		f = 22 + d + e;
		// With d=28, e=6 and c>10 the result is fixed at 18 April instead of following f; with d=29
		// and e=6 (as in 1981 and 2076) at 19 April.
		if (d == 28 && e == 6 && c > 10) return java.sql.Date.valueOf(anno + "-04-18");
		if (d == 29 && e == 6) return java.sql.Date.valueOf(anno + "-04-19");
		if (f <= 31)
			return java.sql.Date.valueOf(anno + "-03-" + CSString.right("0" + f, 2));
		else
			return java.sql.Date.valueOf(anno + "-04-" + CSString.right("0" + (d + e - 9), 2));
	}

	/**
	 * Restituisce la lunghezza del codice (cod_length) associato al campo specificato, -1 se non trovata.
	 */
	public static int getFieldNameMaxSize(String field_name, Connection cnn)
	{
		PreparedStatement st = null;
		ResultSet rs = null;
		int ret = -1;
		try
		{
			st = cnn.prepareStatement("Select cod_length from v_decodifiche where field_value = ?");
			st.setString(1, field_name);
			rs = st.executeQuery();
			// Only the first matching row is used; no row or an error gives -1.
			if (rs.next())
			{
				ret = rs.getInt("cod_length");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			close(rs, st);
		}
		return ret;
	}

	/**
	 * Sostituisce nella formula i codici racchiusi tra apici con i valori numerici letti dal database.
	 * Restituisce 0 se la traduzione è riuscita, -1 se un codice non è stato trovato o la lettura fallisce, 1 se un valore non è numerico,
	 * 2 se un valore è vuoto, 3 se manca l'apice di chiusura.
	 */
	public static int traduci_formula_reg(Connection con, CSString formula, String select, String campo_formula)
	{
		// Each quoted code is looked up by appending AND campo_formula = code, so select must
		// already contain a WHERE clause and return the value in its first column. For example,
		// 'K1'*2 with K1 = 3.5 becomes 3.5*2.
		String formula_app = formula.value;
		Statement st = null;
		ResultSet rs = null;
		int pos1 = 0, pos2 = 0;
		while ((pos1 = formula_app.indexOf("'", pos2)) != -1)
		{
			String codice_formula = "";
			pos1++;
			pos2 = formula_app.indexOf("'", pos1);
			if (pos2 == -1) return 3;
			codice_formula = formula_app.substring(pos1, pos2);
			try
			{
				st = con.createStatement();
				rs =
						st.executeQuery(select + " AND " + campo_formula + " = "
								+ sqls(codice_formula));
				if (rs.next())
				{
					String valore = CSString.trim(rs.getString(1));
					if (valore.length() == 0) return 2;
					try
					{
						Double.parseDouble(valore);
					}
					catch (Exception e)
					{
						return 1;
					}
					formula_app =
							formula_app.substring(0, pos1 - 1) + valore
									+ formula_app.substring(pos2 + 1);
					// Scanning continues just past the substituted value.
					pos2 = (pos1 - 1) + valore.length();
				}
				else
				{
					return -1;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return -1;
			}
			finally
			{
				close(rs, st);
			}
		}
		// formula is changed only when every code was replaced; each early return leaves it as it
		// was.
		formula.value = formula_app;
		return 0;
	}

	public static void main(String[] args)
	{
		CSUtility.getFieldInfo("softapat", "id_comune");
		CSUtility.getFieldInfo("jcrcc", "id_reparto");
		CSUtility.getFieldInfo("softapat", "rec_telefonici");

	}
}
