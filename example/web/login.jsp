<%@ page contentType="text/html; charset=UTF-8" import="java.sql.*,valsavik.utility.*,valsavik.web.ContextUtility" %><%
  // Accesso: la CSSession dell'utente va nella sessione HTTP come "workSession" e il contesto del
  // progetto in ContextUtility (li leggono i tag e il PoolingFilter).
  String utente = request.getParameter("utente");
  if (utente != null) {
    CSPrjContext ctxt = (CSPrjContext) application.getAttribute("ctxt");
    int userId = 0;
    try (Connection con = CSSession.openConnection(ctxt);
         PreparedStatement ps = con.prepareStatement("SELECT user_id FROM cs_juser WHERE user_name=?")) {
      ps.setString(1, utente);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) userId = rs.getInt(1);
    }
    if (userId != 0) {
      ContextUtility.setServletContext(application);
      ContextUtility.setCSPrjContext(ctxt);
      session.setAttribute("workSession", ctxt.createSession(userId));
      response.sendRedirect("ordini.jsp");
      return;
    }
  }
%><html><head><title>Accesso</title></head>
<body><form method="post" action="login.jsp">Utente <input name="utente"> <input type="submit" value="Entra"></form>
<% if (utente != null) { %><p>Utente sconosciuto</p><% } %></body></html>
