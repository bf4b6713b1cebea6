package valsavik.background;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Titolo: FileCrontabSource</p>
 * <p>Descrizione: Implementazione di CrontabSource, le righe vengono lette
 * dal file di configurazione passato nel costruttore.</p>
 */
public class FileCrontabSource implements CrontabSource {
  private static final String[] NOTHING = new String[0];

  private String[] crontabStrings = NOTHING;
  private File crontabFile;

  public FileCrontabSource(File f) {
    crontabFile = f;
  }

  /**
   * Restituisce le righe del crontab!!!<br>
   * Ad ogni chiamata legge il file!
   */
  public synchronized String[] getCrontabStrings() {
    // A missing path or a non-regular file yields no entries, and the cached array is left
    // untouched.
    if (this.crontabFile == null || !this.crontabFile.isFile())
      return NOTHING;

    try {
      List lines = readCrontab();
      // The array is reused when the line count is unchanged, so a previously returned array gets
      // overwritten.
      if (lines.size() != crontabStrings.length)
        crontabStrings = new String[lines.size()];

      crontabStrings = (String[]) lines.toArray(crontabStrings);
    } catch(Exception ex) {
      ex.printStackTrace();
      // Any read failure yields no entries.
      crontabStrings = NOTHING;
    }

    return crontabStrings;
  }

  private List readCrontab() throws IOException {
    BufferedReader br = null;
    ArrayList lines = new ArrayList();
    try {
      br = new BufferedReader(new FileReader(this.crontabFile));
      String s;
      // Every line is kept, including blanks and '#' lines. Filtering is left to the reader.
      while ((s = br.readLine()) != null)
        lines.add(s);

      return lines;
    } finally {
      try {
        if (br != null)
          br.close();
      } catch(Exception ex) {
        // ignora l'errore in chiusura
      }
    }
  }
}
