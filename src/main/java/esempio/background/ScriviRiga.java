package esempio.background;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import valsavik.background.Task;

/**
 * Task di esempio per il crontab: scrive una riga con data, utente, etichetta
 * e testo in fondo al file indicato come primo parametro, oppure su System.out
 * (il log dello scheduler) se lanciato senza parametri.
 */
public class ScriviRiga implements Runnable {
  private String file;
  private String testo = "";

  public ScriviRiga() {
  }

  public ScriviRiga(String[] args) {
    if (args.length > 0) file = args[0];
    for (int i = 1; i < args.length; i++)
      testo += " " + args[i];
  }

  public void run() {
    Task t = Task.getCurrentTask();
    String riga = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
      + " " + t.getUserName() + " " + t.getLabel() + testo;
    if (file == null) {
      System.out.println(riga);
      return;
    }
    try (PrintWriter pw = new PrintWriter(new FileWriter(file, true))) {
      pw.println(riga);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
