package esempio.web;

import valsavik.lang.csuti;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Avvia la web application di esempio (example/web) in Tomcat embedded su 127.0.0.1, dalla
 * radice del progetto: java -cp ... esempio.web.AvviaEsempio [porta]. Il DataSource JNDI
 * jdbc/valsavik e' un pool MariaDB con i dati [jdbc] di example/csj.ini.
 */
public class AvviaEsempio {

  public static Tomcat avvia(int porta) throws Exception {
    Properties ini = csuti.getIniProps("example/csj.ini");
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
    tomcat.setHostname("127.0.0.1");
    tomcat.setPort(porta);
    tomcat.getConnector().setProperty("address", "127.0.0.1");
    tomcat.enableNaming();
    Context ctx = tomcat.addWebapp("", new File("example/web").getAbsolutePath());
    // il TLD sta in META-INF di valsavik: in un jar o, a build non impacchettata, in target/classes
    ((StandardJarScanner) ctx.getJarScanner()).setScanAllDirectories(true);
    ContextResource ds = new ContextResource();
    ds.setName("jdbc/valsavik");
    ds.setType("org.mariadb.jdbc.MariaDbPoolDataSource");
    ds.setProperty("factory", "org.apache.naming.factory.BeanFactory");
    ds.setProperty("url", ini.getProperty("jdbc.url"));
    ds.setProperty("user", ini.getProperty("jdbc.user"));
    ds.setProperty("password", ini.getProperty("jdbc.pwd"));
    ds.setCloseMethod("close");
    ctx.getNamingResources().addResource(ds);
    tomcat.start();
    return tomcat;
  }

  public static void main(String[] args) throws Exception {
    Tomcat tomcat = avvia(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/login.jsp");
    tomcat.getServer().await();
  }
}
