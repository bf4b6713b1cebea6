package valsavik.db;

import java.util.EventObject;

/**
 * Evento di richiesta di altre righe; la sorgente e' la cache che lo solleva.
 */
public class OverflowEvent extends EventObject
{
  /**
   * Impostato dal listener quando non ci sono altre righe da leggere.
   */
  public boolean eof = false;

  public OverflowEvent(Object source)
  {
    super(source);
  }
}
