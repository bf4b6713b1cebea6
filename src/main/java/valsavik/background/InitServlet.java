package valsavik.background;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * InitServlet
 * 
 * Servlet da mettere nel deploy descriptor del context della web application;
 * serve per avviare il gestore dei task schedulati con il cron;
 * viene lanciato lo <code>Scheduler</code> usando questa servlet
 * come CrontabSource
 */

public abstract class InitServlet extends HttpServlet implements CrontabSource {

  private static final long serialVersionUID = 1L;

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    try {
      Scheduler.start(this);
    } catch (Exception e) {
      throw new ServletException(e);
    }    
  }

  @Override
  public void destroy() {
    super.destroy();
    // Stops the scheduler when the web application shuts down.
    Scheduler.stop(1000);
  }


}
