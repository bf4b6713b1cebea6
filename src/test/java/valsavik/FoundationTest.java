/*
 * Unit tests for the project's utility classes, each test independent: day-first date parsing,
 * string helpers, INI reading, number formatting, outer-join SQL per dialect, HTML templates,
 * directory listing, a tee stream, tree nodes, Swing key bindings, encryption round trips and
 * trend-chart images. File tests work in temporary files and directories.
 */
package valsavik;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.Test;

import valsavik.charts.TrendChart;
import valsavik.html.Block;
import valsavik.html.CSHtmlTemplate;
import valsavik.html.DelimSet;
import valsavik.io.CSDoubleStream;
import valsavik.io.CSFile;
import valsavik.lang.CSDate;
import valsavik.lang.CSNode;
import valsavik.lang.CSString;
import valsavik.lang.Encryption;
import valsavik.sql.CSJoin;
import valsavik.utility.CSSwingUtils;

public class FoundationTest {

	/**
	 * Day comes first in parsed dates: "3.2.2005" is 3 February, and the separator may be a dash,
	 * a dot or absent.
	 */
	@Test public void dayFirstDates() {
		assertEquals("30/06/2005", CSDate.getDate("30-06-2005"));
		Calendar c = Calendar.getInstance();
		c.setTime(CSDate.StrToUtilDate("3.2.2005"));
		assertEquals(3, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(CSDate.StrToSqlDate("3.2.2005").getTime(), c.getTimeInMillis());
		// A string without a year is rejected with null rather than completed.
		assertNull(CSDate.getDate("1/2"));
		// Eight digits with no separator read as ddMMyyyy.
		assertEquals("30/06/2005", CSDate.getDate("30062005"));
	}

	@Test public void strings() {
		assertEquals("bc", CSString.right("abc", 2));
		// Every occurrence is replaced: both a's in "abca" become x.
		assertEquals("xbcx", CSString.replace("abca", "a", "x"));
		// A null argument trims to the empty string rather than failing.
		assertEquals("", CSString.trim((Object) null));
		assertTrue(CSString.isIntegerNumber("-12"));
		assertFalse(CSString.isPositiveIntegerNumber("-12"));
		assertTrue(CSString.isRealNumber("1.5"));
	}

	@Test public void iniReading() throws IOException {
		File f = File.createTempFile("tmp", ".ini");
		Files.write(f.toPath(), "[A]\nkeyLong=1\n[B]\nKey=2\n".getBytes());
		String p = f.getPath();
		// Key lookup ignores case: "key" finds "Key" in section B.
		assertEquals("2", valsavik.lang.csuti.getIniString(p, "B", "key"));
		// In section A, "key" does not match "keyLong", so the result is the empty string.
		assertEquals("", valsavik.lang.csuti.getIniString(p, "A", "key"));
		// getIniProps names each property section.key in lower case, so keyLong in [A] becomes
		// "a.keylong".
		assertEquals("1", valsavik.lang.csuti.getIniProps(p).getProperty("a.keylong"));
		// the ec version matches the key as a prefix
		assertEquals("1", valsavik.ec.csuti.getIniString(p, "A", "key"));
	}

	/**
	 * The timeout turns a replacement that keeps rescanning its own output into a failure instead
	 * of a hang.
	 */
	@Test(timeout = 10000) public void replaceAndNumbers() throws Exception {
		// Replacing "x" with "xx" yields "xxbxx", so inserted text is not replaced again.
		assertEquals("xxbxx", valsavik.lang.csuti.replace("xbx", new String[] { "x" }, new String[] { "xx" }));
		assertEquals("xxbxx", CSString.replace("xbx", new String[] { "x" }, new String[] { "xx" }));
		assertEquals(new java.math.BigDecimal("12.34"), valsavik.lang.csuti.stobd("12.34"));
		// FormatDouble is fetched by reflection and made accessible because it is not public.
		java.lang.reflect.Method m = valsavik.lang.csuti.class.getDeclaredMethod("FormatDouble", String.class, String.class, String.class);
		m.setAccessible(true);
		// With pattern "#,##0.0" and locale "en", "1234.5" gets a comma for thousands and a point
		// for decimals: "1,234.5".
		assertEquals("1,234.5", m.invoke(null, "#,##0.0", "1234.5", "en"));
		File f = new File(Files.createTempDirectory("mk").toFile(), "nuovo.txt");
		valsavik.lang.csuti.mkfile(f.getPath());
		assertTrue(f.isFile());
	}

	@Test public void outerJoinOfEachDialect() {
		// A single table with no conditions gives just the FROM clause.
		assertEquals(" FROM a", CSJoin.getJoin("a", "", "O", ""));
		String[][] casi = { { "M", " FROM (a LEFT OUTER JOIN b ON a.x=b.x) LEFT OUTER JOIN c ON a.y=c.y" },
			{ "S", " FROM a LEFT OUTER JOIN b ON a.x=b.x LEFT OUTER JOIN c ON a.y=c.y" },
			{ "D", " FROM a,OUTER(b),OUTER(c) WHERE a.x=b.x AND a.y=c.y" },
			{ "I", " FROM a,OUTER b,OUTER c WHERE a.x=b.x AND a.y=c.y" },
			{ "O", " FROM a,b,c WHERE a.x=b.x (+)  AND a.y=c.y (+)" } };
		// The first element of each row is both the dialect code and the assertion message, so a
		// failure names its dialect.
		for (String[] c : casi)
			assertEquals(c[0], c[1], CSJoin.getJoin("a,b,c", "a.x=b.x,a.y=c.y", c[0], ""));
		// una condizione aggiuntiva sulla tabella in outer join la mette in join normale
		assertEquals(" FROM (a INNER JOIN b ON a.x=b.x)", CSJoin.getJoin("a,b", "a.x=b.x", "M", "b.y=1"));
		// With the extra condition on b, only c keeps the (+) marker; the join to b becomes a
		// plain equality.
		assertEquals(" FROM a,b,c WHERE a.x=b.x AND a.y=c.y (+)", CSJoin.getJoin("a,b,c", "a.x=b.x,a.y=c.y", "O", "b.y=1"));
	}

	@Test public void templateBlocksAndValues() throws IOException {
		Block b = Block.getBlock("a#BLOCK_X#b#ENDBLOCK_X#c", "X");
		assertEquals("b", b.content);
		// end is the index just past the closing marker: "a" (1) + "#BLOCK_X#" (9) + "b" (1) +
		// "#ENDBLOCK_X#" (12) = 23, where "c" begins.
		assertEquals(23, b.end);
		// With custom delimiters, the placeholder's 5R pads "ab" on the left to width 5, "   ab",
		// and the brackets around it stay.
		assertEquals("[   ab]", Block.replace("[/_VALUE5R_A_/]", "A", "ab", new DelimSet("/_", "_/")));
		// il segnaposto dimensionato di un altro id non cambia il valore
		assertEquals("x#VALUE3R_A#yabcdefz", Block.replace("x#VALUE3R_A#y#VALUE_B#z", "B", "abcdef"));
		File f = File.createTempFile("tmp", ".html");
		Files.write(f.toPath(), "head<!--S-->body\n<!--/S-->tail\n".getBytes());
		CSHtmlTemplate t = new CSHtmlTemplate(f.getPath());
		StringWriter out = new StringWriter();
		// Sending section S returns its body; the shared writer stays empty, as the later equality
		// shows.
		assertEquals("body\n", t.send(new PrintWriter(out, true), "S"));
		t.send(new PrintWriter(out, true), null);
		// Sending with null writes the text outside the sections, each piece followed by the
		// platform line separator.
		assertEquals("head" + System.lineSeparator() + "tail" + System.lineSeparator(), out.toString());
	}

	@Test public void directoryAndTee() throws IOException {
		File d = Files.createTempDirectory("dir").toFile();
		new File(d, "a.txt").createNewFile();
		new File(d, "a.b.txt").createNewFile();
		new File(d, "c.doc").createNewFile();
		CSFile cd = new CSFile(d.getPath());
		// Only "a.txt" matches "txt"; "a.b.txt" is left out.
		assertEquals(Arrays.asList("a.txt"), cd.getTypeFiles("txt"));
		// SearchFile returns the match with its absolute path.
		assertEquals(new File(d, "c.doc").getAbsolutePath(), cd.SearchFile(d.getPath(), "c.doc").getPath());
		// The empty file yields a reader whose first readLine is null.
		assertNull(((BufferedReader) cd.ReadTypeFiles("doc").get(0)).readLine());
		ByteArrayOutputStream o1 = new ByteArrayOutputStream(), o2 = new ByteArrayOutputStream();
		// CSDoubleStream writes every byte to both streams, so each receives "ciao".
		PrintStream ps = new PrintStream(new CSDoubleStream(o1, o2));
		ps.print("ciao");
		ps.flush();
		assertEquals("ciao", o1.toString());
		assertEquals("ciao", o2.toString());
	}

	@Test public void treeNodes() {
		CSNode root = new CSNode("root"), a = new CSNode("A", "a", 0, "B"), b = new CSNode("B", "B", 0);
		root.add(a);
		// Once a is under root, b's link resolves to root and b's parent is a.
		assertSame(root, b.getLink(root));
		assertSame(a, b.getParent());
	}

	/**
	 * Needs a display, since creating a JFrame in a headless environment throws.
	 */
	@Test public void escapeClosesWindow() throws Exception {
		JFrame f = new JFrame();
		CSSwingUtils.closeWindowOnEscape(f);
		JComponent cp = (JComponent) f.getContentPane();
		// Reads the action name bound to Escape in the window-wide input map, so it can be fired
		// directly.
		Object name = cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ESCAPE"));
		final boolean[] closed = { false };
		f.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) { closed[0] = true; }
		});
		// Invoking the bound action must deliver a windowClosing event to the listener.
		cp.getActionMap().get(name).actionPerformed(null);
		assertTrue(closed[0]);
		CSSwingUtils.removeKeyBinding(cp, java.awt.event.KeyEvent.VK_ESCAPE, 0, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// After removeKeyBinding, Escape has no entry in that input map.
		assertNull(cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ESCAPE")));
		f.dispose();
	}

	@Test public void credentialsRoundTrip() throws Exception {
		char[] k = "chiave".toCharArray();
		// Long enough that the encrypted text runs past one 76-character line.
		String long_ = "utente-con-un-nome-molto-lungo-per-andare-oltre-i-settantasei-caratteri-di-riga";
		String enc = Encryption.encrypt(k, long_);
		assertNotEquals(long_, enc);
		// Decrypting with the same key gives back the exact input.
		assertEquals(long_, Encryption.decrypt(k, enc));
	}

	@Test public void trendChartPng() throws IOException {
		Vector v = new Vector();
		v.add(new TrendChart.MyObject("01/02/2005", 3.5));
		v.add(new TrendChart.MyObject("02/02/2005", 5.0));
		v.add(new TrendChart.MyObject("03/02/2005", 4.2));
		TrendChart c = new TrendChart(v, 3, 5);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.writeBufferedImageAsPNG(out, 300, 200);
		// Decoding the PNG and checking its width proves the bytes form a readable image of the
		// requested size.
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getWidth());
		// A chart with a single point is not valid.
		assertFalse(new TrendChart(new Vector(v.subList(0, 1)), 3, 5).isValid());
		try {
			new TrendChart(new Vector(v.subList(0, 1)), 3, 5).writeBufferedImageAsPNG(out, 300, 200);
			fail();
		} catch (IOException e) { } // nessuna immagine: errore di scrittura
	}

	/**
	 * Returns all pixels as ARGB ints in row order, so two images compare with one array equality.
	 */
	static int[] pixel(java.awt.image.BufferedImage i) {
		return i.getRGB(0, 0, i.getWidth(), i.getHeight(), null, 0, i.getWidth());
	}

	@Test public void trendChartScale() {
		Vector v = new Vector();
		v.add(new TrendChart.MyObject("01/02/2005", 3.5));
		v.add(new TrendChart.MyObject("02/02/2005", 5.0));
		TrendChart c = new TrendChart(v, 0, 5);
		// This first draw at 300x200 leaves the chart in a state the next assertion checks:
		// drawing again at another size must match a fresh chart.
		c.getBufferedImageChart(300, 200);
		// il secondo disegno, piu' largo, e' uguale a quello di un grafico nuovo
		assertArrayEquals(pixel(new TrendChart(v, 0, 5).getBufferedImageChart(400, 200)), pixel(c.getBufferedImageChart(400, 200)));
		// senza minimo normale (0) la fascia verde arriva fino all'asse
		assertEquals(new java.awt.Color(156, 207, 156).getRGB(), c.getBufferedImageChart(300, 200).getRGB(100, 165));
		// valori tutti uguali o tutti negativi: nessun punto fuori dal grafico (riga 0 bianca)
		for (double[] s : new double[][] { { 4, 4, 4 }, { -3.5, -5, -4.2 } }) {
			Vector w = new Vector();
			for (double d : s)
				w.add(new TrendChart.MyObject("01/02/2005", d));
			// Reads only row 0; -1 is opaque white in ARGB, so any plotted pixel there fails the
			// test.
			int[] riga = new TrendChart(w, 0, 0).getBufferedImageChart(300, 200).getRGB(0, 0, 300, 1, null, 0, 300);
			for (int p : riga)
				assertEquals(-1, p);
		}
	}
}
