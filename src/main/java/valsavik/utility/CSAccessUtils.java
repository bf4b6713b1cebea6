package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.ResultSetWrapper;
import valsavik.db.client.CSFintoServerSelect;
import valsavik.lang.CSString;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *
 * Politiche di autorizzazione
 */
public class CSAccessUtils
{
    CSSession session;
    public HashSet actions=new HashSet();
    public Hashtable fields=new Hashtable();

    public CSAccessUtils(CSSession session)
    {
        this.session=session;
        // carico le tabelle delle azioni negate se e solo se sono configurate
        if (session.getContext().getActions()!=null)
        {
            try
            {
                // azioni negate
                ResultSetWrapper rsw=ResultSetWrapper.getInstance(session.getConnection(),"SELECT action_id FROM cs_jprof_action WHERE jprof_id="+session.getProfId());
                while (rsw.next()) actions.add(CSString.trim(rsw.getString("action_id")));
            }
            catch (Exception ex) { System.out.println("*** Vista cs_jprof_action non trovata ***"); }
        }
        if (session.getContext().getFields()!=null)
        {
            try
            {
                // permessi sui campi
                ResultSetWrapper rsw=ResultSetWrapper.getInstance(session.getConnection(),"SELECT field_id, fl_permission FROM cs_jprof_field WHERE jprof_id="+session.getProfId());
                while (rsw.next())
                {
                    String perm=CSString.trim(rsw.getString("fl_permission")).toUpperCase();
                    fields.put(CSString.trim(rsw.getString("field_id")),perm);
                }
            }
            catch (Exception ex) { System.out.println("*** Vista cs_jprof_field non trovata ***"); }
        }
    }
    public void init(HashSet deniedActions) { actions=deniedActions; }
    public boolean action(String actionID) { return !actions.contains(actionID); }
    public char field(String fieldID)
    {
        String permission=(String)fields.get(fieldID);
        return (permission==null || permission.length()==0?' ':permission.charAt(0));
    }
    public boolean showField(String fieldID)
    {
        String permission=(String)fields.get(fieldID);
        if (permission==null && fieldID.lastIndexOf(".")>-1) permission=(String)fields.get("common"+fieldID.substring(fieldID.lastIndexOf(".")));
        return (permission==null || !permission.equals("H"));
    }
    public boolean modField(String fieldID)
    {
        String permission=(String)fields.get(fieldID);
        if (permission==null && fieldID.lastIndexOf(".")>-1) permission=(String)fields.get("common"+fieldID.substring(fieldID.lastIndexOf(".")));
        return (permission==null || (!permission.equals("H") && !permission.equals("R")));
    }

    /**
     * Controlla se un utente puo' accedere ad una voce di menu
     * @param con Connessione
     * @param userName Nome dell'utente
     * @param pkg Package
     * @param frame Frame
     * @param action Componente della interfaccia a cui applicare il controllo (es. mnuItem.Filter)
     * @return True se l'utente puo' accedere alla risorsa
     */
    public static boolean checkAccess(Connection con,String userName,String pkg,String frame,String action)
    {
        Integer userId=(Integer)DBUtils.getSingleValue(con,
                                                       "SELECT user_id FROM cs_juser WHERE user_name='"+String.valueOf(userName).replace("'","''")+"'",1);
        if (userId==null)
        {
            System.out.println("checkAccess(): l'utente '"+userName+"' non è configurato!");
            return false;
        }
        return checkAccess(con,userId.intValue(),pkg,frame,action);
    }

    /**
     * Controlla se un utente puo' accedere ad una voce di menu
     * @param con Connessione
     * @param userId Id dell'utente
     * @param jaccess_id Package
     * @param frame Frame
     * @param action Componente della interfaccia a cui applicare il controllo (es. mnuItem.Filter)
     * @return True se l'utente puo' accedere alla risorsa
     */
    public static boolean checkAccess(Connection con,int userId,String jaccess_id,String frame,String action)
    {
        if (jaccess_id==null || jaccess_id.length()==0 || frame==null || frame.length()==0 || action==null || action.length()==0)
        {
            System.err.println("checkAccess(): parametri mancanti. ("+jaccess_id+"->"+frame+"->"+action+")");
            return true;
        }
        Number prof=(Number)DBUtils.getSingleValue(con,
                                                   "SELECT jprof_id FROM cs_juser_prof WHERE user_id="+userId,1);
        if (prof==null)
        {
            System.out.println("checkAccess(): l'utente "+userId+" non è configurato!");
            return false;
        }
        // se '.' è stato utilizzato come separatore di package, recupera la parte che specifica
        // la voce di menu di secondo livello
        if (jaccess_id.indexOf(".")!=-1)
        {
            StringTokenizer st=new StringTokenizer(jaccess_id,".");
            while (st.hasMoreTokens() && !st.nextToken().equals("interfaccia"));
            if (st.hasMoreTokens()) jaccess_id=st.nextToken();
        }
        Object o=DBUtils.getSingleRecord(con,
                                         "SELECT 1 FROM cs_jcomponent_prof WHERE jprof_id="+prof.intValue()+" AND jaccess_id='"+jaccess_id.replace("'","''")+"'"+
                                         " AND jframe_id='"+frame.replace("'","''")+"'"+" AND jcomponent_id='"+action.replace("'","''")+"'");
        return o==null;
    }

    public static boolean checkNetworkAccess(Connection con,int userId,String jaccess_id,boolean isPackage)
    {
        if (jaccess_id==null || jaccess_id.length()==0)
        {
            System.err.println("checkNetworkAccess(): jaccess_id non è stato specificato");
            return true;
        }
        if (isPackage) jaccess_id=jaccess_id.substring(Math.max(jaccess_id.lastIndexOf(".")+1,0));
        Number prof=(Number)DBUtils.getSingleValue(con,
                                                   "SELECT jprof_id FROM cs_juser_prof WHERE user_id="+userId,1);
        if (prof==null)
        {
            System.out.println("checkAccess(): l'utente "+userId+" non è configurato!");
            return false;
        }

        Object o=DBUtils.getSingleRecord(CSFintoServerSelect.getConnection(),
                                         "SELECT 1 FROM cs_jprof_access WHERE jprof_id="+prof.intValue()+" AND jaccess_id='"+jaccess_id.replace("'","''")+"'");
        return o!=null;
    }
}
