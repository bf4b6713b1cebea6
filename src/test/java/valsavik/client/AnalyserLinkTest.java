/*
 * Drives MainApplet's instrument link against a local HttpServer that answers the
 * collegamento_strumenti pages. trasmetti downloads the list for an instrument id, saves it as
 * FCT<id> in the given directory and runs the instrument program with -t. ricevi runs it with -r,
 * posts the FCR<id> results to ricevi.jsp and asks the applet context to show the reception frame.
 * The applet is created without running any constructor and is given proxy implementations of
 * AppletStub and AppletContext.
 */
package valsavik.client;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AnalyserLinkTest {

	@Test public void trasmettiRicevi() throws Exception {
		// le pagine collegamento_strumenti/*.jsp della web application, su 127.0.0.1
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ByteArrayOutputStream ricevuto = new ByteArrayOutputStream();
		srv.createContext("/app/collegamento_strumenti/", ex -> {
			ByteArrayOutputStream risposta = new ByteArrayOutputStream();
			// The full URI, query included, is compared, so only id 7 gets a list; any other
			// request receives an empty 200 reply.
			if (ex.getRequestURI().toString().equals("/app/collegamento_strumenti/trasmetti.jsp?id_strumento=7"))
				risposta.write("LISTA 7\n".getBytes());
			else if (ex.getRequestURI().getPath().endsWith("/ricevi.jsp")) {
				ex.getRequestBody().transferTo(ricevuto);
				// The acknowledgement is sent as a serialized Java object, not as plain text.
				new ObjectOutputStream(risposta).writeObject("##OK");
			}
			// The body is buffered first so that its exact length can be sent in the headers.
			ex.sendResponseHeaders(200, risposta.size());
			try (OutputStream os = ex.getResponseBody()) { risposta.writeTo(os); }
		});
		srv.start();
		try {
			// programma dello strumento finto: -t copia la lista ricevuta, -r scrive il file dei risultati
			File dir = Files.createTempDirectory("analyser link").toFile(); // cartella con uno spazio
			File prg = new File(dir, "strumento.sh");
			// $1 is the mode, $2 the id and $4 a directory prefix joined to file names with no
			// separator; the expected "RISULTATO 7 N" shows that the sixth argument carries the
			// "N" passed to ricevi.
			Files.writeString(prg.toPath(), "#!/bin/sh\ncase $1 in -t) cp \"$4FCT$2\" \"$4LETTO$2\";; -r) echo \"RISULTATO $2 $6\" > \"$4FCR$2\";; esac\n");
			prg.setExecutable(true);

			URL[] mostrato = new URL[1];
			String[] frame = new String[1];
			// Records the URL and target frame given to showDocument; every other method returns
			// null.
			AppletContext ctx = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletContext.class},
				(o, m, a) -> { if (m.getName().equals("showDocument")) { mostrato[0] = (URL) a[0]; frame[0] = (String) a[1]; } return null; });
			URL docBase = new URL("http://127.0.0.1:" + srv.getAddress().getPort() + "/app/main.jsp");
			AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletStub.class},
				(o, m, a) -> m.getName().equals("getDocumentBase") ? docBase : m.getName().equals("getAppletContext") ? ctx : null);
			// Applet rifiuta di nascere senza display: la si crea senza costruttore
			Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			// allocateInstance skips every constructor and field initializer, so setStub supplies
			// the only state the applet has.
			MainApplet app = (MainApplet) ((sun.misc.Unsafe) f.get(null)).allocateInstance(MainApplet.class);
			app.setStub(stub);

			String p = dir.getPath();
			app.trasmetti("7", "", "T", p, "strumento.sh", "S", "", "", "", "", "", "", "S", "", "", "", "");
			assertEquals("LISTA 7\n", Files.readString(new File(dir, "FCT7").toPath()));
			assertEquals("LISTA 7\n", Files.readString(new File(dir, "LETTO7").toPath()));

			app.ricevi("7", "", "T", p, "strumento.sh", "N", "", "", "", "", "", "", "S", "", "", "", "");
			assertEquals("RISULTATO 7 N\n", ricevuto.toString());
			assertEquals("/app/collegamento_strumenti/framesRicezione.jsp?mode=ricezione&id_strumento=7", mostrato[0].getFile());
			assertEquals("Corpo", frame[0]);

			srv.stop(0); // lista non scaricata: il programma non parte
			app.trasmetti("8", "", "T", p, "strumento.sh", "S", "", "", "", "", "", "", "S", "", "", "", "");
			// With the server stopped the download for id 8 fails, so the script never writes
			// LETTO8.
			assertFalse(new File(dir, "LETTO8").exists());
		} finally {
			// Repeated here so that the server is stopped even when an earlier assertion fails.
			srv.stop(0);
		}
	}
}
