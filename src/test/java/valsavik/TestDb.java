package valsavik;

import java.sql.Connection;
import java.util.Properties;

import valsavik.lang.csuti;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

/** Impostazioni di example/csj.ini con il progetto di prova "jtest" (src/test: dizionario e bundle). */
public class TestDb {
	public static Properties props() throws Exception {
		Properties p = csuti.getIniProps("example/csj.ini");
		p.setProperty("misc.project", "jtest");
		return p;
	}

	public static CSPrjContext context() throws Exception {
		return new CSPrjContext(props());
	}

	public static Connection connection() throws Exception {
		return CSSession.openConnection(context());
	}
}
