package valsavik.utility;

import valsavik.db.client.CSDbProvider;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;
import valsavik.lang.csuti;
import valsavik.web.SessionLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;

/**
 * Il context di progetto contiene le proprietà globali ed
 * alcune funzioni di fabbrica utili a comporre una sessione
 * del progetto stesso.
 */
public class CSPrjContext {

  private Hashtable ddeleTable;
  private Properties props;
  private String localeName;
  private String name;
  private ClassLoader appClassLoader;

  private PropertyResourceBundle localStrings;
  private PropertyResourceBundle actions;
  private PropertyResourceBundle fields;
  
  /**
   * dbProviders e' una specie di pool di provider globali, distinti
   * in base all'id del datasource. Molte sessioni possono avere lo stesso provider.
   */
  private Hashtable dbProviders = new Hashtable();
  
  /**
   * Costruisce il contesto per un progetto.
   * @param iniFileName Nome del file csj.ini
   */
  public CSPrjContext(String iniFileName) {
    try {
      props = csuti.getIniProps(iniFileName);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    init();
  }

  /**
   * Costruisce il contesto per un progetto.
   * @param iniData Reader relativo al file csj.ini
   */
  public CSPrjContext(Reader iniData) {
    props = csuti.getIniProps(iniData);
    init();
  }

  /**
   * Costruisce il contesto per un progetto.
   * @param iniData Reader relativo al file csj.ini
   * @param appClassLoader ClassLoader che ha la responsabilit&agrave; di caricare le classi della 
   *   applicazione (modello, serializer ecc.)
   */
  public CSPrjContext(Reader iniData, ClassLoader appClassLoader) {
    this.appClassLoader = appClassLoader;
    props = csuti.getIniProps(iniData);
    init();
  }
  
  /**
   * Costruisce il contesto per un progetto.
   * @param props Le properties del progetto
   */
  public CSPrjContext(Properties props) {
    this.props = props;
    init();
  }

  private void init() {
    name = props.getProperty("misc.project");

    if (appClassLoader == null) {
      // carica ddele e resource attraverso il class loader della classe corrente 
      appClassLoader = getClass().getClassLoader();
      System.out.println("*** ClassLoader non specificato nel costruttore di CSPrjContext: utilizzo "+appClassLoader);
    }

    reloadBundles();
    
    // create a default (empty "") dbProvider
    dbProviders.put("", new CSDbProvider(this));

    // Tento di caricare da file .ser, altrimenti carico la classe ListDdele
    // istanziata dal rispettivo loader.
    try {
      ObjectInputStream ois = 
          new ObjectInputStream(
          appClassLoader.getResourceAsStream(name + "/modello/ListDdele.ser")
          );
      ddeleTable = (Hashtable) ois.readObject();
      System.out.println("Letto "+name+"/modello/ListDdele.ser "+" hc="+ddeleTable.hashCode());
    } catch (Exception ex) {
      System.out.println("Non trovo ListDdele.ser, carico la classe " + name + ".modello.ListDdele");
      try {
        ddeleTable = (Hashtable) (Class.forName(name+".modello.ListDdele", true, appClassLoader).getField("ht").get(null));
        System.out.println("Caricata classe "+name+".modello.ListDdele "+" hc="+ddeleTable.hashCode());
      } catch (Exception exx) {
        exx.printStackTrace();
        throw new RuntimeException("CSPrjContext.init() > " + ex.getMessage());
      }
    }
  }

	/**
   * Richiede il ricaricamento delle risorse in base alla property "misc.locale".
   */
  public void reloadBundles() {
    localeName = getProperty("misc.locale");
    if (localeName == null || localeName.length() == 0) {
      System.out.println("***** WARNING: proprietà misc.locale non impostata in csj.ini *****");
      return;
    }

    localStrings = loadBundle("StringBundle", localeName);
    actions = loadBundle("Actions", localeName);
    fields = loadBundle("Fields", localeName);  	    
  }

  /**
   * Ritorna il localeName corrente, letto dalla property "misc.locale".
   */
  public String getLocaleName() {
    return localeName;
  }

  PropertyResourceBundle loadBundle(String bundleName, String localeName) {
    String path = getName().toLowerCase() + "/i18n/" + bundleName + "_" + localeName + ".properties";
    InputStream is = getAppClassLoader().getResourceAsStream(path);
    try {
      if (is == null)
        return null;
      return new PropertyResourceBundle(is);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * crea una sessione per una connessione. Se il provider di default
   * non ha un datasource la sessione e' semplice, altrimenti e' pooled.
   * @param userId identificativo dell&#39;utente loggato.
   */
  public CSSession createSession(int userId) {
    String dsName = getDbProvider().getDSName();
    CSSession s = null;

    if (dsName.equals(""))
      s = new CSSession(this, userId); 
    else {
      PooledCSSession pooledSession = new PooledCSSession(this, userId); 
      try {
        pooledSession.setConnection(CSSession.openConnection(this));
        pooledSession.setUserId(userId);
        pooledSession.lib = new SessionLibrary(pooledSession);
        s = pooledSession;
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    return s;
  }

  /**
   * Crea una sessione a partire da una Connection esterna.
   */
  public CSSession createSession(Connection con, int userId) {
    return new CSSession(con, this, userId);
  }

  // Accessori /////////////////////

  public Properties getProperties() {
    return props;
  }

  public String getProperty(String key) {
    return props.getProperty(key);
  }

  public String getName() {
    return name;
  }

	/**
   Ritorna il provider di default (id vuoto).
	*/
  public CSDbProvider getDbProvider() {
    return getDbProvider(null);
  }

	/**
   Ritorna il provider per il datasource specificato, creandolo
   e memorizzandolo se non esiste ancora.
   @param id identificativo del datasource (null o "" per il default)
	*/
  public CSDbProvider getDbProvider(String id) {
    id = CSString.trim(id).toLowerCase();
    CSDbProvider rv = (CSDbProvider) dbProviders.get(id);
    if (rv == null) {
      rv = new CSDbProvider(this, id);
      dbProviders.put(id, rv);
    }
    return rv;
  }

  public Infoddele getFieldInfo(String fieldName) {
    if (fieldName == null)
      throw new IllegalArgumentException("getFieldInfo(): fieldName è null!");
    // fieldName dovrebbe venire indifferentemente in minuscolo o maiuscolo, meglio metterlo sempre in minuscolo
    fieldName = fieldName.toLowerCase();
    fieldName = fieldName.substring(fieldName.lastIndexOf('.') + 1);
    return (Infoddele) ddeleTable.get(fieldName);
  }

  /**
   * Ritorna le localStrings.
   */
  public PropertyResourceBundle getLocalStrings() {
    if (localStrings == null)
      System.err.println("CSSession: localStrings non impostato! controllare csj.ini e StringBundle_XX.properties sotto i18n!");
    return localStrings;
  }

	/**
   dato l'id di una stringa da localizzare ritorna la stringa localizzata;
   "" se il bundle non e' caricato, "???" se l'id non esiste.
	 *@param id id della stringa da ottenere
	 *@return la stringa cercata ripulita con le CSString.trim
	*/
  public String getLocalString(String id) {
    try {
      return localStrings == null ? "" : CSString.trim(localStrings.getString(id));
    } catch (MissingResourceException ex) {
      return "???";
    }
  }

  /**
   * Ritorna il bundle Actions
   */
  public PropertyResourceBundle getActions() {
    return actions;
  }


  /**
   * Ritorna fields
   */
  public PropertyResourceBundle getFields() {
    return fields;
  }

  public ClassLoader getAppClassLoader()
  {
    return appClassLoader;
  }

}
