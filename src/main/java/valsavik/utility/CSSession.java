/*
 * Holds one user's database connections and localization state for a web session, keyed by a
 * trimmed, lower-cased connection id with "" as the default. getConnection opens missing
 * connections lazily through the static openConnection, which uses either a JNDI data source or a
 * driver class and URL from the context's provider for that id. checkConnection replaces a cached
 * connection with whatever the verifier returns. Binding to an HttpSession can switch on
 * translation-editing mode, and unbinding calls close. getLocalString renders bundle text
 * according to the status field.
 */
package valsavik.utility;

import valsavik.db.ConnectionFactory;
import valsavik.db.ConnectionVerifier;
import valsavik.db.DBUtils;
import valsavik.db.client.CSDbProvider;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.db.jdbcwrapper.WDriver;
import valsavik.db.jdbcwrapper.firebird.CSFBDriver;
import valsavik.exception.CSWrappedException;
import valsavik.i18n.config.ConfigResourceBundle;
import valsavik.i18n.config.StringBundleMerger;
import valsavik.lang.CSString;
import valsavik.web.SessionLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.sql.DataSource;

public class CSSession implements HttpSessionBindingListener
{
	static {
		// Loads the wrapper driver class so its static setup runs before any connection is opened;
		// a failure here is silently ignored.
		try {Class.forName("valsavik.db.jdbcwrapper.WDriver");}
		catch (Exception ex){}
	}
	public SessionLibrary lib;
	private HttpSession httpSession;
	protected CSPrjContext ctxt;

	private int userId;
	private int profId;
	/**
	 * Maps connection id to open Connection; "" is the default connection, and close also maps a
	 * "PooledCSSession" key to the default provider.
	 */
	protected Hashtable connections=new Hashtable();

	public static final int CONFIG=0;
	public static final int SHOW_KEYS=1;
	public static final int PREVIEW=2;
	/**
	 * Chooses how getLocalString renders text: PREVIEW returns plain strings, SHOW_KEYS the keys,
	 * CONFIG strings with an edit link.
	 */
	public int status=PREVIEW;

	private String contextPath;

	public PropertyResourceBundle localStrings;
	protected String localeName;
	/**
	 * Volatile, so a close on one thread is seen by getConnection on another.
	 */
	protected volatile boolean closed=false;

	// scopo: controllare la connessione al dbase senza fare troppi tentativi
	private static long lastCheck=0;

	/**
	 * With pooled true and cnn null, no default connection is stored and lib stays null; otherwise
	 * the given connection, or a newly opened one, is stored under "". With profId 0 and not
	 * pooled, setUserId looks the profile up over that connection.
	 */
	public CSSession(Connection cnn, CSPrjContext ctxt, int userId, int profId, boolean pooled)
	{
		if(ctxt==null) throw new NullPointerException("CSSession() : Il parametro ctxt non può essere null!");
		this.ctxt=ctxt;
		if(!pooled || cnn!=null) connections.put("",cnn==null?getConnection():cnn);
		this.userId=userId;
		this.profId=profId;
		if(profId==0 && !pooled) setUserId(userId);
		ctxt.reloadBundles();
		// se si tratta di una sessione "dedicata" ad un pooledConn i metodi dei lib non vanno nemmeno chiamati !
		if(!pooled || cnn!=null) this.lib=new SessionLibrary(this);
		localeName=ctxt.getLocaleName();
		localStrings=ctxt.getLocalStrings();
    }

	public CSSession(Connection con, CSPrjContext ctxt, int userId     ) { this(con,ctxt,userId,0,false); }
	public CSSession(Connection con, CSPrjContext ctxt                 ) { this(con,ctxt,0     ,0,false); }
	public CSSession(               CSPrjContext ctxt                 ) { this(null,ctxt,0    ,0,false); }
	public CSSession(               CSPrjContext ctxt,int userId,int profId) { this(null,ctxt,userId,profId,false); }
	public CSSession(               CSPrjContext ctxt,int userId     ) { this(null, ctxt, userId ,0,false); }
	public CSSession(               CSPrjContext ctxt,int userId,boolean pooled) {this(null, ctxt, userId ,0,pooled); }

	public Connection getConnection() { return getConnection(null); }
	/**
	 * Ids are trimmed and lower-cased, so "Main " and "main" share one entry. An SQLException
	 * becomes an unchecked CSWrappedException whose message starts with the vendor error code.
	 */
	public Connection getConnection(String id)
	{
		if(closed) throw new IllegalStateException("CSSession : chiamata getConnection() su una sessione già chiusa.");
		id=CSString.trim(id).toLowerCase();
		Connection con=(Connection)connections.get(id);
		try {if(con==null) connections.put(id,con=openConnection(ctxt,id)); return con;}
		catch(SQLException ex) {throw new CSWrappedException("[SQL error code: "+ex.getErrorCode()+"]   "+ex.getMessage(),ex);}
	}

    public static Connection openConnection(CSPrjContext ctxt) throws SQLException
	{
		return openConnection(ctxt, false, null);
	}
    public static Connection openConnection(CSPrjContext ctxt,String id) throws SQLException
	{
		return openConnection(ctxt, true, id);
	}
  public static Connection openConnection(CSPrjContext ctxt,boolean log) throws SQLException
  {
  	return openConnection(ctxt, log, null);
  }
	/**
	 * Opens a new connection for the provider of id; the overload taking only an id always logs.
	 * On any SQLException the error is reported via checkSQLException, a half-opened connection is
	 * closed, and the exception is rethrown.
	 */
	public static Connection openConnection(CSPrjContext ctxt,boolean log,String id) throws SQLException
	{
		if(ctxt==null) throw new NullPointerException("CSSession.openConnection() : Il parametro ctxt non può essere null!");
		CSDbProvider dbProvider = ctxt.getDbProvider(id);
		Connection rv = null;
		try {
			String drvCls = dbProvider.getDriver();
			ClassLoader ldr = ctxt.getAppClassLoader();
			String dsName = dbProvider.getDSName();
			
			// A JNDI data source takes precedence over the driver settings. A failed lookup
			// becomes an SQLException naming the data source.
			if(!dsName.equals("")) {
				try {
					InitialContext context = new InitialContext();
					DataSource ds = (DataSource)context.lookup(dsName);
                	rv = ds.getConnection();
				} 
				catch (NamingException e) {
					throw new SQLException("CSSession.openConnection(): Errore nella ricerca del DataSource '"+dsName+"'.\n  ("+e.getMessage()+")", e);
				}
			} 
			else {
				Driver driver;
				// The Firebird wrapper driver is built directly with the application class loader
				// instead of being loaded reflectively.
				if(drvCls.equals("valsavik.db.jdbcwrapper.firebird.CSFBDriver")) {
					driver = new CSFBDriver(ctxt.getAppClassLoader());
				}
				else {
					// Other drivers are loaded and initialized through the application class
					// loader and created with their no-argument constructor.
					try { driver = (Driver)Class.forName(drvCls, true, ldr).newInstance(); }
					catch (Exception ex) { throw new SQLException("CSSession.openConnection(): Errore nel caricamento del driver jdbc '"+dbProvider.getDriver()+"'.\n  ("+ex.getMessage()+")"); }
				}
				// A URL starting with "wrapper:" wraps the loaded driver in WDriver; the full URL
				// is still what connect receives.
				if(dbProvider.getUrl().startsWith("wrapper:")) driver = new WDriver(driver);

				Properties props = new Properties();
				props.put("user", dbProvider.getUser());
				props.put("password", dbProvider.getPwd());
				rv = driver.connect(dbProvider.getUrl(), props);
			}
			// The provider is handed the new connection through setDb.
			if(rv!=null) dbProvider.setDb(rv);
			// Auto-commit is only changed when the provider asks for it off; otherwise the driver
			// default stays.
			if(!dbProvider.getAutoCommit()) rv.setAutoCommit(dbProvider.getAutoCommit());
			// Logging reports connection warnings and prints the URL, driver name and driver
			// version to standard output.
			if(log) {
				CSFintoServerSelect.checkForWarning(rv.getWarnings());
				DatabaseMetaData dma = rv.getMetaData();
				System.out.println("\nConnected to "+dma.getURL());
				System.out.println("Driver       "+dma.getDriverName());
				System.out.println("Version      "+dma.getDriverVersion());
				System.out.println("");
			}
		} catch(SQLException ex) {
			CSFintoServerSelect.checkSQLException(ex);
			try { if(rv != null) rv.close(); } catch(SQLException e2) {}
			throw ex;
		}

		return rv;
	}
	
	/**
	 * The WHERE 1=0 condition returns no rows, so the query only proves that cs_juser can be
	 * reached over the default connection.
	 */
	public synchronized void checkConnection() throws SQLException { checkConnection("", "SELECT 1 FROM cs_juser WHERE 1=0"); }
	/**
	 * Rate-limits checks: with minPeriod 60000 and lastCheck 100000, a call at 130000 does nothing
	 * and one at 170001 checks. lastCheck is static, so the period is shared by every session, and
	 * the finally block updates it even when the check throws.
	 */
	public synchronized void checkConnection(int minPeriod) throws SQLException {
		long t=System.currentTimeMillis();
		if(t-lastCheck>minPeriod) {
			try { checkConnection(); }
			finally { lastCheck=t; }	//se failisce l'update di lastCheck lo rifaccio comunque...
		}
	}
	// verifica la connessione per il provider specificato e reimposta il
	// riferimento su questo oggetto per sostituire l'eventuale connessione rotta con
	// quella riaperta
	public synchronized void checkConnection(String connId, String checkQuery) throws SQLException {

		final String id=CSString.trim(connId).toLowerCase();
		ConnectionVerifier cver=new ConnectionVerifier(checkQuery, 5, 300);
		// The factory reopens the same id with logging; whatever connection the verifier returns
		// replaces the cached entry.
		Connection verified=cver.checkConnection((Connection)connections.get(id), new ConnectionFactory() {
			public Connection newConnection() throws SQLException { return openConnection(ctxt,true,id); }
		});
		connections.put(id, verified);
	}


	/**
	 * Must run before activateI18nConfig, which resolves files through the stored HttpSession's
	 * servlet context.
	 */
	public void valueBound(HttpSessionBindingEvent event)
	{
		httpSession=event.getSession();
		if(ctxt.getProperty("i18n_config.contextpath")!=null) {
			activateI18nConfig();
			status=CONFIG;
		}
	}
	public void valueUnbound(HttpSessionBindingEvent event) { close(); }
	public HttpSession getHttpSession() { return httpSession; }
	public CSPrjContext getContext() { return ctxt; }
	public int getUserId() { return userId; }
	public int getProfId() { return profId; }
	/**
	 * Resets profId to 0, then for a non-zero user reads jprof_id from cs_juser_prof, defaulting
	 * to 0. Any error is printed and leaves profId at 0, which then triggers the missing-profile
	 * warning.
	 */
	public void setUserId(int userId)
	{
		this.userId=userId;
		this.profId=0;
		if(userId != 0)
		{
			try { profId=DBUtils.intValue(DBUtils.getSingleValue(getConnection(), "SELECT jprof_id FROM cs_juser_prof WHERE user_id="+userId, 1),0); }
			catch(Throwable t) {System.out.println("CSSession.setUserId() : "+t.getMessage());}
			if(profId==0) System.out.println("*** WARNING: l'utente con user_id "+userId+" non è associato ad alcun profilo! ***");
		}
	}

	public void setLocalStrings(PropertyResourceBundle localStrings) { this.localStrings = localStrings; }

	public String getLocaleName() { return localeName; }

	/**
	 * Imposta il livello di localizzazione, lancia un'eccezione con un valore non valido.
	 */
	public void setLocaleName(String localeName)
	{
		if(localeName==null || localeName.length()==0) throw new IllegalArgumentException("localeName non può essere vuoto !!!!!!!!!");
		this.localeName = localeName;
	  reloadBundles();
	}
	
	public void reloadBundles()
	{
		// Replaces localStrings with the context's "StringBundle" for the current locale name.
		localStrings=ctxt.loadBundle("StringBundle",localeName);
	}
	
	public PropertyResourceBundle getLocalStrings()
	{
		if(localStrings==null) System.err.println("CSSession: localStrings non impostato! controllare csj.ini e StringBundle_XX.properties sotto i18n!");
		return localStrings;
	}
	
	public void activateI18nConfig()
	{
		contextPath=CSString.trim(ctxt.getProperty("i18n_config.contextpath"));		
		// Points to StringBundle_<locale>.properties under WEB-INF/classes/<context name>/i18n in
		// the deployed application.
		File fProps=new File(httpSession.getServletContext().getRealPath("/WEB-INF/classes/"+getContext().getName()+"/i18n/StringBundle_"+getLocaleName()+".properties"));
		FileInputStream fis=null;
		try
		{
			//sincronizza il file delle proprietà della lingua con quello master (StringBundle_MASTER.properties)
			StringBundleMerger.merge
				(
				new File(httpSession.getServletContext().getRealPath("/WEB-INF/classes/"+getContext().getName()+"/i18n/StringBundle_MASTER.properties"))
				,fProps,true
				);
				// After merging against the MASTER file, the locale file is reread as a
				// ConfigResourceBundle; on IOException the trace is printed and localStrings is
				// left unchanged.
				fis=new FileInputStream(fProps);
      	setLocalStrings(new ConfigResourceBundle(fis));
   	}
		catch (IOException ex) {ex.printStackTrace();}
		finally
		{ try { if(fis!=null) fis.close(); } catch (IOException ex1) {ex1.printStackTrace();} }
	}

	public void setStatus(int status) { this.status = status; }

	public int getStatus() { return status; }

	//Interroga la bundle della lingua di lavoro e restituisce la stringa associata
	public String getLocalString(String id)
	{
		return getLocalString(id,status);
	}

	/**
	 * Example: with status CONFIG, key "title" mapped to "Home" and contextPath "/cfg", the result
	 * is "Home<a target=loc href=/cfg/localize.jsp?key=title>*</a>". The lookup runs before the
	 * SHOW_KEYS test, so a missing key gives "???" even there; a null bundle gives "".
	 */
	public String getLocalString(String id,int status)
	{
		try
		{
			String rv = localStrings==null?"":CSString.trim(localStrings.getString(id));
			if(status==SHOW_KEYS) return id;
			if(status==CONFIG) return rv + "<a target=loc href="+contextPath+"/localize.jsp?key="+URLEncoder.encode(id)+">*</a>";
			return rv;
		}
		catch(MissingResourceException ex) { return "???"; }
	}

	
	public PropertyResourceBundle getActions() { return ctxt.getActions(); }
	public PropertyResourceBundle getFields() { return ctxt.getFields(); }

	public boolean isClosed() { return closed; }

	/**
	 * Sets closed first so getConnection refuses new connections during and after closing. Entries
	 * are removed as they are closed, so a later call, such as from finalize, finds nothing left
	 * to close.
	 */
	public void close()
	{
		try
		{
			closed=true;
			// Se sono state create più connessioni con la stessa sessione ...
			synchronized (connections)
			{
				// Iterates over a copy so removing entries from connections does not disturb the
				// iteration.
				Hashtable cnnClone=new Hashtable(connections);
				for(Iterator it=cnnClone.entrySet().iterator();it.hasNext();)
				{
					Map.Entry me=(Map.Entry)it.next();
					Connection con=(Connection)me.getValue();
					connections.remove(me.getKey());
					final Connection innerCon=con;
					// Rollback happens only for providers with auto-commit off; rollback and close
					// each wait up to 5000 ms and only log a timeout.
					if(!ctxt.getDbProvider(me.getKey().equals("PooledCSSession")?"":(String)me.getKey()).getAutoCommit())
					{
						TimeoutThread.Response rr = new TimeoutThread(5000) { public Object runImpl() throws Throwable
						{
							innerCon.rollback();
							return null;} }.exec();
						if(rr.status == TimeoutThread.TIMEOUT)
							System.out.println("]] timeout elapsed during rollback for user "+userId);
					}
					TimeoutThread.Response rr=new TimeoutThread(5000) { public Object runImpl() throws Throwable
						{
							innerCon.close();
							return null;} }.exec();
						if(rr.status == TimeoutThread.TIMEOUT)
							System.out.println("]] timeout elapsed while closing connection for user "+userId);
				}
			}
		}
		catch(Throwable t) { throw rethrow(t); }
	}

	public void finalize() {close();}

	/**
	 * An absolute subPath is returned as is; otherwise it is resolved against the path.rootdir
	 * property, or the web application root when that property is missing or empty. Only the
	 * path.rootdir branch creates directories, and it throws if mkdirs fails.
	 */
	public File getRootDir(ServletContext application, String subPath, boolean create)
	{
		File fPath;
		if(subPath == null || !(fPath = new File(subPath)).isAbsolute())
		{
			String rootDir = getContext().getProperty("path.rootdir");
			if(rootDir == null || "".equals(rootDir)) fPath = new File(application.getRealPath("/"), CSString.nz(subPath));
			else
			{
				fPath = new File(rootDir, CSString.nz(subPath));
				if (create && !fPath.isDirectory() && !fPath.mkdirs()) throw new RuntimeException("Impossibile creare rootDir/subPath: '"+ fPath.getAbsolutePath() + "'");
			}
		}
		return fPath;
	}

	// rilancia qualsiasi Throwable senza doverlo dichiarare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to the type variable is unchecked, so any Throwable, checked ones included,
		// escapes close without a throws clause.
		throw (T) thrown;
	}
};
