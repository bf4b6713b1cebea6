package valsavik.db;

import java.util.EventListener;

/**
 * Chiamato da una cache quando le viene chiesta una riga che non ha ancora letto:
 * legge un altro blocco di righe e imposta e.eof se non ne arriveranno altre.
 */
public interface OverflowListener extends EventListener
{
  void readNextChunk(OverflowEvent e);
}
