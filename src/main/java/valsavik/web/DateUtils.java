/*
 * Parses loosely typed day, month and year input into the client's display date format, converts
 * between date strings and java.util or java.sql dates, and builds SQL literals and WHERE
 * conditions from typed filter text. Date patterns are read by key from the session's localized
 * strings and cached per instance, so each instance is bound to the one session passed at
 * construction. String-to-date calls go through getFormattedDate to normalize the input and then
 * parse it back with the "parseDateFormat" pattern.
 */
package valsavik.web;

import valsavik.lang.CSString;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DateUtils
{

    /**
     * Source of the localized strings whose "parseDateFormat" and "displayDateFormat" entries
     * supply every pattern used here.
     */
    CSSession session;

    public DateUtils(CSSession session)
    {
        this.session = session;
    }

    // logiche per parsing e formattazione date, particolarmente legate
    // e l'nternazionalizzazione, quindi automaticamente interconnesse con
    // la preferenza del client

    Hashtable dateFormats = new Hashtable();

    /**
     * The first call for an id reads its pattern from the session's local strings and stores the
     * SimpleDateFormat, so later calls reuse that same object and ignore any later change to the
     * resource.
     */
    public java.text.SimpleDateFormat getDateFormat(String id)
    {
        try
        {
            java.text.SimpleDateFormat sdf = (java.text.SimpleDateFormat) dateFormats
                    .get(id);
            if (sdf == null)
            {
                sdf = new java.text.SimpleDateFormat(session.getLocalStrings()
                        .getString(id));
                dateFormats.put(id, sdf);
            }
            return sdf;
        }
        catch (java.util.MissingResourceException ex)
        {
            System.err.println("DateUtils: non trovo il formato di data '"
                    + id + "' in localStrings");
            ex.printStackTrace();
            // The yyyy-MM-dd fallback is not cached, so a missing key is looked up, logged and
            // reported again on every call.
            return new java.text.SimpleDateFormat("yyyy-MM-dd"); // almeno
            // tento un formato forfettario
            // cmq...
        }
    }

    /**
     * @return Date la data corrente
     */
    static public java.sql.Date getDate()
    {
        return new java.sql.Date((new java.util.Date()).getTime());
    }

    /**
     * ritorna la data java sotto forma di data SQL
     * 
     * @return Date la data come data SQL, null se date e' null
     */
    static public java.sql.Date getDateSql(java.util.Date date)
    {
        return (date == null) ? null : new java.sql.Date(date.getTime());
    }

    /**
     * Only a ParseException turns into null; getFormattedDate signals bad input with
     * IllegalArgumentException, which reaches the caller unchanged.
     */
    public java.sql.Date getDateSql(String date)
    {
        if (date == null)
            return null;
        java.sql.Date data_calcolata = null;
        String date_app = getFormattedDate(date);
        java.text.SimpleDateFormat my_sdf = getDateFormat("parseDateFormat");
        try
        {
            if (date_app == null)
                return null;
            data_calcolata = new java.sql.Date(my_sdf.parse(date_app).getTime());
        }
        catch (java.text.ParseException ex)
        {
            return null;
        }
        return data_calcolata;
    }

    /**
     * Blank or whitespace-only text gives null instead of reaching getFormattedDate, which would
     * reject it.
     */
    public java.sql.Date parseSqlDate(String date)
    {
        if ((date == null) || (date.trim().length() == 0))
            return null;
        date = getFormattedDate(date);
        return getDateSql(date);
    }

    public java.util.Date parseDate(String date)
    {
        if ((date == null) || (date.trim().length() == 0))
            return null;
        return new java.util.Date(parseSqlDate(date).getTime());
    }

    public String formatDate(java.util.Date dt)
    {
        return formatDate(dt, "displayDateFormat");
    }

    public String formatDate(java.util.Date dt, String id)
    {
        if (dt == null)
            return "";
        java.text.SimpleDateFormat form_date = getDateFormat(id);
        return form_date.format(dt);
    }

    public String getDateAsString()
    {
        java.util.Date current_date = new java.util.Date();
        return formatDate(current_date);
    }

    /**
     * Returns "" for null or empty input and throws IllegalArgumentException for any other input
     * it cannot turn into a valid date.
     */
    public String getFormattedDate(String s)
    {
        String pattern = getDateFormat("parseDateFormat").toPattern();

        if ((s == null) || (s.length() == 0))
            return "";
        String delims = " *:-/.,%#\\";
        java.util.StringTokenizer st = new java.util.StringTokenizer(s, delims);
        int giorno = -1;
        int mese = -1;
        int anno = -1;
        // The three slots keep -1 when the input has fewer numbers, which later means "take it
        // from the work date".
        int[] vInput = {-1, -1, -1};
        try
        {
            // Only input with one or two delimiters gets through, so "5", with no delimiter, is
            // rejected, while "5/3" and "5/3/24" pass.
            int delimsCount = CSString.countDelimiters(s, delims.toCharArray());
            if (delimsCount == 0 || delimsCount > 2)
                throw new java.lang.IllegalArgumentException("Numero di delimitatori errato!!");
            for (int count = 0; st.hasMoreTokens() && count < 3; count++)
            {
                String tmp = st.nextToken();
                if ((tmp != null) && (tmp.length() != 0))
                    vInput[count] = Integer.parseInt(tmp);
                else
                    break;
            }
        }
        catch (java.lang.NumberFormatException ex)
        {
            throw new java.lang.IllegalArgumentException(
                    "Uno dei valori non è un numero!!");
        }
        // Each d, M or y letter in the parse pattern takes the next input number in turn; with the
        // pattern d/M/y, the input "5/3" gives day 5, month 3 and year -1.
        int count = 0;
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == 'd')
                giorno = vInput[count];
            else if (c == 'M')
                mese = vInput[count];
            else if (c == 'y')
                anno = vInput[count];
            else
                continue;
            count++;
        }
        if (giorno < 1 || giorno > 31)
        {
            throw new java.lang.IllegalArgumentException(
                    "Valori inseriti per il giorno fuori range!!");
        }
        else
        {
            java.util.Calendar c = java.util.Calendar.getInstance();
            // A missing month or year is filled from the "session.workdate" project option when it
            // is set, and from the current date otherwise.
            java.util.Date wd = (java.util.Date) CSUtility.
                    getProjectOption("session.workdate");
            if (wd != null)
                c.setTime(wd);
            else
                // sarebbe corretto usare anche un server controller...
                c.setTime(new java.util.Date());
            if (mese == -1)
                mese = c.get(java.util.Calendar.MONTH) + 1;
            else if (mese < 1 || mese > 12)
            {
                throw new java.lang.IllegalArgumentException(
                        "Valori inseriti per il mese fuori range!!");
            }
            if (anno == -1)
                anno = c.get(java.util.Calendar.YEAR);
            // per far si che l'anno venga visto correttamente rendo a due
            // cifre
            try
            {
                String y;
                // A one-digit year becomes two digits, so 5 is sent as "05"; the single-letter
                // year pattern then reads a two-digit year within a century window around now,
                // while longer years such as 2024 are read as they stand.
                if (anno > 9)
                    y = "" + anno;
                else
                    y = "0" + anno;
                // Builds the date with a fixed d/M/y pattern, whatever the localized order is, and
                // then renders it with the display pattern.
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                        "d/M/y");
                java.util.Date d = sdf
                        .parse(giorno + "/" + mese + "/" + y);
                sdf = getDateFormat("displayDateFormat");
                return sdf.format(d);
            }
            catch (java.text.ParseException ex)
            {
                throw new java.lang.IllegalArgumentException(
                        "Formato data errato!!");
            }
        }
    }

    /**
     * formatta opportunamente una stringa sulla base del tipo del campo cui è
     * assegnato
     * 
     * @param fieldType
     *            il tipo di campo come da java.sql.Types
     */
    public String format(int fieldType, String value)
    {
        // The value is turned into an SQL literal that matches the column type from
        // java.sql.Types, and any unlisted type is quoted like text.
        switch (fieldType)
        {
        case Types.CHAR:
        case Types.VARCHAR:
            return CSUtility.sqls(value);
        case Types.DATE:
            // Date text is parsed through session.lib.date rather than this instance, and a null
            // result is rejected.
            String d = CSUtility.sqld(session.lib.date.parseSqlDate(value));
            if (d == null)
                throw new IllegalArgumentException("Valore non corretto");
            else
                return d;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return numericLiteral(value);
        default:
            return CSUtility.sqls(value);
        }
    }

    /**
     * Trims the value and parses it with BigDecimal, so non-numeric text is rejected and never
     * reaches the SQL. For example, " 12.50 " gives "12.50" and "1e3" gives "1E+3".
     */
    private static String numericLiteral(String value)
    {
        if (value == null)
            throw new IllegalArgumentException("Valore non corretto");
        try
        {
            return new java.math.BigDecimal(value.trim()).toString();
        }
        catch (NumberFormatException ex)
        {
            throw new IllegalArgumentException("Valore non corretto");
        }
    }

    /**
     * analizza la stringa corrente e produce una condizione sql in cui il nome
     * di campo usato verrà sostituito da quello passato al metodo.
     * 
     * @param s
     *            stringa da analizzare
     * @param fieldName
     *            nome di campo da usare nella clausola
     * @param fieldType
     *            tipo del campo come da java.sql.Types
     * @return String una condizione espressa in sql
     */
    public String translate(int fieldType, String fieldName, String s)
    {
        // "=" da solo vale IS NULL, "!=" da solo IS NOT NULL

        s = s.trim();
        if (s.equals("="))
            return fieldName + " IS NULL ";
        if (s.trim().equals("!="))
            return fieldName + " IS NOT NULL ";
        String condition = " " + fieldName;
        int count = 0;
        // Reads up to two leading comparison characters, so ">=10" on field f gives count 2 and "
        // f >=10".
        char c = s.charAt(0);
        while (((c == '<') || (c == '>') || (c == '=')) && (count < 2))
        {
            count++;
            c = s.charAt(count);
        }
        if (count != 0)
        {
            condition += " " + s.substring(0, count);
            condition += format(fieldType, s.substring(count).trim());
        }
        else
        {
            // A leading "!" negates the condition only when a field name is given and something
            // follows the "!", so "!5" on f becomes " NOT f =5 ".
            if (s.startsWith("!") && (fieldName.length() > 0)
                    && (s.trim().length() > 1))
            {
                condition = " NOT" + condition;
                s = s.substring(1);
            }
            // The checks run in a fixed order: "|" produces IN, then ":" produces BETWEEN on its
            // first two tokens, then "%" produces LIKE, and any other text produces equality.
            if (s.indexOf("|") != -1)
            {
                condition += " IN (";
                StringTokenizer st = new StringTokenizer(s, "|");
                condition += format(fieldType, st.nextToken());
                while (st.hasMoreTokens())
                {
                    condition += "," + format(fieldType, st.nextToken());
                }
                condition += ")";
            }
            else if (s.indexOf(":") != -1)
            {
                condition += " BETWEEN ";
                StringTokenizer st = new StringTokenizer(s, ":");
                condition += format(fieldType, st.nextToken()) + " AND ";
                condition += format(fieldType, st.nextToken());
            }
            else if (s.indexOf("%") != -1)
            {
                condition += " LIKE " + format(fieldType, s);
            }
            else
            {
                condition += " =" + format(fieldType, s) + " ";
            }
        }
        return condition;
    }

    /**
     * With an empty field name the result is only the operator and its formatted value, so it can
     * be joined to a field elsewhere.
     */
    public String translate(int fieldType, String s)
    {
        return translate(fieldType, "", s);
    }
}
