/*
 * Compiles JasperReports XML templates into .jasper form, then fills and merges the resulting
 * prints. Compilation works either on files on disk, recompiling when the XML is newer than the
 * .jasper, or through the CSFileStore archive keyed by id_testo, where both forms are stored and
 * compared by age. Before compiling, precompile rewrites barcode calls in the loaded design's
 * expressions. Both compila overloads set the JVM-wide jasper.reports.compile.class.path property
 * before compiling; being static synchronized, they never run at the same time. Every fill and
 * appendReport variant ends in the four-argument appendReport, which rewrites the page-counter
 * text fields.
 */
package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.SingleRecord;
import valsavik.lang.CSString;
import valsavik.lang.csuti;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class JRUtils {

    
    /**
     * Rewrites, in place, each design expression that calls oldBC so that it calls newBC instead.
     * A design whose zcs.barcode property is exactly "false" is left untouched, while any other
     * value, or no property, lets the rewrite run.
     */
    private static void precompile(JasperDesign jd) {


        if ("false".equals(jd.getProperty("zcs.barcode")))
            return;


        
        String oldBC = "it.businesslogic.ireport.barcode.BcImage.getBarcodeImage";
        String newBC = "valsavik.client.JRBarcode2.getInstance";

        Iterator it = jd.getExpressions().iterator();
        while (it.hasNext()) {
            JRDesignExpression exp = (JRDesignExpression)it.next();
            String orig = exp.getText();
            // indexOf finds only the first occurrence, so an expression that calls oldBC twice
            // keeps its second call unchanged.
            int pos = orig.indexOf(oldBC);
            if (pos!= -1) {
                StringBuffer sb = new StringBuffer(orig);
                sb.replace(pos,pos + oldBC.length(),newBC);
                exp.setText(sb.toString());
                // Only rewritten expressions get the JRRenderable value class; expressions without
                // oldBC keep their declared type.
                exp.setValueClassName("net.sf.jasperreports.engine.JRRenderable");
            }
        }
        System.out.println("*** JRUtils : precompilazione eseguita con successo.");
    }


    
    /**
     * Returns the compiled report bytes for id_testo from the CSFileStore archive. It first seeds
     * the archive from disk when either the XML record or the jasper record is missing, then
     * recompiles the stored XML when it is newer than the stored jasper. The XML is read from
     * xmlPath, derived from the jasper argument's path, while the jasper used for seeding is read
     * by file name from the doc folder under the path.rootdir property.
     */
    public static byte[] compileIfStale(CSSession workSession,javax.servlet.ServletContext application,File jasper,String id_testo,int user_id) throws JRException {
        Connection con = workSession.getConnection();
        String jasperPath = jasper.getAbsolutePath();
        String xmlPath = csuti.replace(jasperPath, ".jasper", ".xml");
        InputStream inpJasper=null;
        InputStream inpXml=null;

        String nome_file_jasper = jasper.getName();
        String nome_file_xml =  csuti.replace(nome_file_jasper, ".jasper", ".xml");
        SingleRecord srEsisteXml = DBUtils.getSingleRecord(con, "select dt_store,ora_store from t_store_file where chiave=" + CSUtility.sqls(id_testo) + " and id_tabella=" + CSFileStore.XML_REPORT);
        SingleRecord srEsisteJasper = DBUtils.getSingleRecord(con, "select dt_store,ora_store from t_store_file where chiave=" + CSUtility.sqls(id_testo) + " and id_tabella=" + CSFileStore.JASPER_REPORT);
        System.out.println("srEsisteXml null = "+(srEsisteXml==null));
        System.out.println("srEsisteJasper null = "+(srEsisteJasper==null));
        System.out.println("xmlPath = "+xmlPath);
        
        File jasPath = new File(CSString.trim(workSession.getContext().getProperties().getProperty("path.rootdir")),"doc");
        jasPath = new File(jasPath, nome_file_jasper);
        if (srEsisteXml==null || srEsisteJasper==null) {
          // report non ancora memorizzato nell'archivio: lo si carica dai file su disco
          try {
            // If the file is missing, the exception is only printed and inpXml stays null, which
            // skips storing the XML below.
            inpXml =  new FileInputStream(xmlPath);
          } catch (FileNotFoundException e) {
              e.printStackTrace();
          }

        
          if (srEsisteXml==null && inpXml !=  null) {
              System.out.println("inserisco record su srEsisteXml");
              CSFileStore.insertRecord(workSession,CSFileStore.XML_REPORT, id_testo,nome_file_xml ,user_id);
              System.out.println("messo record record su srEsisteXml");
              CSFileStore.putFile(workSession, inpXml, CSFileStore.XML_REPORT, id_testo);
              System.out.println("messo file su srEsisteXml");
              System.out.println("preso file su srEsisteXml");
          }
          // The jasper record is dropped whenever either record was missing, even if the jasper
          // one existed. It is stored again only when the doc-folder file exists and is non-empty.
          CSFileStore.cancellaRecord(workSession,CSFileStore.JASPER_REPORT,id_testo);
          if (jasPath.exists() && jasPath.length() >0 ) {
            try {
              inpJasper =  new FileInputStream(jasPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            CSFileStore.insertRecord(workSession,CSFileStore.JASPER_REPORT,id_testo, nome_file_jasper,user_id);
            CSFileStore.putFile(workSession, inpJasper, CSFileStore.JASPER_REPORT, id_testo);
          }
        }
        // Ages come back as strings and are compared with compareTo, so their order is
        // lexicographic. Recompiling happens when ageXML is non-empty and either ageJAS is empty
        // or ageXML sorts after it; with equal ages the stored jasper is kept.
        String ageXML= CSFileStore.getAge(workSession, CSFileStore.XML_REPORT, id_testo);
        String ageJAS= CSFileStore.getAge(workSession, CSFileStore.JASPER_REPORT, id_testo);
        System.out.println("ageXML.length()="+ageXML.length());
        System.out.println("ageJAS.length()="+ageJAS.length());
        System.out.println("ageXML.compareTo(ageJAS)="+ageXML.compareTo(ageJAS));
        
        // il sorgente XML è più recente del compilato: si ricompila
        if (ageXML.length() >0 && (ageJAS.length()==0 ||
           ageXML.compareTo(ageJAS) >0) ) {
          byte [] xmlBytes = CSFileStore.getFileAsStream(workSession, CSFileStore.XML_REPORT, id_testo);
          System.out.println("gasse====="+xmlBytes);
          InputStream is = new java.io.ByteArrayInputStream(xmlBytes);
          
          java.io.ByteArrayOutputStream outProva = new java.io.ByteArrayOutputStream();
          // compila writes the compiled report into outProva. If it throws JRException, the method
          // exits before the stored jasper is replaced, so the old record stays.
          JRUtils.compila(application, is, outProva);
          // aggiornare database in caso di compila eseguito con successo
          CSFileStore.cancellaRecord(workSession,CSFileStore.JASPER_REPORT,id_testo);
          CSFileStore.insertRecord(workSession,CSFileStore.JASPER_REPORT,id_testo, nome_file_jasper,user_id);
          CSFileStore.putFile(workSession, new java.io.ByteArrayInputStream(outProva.toByteArray()), 
                          CSFileStore.JASPER_REPORT, id_testo);
        }
        return CSFileStore.getFileAsStream(workSession, CSFileStore.JASPER_REPORT, id_testo);
    }


    /**
     * Loads the XML at xmlPath, compiles it to the file at dest, and returns the XML File. The
     * compile step uses the classpath property set just before it.
     */
    public static synchronized File compila(javax.servlet.ServletContext application, String xmlPath, String dest) throws JRException {
        File xml = new File(xmlPath);
        String pathSep = System.getProperty("path.separator");
        String cp = application.getRealPath("/WEB-INF/classes") + pathSep;
        // The classpath is WEB-INF/classes plus every WEB-INF/lib entry (none when the directory is
        // empty: getResourcePaths then returns null).
        java.util.Set libs = application.getResourcePaths("/WEB-INF/lib");
        java.util.Iterator it = libs == null ? java.util.Collections.emptyIterator() : libs.iterator();
        while (it.hasNext())
            cp += application.getRealPath(it.next().toString()) + pathSep;

        // cp always ends with one separator, which substring drops. For example, with
        // path.separator ":", a webapp at /w and a single a.jar, the property becomes
        // "/w/WEB-INF/classes:/w/WEB-INF/lib/a.jar".
        System.setProperty("jasper.reports.compile.class.path", cp.substring(0, cp.length() - 1));
        
        System.out.println("JR compile classpath: " + System.getProperty("jasper.reports.compile.class.path"));
        JasperDesign jd = JRXmlLoader.load(xml);
        try {
            precompile(jd);
        }
        catch (Exception ex) {
            System.err.println("*** PrintUtils.fillDocument: Errore nella precompilazione del template!! ***");
            ex.printStackTrace();
            System.err.println("*** PrintUtils.fillDocument: Rileggo il template e proseguo senza precompilazione... ***");
            // precompile edits jd in place, so after a failure the XML is loaded again to compile
            // an unmodified design.
            jd = JRXmlLoader.load(xml);
        }
        JasperCompileManager.compileReportToFile(jd, dest);
        return xml;
    }

    /**
     * Same steps as the file overload, but the XML comes from a stream and the compiled report is
     * written into dest; compileIfStale passes in-memory streams.
     */
    public static synchronized void compila(javax.servlet.ServletContext application, InputStream xmlPath, OutputStream dest) throws JRException {
        String pathSep = System.getProperty("path.separator");
        String cp = application.getRealPath("/WEB-INF/classes") + pathSep;
        java.util.Set libs = application.getResourcePaths("/WEB-INF/lib");
        java.util.Iterator it = libs == null ? java.util.Collections.emptyIterator() : libs.iterator();
        while (it.hasNext())
            cp += application.getRealPath(it.next().toString()) + pathSep;

        System.setProperty("jasper.reports.compile.class.path", cp.substring(0, cp.length() - 1));
        
        System.out.println("JR compile classpath: " + System.getProperty("jasper.reports.compile.class.path"));

        JasperDesign jd = JRXmlLoader.load(xmlPath);
        try {
            precompile(jd);
        }
        catch (Exception ex) {
            System.err.println("*** PrintUtils.fillDocument: Errore nella precompilazione del template!! ***");
            ex.printStackTrace();
            System.err.println("*** PrintUtils.fillDocument: Rileggo il template e proseguo senza precompilazione... ***");
            jd = JRXmlLoader.load(xmlPath);
        }
        JasperCompileManager.compileReportToStream(jd, dest);
    }
    
    /**
     * Compiles the source derived from jasper's path when jasper is missing or older, and returns
     * the source File. The .xml name is tried first, and the .jrxml name is used when no .xml
     * exists. If neither source exists, its lastModified is 0, so compiling is attempted only when
     * jasper itself is missing.
     */
    public static File compileIfStale(javax.servlet.ServletContext application, File jasper) throws JRException {
        
        String jasperPath = jasper.getAbsolutePath();
        String xmlPath = csuti.replace(jasperPath, ".jasper", ".xml");
        File xml = new File(xmlPath);
        if (!xml.exists()) {
            xmlPath = csuti.replace(jasperPath, ".jasper", ".jrxml");
            xml = new File(xmlPath);
        }
        System.out.println("reportName="+jasperPath);
        if (!jasper.exists() || xml.lastModified() > jasper.lastModified()) {
          xml = compila(application, xmlPath,jasperPath);
        }
        return xml;
    }

    public static JasperPrint fill(byte[] byteInput,JRDataSource jrds) throws JRException {
        return fill(byteInput,jrds,null);
        
    }

    public static JasperPrint fill(String jasperPath,JRDataSource jrds) throws JRException {
        return fill(jasperPath,jrds,null);
        
    }

    /**
     * appendReport with a null total returns rv itself after rewriting its page-counter fields, so
     * its return value is not needed here.
     */
    public static JasperPrint fill(String jasperPath,JRDataSource jrds,Map parameters) throws JRException {
        JasperPrint rv = JasperFillManager.fillReport(jasperPath, parameters, jrds);
        appendReport(null, rv);
        return rv;
    }

    public static JasperPrint fill(byte[] byteInput,JRDataSource jrds,Map parameters) throws JRException {
        InputStream inputStr = new ByteArrayInputStream(byteInput);
        
        JasperPrint rv = JasperFillManager.fillReport(inputStr, parameters, jrds);
        appendReport(null, rv);
        return rv;
    }

    
    /**
     * Lets the caller choose the counter words: pagina "Page" and di "of" give "Page 1 of 3" on
     * the first of three pages.
     */
    public static JasperPrint appendReport(JasperPrint jpTotal,byte[] byteInput, JRDataSource jrds,Map parameters,String pagina,String di) throws JRException {
        InputStream inputStr = new ByteArrayInputStream(byteInput);
    
          return appendReport(jpTotal, JasperFillManager.fillReport(inputStr, parameters, jrds),pagina,di);
    }
    
    
    public static JasperPrint appendReport(JasperPrint jpTotal, String jasperPath, JRDataSource jrds, Map parameters,String pagina,String di) throws JRException {
        return appendReport(jpTotal, JasperFillManager.fillReport(jasperPath, parameters, jrds),pagina,di);
    }

    public static JasperPrint appendReport(JasperPrint jpTotal,byte[] byteInput, JRDataSource jrds,Map parameters) throws JRException {
        InputStream inputStr = new ByteArrayInputStream(byteInput);
    
          return appendReport(jpTotal, JasperFillManager.fillReport(inputStr, parameters, jrds));
    }
    
    
    public static JasperPrint appendReport(JasperPrint jpTotal, String jasperPath, JRDataSource jrds, Map parameters) throws JRException {
        return appendReport(jpTotal, JasperFillManager.fillReport(jasperPath, parameters, jrds));
    }

    public static JasperPrint appendReport(JasperPrint jpTotal,byte[] byteInput, JRDataSource jrds) throws JRException {
        InputStream inputStr = new ByteArrayInputStream(byteInput);
        return appendReport(jpTotal, JasperFillManager.fillReport(inputStr, null, jrds));
    }        


    public static JasperPrint appendReport(JasperPrint jpTotal, String jasperPath, JRDataSource jrds) throws JRException {
        return appendReport(jpTotal, JasperFillManager.fillReport(jasperPath, null, jrds));
    }

    /**
     * Uses the Italian defaults, producing text such as "Pagina 2 di 5".
     */
    public static JasperPrint appendReport(JasperPrint jpTotal, JasperPrint jp) throws JRException {
        return appendReport(jpTotal, jp, "Pagina", "di");
    }

    /**
     * Rewrites the page counters in jp and, when jpTotal is given, appends jp's page objects to it
     * in order. Each text element directly in a page's element list whose full text equals
     * "pagina", ignoring case, becomes pagina, page number, di and jp's page count. For example,
     * page index 1 of 3 gives "Pagina 2 di 3". The numbers count only jp's pages, not pages
     * already in jpTotal. With jpTotal null, jp itself is returned.
     */
    public static JasperPrint appendReport(JasperPrint jpTotal, JasperPrint jp, String pagina, String di) throws JRException {
        java.util.List l = jp.getPages();
        int n = l.size();
        for (int j=0; j<n; j++) {
            java.util.List elements = ((JRPrintPage)l.get(j)).getElements();
            for (int p=0; p < elements.size(); p++) {
                Object obj = elements.get(p);
                if (obj instanceof JRPrintText) {
                    JRPrintText jrpt = (JRPrintText)obj;
                    if (jrpt.getFullText()!=null && jrpt.getFullText().equalsIgnoreCase("pagina"))
                        jrpt.setText(pagina + " " + (j+1) + " " + di + " " + n);
                    }
                }
            if (jpTotal != null)
                jpTotal.addPage((JRPrintPage)l.get(j));
            }
        if (jpTotal == null)
            jpTotal = jp;

        return jpTotal;
    }
}
