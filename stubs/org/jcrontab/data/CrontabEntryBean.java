package org.jcrontab.data;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Stands in for org.jcrontab.data.CrontabEntryBean of jcrontab (not served by any registry
 * here): one parsed crontab line, built by CrontabParser.marshall.
 */
public class CrontabEntryBean {
  private int id;
  String line, className, methodName;
  String[] extraInfo;
  boolean[] bMinutes = new boolean[60], bHours = new boolean[24], bDaysOfMonth = new boolean[31],
    bMonths = new boolean[12], bDaysOfWeek = new boolean[8], bSeconds, bYears;
  boolean anyDayOfMonth, anyDayOfWeek;
  String seconds, years;

  public void setId(int id) { this.id = id; }
  public void setBSeconds(boolean[] b) { bSeconds = b; }
  public void setSeconds(String s) { seconds = s; }
  public void setBYears(boolean[] b) { bYears = b; }
  public void setYears(String s) { years = s; }
  public String getClassName() { return className; }
  public String getMethodName() { return methodName; }
  public String[] getExtraInfo() { return extraInfo; }

  /**
   * Minute, hour and month must match; the days follow cron: when both day fields are
   * restricted, either one is enough.
   */
  public boolean matches(Calendar c) {
    boolean dom = bDaysOfMonth[c.get(Calendar.DAY_OF_MONTH) - 1];
    boolean dow = bDaysOfWeek[c.get(Calendar.DAY_OF_WEEK) - 1];
    boolean day = (anyDayOfMonth || anyDayOfWeek) ? dom && dow : dom || dow;
    return day && bMinutes[c.get(Calendar.MINUTE)] && bHours[c.get(Calendar.HOUR_OF_DAY)]
      && bMonths[c.get(Calendar.MONTH)];
  }

  public boolean equals(Object o) {
    return o instanceof CrontabEntryBean && ((CrontabEntryBean) o).id == id
      && ((CrontabEntryBean) o).line.equals(line);
  }

  public int hashCode() { return line.hashCode() + id; }

  public String toString() { return id + ": " + line; }
}
