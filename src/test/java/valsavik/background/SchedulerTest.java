/*
 * Exercises the background scheduler by handing it crontab lines through a lambda source, calling
 * Scheduler.runDue for a chosen instant and joining the threads it returns before checking what
 * ran. Registra is the probe task: each run appends its task's user, label and arguments to a
 * shared list. esegui clears that list first and sorts it afterwards, because the threads finish
 * in any order. Other tests cover the collector lock, cooperative stopping through shouldRun, the
 * single-instance port lock of Standalone and a full standalone run from a crontab file. The
 * @After hook stops the scheduler so a failing test leaves nothing running.
 */
package valsavik.background;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.After;
import org.junit.Test;

public class SchedulerTest {

	/** Task di prova: registra utente, etichetta e parametri. */
	public static class Registra implements Runnable {
		/**
		 * Static and shared by every run, and written from several task threads at once, hence the
		 * synchronized wrapper.
		 */
		static List<String> fatti = Collections.synchronizedList(new ArrayList<String>());
		String args = "";
		public Registra() { }
		public Registra(String[] a) { args = String.join(" ", a); }
		public void run() {
			Task t = Task.getCurrentTask();
			// trim drops the trailing space left when args is empty, e.g. user "u", label "L" and
			// no arguments give "u L".
			fatti.add((t.getUserName() + " " + t.getLabel() + " " + args).trim());
		}
	}

	/**
	 * Fully qualified class name, placed in crontab lines as the command to launch.
	 */
	static final String R = Registra.class.getName();

	/**
	 * Months are zero-based in GregorianCalendar, so mese 0 is January.
	 */
	static List<String> esegui(int anno, int mese, int giorno, int ora, int min, String... righe) throws Exception {
		Registra.fatti.clear();
		Scheduler.start(() -> righe);
		Calendar c = new GregorianCalendar(anno, mese, giorno, ora, min);
		// The 5-second cap keeps a hung task from blocking the test forever.
		for (Object t : Scheduler.runDue(c))
			((Thread) t).join(5000);
		Scheduler.stop(200);
		// Copied before sorting so the result no longer depends on the shared list.
		List<String> rv = new ArrayList<String>(Registra.fatti);
		Collections.sort(rv);
		return rv;
	}

	@After public void ferma() { Scheduler.stop(200); }

	@Test public void bothFormatsMatchAndDispatch() throws Exception {
		// lunedi' 1 gennaio 2024, 02:30: una riga v1 (con e senza utente ed etichetta) e una nel vecchio formato
		assertEquals(Arrays.asList("- CRON", "bob NOTTE a b", "dario OLD"), esegui(2024, 0, 1, 2, 30,
			"# commento", "",
			"v1|bob|NOTTE|30 2 * * 1-5 " + R + " a b",
			"v1|||*/15 2 * * * " + R,
			"0,30 2 * * * " + R + "#start dario OLD"));
	}

	@Test public void badLinesAreSkipped() throws Exception {
		// le righe fuori formato sono saltate; un campo non valido chiude la lettura: le righe dopo non ci sono
		assertEquals(Arrays.asList("eva OK"), esegui(2024, 0, 1, 0, 0,
			"v1|x|y|non valida",
			"* * * * * senza.Metodo ugo",
			"v1|ugo|NOCLASS|* * * * * non.Esiste",
			"* * * * * " + R + "#start eva OK",
			"61 * * * * " + R + "#start ugo BAD",
			"* * * * * " + R + "#start ugo DOPO"));
	}

	/**
	 * getInstance must block while the test thread holds the TaskCollector class monitor; if it
	 * finished within 300 ms, creation would not be taking that lock.
	 */
	@Test public void collectorCreatedUnderLock() throws Exception {
		// i task dello stesso minuto, ciascuno nel suo thread, non creano due collector
		Thread t = new Thread(TaskCollector::getInstance);
		synchronized (TaskCollector.class) {
			t.start();
			t.join(300);
			assertTrue(t.isAlive());
		}
		t.join();
	}

	@Test public void stopSeenByRunningTask() throws Exception {
		// il task gira finche' shouldRun(): stop() da un altro thread lo deve fermare
		Task[] t = new Task[1];
		// The one-element array lets the lambda reach the task it is being passed to.
		t[0] = new Task(0, "u", "CICLO", () -> { while (t[0].shouldRun()) ; });
		Thread th = new Thread(t[0]::run);
		// Daemon, so a loop that never ends cannot keep the JVM alive.
		th.setDaemon(true);
		th.start();
		Thread.sleep(1000);
		t[0].stop();
		assertTrue(t[0].waitFor(2000));
	}

	@Test public void secondInstanceRefused() throws Exception {
		// This JVM holds port 11197; the child reads the same lockport from its ini, so it must
		// exit with status 1.
		GlobalMutex gm = GlobalMutex.acquire(11197, "CRON_test");
		assertNotNull(gm);
		try {
			File ini = File.createTempFile("csj", ".ini");
			Files.write(ini.toPath(), "[schedula]\nlockport=11197\n".getBytes());
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"valsavik.background.Standalone", ini.getPath()).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			assertEquals(1, p.waitFor());
			assertTrue(out, out.contains("CRON_ERR : Programma gia' in esecuzione."));
		} finally {
			gm.release();
		}
	}

	@Test public void standaloneRunsDueEntry() throws Exception {
		File crontab = File.createTempFile("crontab", ".txt"), out = File.createTempFile("riga", ".txt");
		Files.write(crontab.toPath(), ("v1|bob|PROVA|* * * * * esempio.background.ScriviRiga "
			+ out.getPath() + " fatto\n").getBytes());
		File ini = File.createTempFile("csj", ".ini");
		Files.write(ini.toPath(), (new String(Files.readAllBytes(new File("example/csj.ini").toPath()))
			+ "\n[schedula]\nlockport=11198\ncrontabfile=" + crontab.getPath() + "\n").getBytes());
		// The ini is example/csj.ini plus a [schedula] section, so the crontab comes from a file;
		// "* * * * *" matches any instant passed to runDue.
		Standalone.main(new String[] { ini.getPath() });
		assertSame(FileCrontabSource.class, Scheduler.getCrontabSource().getClass());
		for (Object t : Scheduler.runDue(Calendar.getInstance()))
			((Thread) t).join(5000);
		assertTrue(new String(Files.readAllBytes(out.toPath())).endsWith(" bob PROVA fatto\n"));
	}
}
