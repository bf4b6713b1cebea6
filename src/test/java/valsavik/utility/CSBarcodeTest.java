package valsavik.utility;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class CSBarcodeTest {

	/** numero di barre disegnate */
	static int barre(int tipo, String codice) {
		BufferedImage img = new BufferedImage(2000, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 2000, 80);
		CSBarcode.drawBarcode(tipo, g, codice, new Rectangle2D.Double(0, 0, 2000, 80), false, false);
		int n = 0;
		for (int x = 1; x < 2000; x++)
			if (img.getRGB(x, 40) == Color.BLACK.getRGB() && img.getRGB(x - 1, 40) != Color.BLACK.getRGB()) n++;
		return n;
	}

	@Test public void drawEachTypeAndItfFont() {
		for (int tipo : new int[] {CSBarcode.COD128, CSBarcode.COD128A, CSBarcode.COD128B, CSBarcode.COD128C, CSBarcode.COD39, CSBarcode.CODABAR})
			assertTrue("tipo " + tipo, barre(tipo, "123456") > 0);
		assertTrue(barre(CSBarcode.COD128E, "(01)12345678901231") > 0);
		assertTrue(barre(CSBarcode.ITF, "12345") > 0);   // cifre dispari: si aggiunge uno 0 in testa
		// COD128 e' il Code128 automatico (cifre a coppie), COD128B il set B: piu' simboli
		assertTrue(barre(CSBarcode.COD128B, "123456") > barre(CSBarcode.COD128, "123456"));
		assertEquals(0, barre(CSBarcode.ITF, "AB"));   // codice non valido: nessun disegno
		assertEquals("(JjOc)", CSBarcode.getITFEncoding("123"));
		assertEquals("", CSBarcode.getITFEncoding(" "));
	}
}
