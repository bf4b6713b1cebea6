package valsavik.background;

import java.lang.reflect.Constructor;

/**
 * Classe di interfaccia per poter avviare tasks
 * dal <code>TaskCollector</code>
 * partendo da un nome di classe specificato come stringa
 * e passando ad essa un elenco di stringhe da utilizzare
 * come dati di inizializzazione.
 *
 * @see TaskCollector
 */
public class TaskBridgeV1 {

  /**
   * Avvia un task sincrono (attraverso il metodo
   * <code>TaskCollector.syncRunTask</code>)
   * <p>
   * Il nome della classe deve essere specificato come primo parametro.
   * <p>
   * Se la classe possiede un costruttore che accetta in ingresso un array di
   * stringhe, allora viene utilizzato questo costruttore, altrimenti viene
   * invocato il costruttore <i>default</i>.
   *
   * @param args: Args[0] = nome della classe da utilizzare;
   * <br>Args[1] = userId dell'utente questo task;
   * <br>Args[2] = label di questo task;
   * <br>Arg[3]...[len]: parametri da passare all'oggetto per l'inizializzazione
   * in una chiamata al suo costruttore.
   *
   * @see TaskCollector
   */
  public static void start(String[] args) {
    // Each check prints a message and returns, so nothing is loaded or scheduled unless class
    // name, user and label are all present and non-empty.
    if (args == null || args.length == 0 || args[0].length() == 0) {
      System.out.println("Errore nella schedulazione: className non specificato");
      return;
    }
    if (args.length == 1 || args[1].length() == 0) {
      System.out.println("Errore nella schedulazione: userName non specificato");
      return;
    }
    if (args.length == 2 || args[2].length() == 0) {
      System.out.println("Errore nella schedulazione: label non specificata");
      return;
    }

    String className = args[0];
    String userName = args[1];
    // After the checks above args has at least three entries, so the label is always args[2].
    String label = (args.length > 2) ? args[2] : className;

    try {
      Class clazz = Class.forName(className);
      Runnable r;
      try {
        Constructor cnst = clazz.getConstructor(new Class[]{String[].class});
        // Al costruttore vengono passati solo i parametri successivi alla label
        String[] taskArgs = new String[args.length - 3];
        // Only the entries after the label are copied. For example, five arguments give a
        // two-element array args[3], args[4]; exactly three give an empty array.
        System.arraycopy(args, 3, taskArgs, 0, taskArgs.length);

        // The array is wrapped in Object[] so it reaches the constructor as its single String[]
        // argument.
        r = (Runnable) cnst.newInstance(new Object[]{taskArgs});
      }
      catch (NoSuchMethodException e) {
        // Call the default constructor, and if no constructor
        // was defined call the default from the compilator
        r = (Runnable) clazz.newInstance();
      }
      // This runs the task on the calling thread and returns only when it has finished.
      TaskCollector.getInstance().syncRunTask(userName, label, r);
    }
    catch (Exception ex) {
      // This catches a class that cannot be found, a class that is not a Runnable, and a
      // constructor that fails.
      System.out.println("Errore nella schedulazione: classe " + className + " non valida.");
      ex.printStackTrace();
    }
  }
}
