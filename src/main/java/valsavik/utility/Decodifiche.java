/*
 * Resolves the description, or another column, for a field code, caching database lookups in a
 * static cache shared by every instance and session. The cache has three levels (project context,
 * lowercased field name, code) ending in a HashMap from column name to value. get checks the field
 * configuration: fields with a decoding table go through the cache and getCampo, while the rest
 * are resolved from localized strings or the inline ele_desc without caching. refresh reloads the
 * cached columns of one code, delete drops one code and remove clears everything.
 */
package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.SingleRecord;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Decodifiche {
	/**
	 * Static, so it outlives instances and is shared across sessions; the top level is keyed by
	 * CSPrjContext so projects stay apart.
	 */
	private static Hashtable cache=new Hashtable();
    /**
     * Supplies the context, connection and localized strings for every lookup.
     */
    private CSSession workSession=null;
	public Decodifiche(CSSession workSession) {
		this.workSession=workSession;
	}

    /**
     * Ritorna la decodifica come stringa trimmata.
     */
    public String getString(String tipo, String chiave) {
        return CSString.trim(get(tipo, chiave));
    }

    /**
     * Ritorna la decodifica come stringa trimmata.
     */
    public String getString(String tipo, String chiave, String campo) {
        return CSString.trim(get(tipo, chiave, campo));
    }

    public Object get(String tipo, String chiave) {
        tipo=tipo.toLowerCase();
        Infoddele info=workSession.getContext().getFieldInfo(tipo);
        if (info==null)
            throw new IllegalArgumentException("Decodifiche: il campo '"+tipo+"' non esiste su ListDdele.");

        // Table-backed fields read the default column, mapping or the generic 'mapping'; a
        // key_decodifica set with a null mapping gives a null column, and the three-argument get
        // then throws IllegalArgumentException.
        if (info.tab_decodifica!=null && info.tab_decodifica.length()>0) {
            String campo=getDecodDefault(info);//valore decodificato default

            return get(tipo, chiave, campo);
        }
        // field con decodifica nel campo
        else {
            String desc=CSString.trim(info.ele_desc);
            if (desc.length()>0) {
                // cerco la decodifica nel file della lingua corrente
                PropertyResourceBundle prb;
                try {
                    prb=workSession.getLocalStrings();
                    if (prb!=null) {
                        // With a bundle, a present key returns its text; a missing key is caught
                        // and the inline description is searched instead.
                        return prb.getString(CSString.trim(info.field_name).toLowerCase()+"."+chiave);
                    }
                }
                catch(MissingResourceException ex) {
                    // bypassa errore
                }

                // \Q...\E makes the code literal and the text runs to the next '#'. Example: desc
                // '#A=Attivo#S=Sospeso' with chiave 'S' gives 'Sospeso'; a code not preceded by
                // '#' is not found and yields an empty string.
                Matcher m = Pattern.compile("\\Q#"+chiave+"=\\E([^#]+)").matcher(desc);
                return m.find() ? CSString.trim(m.group(1)) : "";
            }
        }
        // Reached when there is no decoding table and ele_desc is blank.
        throw new IllegalArgumentException("Decodifiche: il campo '"+tipo+"' non è decodificato.");
    }
	
	public Object get(String tipo, String chiave, String campo) {
        tipo=tipo.toLowerCase();
		// A blank code returns null without touching the cache or the database.
		if (CSString.trim(chiave).equals("")) return null;//se nn ho la chiave nn li faccio la ricerca
        if (CSString.trim(campo).equals("")) throw new IllegalArgumentException("Campo non valorizzato in richiesta decodifiche!");
		Hashtable appCache=getAppCache(workSession.getContext());
		//hashtable di secondo livello ovvero per tipo (al, a04, b05, ecc.)
		Hashtable hTdec=(Hashtable)appCache.get(tipo);
		// Missing levels are created on demand, so every lookup leaves an entry for its type and
		// code.
		if (hTdec==null) {
			hTdec=new Hashtable();
			appCache.put(tipo, hTdec);
		}
		//hashtable di terzo livello, indicizzata sulla descrizione del campo
		HashMap hTrec=(HashMap)hTdec.get(chiave);
		if (hTrec==null) {
			hTrec=new HashMap();
			hTdec.put(chiave, hTrec);
		}
		Object obj;
		// la cache e' condivisa tra le sessioni: l'HashMap si legge e si scrive sotto il suo lock
		synchronized (hTrec) {
			// testo se e' presente la descr.
			obj=hTrec.get(campo);

			// la cerco nel dbms
			if (obj==null) {
				// The query runs while the lock is held, so concurrent lookups for the same code
				// wait; a null result is stored as null, which reads as a miss, so the next call
				// queries again.
				obj = getCampo(tipo, chiave, campo);
				// la inserisco nella cache
				hTrec.put(campo, obj);
			}
		}

		return obj;
	}

	public void remove(){
		// Replaces the static cache, so cached values of every project and session are dropped,
		// not just this instance's.
		cache=new Hashtable();
        System.gc();
      System.gc();
	}

    private Hashtable getAppCache(CSPrjContext ctxt){
        // Keyed by the context object itself, so lookups rely on its equals and hashCode.
        Hashtable hTcac=(Hashtable)cache.get(ctxt);
        if (hTcac==null) {
            hTcac=new Hashtable();
            cache.put(ctxt, hTcac);
        }
        return hTcac;
    }

	private Object getCampo(String tipo, String chiave, String campo) {
        tipo=tipo.toLowerCase();
		Object obj=null;
        Infoddele info=workSession.getContext().getFieldInfo(tipo);
        // A blank code, an unknown field or a field without a decoding table yields null.
        if (chiave==null || chiave.length()==0 || info==null || info.tab_decodifica==null || info.tab_decodifica.length()==0) return null;
        String chiave_sql;
        // ele_type 2 and 14 format the key with CSUtility.sqld, all others with sqls.
        if (info.ele_type == 2 || info.ele_type == 14) {
            chiave_sql = CSUtility.sqld(chiave);
        }
        else {
            chiave_sql = CSUtility.sqls(chiave);
        }

        String tabella=info.tab_decodifica;
        String chiave_dec=info.key_decodifica;
        String decodifica=info.mapping;
        String where = "";
        String cmdsql;

        // Only null checks here, unlike Decodifica: both null selects the generic table filtered
        // on field_name and formats the key with sqls whatever the type; a null key column alone
        // falls back to a column named after the lowercased field.
        if (chiave_dec==null && decodifica==null) {
            chiave_dec="field_value";
            decodifica="mapping";
            where=" WHERE field_name = "+CSUtility.sqls(info.field_name.toUpperCase());
            chiave_sql = CSUtility.sqls(chiave);
        }
        else if (chiave_dec==null) chiave_dec=tipo;

        if(CSString.trim(tabella).equals(""))
            throw new IllegalArgumentException("La decodifica non è configurata nel ListDdEle!");

        if (where.length()>0) where+=" AND "+chiave_dec+" = "+chiave_sql;
        else where=" WHERE "+chiave_dec+" = "+chiave_sql;

        Connection cnn=workSession.getConnection();
        try {
            // Example: table T, key K, text key 'A' and campo DESCR give 'SELECT DESCR FROM T
            // WHERE K = ' followed by sqls('A'); errors are printed and null is returned.
            cmdsql="SELECT "+campo+" FROM "+tabella+where;
            obj = DBUtils.getSingleValue(cnn,cmdsql,  1);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return obj;
	}

    private String getDecodDefault(Infoddele info) {
        if (info==null || info.tab_decodifica==null || info.tab_decodifica.length()==0) return null;
        String chiave_dec=info.key_decodifica;
        String decodifica=info.mapping;
        // The generic table's description column is 'mapping'; a configured key with no mapping
        // returns null.
        if (chiave_dec==null && decodifica==null) decodifica="mapping";
        return decodifica;
    }

    public void refresh(String tipo, String chiave) {
        tipo=tipo.toLowerCase();
        Hashtable appCache=getAppCache(workSession.getContext());
        //hashtable di secondo livello ovvero per tipo (al, a04, b05, ecc.)
        Hashtable hTdec=(Hashtable)appCache.get(tipo);
        // ci sono valori
        if (hTdec!=null) {
            //hashtable di terzo livello, indicizzata sulla descrizione del campo
            HashMap hTrec=(HashMap)hTdec.get(chiave);
            // Only codes already cached are refreshed; the WHERE clause is built as in getCampo
            // and a whole row is read.
            if (hTrec!=null) {
                Infoddele info=workSession.getContext().getFieldInfo(tipo);
                if (info==null || info.tab_decodifica==null || info.tab_decodifica.length()==0) return;
                String chiave_sql;
                if (info.ele_type == 2 || info.ele_type == 14) {
                    chiave_sql = CSUtility.sqld(chiave);
                }
                else {
                    chiave_sql = CSUtility.sqls(chiave);
                }

                String tabella=info.tab_decodifica;
                String chiave_dec=info.key_decodifica;
                String decodifica=info.mapping;
                String where = "";

                if (chiave_dec==null && decodifica==null) {
                    chiave_dec="field_value";
                    decodifica="mapping";
                    where=" WHERE field_name = "+CSUtility.sqls(info.field_name.toUpperCase());
                    chiave_sql = CSUtility.sqls(chiave);
                }
                else if (chiave_dec==null) chiave_dec=tipo;

                if(CSString.trim(tabella).equals("")) {
                    System.out.println("La decodifica "+tipo+" non è configurata nel ListDdEle!");
                    return;
                }

                if (where.length()>0) where+=" AND "+chiave_dec+" = "+chiave_sql;
                else where=" WHERE "+chiave_dec+" = "+chiave_sql;

                Connection cnn = workSession.getConnection();
                final SingleRecord sr = DBUtils.getSingleRecord(cnn, "SELECT * FROM "+tabella+where);
                // Only column names already cached are updated, each with the new row's value; if
                // no row is found the old values stay.
                if (sr!=null) synchronized (hTrec) {
                    String campo;
                    Object obj;
                    Iterator enu=hTrec.keySet().iterator();
                    while(enu.hasNext()) {
                        campo = CSString.trim(enu.next());
                        obj = sr.getObject(campo);
                        hTrec.put(campo, obj);
                    }
                }
            }
        }
    }

    /**
     * Cancella la decodifica dalla cache.
     */
    public void delete(String tipo, String chiave) {
        tipo=tipo.toLowerCase();
        Hashtable appCache=getAppCache(workSession.getContext());
        //hashtable di secondo livello ovvero per tipo (al, a04, b05, ecc.)
        Hashtable hTdec=(Hashtable)appCache.get(tipo);
        // ci sono valori
        if (hTdec!=null) {
            //hashtable di terzo livello, indicizzata sulla descrizione del campo
            HashMap hTrec=(HashMap)hTdec.get(chiave);
            if (hTrec!=null) {
                // The next get for this code queries the database again.
                hTdec.remove(chiave);
            }
        }
    }
}
