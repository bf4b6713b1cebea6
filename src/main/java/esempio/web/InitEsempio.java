package esempio.web;

import valsavik.background.DbCrontabSource;
import valsavik.background.InitServlet;
import valsavik.lang.csuti;
import valsavik.utility.CSPrjContext;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * InitServlet della web application di esempio (example/web): crea il contesto del progetto
 * dal csj.ini indicato nell'init-param "csj", con le connessioni prese dal DataSource JNDI
 * "dsname", lo mette nell'applicazione ("ctxt" e "project") e avvia lo Scheduler sulle righe
 * della tabella cs_jcrontab.
 */
public class InitEsempio extends InitServlet {

  private static final long serialVersionUID = 1L;

  private DbCrontabSource crontab;

  @Override
  public void init(ServletConfig cfg) throws ServletException {
    try {
      Properties props = csuti.getIniProps(cfg.getInitParameter("csj"));
      props.setProperty("jdbc.dsname", cfg.getInitParameter("dsname"));
      CSPrjContext ctxt = new CSPrjContext(props);
      cfg.getServletContext().setAttribute("ctxt", ctxt);
      cfg.getServletContext().setAttribute("project", ctxt.getName());
      crontab = new DbCrontabSource(ctxt);
    } catch (IOException e) {
      throw new ServletException(e);
    }
    super.init(cfg);
  }

  public String[] getCrontabStrings() {
    return crontab.getCrontabStrings();
  }
}
