package org.jcrontab.data;

/**
 * Stands in for org.jcrontab.data.CrontabParser of jcrontab (not served by any registry here):
 * reads "min hour dom month dow class#method extra..." lines.
 */
public class CrontabParser {

  public CrontabEntryBean marshall(String line) throws CrontabEntryException {
    String[] t = line.trim().split("\\s+");
    int h = t.length > 5 ? t[5].indexOf('#') : -1;
    if (h < 1 || h == t[5].length() - 1)
      throw new CrontabEntryException("Riga crontab non valida: " + line);
    CrontabEntryBean ceb = new CrontabEntryBean();
    ceb.line = line;
    parseToken(t[0], ceb.bMinutes, false);
    parseToken(t[1], ceb.bHours, false);
    parseToken(t[2], ceb.bDaysOfMonth, true);
    parseToken(t[3], ceb.bMonths, true);
    parseToken(t[4], ceb.bDaysOfWeek, false);
    ceb.bDaysOfWeek[0] |= ceb.bDaysOfWeek[7]; // 7 = domenica come 0
    ceb.anyDayOfMonth = t[2].equals("*");
    ceb.anyDayOfWeek = t[4].equals("*");
    ceb.className = t[5].substring(0, h);
    ceb.methodName = t[5].substring(h + 1);
    ceb.extraInfo = new String[t.length - 6];
    System.arraycopy(t, 6, ceb.extraInfo, 0, ceb.extraInfo.length);
    return ceb;
  }

  /**
   * Sets the slots named by a field: "*", "n", "a-b", each optionally "/step", comma separated.
   * With beginInOne the first slot is value 1.
   */
  public void parseToken(String token, boolean[] flags, boolean beginInOne) throws CrontabEntryException {
    int base = beginInOne ? 1 : 0;
    try {
      for (String item : token.split(",")) {
        String[] rs = item.split("/", 2);
        int step = rs.length > 1 ? Integer.parseInt(rs[1]) : 1;
        int from = base, to = flags.length - 1 + base;
        if (!rs[0].equals("*")) {
          String[] ft = rs[0].split("-", 2);
          from = Integer.parseInt(ft[0]);
          to = ft.length > 1 ? Integer.parseInt(ft[1]) : (rs.length > 1 ? to : from);
        }
        if (step < 1 || from < base || to > flags.length - 1 + base || from > to)
          throw new CrontabEntryException("Valore '" + token + "' fuori intervallo");
        for (int v = from; v <= to; v += step)
          flags[v - base] = true;
      }
    } catch (NumberFormatException e) {
      throw new CrontabEntryException("Valore '" + token + "' non valido");
    }
  }
}
