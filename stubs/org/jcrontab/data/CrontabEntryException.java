package org.jcrontab.data;

/**
 * Stands in for org.jcrontab.data.CrontabEntryException of jcrontab (not served by any
 * registry here): a crontab line or field that cannot be parsed.
 */
public class CrontabEntryException extends Exception {
  public CrontabEntryException(String msg) {
    super(msg);
  }
}
