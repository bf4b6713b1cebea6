package org.jcrontab.data;

/**
 * Stands in for org.jcrontab.data.DataSource of jcrontab (not served by any registry here):
 * only the member the Scheduler calls.
 */
public interface DataSource {
  CrontabEntryBean[] findAll() throws Exception;
}
