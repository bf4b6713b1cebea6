package valsavik.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Apre una nuova connessione quando quella in uso non risponde piu'.
 */
public interface ConnectionFactory
{
  Connection newConnection() throws SQLException;
}
