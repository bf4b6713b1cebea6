package valsavik.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Verifica una connessione con una query di controllo; se fallisce la chiude e ne apre
 * una nuova, riprovando fino a attempts volte con una pausa di delay ms fra i tentativi.
 */
public class ConnectionVerifier
{
  private String checkQuery;
  private int attempts;
  private int delay;

  public ConnectionVerifier(String checkQuery, int attempts, int delay)
  {
    this.checkQuery = checkQuery;
    this.attempts = attempts;
    this.delay = delay;
  }

  /**
   * @return la connessione current se risponde, altrimenti una nuova connessione verificata
   * @throws SQLException l'ultimo errore, se nessun tentativo riesce
   */
  public Connection checkConnection(Connection current, ConnectionFactory f) throws SQLException
  {
    SQLException last = null;
    for (int i = 0; i < attempts; i++)
    {
      try
      {
        if (current == null) current = f.newConnection();
        Statement st = current.createStatement();
        try { st.executeQuery(checkQuery).close(); }
        finally { st.close(); }
        return current;
      }
      catch (SQLException ex)
      {
        last = ex;
        try { if (current != null) current.close(); } catch (SQLException ex2) {}
        current = null;
        try { Thread.sleep(delay); } catch (InterruptedException ie) { break; }
      }
    }
    throw last;
  }
}
