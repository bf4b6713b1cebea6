/*
 * Exercises the report helpers end to end against the test database. A JRXML copied into a
 * temporary project root is compiled, then filled from an SQL union through GenericDataSource. The
 * test checks the printed texts and barcode images, exports the result to PDF, and confirms that a
 * second compile leaves the compiled file untouched. A second pass goes through the session's file
 * store instead of the disk copy. The ServletContext is a dynamic proxy whose only non-null answer
 * is getRealPath, which appends the requested path to the temporary directory.
 */
package valsavik.utility;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Properties;
import javax.servlet.ServletContext;

import org.junit.Test;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import valsavik.client.JRBarcode2;
import valsavik.TestDb;
import valsavik.reports.GenericDataSource;

public class JRUtilsTest {

	/**
	 * The two rows cover a decimal amount, a null amount and an integer price, so the expected
	 * text shows the null as an empty field between two spaces and the integer price with two
	 * decimals.
	 */
	static final String SQL = "select '1234' codice, cast(12.5 as decimal(8,2)) importo, cast(7.25 as decimal(8,2)) prezzo,"
		+ " date '2024-03-05' data, 3 n union all select '5678', null, 1, date '2024-12-31', 4";

	@Test public void compileAndFillFromDiskAndStore() throws Exception {
		File dir = Files.createTempDirectory("jr").toFile();
		Properties p = TestDb.props();
		p.setProperty("path.rootdir", dir.getPath());
		// The session's root directory is the temporary directory, so report paths resolve inside
		// it.
		CSSession s = new CSPrjContext(p).createSession(1);
		// contesto web senza WEB-INF/lib: getResourcePaths da' null
		ServletContext app = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServletContext.class},
			(o, m, a) -> m.getName().equals("getRealPath") ? dir + (String) a[0] : null);

		File jasper = new File(dir, "etichetta.jasper");
		Files.copy(getClass().getResourceAsStream("etichetta.jrxml"), new File(dir, "etichetta.jrxml").toPath());
		// No .jasper exists yet, so this call must compile and leave a file with a positive
		// timestamp.
		JRUtils.compileIfStale(app, jasper);
		long compilato = jasper.lastModified();
		assertTrue(compilato > 0);
		JasperPrint jp = JRUtils.fill(jasper.getPath(), new GenericDataSource(s, SQL));
		assertEquals(1, jp.getPages().size());
		StringBuilder testi = new StringBuilder();
		int barcode = 0;
		for (JRPrintElement e : jp.getPages().get(0).getElements()) {
			if (e instanceof JRPrintText) testi.append(((JRPrintText) e).getFullText()).append('|');
			// Only images rendered by JRBarcode2 are counted, and one is expected per data row.
			if (e instanceof JRPrintImage && ((JRPrintImage) e).getRenderer() instanceof JRBarcode2) barcode++;
		}
		// "pagina" diventa "Pagina n di m"; numeri coi decimali del dizionario (importo) o della colonna (prezzo)
		assertEquals("Pagina 1 di 1|1234 12.500 7.25 05/03/2024 3|5678  1.00 31/12/2024 4|", testi.toString());
		assertEquals(2, barcode);
		assertTrue(JasperExportManager.exportReportToPdf(jp).length > 0);
		// The .jasper is now newer than its source, so the expected outcome is no recompile and an
		// unchanged timestamp.
		JRUtils.compileIfStale(app, jasper);
		assertEquals(compilato, jasper.lastModified());

		// variante su t_store_file: sorgente .xml da disco, compilato nell'archivio
		Files.copy(new File(dir, "etichetta.jrxml").toPath(), new File(dir, "etichetta.xml").toPath());
		// Both stored records are deleted first, so the record found afterwards can only come from
		// this compile call.
		CSFileStore.cancellaRecord(s, CSFileStore.XML_REPORT, "etichetta");
		CSFileStore.cancellaRecord(s, CSFileStore.JASPER_REPORT, "etichetta");
		byte[] b = JRUtils.compileIfStale(s, app, jasper, "etichetta", 1);
		assertTrue(CSFileStore.esisteRecord(s, CSFileStore.XML_REPORT, "etichetta"));
		// Five elements matches the three texts and two barcodes seen in the disk fill, so the
		// returned bytes must yield the same page.
		assertEquals(5, JRUtils.fill(b, new GenericDataSource(s, SQL)).getPages().get(0).getElements().size());
		s.close();
	}
}
