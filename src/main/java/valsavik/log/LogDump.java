/*
 * Moves old rows of the t_log table into gzipped text files, one per entity per day, and reads
 * them back filtered by key. main loads the project context from csj.ini in the -PH directory.
 * esportaTutto picks a date range from the log.giorni setting, and esportaLog walks it one day at
 * a time, writing each entity's rows to rootdir/t_log/entity/yyyy/MM/dd.xml.gz, deleting those
 * rows and committing at the end of the day. cercaLog returns an Enumeration that reads those
 * files from the last day back to the first and yields an Evento for each record whose key is in a
 * comma-separated list. The writer and controllaChiaviEriempiEvento share a fixed ten-line record
 * layout with 8-character tag names, so both must change together.
 */
package valsavik.log;

import valsavik.db.DBUtils;
import valsavik.db.ResultSetWrapper;
import valsavik.db.SingleRecord;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LogDump {
    /**
     * Holds the parsed command-line options; only "path" (from -PH) is stored and read.
     */
    static Properties argomenti = new Properties();

    /**
     * Start of the export range used when t_log still holds rows older than the configured window.
     */
    final static java.util.Date PRIMA_DATA = Date.valueOf("1982-01-01");

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            throw new Exception("Parametro PH non specificato !!");
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-PH")) {
                argomenti.setProperty("path", CSString.trim(args[++i]));
            }
        }

        File path = new File(argomenti.getProperty("path"));
        File csjini = new File(path, "csj.ini");

        if (!csjini.exists()) {
            throw new Exception(" Non trovo il csj.ini : " + csjini);
        }

        Reader r = null;
        CSPrjContext ctxt = null;
        try {
            r = new FileReader(csjini);
            ctxt = new CSPrjContext(r);
        } catch (Exception ex) {
            System.out.println("Non trovo il file csj.ini ");
            ex.printStackTrace();
            return;
        }

        try {
            esportaTutto(ctxt);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("Attenzione Modulo esportazione interrotte o in Errore.");
        }
        // Reached whenever esportaTutto returns, which includes days whose export failed and was
        // rolled back, because the per-day esportaLog does not rethrow.
        CSSession workSession = ctxt.createSession(-100);
        Connection cnn = workSession.getConnection();
        // aggiornare la t_option
        DBUtils.executeSilent(cnn,
                "Insert into t_option values (null,1,'esportaLog','y',null)", true);
    }

    public static void esportaTutto(CSPrjContext ctxt) throws Exception {
        String giorni = CSString.trim(ctxt.getProperty("log.giorni"));
        // Prefixing "0" makes an empty setting parse as 0 and so fail the check below; "30"
        // becomes "030", which is 30. A non-numeric value makes parseInt throw
        // NumberFormatException.
        int gg = Integer.parseInt("0" + giorni);
        if (gg == 0)
            throw new Exception("Attenzione parametro giorni non configurato nel file csj.ini");

        CSSession workSession = ctxt.createSession(-100);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -gg);
        java.util.Date aData = new java.util.Date(c.getTimeInMillis());

        // dt is one day before aData; with gg = 30, aData is 30 days ago and dt is 31 days ago.
        c.add(Calendar.DAY_OF_MONTH, -1);
        java.util.Date dt = c.getTime();

        java.util.Date daData;
        SingleRecord sr = null;
        sr = DBUtils.getSingleRecord(workSession.getConnection(),
                "SELECT data_evento FROM t_log WHERE data_evento<=" + CSUtility.sqld(dt));
        // A null record means no row is at or before dt, so only the single day after dt (that is,
        // aData) gets exported; otherwise every day back to PRIMA_DATA is walked.
        if (sr == null)
            daData = dt;
        else
            daData = PRIMA_DATA;

        File logDir = new File(CSString.trim(ctxt.getProperty("path.rootdir")), "t_log");

        System.out.println("Esporto dal " + daData + " al " + aData);

        esportaLog(workSession, logDir, daData, aData);
    }

    public static void esportaLog(
            CSSession workSession,
            File logDir,
            java.util.Date dataEsportazione,
            java.util.Date adataEsportazione)
            throws Exception {
        // Walks from the end date back toward the start, and the start day itself is excluded
        // because before() is strict. With a start one day before the end, only the end day is
        // exported.
        Calendar c_adata = Calendar.getInstance();
        c_adata.setTime(adataEsportazione);

        Calendar c_da_data = Calendar.getInstance();
        c_da_data.setTime(dataEsportazione);
        // esporta un giorno alla volta, a ritroso dalla data finale
        while (c_da_data.before(c_adata)) {
            // Each day runs its own query, delete and commit, so one failing day does not undo the
            // others.
            Date dataEsp = new Date(c_adata.getTimeInMillis());
            System.out.println("Data da esportare = " + dataEsp);
            esportaLog(workSession, logDir, dataEsp, false);
            c_adata.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    public static void esportaLog(
            CSSession workSession,
            File logDir,
            Date dataEsportazione,
            boolean minore)
            throws Exception {
        Connection cnn = workSession.getConnection();
        Date dt = null;
        SimpleDateFormat sdfDir = new SimpleDateFormat("yyyy/MM");
        SimpleDateFormat sdfgg = new SimpleDateFormat("dd");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        logDir.mkdirs();
        System.out.println(
                "##### Apertura nuova sessione di esportazione log. Eseguito il "
                        + (new SimpleDateFormat("dd-MM-yyyy:HH-mm").format(CSDate.getDate())));

        GZIPOutputStream gzos = null;
        ResultSetWrapper rswLog = null;
        try {
            int nome_entita = -1;
            PrintWriter os = null;
            // minore false gives "data_evento = d" (only that day), true gives "data_evento <= d".
            // Ordering by nome_entita keeps each entity's rows together, so each entity gets one
            // file per call.
            String sql =
                    "Select * from t_log where data_evento "
                            + (minore ? "<" : "")
                            + "= "
                            + CSUtility.sqld(dataEsportazione)
                            + " order by nome_entita";
            rswLog = ResultSetWrapper.getInstance(cnn, sql, false);
            while (rswLog.next()) {
                int nome_entita_corrente = rswLog.getInt("nome_entita", 0);
                dt = rswLog.getDate("data_evento");
                // nome_entita starts at -1 so the first row opens a file; after that a file is
                // opened only when the entity changes.
                if (nome_entita_corrente != nome_entita) {
                    // Closing the PrintWriter also finishes the gzip stream. The previous entity's
                    // rows are deleted only after its file is complete, using the current row's
                    // date, which is the same day when minore is false.
                    if (gzos != null) {
                        os.close();
                        eliminaLogDB(cnn, dt, nome_entita);
                    }
                    String directory = sdfDir.format(dt);
                    String giorno = sdfgg.format(dt);
                    File monthDir = new File(logDir, nome_entita_corrente + "/" + directory);
                    monthDir.mkdirs();
                    // An existing file for the same entity and day is overwritten, not appended
                    // to.
                    gzos =
                            new GZIPOutputStream(
                                    new FileOutputStream(new File(monthDir, giorno + ".xml.gz")));
                    System.out.println(
                            "Esporto il giorno " + sdf.format(dt) + " entità " + nome_entita_corrente);
                    os = new PrintWriter(gzos);
                    nome_entita = nome_entita_corrente;
                }

                // controllaChiaviEriempiEvento reads back these ten lines in this order, one field
                // per line (a value with line breaks spans several), using fixed offsets.
                os.println("<record>");
                // Every tag is 8 characters between the brackets, so openings are 10 characters
                // and closings 11; the reader strips values with exactly those offsets.
                os.println("<chiave__>" + CSString.trim(rswLog.getString("chiave")) + "</chiave__>");
                os.println(
                        "<ora_even>" + CSString.trim(rswLog.getString("ora_evento")) + "</ora_even>");
                os.println(
                        "<id_opera>"
                                + CSString.trim(rswLog.getString("id_operatore"))
                                + "</id_opera>");
                os.println("<campo___>" + CSString.trim(rswLog.getString("campo")) + "</campo___>");
                os.println(
                        "<tp_opera>"
                                + CSString.trim(rswLog.getString("tp_operazione"))
                                + "</tp_opera>");
                os.println(
                        "<messaggi>" + CSString.trim(rswLog.getString("messaggio")) + "</messaggi>");
                os.println(
                        "<valore_p>" + CSString.trim(rswLog.getString("valore_prec")) + "</valore_p>");
                os.println(
                        "<valore_a>" + CSString.trim(rswLog.getString("valore_att")) + "</valore_a>");
                os.println("</record>");
                os.flush();
            }
            if (os != null)
                os.close();
            // dt is non-null only if at least one row was read, and then the last entity's rows
            // still need deleting, since the loop deletes only when the entity changes.
            if (dt != null)
                eliminaLogDB(cnn, dt, nome_entita);

            // The deletes become final here. On any exception the connection is rolled back and
            // the error is only printed, so the caller moves on to the next day.
            cnn.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                cnn.rollback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (rswLog != null)
                rswLog.close();
        }
    }

    /**
     * Failures are printed and swallowed, so the caller still commits the deletes that did
     * succeed.
     */
    public static void eliminaLogDB(Connection cnn, java.util.Date dt, int nome_entita) {
        try {
            System.out.println(
                    "Delete from t_log where data_evento = "
                            + CSUtility.sqld(dt)
                            + " and nome_entita = "
                            + nome_entita);
            DBUtils.execute(
                    cnn,
                    "Delete from t_log where data_evento = "
                            + CSUtility.sqld(dt)
                            + " and nome_entita = "
                            + nome_entita,
                    false);
        } catch (Exception ex) {
            System.out.println("Attenzione cancellazione righe su t_log non andato a buon fine");
            ex.printStackTrace();
        }
    }

    /**
     * Reads the exported files, not the database. ele_chiavi is a comma-separated key list with no
     * spaces; time and time2 bound the days searched, both included.
     */
    public static Enumeration cercaLog(
            CSPrjContext ctxt,
            int nome_entita,
            java.util.Date time,
            java.util.Date time2,
            String ele_chiavi) {
        File entitaDir =
                new File(
                        CSString.trim(ctxt.getProperty("path.rootdir")),
                        "t_log/" + String.valueOf(nome_entita));
        return new MyEnumeration(entitaDir, time, time2, ele_chiavi);
    }

    /**
     * Reads days from time2 back to time. c_adata is the cursor day, br is the open file for that
     * day, and ev is a record fetched ahead by hasMoreElements.
     */
    private static class MyEnumeration implements Enumeration {
        File entitaDir;
        String ele_chiavi;
        Calendar c_da_data = Calendar.getInstance();
        Calendar c_adata = Calendar.getInstance();
        SimpleDateFormat sdfDir = new SimpleDateFormat("yyyy/MM");
        SimpleDateFormat sdfgg = new SimpleDateFormat("dd");
        BufferedReader br = null;
        Evento ev = null;

        public MyEnumeration(
                File entitaDir, java.util.Date time, java.util.Date time2, String ele_chiavi) {
            c_da_data.setTime(time);
            c_adata.setTime(time2);
            this.entitaDir = entitaDir;
            this.ele_chiavi = ele_chiavi;
        }

        /**
         * Caching the fetched record in ev means repeated calls do not skip records.
         */
        public boolean hasMoreElements() {
            if (ev == null)
                ev = scorri();
            return ev != null;
        }

        /**
         * Returns null instead of throwing when nothing is left.
         */
        public Object nextElement() {
            if (ev == null)
                ev = scorri();
            Evento rv = ev;
            ev = null;
            return rv;
        }

        private Evento scorri() {
            Evento e = null;
            // Both ends are included, and the newest day is read first.
            while (e == null
                    && (c_da_data.before(c_adata) || c_da_data.equals(c_adata))) {
                Date dataRea = new Date(c_adata.getTimeInMillis());
                System.out.println("Data da esportare = " + dataRea);
                File gz =
                        new File(
                                entitaDir,
                                sdfDir.format(dataRea)
                                        + "/"
                                        + sdfgg.format(dataRea)
                                        + ".xml.gz"
                                        + "/");
                try {
                    // A non-null br means the previous call stopped inside this day's file, so
                    // reading resumes after the last returned record.
                    if (br == null) {
                        if (!gz.exists()) {
                            System.out.println("File mancanti in " + gz.getAbsolutePath());
                            // continue still runs the finally block, which moves to the previous
                            // day.
                            continue;
                        }
                        GZIPInputStream gzis = new GZIPInputStream(new FileInputStream(gz));
                        br = new BufferedReader(new InputStreamReader(gzis));
                    }
                    String linea;
                    while (e == null) {
                        try {
                            e = controllaChiaviEriempiEvento(br, ele_chiavi);
                        } catch (java.lang.NullPointerException ex) {
                            br.close();
                            br = null;
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            while ((linea = br.readLine()) != null
                                    && linea.equals("</record>") == false)
                                continue;
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    br = null;
                } finally {
                    // The day's file stays open until its last record has been read; a missing,
                    // unreadable or finished file moves one day back, so the loop ends.
                    if (br == null)
                        c_adata.add(Calendar.DAY_OF_MONTH, -1);
                }
            }
            return e;
        }

        private Evento controllaChiaviEriempiEvento(BufferedReader br, String ele_chiavi)
                throws Exception {
            String linea;
            br.readLine();// uno
            linea = leggiRiga(br);// due
            // Example: "<chiave__>AB12</chiave__>" is 25 characters, and substring(10, 14) gives
            // "AB12".
            String chiaveLetta = linea.substring(10, linea.length() - 11);
            // With ele_chiavi "12,34,56", key "34" matches through ",34,", while key "3" matches
            // none of the four tests, so part of a key never matches.
            if (ele_chiavi.equals(chiaveLetta)
                    || ele_chiavi.startsWith(chiaveLetta + ',')
                    || ele_chiavi.indexOf(',' + chiaveLetta + ',') > -1
                    || ele_chiavi.endsWith(',' + chiaveLetta)) {
                Evento e = new Evento();
                e.chiave = chiaveLetta;
                // The file does not store the date, so it comes from the day being read.
                e.data_evento = c_adata.getTime();
                linea = leggiRiga(br);
                e.ora_evento = linea.substring(10, linea.length() - 11);

                linea = leggiRiga(br);
                e.id_operatore = Integer.parseInt(linea.substring(10, linea.length() - 11));

                linea = leggiRiga(br);
                e.campo = linea.substring(10, linea.length() - 11);

                linea = leggiRiga(br);
                e.tp_operazione = linea.substring(10, linea.length() - 11);

                linea = leggiRiga(br);
                e.messaggio = linea.substring(10, linea.length() - 11);

                linea = leggiRiga(br);
                e.valore_prec = linea.substring(10, linea.length() - 11);

                linea = leggiRiga(br);
                e.valore_att = linea.substring(10, linea.length() - 11);

                // Consumes "</record>" so the stream sits at the next "<record>".
                linea = br.readLine();
                return e;
            }
            // Skips the seven remaining fields and the closing "</record>" of a record that does
            // not match.
            for (int i = 0; i < 8; i++)
                leggiRiga(br);
            return null;
        }

        // Un valore con ritorni a capo occupa piu' righe: le riunisco fino al tag di chiusura
        // del campo ("<campo___>" apre, "</campo___>" chiude). "</record>" e' piu' corta e torna
        // com'e'.
        private static String leggiRiga(BufferedReader br) throws IOException {
            // Example: a message "a" + newline + "b" is written as "<messaggi>a" then
            // "b</messaggi>"; the first line lacks "</messaggi>", so the next one is appended and
            // the field comes back as one string with the newline.
            String linea = br.readLine(), altra;
            while (linea != null && linea.length() >= 10
                    && !linea.endsWith("</" + linea.substring(1, 10))
                    && (altra = br.readLine()) != null)
                linea += "\n" + altra;
            return linea;
        }
    }

    /**
     * Plain holder for one record read back by MyEnumeration; fields are filled directly by
     * controllaChiaviEriempiEvento.
     */
    static class Evento {
        java.util.Date data_evento;
        String chiave;
        String ora_evento;
        int id_operatore;
        int nome_entita;
        String campo;
        String tp_operazione;
        String messaggio;
        String valore_prec;
        String valore_att;
    }
}
