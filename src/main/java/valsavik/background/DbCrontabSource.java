/*
 * Supplies crontab lines by reading cmd_jcrontab from every row of cs_jcrontab on each call,
 * ordered by id_jcrontab and trimmed. The result is kept in a field that is returned and then
 * refilled by later calls.
 */
package valsavik.background;

import valsavik.db.ResultSetWrapper;
import valsavik.lang.CSString;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Un CrontabSource che ottiene le stringhe dalla tabella cs_jcrontab
 */
public class DbCrontabSource implements CrontabSource {
  private static final String[] NOTHING = new String[0];

  private String[] crontabStrings = NOTHING;
  private CSPrjContext ctxt;

  public DbCrontabSource(CSPrjContext ctxt) {
    this.ctxt = ctxt;
  }
  
  /**
   * Restituisce le righe del crontab!!!<br>
   * Ad ogni chiamata legge il DB!
   */
  public synchronized String[] getCrontabStrings() {
    CSSession wk = new CSSession(ctxt, -100);
    Connection con = wk.getConnection();
    // Without a connection an empty array is returned, and the lines from the previous read are
    // left as they were.
    if (con == null) return NOTHING;
    try {
      List lines = readCrontab(con);
      // When the row count is unchanged, toArray refills the old array in place, so an array
      // handed out earlier changes too.
      if (lines.size() != crontabStrings.length)
        crontabStrings = new String[lines.size()];

      crontabStrings = (String[]) lines.toArray(crontabStrings);
    } catch(Exception ex) {
      ex.printStackTrace();
      // A failed read returns an empty array.
      crontabStrings = NOTHING;
    }
    // The connection is closed only when a jdbc.dsname property is set.
    boolean pooled = CSString.trim(ctxt.getProperty("jdbc.dsname")).length() > 0;
    if (con != null & pooled) {
      try {
        con.close();
      } catch(SQLException e) {
        e.printStackTrace();
      }
    }
    return crontabStrings;
  }

  private List readCrontab(Connection con) throws IOException {
    ArrayList lines = new ArrayList();
    ResultSetWrapper rsw = ResultSetWrapper.getInstance(con, "SELECT * FROM cs_jcrontab ORDER BY id_jcrontab", false);
    while (rsw.next()) {
      String s = CSString.trim(rsw.getString("cmd_jcrontab"));
      lines.add(s);
    }
    rsw.close();
    return lines;
  }


}
