/*
 * Turns crontab lines into jcrontab entries. Each findAll call pulls the current strings from
 * Scheduler.getCrontabSource() and rebuilds the entry list, so changes to the source show up on
 * the next read. Lines starting with "v1|" carry user and label fields and are rewritten to call
 * TaskBridgeV1#start. Any other line must name its task as Class#method in its sixth field and is
 * rewritten to call TaskBridge. Storing does nothing and removing throws.
 */
package valsavik.background;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jcrontab.data.CrontabEntryBean;
import org.jcrontab.data.CrontabEntryException;
import org.jcrontab.data.CrontabParser;
import org.jcrontab.data.DataNotFoundException;
import org.jcrontab.data.DataSource;

public class CustomSource implements org.jcrontab.data.DataSource {
  private static CrontabParser cp = new CrontabParser();

  private Vector cebList = new Vector();

  private void readCrontabSource() {
    // riempie il vettore cebList!!!
    try {
      cebList.clear();
      // usa il CrontabSource
      String[] crontabStrings = Scheduler.getCrontabSource().getCrontabStrings();
      if (crontabStrings == null) {
        System.out.println("CrontabSource : crontabStrings == null !!");
        return;
      }
      for (int i = 0; i < crontabStrings.length; i++) {
        String cs = crontabStrings[i];
        if (cs == null) continue;
        cs = cs.trim();
        if (cs.length() == 0 || cs.startsWith("#")) continue;
        CrontabEntryBean ceb;
        if (cs.startsWith("v1|"))
          ceb = parseV1(cs);
        else
          ceb = parseOld(cs);
        if (ceb != null) {
          // The id is the index in the source array, so skipped blank, comment or invalid lines
          // still use up a number: for ["# note", "0 2 * * * a.B#start"] the one entry gets id 1.
          ceb.setId(i);
          cebList.add(ceb);
        }
      }
    } catch(Exception e) {
      // A failure is only printed, and the entries added before it stay in the list and are
      // returned.
      e.printStackTrace();
    }
  }

  /**
   * The groups are user, label, the five time fields, the task class, and the rest of the line as
   * arguments; the prefix before the first bar only has to start with v.
   */
  private static final Pattern PATT_V1 = Pattern.compile("^v[^|]+\\|([^|]*)\\|([^|]*)\\|(\\S+\\s+\\S+\\s+\\S+\\s+\\S+\\s+\\S+)\\s+(\\S+)(.*)$");

  private static CrontabEntryBean parseV1(String crontabString) throws CrontabEntryException {
    Matcher m = PATT_V1.matcher(crontabString);
    if (!m.find()) {
      System.out.println("Stringa crontab v1 '" + crontabString + "' non valida.");
      return null;
    }
    int i = 1;
    String userName = m.group(i++);  // gruppo 1
    String label    = m.group(i++);  // gruppo 2
    String timeSpec = m.group(i++);  // gruppo 3
    String taskClass= m.group(i++);  // gruppo 4
    String taskArgs = m.group(i++);  // gruppo 5

    /*
     * La stringa diventa:
     *
     * <timeSpec> valsavik.background.TaskBridgeV1#start <taskClass> <userName> <label> [<taskArgs>]
     */

    if (userName.length() == 0) userName = "-";
    // Empty fields get placeholders ("-" for the user, CRON for the label) so the bridge still
    // receives both in fixed positions.
    if (label.length() == 0)    label = "CRON";

    // For "v1|u1|Backup|0 2 * * * my.Task a b" this builds "0 2 * * *
    // valsavik.background.TaskBridgeV1#start my.Task u1 Backup a b".
    String s = timeSpec + " valsavik.background.TaskBridgeV1#start "+taskClass+" "+userName+" "+label;
    taskArgs = taskArgs == null ? "" : taskArgs.trim();
    if (taskArgs.length() > 0)
      s += " " + taskArgs;
    CrontabEntryBean rv = cp.marshall(s);
    setCrontabEntryDefaults(rv);
    return rv;
  }

  private static CrontabEntryBean parseOld(String crontabString) throws CrontabEntryException {
    // normalizza i pezzi
    String oldFormat = "(\\S+\\s+\\S+\\s+\\S+\\s+\\S+\\s+\\S+\\s+)(\\S+)#(\\S+)";
    // Example: "0 2 * * * my.Task#start x" becomes "0 2 * * *
    // valsavik.background.TaskBridge#start my.Task x".
    String newFormat = "$1valsavik.background.TaskBridge#$3 $2";

    String s = crontabString.replaceFirst(oldFormat, newFormat);
    // replaceFirst returns the text unchanged when the pattern finds no match, which is how a line
    // without Class#method is rejected.
    if (s.equals(crontabString)) {
      System.out.println("Stringa crontab '" + crontabString + "' non valida.");
      return null;
    }
    CrontabEntryBean rv = cp.marshall(s);
    setCrontabEntryDefaults(rv);
    return rv;
  }

  /**
   * The rewritten string has only five time fields, so seconds are pinned to 0 and years to *, in
   * both the flag arrays and the text fields; each entry fires at the start of its minute.
   */
  private static void setCrontabEntryDefaults(CrontabEntryBean ceb) throws CrontabEntryException {
    boolean[] bYears = new boolean[10];
    cp.parseToken("*",bYears,false);
    ceb.setBYears(bYears);
    ceb.setYears("*");
    boolean[] bSeconds = new boolean[60];
    cp.parseToken("0",bSeconds,false);
    ceb.setBSeconds(bSeconds);
    ceb.setSeconds("0");
  }

  public synchronized CrontabEntryBean find(CrontabEntryBean ceb) throws CrontabEntryException, DataNotFoundException {
    CrontabEntryBean[] cebra = findAll();
    for (int i=0; i < cebra.length; i++) {
      if (cebra[i].equals(ceb))
        return cebra[i];
    }
    throw new DataNotFoundException ("Unable to find :" + ceb);
  }

  public CrontabEntryBean[] findAll() {
    readCrontabSource();
    CrontabEntryBean[] rv = new CrontabEntryBean[cebList.size()];
    cebList.toArray(rv);
    return rv;
  }

  public DataSource getInstance() {
    return this;
  }

  public void remove(CrontabEntryBean[] ceb) throws Exception {
    throw new Exception("Chiamato remove!!!");
  }

  public void store(CrontabEntryBean ceb) throws Exception, DataNotFoundException {
  }

  public void store(CrontabEntryBean[] ceb) throws Exception, DataNotFoundException {
  }

}
