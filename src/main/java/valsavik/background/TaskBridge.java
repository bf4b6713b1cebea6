package valsavik.background;

/**
 * classe di utilità che istanzia e lancia come task schedulato
 * la classe Runnable specificata;
 * le classi lanciate da questi metodi devono avere un costruttore
 * senza parametri
 */
public class TaskBridge {

  /**
   * Invalid input is only printed and never thrown, so a bad entry does not disturb the scheduler.
   */
  public static void start(String[] args) {
    /*
     * Vengono controllati i parametri e istanziata la classe indicata;
     * ci si aspettano almeno due parametri:<ol>
     * <li>1: il nome della classe
     * <li>2: lo user con cui eseguire il task
     * <li>3 (opzionale): l'etichetta del task
     * </ol>
     */
    if (args == null || args.length == 0 || args[0].length() == 0) {
      System.out.println("Errore nella schedulazione: className non specificato");
      return;
    }

    if (args.length == 1 || args[1].length() == 0) {
      System.out.println("Errore nella schedulazione: userName non specificato");
      return;
    }

    String className = args[0];
    String userName = args[1];
    // The label defaults to the class name.
    String label = args.length > 2 ? args[2] : className;

    Class clazz;
    try {
      clazz = Class.forName(className);
    } catch(Exception ex) {
      System.out.println("Errore nella schedulazione: classe "+className+" non valida.");
      ex.printStackTrace();
      return;
    }

    try {
      // The class needs a public no-argument constructor and must implement Runnable. A
      // ClassCastException falls into the catch below.
      Runnable r = (Runnable) clazz.newInstance();
      // esecuzione sincrona del task
      TaskCollector.getInstance().syncRunTask(userName, label, r);
    } catch(Exception ex) {
      System.out.println("Errore nella schedulazione: classe "+className+" non valida.");
      ex.printStackTrace();
    }
  }

  public static void stop(String[] args) {
    /*
     * Stoppa il task che implementa la classe alla stringa indicata;
     * i parametri sono come in start:<ol>
     * <li>1: il nome della classe
     * <li>2: lo user con cui il task dev'essere in esecuzione
     * </ol>
     * eventualmente si può specificare "*" come userName, in questo
     * caso non viene controllato l'user.
     */
    if (args == null || args.length == 0 || args[0].length() == 0) {
      System.out.println("Errore nella schedulazione: className non specificato in stop");
      return;
    }

    if (args.length == 1 || args[1].length() == 0) {
      System.out.println("Errore nella schedulazione: userName non specificato in stop");
      return;
    }
    String className = args[0];
    String userName = args[1];
    // "*" becomes null, which is passed to stopTask to match any user.
    if (userName.equals("*"))
      userName = null; // accetta qualsiasi user

    TaskCollector.getInstance().stopTask(userName, className);
  }
}
