/*
 * Checks that CSUtility reads the dictionary .ser files written by the generator. It reads them
 * first through a class loader over the generator output, then through CSUtility's own loader
 * after the files are copied under the test classes root.
 */
package valsavik.generatore;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.Test;

import valsavik.utility.CSUtility;

/** CSUtility legge i file serializzati scritti dal generatore (ListDdele.ser, ddrec.ser, ddrecele.ser). */
public class DizionarioSerTest {

	@Test public void campiDelleTabelle() throws Exception {
		File out = CoreTest.genera(false);
		// With a null parent, lookups go to the bootstrap loader and then to the output folder, so
		// the .ser files found come from the freshly generated project.
		ClassLoader cl = new URLClassLoader(new URL[] { out.toURI().toURL() }, null);
		assertEquals("ragsoc", CSUtility.getFieldInfo(cl, "esempio", "cliente.RAGSOC").field_name);
		// The table name is given in upper case and padded with spaces, yet it still yields the
		// four elements of cliente. A table missing from the dictionary gives null rather than an
		// empty vector.
		Vector v = CSUtility.getDdreceleVector(cl, "esempio", " CLIENTE ");
		assertEquals(4, v.size());
		assertEquals("attivo", ((Ddrecele) v.elementAt(3)).element_id);
		assertNull(CSUtility.getDdreceleVector(cl, "esempio", "fornitore"));
		// getDdrecele cerca col class loader di CSUtility: copia i .ser sotto un progetto delle classi di test
		File mod = new File(new File(getClass().getResource("/").toURI()), "l_dizionario/modello");
		mod.mkdirs();
		for (String f : new String[] { "ddrec.ser", "ddrecele.ser" })
			Files.copy(new File(out, "esempio/modello/" + f).toPath(), new File(mod, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The field name differs in case and has a trailing space, yet the key field is found. An
		// unknown field raises ArrayIndexOutOfBoundsException rather than returning null.
		assertEquals("Y", CSUtility.getDdrecele("l_dizionario", "cliente", "Cod_Cli ").is_key);
		try {
			CSUtility.getDdrecele("l_dizionario", "cliente", "nessuno");
			fail();
		} catch (ArrayIndexOutOfBoundsException ex) { }
	}
}
