package valsavik.i18n.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Allinea il bundle di una lingua al bundle master: aggiunge le chiavi mancanti col
 * valore del master ed eventualmente toglie quelle che il master non ha piu'.
 */
public class StringBundleMerger {

  public static void merge(File master, File target, boolean removeObsolete) throws IOException {
    Properties m = load(master);
    Properties t = target.exists() ? load(target) : new Properties();
    for (Iterator it = m.keySet().iterator(); it.hasNext();) {
      Object key = it.next();
      if (!t.containsKey(key)) t.put(key, m.get(key));
    }
    if (removeObsolete) t.keySet().retainAll(m.keySet());
    OutputStream os = new FileOutputStream(target);
    try { t.store(os, null); }
    finally { os.close(); }
  }

  private static Properties load(File f) throws IOException {
    Properties rv = new Properties();
    InputStream is = new FileInputStream(f);
    try { rv.load(is); }
    finally { is.close(); }
    return rv;
  }
}
