/*
 * Runs the example web application in embedded Tomcat and checks the HTML of its pages for two
 * seeded users: 9101 with no action rows and 9102 whose profile lists ordini.nuovo and
 * ordini.salva in cs_jprof_action, which the tests expect to be denied. Setup seeds the database,
 * saves the current CSPrjContext and starts Tomcat; teardown stops Tomcat and restores that
 * context. Each test uses its own cookie-keeping HTTP client, so sessions do not leak between
 * tests.
 */
package esempio.web;

import static org.junit.Assert.*;

import valsavik.TestDb;
import valsavik.background.CrontabSource;
import valsavik.background.Scheduler;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.web.ContextUtility;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** La pagina ordini.jsp dell'esempio, in Tomcat, per un utente abilitato e uno a cui le azioni sono negate. */
public class EsempioWebTest {
  /**
   * Shared by every test: the server, the base URL including the chosen port, and the project
   * context from before Tomcat started.
   */
  static Tomcat tomcat;
  static String base;
  static CSPrjContext prima;

  @BeforeClass
  public static void avvia() throws Exception {
    // Rows are deleted before they are inserted, so a run that stopped halfway does not break the
    // next one with duplicate keys.
    try (Connection con = TestDb.connection(); Statement st = con.createStatement()) {
      st.executeUpdate("DELETE FROM cs_juser WHERE user_id IN (9101,9102)");
      st.executeUpdate("DELETE FROM cs_juser_prof WHERE user_id IN (9101,9102)");
      st.executeUpdate("DELETE FROM cs_jprof_action WHERE jprof_id IN (9101,9102)");
      st.executeUpdate("INSERT INTO cs_juser (user_id, user_name) VALUES (9101,'web_si'), (9102,'web_no')");
      st.executeUpdate("INSERT INTO cs_juser_prof (user_id, jprof_id) VALUES (9101,9101), (9102,9102)");
      // Only profile 9102 gets action rows; 9101 gets none and is the user expected to see the
      // enabled links.
      st.executeUpdate("INSERT INTO cs_jprof_action (jprof_id, action_id) VALUES (9102,'ordini.nuovo'), (9102,'ordini.salva')");
      // Committed here because the web application reads through its own pooled connections, which
      // cannot see uncommitted rows.
      con.commit();
    }
    // Read before startup because logging in through the web app replaces the global context with
    // one bound to the container's data source.
    prima = ContextUtility.getCSPrjContext();
    // Port 0 lets the system pick a free port; the real one is read back from the connector to
    // build base.
    tomcat = AvviaEsempio.avvia(0);
    base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/";
  }

  @AfterClass
  public static void ferma() throws Exception {
    // tomcat is null if startup failed partway, so stop is guarded.
    if (tomcat != null) tomcat.stop();
    // il login ha impostato il contesto con il DataSource JNDI, valido solo nel container
    ContextUtility.setCSPrjContext(prima);
  }

  /**
   * Fails the test on any status other than 200 after redirects, with the URL as the message;
   * returns the body as text.
   */
  static String get(HttpClient http, String url) throws Exception {
    HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(base + url)).build(), HttpResponse.BodyHandlers.ofString());
    assertEquals(url, 200, r.statusCode());
    return r.body();
  }

  /**
   * A new CookieManager per client gives each client its own session cookie, and NORMAL redirects
   * let the login page land on the page it forwards to.
   */
  static HttpClient client() {
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
  }

  @Test
  public void utenteAbilitato() throws Exception {
    String html = get(client(), "login.jsp?utente=web_si");
    assertTrue(html, html.contains("Utente: web_si"));
    assertTrue(html, html.contains("href=\"ordini.jsp?nuovo=1\""));
    assertTrue(html, html.contains("type=\"submit\""));
    assertTrue(html, html.contains("onsubmit=\"return check_ordine();\""));
    assertTrue(html, html.contains("onchange=\"toUpperCase(this); formatField(this, 'C');\""));
    assertTrue(html, html.contains("chkSingleField(document.ordine.ragsoc, \"C\");"));
    assertTrue(html, html.contains("chkSingleField(document.ordine.stato, \"C\");"));
  }

  @Test
  public void utenteNegato() throws Exception {
    String html = get(client(), "login.jsp?utente=web_no");
    assertTrue(html, html.contains("Utente: web_no"));
    // For the denied user the new-order link becomes a JavaScript alert, and the submit button is
    // rendered as a plain button.
    assertTrue(html, html.contains("href=\"javascript:alert('Azione non consentita');\""));
    assertFalse(html, html.contains("ordini.jsp?nuovo=1"));
    assertTrue(html, html.contains("type=\"button\""));
    assertFalse(html, html.contains("type=\"submit\""));
  }

  /** Il PoolingFilter apre la connessione della workSession per ogni richiesta e la chiude dopo. */
  @Test
  public void richiestaPooled() throws Exception {
    // The same client is reused so the session cookie from the login carries into the later
    // requests.
    HttpClient http = client();
    get(http, "login.jsp?utente=web_si");
    assertTrue(get(http, "ordini.jsp?ragsoc=rossi").contains("value=\"rossi\""));
    String html = get(http, "ordini.jsp");
    assertTrue(html, html.contains("Utente: web_si"));
    // i tag riusati dal container non ripetono il valore e i campi della richiesta precedente
    assertFalse(html, html.contains("rossi"));
    // indexOf equals lastIndexOf only when the script line occurs once or not at all, so together
    // with the login check this catches a validation call repeated by a reused tag.
    assertEquals(html, html.indexOf("chkSingleField(document.ordine.ragsoc"), html.lastIndexOf("chkSingleField(document.ordine.ragsoc"));
    Context ctx = (Context) tomcat.getHost().findChild("");
    int n = 0;
    // Walks every live session; for each one owned by user 9101 the work session must have no open
    // connection once the request is over.
    for (Session s : ctx.getManager().findSessions()) {
      CSSession ws = (CSSession) s.getSession().getAttribute("workSession");
      if (ws != null && ws.getUserId() == 9101) { n++; assertNull(ws.getConnection()); }
    }
    // Guards against a pass where no session of user 9101 was found and the loop checked nothing.
    assertTrue(n > 0);
  }

  @Test
  public void schedulerDellApplicazione() throws Exception {
    // InitEsempio ha avviato lo Scheduler su se stessa: le righe vengono da cs_jcrontab
    CrontabSource src = Scheduler.getCrontabSource();
    // The scheduler's crontab source must be the application's own init class.
    assertTrue(src instanceof InitEsempio);
    try (Connection con = TestDb.connection(); Statement st = con.createStatement()) {
      st.executeUpdate("DELETE FROM cs_jcrontab WHERE id_jcrontab=9101");
      st.executeUpdate("INSERT INTO cs_jcrontab VALUES (9101, '0 3 * * * esempio.background.ScriviRiga#start admin WEB')");
      con.commit();
      // come il thread dello Scheduler, con il class loader della web application (JNDI)
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      // Swaps in the web application's class loader so the JNDI lookup inside getCrontabStrings
      // resolves as it would on the scheduler thread.
      Thread.currentThread().setContextClassLoader(((Context) tomcat.getHost().findChild("")).getLoader().getClassLoader());
      String[] righe = src.getCrontabStrings();
      // Restores the previous loader so later code on this thread is unaffected.
      Thread.currentThread().setContextClassLoader(cl);
      assertTrue(java.util.Arrays.asList(righe).contains("0 3 * * * esempio.background.ScriviRiga#start admin WEB"));
      // Removes the inserted row and commits so other tests do not see it.
      st.executeUpdate("DELETE FROM cs_jcrontab WHERE id_jcrontab=9101");
      con.commit();
    }
  }
}
