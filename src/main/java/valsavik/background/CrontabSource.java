package valsavik.background;

/**
 * Fornisce allo <code>Scheduler</code> le righe del crontab;
 * viene richiamato ad ogni lettura delle schedulazioni.
 */
public interface CrontabSource {
  String[] getCrontabStrings();
}
