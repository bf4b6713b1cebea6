/*
 * Builds, for one configured field, an ordered list of code/description pairs and serves lookups
 * and HTML option lists from it. Pairs come from the field's inline ele_desc string when no
 * tab_decodifica is set (quick decoding), or else from a query on the decoding table (slow
 * decoding). Each public constructor fills elements once through buildQuik or buildSlow, and
 * afterwards the getters, find and writeOptions only read it. condition, orderBy and session must
 * be set before the build runs, since the builds read them.
 */
package valsavik.utility;

import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class Decodifica {
    /**
     * Holds objDecodifica pairs in build order; stays null only with the protected no-argument
     * constructor, and then every reader throws NullPointerException.
     */
    protected Vector elements=null;

    /**
     * Selectors for writeOptions and find: CODE and DESCRIPTION pick which side to show or match,
     * and BOTH shows code and description separated by a space.
     */
    public static final int CODE=0;
    public static final int DESCRIPTION=1;
    public static final int BOTH=2;

    protected String projectName=null;
    protected String condition=null;
    /**
     * Extra ORDER BY for slow decoding; when null, buildSlow sets it to the key column, so the
     * value stays set on this instance.
     */
    protected String orderBy;
    /**
     * Null for the constructors taking a Connection; field info then comes from
     * CSUtility.getFieldInfo and no localized strings are used.
     */
    protected CSSession session;

    protected Decodifica() {
    }

    public Decodifica(final String field, final CSSession session) {
        this(field, session, null);
    }

    public Decodifica(final String field, final CSSession session, final String condition) {
        this(field, session, condition, null);
    }

    /**
     * Rejects a blank field name and a field missing from the context, then picks a quick or slow
     * build; condition and orderBy are stored first because buildSlow reads them.
     */
    public Decodifica(final String field, final CSSession session, final String condition, final String orderBy) {
        this.session = session;
        this.projectName = session.getContext().getName();
        this.condition = condition;
        this.orderBy = orderBy;
        if (CSString.trim(field).equals("")) {
            throw new IllegalArgumentException("Il nome del campo è vuoto oppure null!");
        }
        final Infoddele info = session.getContext().getFieldInfo(field);
        if (info==null) throw new IllegalArgumentException("Il campo '"+field+"' non è configurato nel ListDdEle!");

        if (isQuick(info)) buildQuik(info);
        else buildSlow(info, session.getConnection());
    }

    public Decodifica(final Infoddele info, final CSSession session) {
        this(info, session, null);
    }

    /**
     * orderBy stays null here, so slow decoding orders by the key column.
     */
    public Decodifica(final Infoddele info, final CSSession session, final String condition) {
        if (info == null) {
            throw new NullPointerException("L'istanza di Infoddele specificata è null!");
        }
        this.session = session;
        this.projectName = session.getContext().getName();
        this.condition = condition;
        if (isQuick(info)) buildQuik(info);
        else buildSlow(info, session.getConnection());
    }

    /**
     * Session stays null, so field info comes from CSUtility.getFieldInfo: lowercased name for the
     * quick check, name as given for the quick build, uppercased name for the slow build.
     */
    public Decodifica(final String field, final Connection cnn, final String projectName) {
        this.projectName = projectName;
        if(CSString.trim(field).equals(""))
            throw new IllegalArgumentException("Il nome del campo è vuoto oppure null!");
        if (isQuick(field.toLowerCase())) buildQuik(field);
        else buildSlow(CSUtility.getFieldInfo(projectName,field.toUpperCase()), cnn);
    }

    public Decodifica(final String field, final Connection cnn, final String projectName, final String condition) {
        this.projectName = projectName;
        this.condition = condition;

        if(CSString.trim(field).equals(""))
            throw new IllegalArgumentException("Il nome del campo è vuoto oppure null!");
        if (isQuick(field.toLowerCase())) buildQuik(field);
        else buildSlow(CSUtility.getFieldInfo(projectName, field.toUpperCase()), cnn);
    }

    /**
          Costruisce un oggetto Decodifica basandosi solo sull'informazione parziale contenuta nella
         briciola fornita.
         Non è possibile costruire in questo modo una decodifica di tipo rapido
    */
    public Decodifica(final String table, final String key_field, final String mapping, final Connection cnn) {
        // Session, condition and orderBy stay null, so with a key and mapping given the query has
        // no WHERE clause and is ordered by key_field.
        final Infoddele info = new Infoddele();
        info.tab_decodifica = table;
        info.key_decodifica = key_field;
        info.mapping = mapping;
        buildSlow(info, cnn);
    }
    /**
     * Like the previous constructor but also sets field_name, which buildSlow uses to filter the
     * generic table when key and mapping are blank.
     */
    public Decodifica(final String table, final String fieldName, final String key_field, final String mapping, final Connection cnn) {
        final Infoddele info = new Infoddele();
        info.field_name = fieldName;
        info.tab_decodifica = table;
        info.key_decodifica = key_field;
        info.mapping = mapping;
        buildSlow(info, cnn);
    }

    /**
     * Ritorna true se la decodifica del campo è di tipo rapido,
     * cioè non ha una tab_decodifica configurata.
     */
    protected boolean isQuick(String field) {
        field = field.toLowerCase();
        final Infoddele info = session==null?CSUtility.getFieldInfo(projectName, field):
                session.getContext().getFieldInfo(field);
        return isQuick(info);
    }

    /**
     * Ritorna true se la decodifica è di tipo rapido,
     * cioè non ha una tab_decodifica configurata.
     */
    protected boolean isQuick(final Infoddele info) {
        // Null info yields false; an empty tab_decodifica counts as quick just like a null one.
        return (info!=null) ? info.tab_decodifica == null || info.tab_decodifica.length() == 0 : false;
    }

    protected void buildQuik(final String field) {
        final Infoddele info=session==null?CSUtility.getFieldInfo(projectName, field):
                session.getContext().getFieldInfo(field);
        // Rejects fields whose ele_desc is null, since buildQuik tokenizes it.
        if (info.ele_desc==null)
            throw new IllegalArgumentException("La decodifica del campo '"+field+"' non è configurata nel ListDdEle!");
        buildQuik(info);
    }

    protected void buildQuik(final Infoddele info) {
        String prima, dopo = null;
        // ele_desc has the form code=text#code=text and StringTokenizer skips empty tokens, so
        // '#A=Attivo#S=Sospeso' yields ('A','Attivo') then ('S','Sospeso').
        final StringTokenizer st = new StringTokenizer(info.ele_desc,"#");
        final Vector v = new Vector();
        String tok = "";
        while (st.hasMoreElements()) {
            tok = st.nextToken();
            final StringTokenizer st2 = new StringTokenizer(tok,"=");
            prima = st2.nextToken();
            dopo = null;
            try {
                // cerco nel file della lingua corrente
                PropertyResourceBundle prb;
                // A localized text under '<field_name lowercased>.<code>' replaces the inline one;
                // a missing key throws MissingResourceException, which is ignored so the inline
                // text is used.
                if (session!=null) {
                    prb = session.getLocalStrings();
                    if (prb != null)
                        dopo = prb.getString(CSString.trim(info.field_name).toLowerCase() + "." + prima);
                }
            }
            catch(MissingResourceException ex) {
                // bypassa errore
            }
            // Only reached without a localized text; a token lacking '=' makes this nextToken
            // throw NoSuchElementException, and text after a second '=' is dropped since '=' is a
            // delimiter.
            if (dopo == null)
                dopo = st2.nextToken();
            v.addElement(new objDecodifica(prima,dopo));
        }
        elements = (Vector)v.clone();
    }

    /**
     * Costruisce l'oggetto Decodifica eseguendo una query sulla tabella di decodifica
     */
    protected void buildSlow(String field, final Connection cnn) {
        final Infoddele info=session==null?CSUtility.getFieldInfo(projectName, field):
                session.getContext().getFieldInfo(field);
        buildSlow(info, cnn);
    }

    protected void buildSlow(final Infoddele field, Connection cnn) {
        final String sql;
        Statement st = null;
        ResultSet rs = null;
        final Vector v = new Vector();
        final String tabella=field.tab_decodifica;
        String chiave=field.key_decodifica;
        String decodifica=field.mapping;
        String where = "";

        // With neither key nor mapping configured, the table is read as a generic list: columns
        // field_value and mapping, filtered on the uppercased field_name.
        if ((chiave==null || chiave.length()==0) && (decodifica==null || decodifica.length()==0)) {
            chiave="field_value";
            decodifica="mapping";
            where=" where field_name = '"+field.field_name.toUpperCase()+"'";
        }

        if(CSString.trim(tabella).equals(""))
            throw new IllegalArgumentException("La decodifica non è configurata nel ListDdEle!");

        try{
            // condition is raw SQL, appended with AND after the field_name filter or used as the
            // only WHERE clause.
            if (condition!=null) {
                if (where.length() > 0) where += " and " + condition;
                else where += " where " + condition;
            }

            // aggiunge order by default se necessario
            if (orderBy == null)
                orderBy = chiave;
            // Example: table T, key K, mapping M, condition 'x=1' and no orderBy give 'Select K,M
            // from T where x=1 order by K'.
            sql = "Select "+chiave+","+decodifica+" from "+tabella+where+
                    " order by "+orderBy;
            st=cnn.createStatement();
            rs=st.executeQuery(sql);
            // Columns are read back by the same names used in the select list, and both values are
            // trimmed through CSString.trim.
            while(rs.next()) {
                v.addElement(new objDecodifica(CSString.trim(rs.getString(chiave)),
                        CSString.trim(rs.getString(decodifica))));
            }
        }
        catch(Exception e) {
            // Any failure is only printed; the pairs read so far are still published in finally,
            // so a failed query leaves an empty or partial list rather than an exception.
            e.printStackTrace();
        }
        finally {
            CSUtility.close(rs, st);
            // Assigned in finally so elements is not left null after a slow build.
            elements = (Vector)v.clone();
        }
    }

    /**
     * Linear scan returning the first matching code's description; no match or a null code gives
     * an empty string.
     */
    public String getDecodifica(final String code) {
        for(int i=0; i<elements.size(); i++)
            if(((objDecodifica)elements.elementAt(i)).getCode().equals(code))
                return ((objDecodifica)elements.elementAt(i)).getDescription();
        return "";
    }

    public String getDecodifica(final int i) {
        // Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException
        // from Vector.
        if (i<elements.size()) {
            return ((objDecodifica)elements.elementAt(i)).getDescription();
        }
        return "";
    }

    public String getCode(final int i) {
        if (i<elements.size()) {
            return ((objDecodifica)elements.elementAt(i)).getCode();
        }
        return "";
    }

    public int size() {
        return elements.size();
    }

    /**
     * Unlike the getters, an out-of-range index throws instead of returning an empty string.
     */
    public objDecodifica elementAt(int i) {
        return (objDecodifica)elements.elementAt(i);
    }

    public void print() {
        objDecodifica o=null;
        System.out.println("Campi contenuti nell'oggetto Decodifica : ");
        for(int i=0;i<elements.size();i++) {
            o=(objDecodifica)elements.elementAt(i);
            System.out.println(o.getCode()+" : "+o.getDescription()+"\n");
        }
    }

    /**
     * Inner non-static class, so each instance belongs to an enclosing Decodifica; equals is not
     * overridden, so contains matches only the same instance.
     */
    public class objDecodifica {
        protected String cd, des;

        public objDecodifica(final String code, final String descrizione) {
            this.cd = code;
            this.des = descrizione;
        }

        public String getCode() {
            return this.cd;
        }

        public String getDescription() {
            return this.des;
        }
    }

    /**
     * Text of the blank first option: trimmed 'combo.emptyField.text' from the session strings, or
     * an empty string with no session, no bundle or no such key.
     */
    private String getEmptyDesc() {
        String emptyDesc = "";
        PropertyResourceBundle prb = null;
        if (session!=null) {
            prb = session.getLocalStrings();
            if (prb != null) {
                try {
                    emptyDesc=CSString.trim(prb.getString("combo.emptyField.text"));
                }
                catch(MissingResourceException ex) {
                }
            }
        }
        return emptyDesc;
    }

    /**
     * Never marks an option selected; code and description go through CSString.html before being
     * written.
     */
    public void writeOptions(final Writer out, final boolean emptyField) throws IOException {
        objDecodifica o=null;
        if (emptyField) out.write("<option value=\"\">"+getEmptyDesc()+"</option>");
        for(int i=0;i<elements.size();i++) {
            o=(objDecodifica)elements.elementAt(i);
            out.write("<option value=\""+CSString.html(o.getCode())+"\">"+
                    CSString.html(o.getDescription())+"</option>\n");
        }
    }

    public void writeOptions(final Writer out, final String defaultValue, final boolean emptyField) throws IOException {
        writeOptions(out, defaultValue, emptyField, DESCRIPTION);
    }

    /**
     * Example: pair ('A','Attivo'), defaultValue 'A' and display BOTH write <option value="A"
     * selected>A Attivo</option>; any display other than CODE or BOTH shows the description.
     */
    public void writeOptions(final Writer out, final String defaultValue, final boolean emptyField, final int display) throws IOException {
        objDecodifica o=null;
        String option="";
        if (emptyField) {
            option="<option value=\"\">"+getEmptyDesc()+"</option>";
            out.write(option);
        }
        for(int i=0;i<elements.size();i++) {
            o=(objDecodifica)elements.elementAt(i);
            option="<option value=\""+CSString.html(o.getCode())+"\"";
            if (defaultValue != null && o.getCode().equals(defaultValue))
                option+=" selected";
            option+=">";
            if (display==CODE) option+= CSString.html(o.getCode());
            else if (display==BOTH) option+= CSString.html(o.getCode()+" "+o.getDescription());
            else option+= CSString.html(o.getDescription());
            option+="</option>\n";
            out.write(option);
        }
    }

    /**
     * Defaults to a blank first option and no selection.
     */
    public void writeOptions(final Writer out) throws IOException {
        writeOptions(out, true);
    }

    /**
     * Adds a blank first option and shows descriptions.
     */
    public void writeOptions(final Writer out, final String defaultValue) throws IOException {
        writeOptions(out, defaultValue, true);
    }

    protected boolean contains(final objDecodifica obj) {
        return elements.contains(obj);
    }

    /**
     * Ritorna la descrizione oppure il code se trova<code>searchString</code> in elements.
     * @param searchString deve corrispondere, a seconda che si rappresenti codice oppure
     * descrizione, rispettivamente al codice oppure descrizione.
     * @param type rappresenta CODE oppure DESCRIPTION
     * @return se non trova ritorna una stringa vuota.
     */
    public String find(final String searchString, final int type) {
        String ret = "";

        objDecodifica obj = null;
        for (int i = 0; i < elements.size(); i++) {
            obj = (objDecodifica) elements.elementAt(i);
            // type CODE matches codes and returns the description; any other value matches
            // descriptions and returns the code. A null searchString throws NullPointerException.
            if (searchString.equals(type==CODE ? obj.getCode() : obj.getDescription())) {
                return type==CODE ? obj.getDescription() : obj.getCode();
            }
        }

        return ret;
    }
}
