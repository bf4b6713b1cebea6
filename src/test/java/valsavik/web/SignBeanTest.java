/*
 * Tests the jar-signing helper. It reads the keystore path from t_option when constructed,
 * generates a key into that keystore, and rewrites a jar manifest by putting the request's host
 * and port into the Applet-Implementation-URL. It then signs the jar, and the test checks that the
 * entry survives unchanged and carries code signers. The option row is inserted just before
 * construction and removed right after it.
 */
package valsavik.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import valsavik.TestDb;

public class SignBeanTest {

	@Test public void chiaveFirmaEManifest() throws Exception {
		File dir = Files.createTempDirectory("sign").toFile();
		File ks = new File(dir, "ks.p12");
		Connection con = TestDb.connection();
		con.createStatement().execute("DELETE FROM t_option WHERE opt_name='keystore'");
		PreparedStatement ps = con.prepareStatement("INSERT INTO t_option (opt_name, opt_value) VALUES ('keystore', ?)");
		ps.setString(1, ks.getPath());
		ps.executeUpdate();
		// The keystore path is read here, so removing the option row afterwards does not change
		// sb.keystore.
		SignBean sb = new SignBean(con);
		con.createStatement().execute("DELETE FROM t_option WHERE opt_name='keystore'");
		con.commit();
		con.close();
		assertEquals(ks, sb.keystore);

		// A ServletContext proxy that returns null for every call.
		ServletContext app = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ServletContext.class }, (o, m, a) -> null);
		// genKey returns 0 on success and is expected to create the keystore file.
		assertEquals(0, sb.genKey("CN=Prova", app));
		assertTrue(ks.isFile());

		File src = new File(dir, "a.jar"), dest = new File(dir, "b.jar");
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		mf.getMainAttributes().putValue("Applet-Implementation-URL", "http://{0}/app");
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(src), mf);
		jos.putNextEntry(new JarEntry("x.txt"));
		jos.write("ciao".getBytes());
		jos.close();
		// The request returns "host" for getServerName and 8080 for every other call, so "{0}" is
		// expected to become "host:8080".
		sb.changeManifest(src, dest, (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { HttpServletRequest.class }, (o, m, a) -> m.getName().equals("getServerName") ? "host" : 8080));
		assertEquals(0, sb.signJar(dest, app));

		// Opened with verification on; JarFile reports an entry's code signers only after that
		// entry has been read to the end, as happens on the next lines.
		JarFile jf = new JarFile(dest, true);
		assertEquals("http://host:8080/app", jf.getManifest().getMainAttributes().getValue("Applet-Implementation-URL"));
		JarEntry e = jf.getJarEntry("x.txt");
		assertEquals("ciao", new String(jf.getInputStream(e).readAllBytes()));
		assertNotNull(e.getCodeSigners());
		jf.close();
	}
}
