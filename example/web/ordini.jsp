<%@ page contentType="text/html; charset=UTF-8" import="java.sql.*,java.util.Vector,valsavik.utility.CSSession,valsavik.taglib.FormTag" %><%@
    taglib uri="http://valsavik/taglib" prefix="cs" %><%
  CSSession ws = (CSSession) session.getAttribute("workSession");
  if (ws == null) { response.sendRedirect("login.jsp"); return; }
  // la connessione della richiesta e' quella aperta dal PoolingFilter
  String nome = "";
  try (PreparedStatement ps = ws.getConnection().prepareStatement("SELECT user_name FROM cs_juser WHERE user_id=?")) {
    ps.setInt(1, ws.getUserId());
    ResultSet rs = ps.executeQuery();
    if (rs.next()) nome = rs.getString(1);
  }
%><html><head><title><%= ws.lib.i18n.html("ordini.titolo", 1) %></title>
<script>
function toUpperCase(f) { f.value = f.value.toUpperCase(); }
function formatField(f, t) { }
function formatFilterField(f, t) { }
function chkSingleField(f, t) { }
</script></head>
<body>
<p>Utente: <%= nome %></p>
<cs:a href="ordini.jsp?nuovo=1" actionID="ordini.nuovo" class="menu">Nuovo ordine</cs:a>
<cs:form name="ordine" action="ordini.jsp" method="post" type="edit">
  <cs:simplefield name="ragsoc" source="cliente.ragsoc" datatype="C" size="40"/>
  <cs:simplefield name="stato" source="cliente.stato" datatype="C" size="40"/>
  <cs:input type="submit" name="salva" value="Salva" actionID="ordini.salva"/>
</cs:form>
<script><%= ((FormTag) ((Vector) pageContext.getAttribute("forms")).lastElement()).jsChecks %></script>
</body></html>
