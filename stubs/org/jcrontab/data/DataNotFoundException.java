package org.jcrontab.data;

/**
 * Stands in for org.jcrontab.data.DataNotFoundException of jcrontab (not served by any
 * registry here).
 */
public class DataNotFoundException extends Exception {
  public DataNotFoundException(String msg) {
    super(msg);
  }
}
