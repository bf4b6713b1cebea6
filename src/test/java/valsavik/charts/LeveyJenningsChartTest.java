/*
 * Builds a Levey-Jennings chart from three daily values, checks its mean, standard deviation and
 * coefficient of variation, and renders it as PNG. A chart with a single point is not valid and
 * writing it fails with an IOException.
 */
package valsavik.charts;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.sql.Date;
import java.util.Arrays;
import java.util.Vector;
import javax.imageio.ImageIO;

import org.junit.Test;

import valsavik.TestDb;
import valsavik.utility.CSSession;

public class LeveyJenningsChartTest {

	@Test public void pngWithStatistics() throws Exception {
		CSSession s = TestDb.context().createSession(1);
		Vector giorni = new Vector(Arrays.asList(Date.valueOf("2024-03-01"), Date.valueOf("2024-03-02"), Date.valueOf("2024-03-03")));
		LeveyJenningsChart c = new LeveyJenningsChart(s, giorni, new Vector(Arrays.asList("98", "100", "102")), 90, 110, 100, true);
		// For 98, 100 and 102: mean 100, squared deviations 4+0+4=8, divided by n-1=2 gives 4, so
		// DS is 2 and CV is 2/100, i.e. 2%.
		assertEquals(100, c.VMed, 1e-9);
		assertEquals(2, c.DS, 1e-9);   // deviazione standard con n-1
		assertEquals(2, c.CV, 1e-9);   // in percentuale
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.writeBufferedImageAsPNG(out, 400, 300);
		// The PNG is decoded back to check that it has the requested size.
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(400, img.getWidth());
		assertEquals(300, img.getHeight());
		// un solo punto: grafico non valido
		LeveyJenningsChart uno = new LeveyJenningsChart(s, new Vector(giorni.subList(0, 1)), new Vector(Arrays.asList("98")), 90, 110, 100);
		assertFalse(uno.isValid());
		try { uno.writeBufferedImageAsPNG(out, 400, 300); fail(); } catch (java.io.IOException e) { } // nessuna immagine: errore di scrittura
		s.close();
	}
}
