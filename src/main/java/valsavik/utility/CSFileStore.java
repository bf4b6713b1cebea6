package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.SingleRecord;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class CSFileStore
{
    public static int XML_REPORT = 1;
    public static int JASPER_REPORT = 2;
    public static int USER_MANUAL = 3;

    /**
     * Inserisce un nuovo record nella archivio generale di files
     * @param wks CSSession
     * @param id_tabella int
     * @param chiave String
     * @param nome_file String
     * @param user_id int
     * @return boolean
     */
    public static boolean insertRecord(CSSession wks, int id_tabella, String chiave, String nome_file, int user_id){
        Connection con = wks.getConnection();
        SingleRecord srControllo = DBUtils.getSingleRecord(con,
                "select dt_store,ora_store from t_store_file where id_tabella="+ id_tabella+
                " and chiave="+CSUtility.sqls(chiave));
        if (srControllo == null){
            SimpleDateFormat sdfH = new SimpleDateFormat("HH:mm");
            java.sql.Date dt = CSDate.getDate();
            String insert = "INSERT INTO t_store_file (dt_store,ora_store,user_id,id_tabella,chiave,nome_file) VALUES(" +
            CSUtility.sqld(dt) + "," + CSUtility.sqls(sdfH.format(dt)) + "," +
            user_id + "," + id_tabella + "," + CSUtility.sqls(chiave) +
            ","+ CSUtility.sqls(nome_file)+")";
            try {
                DBUtils.execute(con, insert, true);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    con.rollback();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Inserisce un file all'interno di t_store_file
     * @param wks CSSession
     * @param doc InputStream
     * @param id_tabella int
     * @param chiave String
     * @return boolean
     */
    public static boolean putFile(CSSession wks, InputStream doc, int id_tabella, String chiave) {
        Connection con = wks.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("UPDATE t_store_file SET file_memo = ?, dt_store = ?, ora_store = ? " +
                    " WHERE id_tabella="+ id_tabella+
                    " and chiave="+CSUtility.sqls(chiave));

            stmt.setBinaryStream(1, doc);
            stmt.setDate(2,CSDate.getDate());

            SimpleDateFormat sdfH = new SimpleDateFormat("HH:mm");
            stmt.setString(3,sdfH.format(CSDate.getDate()));
            stmt.execute();
            con.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (stmt!=null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Cancella il record indicato
     * @param wks CSSession
     * @param id_tabella int
     * @param chiave String
     */
    public static void cancellaRecord(CSSession wks, int id_tabella, String chiave){
        DBUtils.execute(wks.getConnection(),
            "delete from t_store_file where id_tabella="+ id_tabella+
            " and chiave="+CSUtility.sqls(chiave),true);
    }

    /**
     * Formatta l'età del record indicato in formato yyyyMMdd seguito dall'ora di memorizzazione
     * @param wks CSSession
     * @param id_tabella int
     * @param chiave String
     * @return String
     */
    public static String getAge(CSSession wks, int id_tabella, String chiave){
        String age = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SingleRecord sr = DBUtils.getSingleRecord(wks.getConnection(),
            "SELECT dt_store, ora_store FROM t_store_file WHERE id_tabella = "+
            id_tabella + " AND chiave = "+CSUtility.sqls(chiave));

        if (sr != null) {
             java.sql.Date dt = sr.getDate("dt_store");
             age = dt != null ? sdf.format(dt) : "99999999";
             age = age + CSString.trim(sr.getString("ora_store"));
        }
        return age;
    }

    /**
     * Recupera il file indicato, e lo restituisce come array di byte
     * @param wks CSSession
     * @param id_tabella int
     * @param chiave String
     * @return byte[]
     */
    public static byte[] getFileAsStream(CSSession wks, int id_tabella, String chiave){
        String sqls = "select file_memo from t_store_file where id_tabella="+ id_tabella+
            " and chiave="+CSUtility.sqls(chiave);
        PreparedStatement ps = null;
        InputStream is = null;
        ResultSet rs = null;
        byte[] myArray = null;
        try {
              ps = wks.getConnection().prepareStatement(sqls);
              rs = ps.executeQuery();
              if (rs.next()){
                  is = rs.getBinaryStream(1);
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();

                  final byte[] tmp = new byte[1024];
                  int ret = 0;
                  while((ret = is.read(tmp)) > 0) {
                      bos.write(tmp, 0, ret);
                  }
                  myArray = bos.toByteArray();
              }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
            CSUtility.close(rs,ps);
        }
        return myArray;
    }

    /**
     * Verifica se esiste il record specificato o no
     * @param wks CSSession
     * @param id_tabella int
     * @param chiave String
     * @return boolean
     */
    public static boolean esisteRecord(CSSession wks, int id_tabella, String chiave){
        String sqls = "select dt_store from t_store_file where id_tabella="+ id_tabella+
            " and chiave="+CSUtility.sqls(chiave);
       return DBUtils.getSingleRecord(wks.getConnection(),sqls) != null;
    }

}
