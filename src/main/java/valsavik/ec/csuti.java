/*
 * Static helpers for the servlet code: reading keys from Windows-style ini files, number
 * formatting with Italian separators, string replacement, quoting of SQL literals, lenient number
 * parsing that gives zero on bad input, character-class checks, and small file-system helpers. The
 * only shared state is LogFname, which setLogFname sets and errore_log reads to append messages.
 * The two getIniString overloads use the same line scan; one reads a fixed path and prints IO
 * errors, while the other takes the path and ignores them.
 */
package valsavik.ec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

public class csuti
{
    /**
     * Empty until setLogFname is called; with an empty name errore_log cannot open a file and
     * prints to standard output.
     */
    static String LogFname="";


    public static String getIniString(String section,String key)
    {
        /* Legge la voce indicata da 'key' nella sezione indicata da section
           Il formato del file e' quello tipico dei file inizializzazione
           per ambiente windows (winnt compreso)
        Esempio :

        [Colorchimica]
        LogFname='c:/Trace/CSWeb.log'
        PathTemplate=c:/download/index.html

        [sqlserver]
        url=jdbcODBC:server
        driver=sun.jdbc.obdc.JdbcOdbcDriver
        ...
        ...
        ...
        */
    FileReader   f=null;
    BufferedReader fin=null;
    String line;
    StringTokenizer st;

        // Lines are trimmed, and empty or ';' lines are skipped. Any line containing '[' is split
        // on brackets and spaces, and its first token is compared case-insensitively with section.
        // Only when that matches are the following lines searched for the key.
        try {
            f=new FileReader("c:/csnet/CSWeb.ini");
            fin=new BufferedReader(f);
            while((line=fin.readLine())!=null) {
                line=line.trim();
                // elimina le linee di commento e vuote
                if((line.length()!=0) && (line.charAt(0)!=';')) {
                    if(line.indexOf("[")>=0) {
                        // "[ sqlserver ]" yields the token "sqlserver"; a line such as "a=[b]"
                        // also contains '[' and is tested as a header, with "a=" as its token.
                        st=new StringTokenizer(line,"[] ");
                        if(st.hasMoreElements() && (st.nextToken().equalsIgnoreCase(section))) {
                            // trovata sezione
                            while((line=fin.readLine())!=null) {
                                line=line.trim();
                                // The key is matched as a case-insensitive prefix: "Log" matches
                                // "LogFname=...". The scan stops at the next section header.
                                if(line.startsWith("[")) break;
                                if(line.indexOf("=")>=0 & line.regionMatches(true,0,key,0,key.length()))
                                {
                                    // The value is everything after the first '=', trimmed: the
                                    // line "PathTemplate = x=y " with key "pathtemplate" gives
                                    // "x=y".
                                    line=line.substring(line.indexOf("=")+1);
                                    return line.trim();
                                }
                            }
                            // The search ends after the first matching section, so a later section
                            // with the same name is never read.
                            break;
                        }
                    }
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fin!=null) fin.close();
            } catch(IOException e1) {};
        }
        // An empty string is returned both for a missing key and after an IO error, so callers
        // cannot tell the two apart.
        return "";
    }

    /**
     * The same scan as the fixed-path overload, on a file chosen by the caller; an IOException is
     * ignored silently and gives "".
     */
    public static String getIniString(String nomefile,String section,String key)
    {
        /* Legge la voce indicata da 'key' nella sezione indicata da section
           Il formato del file e' quello tipico dei file inizializzazione
           per ambiente windows (winnt compreso)
        Esempio :

        [Colorchimica]
        LogFname='c:/Trace/CSWeb.log'
        PathTemplate=c:/download/index.html

        [sqlserver]
        url=jdbcODBC:server
        driver=sun.jdbc.obdc.JdbcOdbcDriver
        ...
        ...
        ...
        */
    File ff;
    FileReader   f=null;
    BufferedReader fin=null;
    String line;
    StringTokenizer st;

        try {
            ff=new File(nomefile);
            f=new FileReader(ff);
            fin=new BufferedReader(f);
            while((line=fin.readLine())!=null) {
                line=line.trim();
                // elimina le linee di commento e vuote
                if((line.length()!=0) && (line.charAt(0)!=';')) {
                    if(line.indexOf("[")>=0) {
                        st=new StringTokenizer(line,"[] ");
                        if(st.hasMoreElements() && (st.nextToken().equalsIgnoreCase(section))) {
                            // trovata sezione
                            while((line=fin.readLine())!=null) {
                                line=line.trim();
                                if(line.startsWith("[")) break;
                                if(line.indexOf("=")>=0 & line.regionMatches(true,0,key,0,key.length()))
                                {
                                    line=line.substring(line.indexOf("=")+1);
                                    return line.trim();
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } catch(IOException e) {
        } finally {
            try {
                if(fin!=null) fin.close();
            } catch(IOException e1) {};
        }
        return "";
    }



    public static String FormatDouble(String fmt,String val)
    {
        // Italian symbols use ',' for decimals and '.' for grouping. A non-numeric val throws
        // NumberFormatException out of new Double.
        DecimalFormat x=new DecimalFormat(fmt,new DecimalFormatSymbols(Locale.ITALIAN));
        return x.format(new Double(val));
    }

    public static String FormatDouble(String fmt,String val,String lang)
    {
    DecimalFormat x;

        String res="";
        x=new DecimalFormat(fmt,new DecimalFormatSymbols(Locale.ITALIAN));

        // Swaps the separators of the Italian output: with fmt "#,##0.00" and val "1234.5", the
        // Italian "1.234,50" splits on ',' into "1.234" and "50", and rejoining them with '.'
        // after each '.' becomes ',' gives "1,234.50".
        StringTokenizer st=new StringTokenizer(x.format(new Double(val)),",");
        while(st.hasMoreTokens())
        {
            String tok=st.nextToken();
            if(res.length()>0) res+=".";
            res+=tok.replace('.',',');
        }
        return res;
    }


    public static void setLogFname(String name)
    {
        LogFname=name;
    }


    public static String replace(String s,String oldval,String newval)
    {
        // sostituisce ogni occorrenza di oldval con newval e restituisce la stringa
        if(oldval.equals(newval) || oldval.length()==0) return s;

        int pos=0;
        while((pos=s.indexOf(oldval,pos))>=0)
        {
            s=(pos>0?s.substring(0,pos):"")+newval+s.substring(pos+oldval.length());
            // pos skips past the inserted text, so a newval that contains oldval is not replaced
            // again: replace("aXa","a","ab") gives "abXab".
            pos+=newval.length();
        }

        return s;
    }

    public static String replace(String s,String [] oldval,String [] newval)
    {
        // Pairs are matched by index, so newval needs at least as many entries as oldval; each
        // pair works on the result of the previous ones, and empty oldval entries are skipped.
        for(int i=0;i<oldval.length;i++)
        {
            int pos=0;
            while(oldval[i].length()>0 && (pos=s.indexOf(oldval[i],pos))>=0)
            {
                s=(pos>0?s.substring(0,pos):"")+newval[i]+s.substring(pos+oldval[i].length());
                pos+=newval[i].length();
            }
        }

        return s;
    }


    public static void errore_log(Object x,String err)
    {
        FileWriter f=null;

        err=x.getClass().getName()+" : "+err+"\n";

        try
        {
            // Appends one line per call to LogFname; if the file cannot be written, the message is
            // printed to standard output.
            f=new FileWriter(LogFname,true);     // append
            f.write(err,0,err.length());
            f.flush();
            f.close();
        }
        catch(Exception e)
        {
            System.out.println(err);
        }
    }


    public static int atoi(String s)
    {
        try
        {
           // Blank or unparsable text gives 0; a null s throws NullPointerException, because only
           // NumberFormatException is caught.
           if(s.trim().length()==0)
               return 0;
            return (new Integer(s)).intValue();
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }

    public static short atos(String s)
    {
        try
        {
           // Text out of short range, such as "40000", fails to parse and also gives 0.
           if(s.trim().length()==0)
               return 0;
            return (new Short(s)).shortValue();
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }

    public static BigDecimal stobd(String s)
    {
        try
        {
           // Blank or malformed text gives a BigDecimal of zero instead of an exception.
           if(s.trim().length()==0)
               return (new BigDecimal("0"));
            return new BigDecimal(s);
        }
        catch(NumberFormatException e)
        {
            return (new BigDecimal("0"));
        }
    }


    public static double atof(String s)
    {
        try
        {
           // Blank or malformed text gives 0.0; "1e3" parses to 1000.0.
           if(s.trim().length()==0)
               return 0;
            return (new Double(s)).doubleValue();
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }

// Formatta le stringhe x l'inserimento nel db
    public static String sqls(String src)
    {
        try
        {
            // Text that parses as an int is returned unquoted ("42" stays 42); anything else,
            // including "4.2", is wrapped in single quotes with each quote doubled, so "O'Neil"
            // becomes 'O''Neil'.
            new Integer(src).intValue();
            return src;
        } catch(NumberFormatException e)
        {
            String dst;
            String s;

            if(src.indexOf("'")<0)
                s="'"+src+"'";
            else
            {
                dst="";
                char c='\'';
                for(int n=0;n<src.length();n++)
                {
                    if(src.charAt(n)==c)
                        dst+="''";
                    else
                        dst+=src.charAt(n);
                }
                s="'"+dst+"'";
            }
            return s;
        }
    }

// Torna TRUE se val e' composto da soli numeri (0-9) e punti
    public static boolean isnumber(String val)
    {
        if(val==null || val.length()<1) return(false);

        // Codes 48 to 57 are the digits and 46 is '.', so "1.2.3" is true while "-1" and "" are
        // false.
        for (int i=0;i<val.length();i++)
            if ((val.charAt(i)<=47) || (val.charAt(i)>=58))
                if(val.charAt(i)!=46) return(false);
        return(true);
    }
// Torna TRUE se val e' composto da soli caratteri non numerici
    public static boolean isstring(String val)
    {
        // True when no character is a digit; an empty string is therefore true.
        for (int i=0;i<val.length();i++)
        {
            if ((val.charAt(i)+0 > 47) & (val.charAt(i)+0 < 58)) return(false);
        }
        return(true);
    }


// Torna TRUE se val non contiene numeri prima del primo carattere elencato in SkipChar
    public static boolean isstring(String val,String SkipChar)
    {
        for (int i=0;i<val.length();i++)
        {
            // Checking stops at the first character found in SkipChar, so "ab-12" with "-" is
            // true, while "a1-2" is false.
            if(SkipChar.indexOf(val.charAt(i) + 0) != -1) break;
            if ((val.charAt(i)+0 > 47) & (val.charAt(i)+0 < 58)) return(false);
        }
        return(true);
    }


// crea un direttorio
    public static boolean mkdir(String dir)
    {
    boolean result=true;
        // Returns true only when the directory already existed; otherwise it tries to create just
        // the last path level and returns false without checking the outcome.
        if (!(new File(dir)).isDirectory())
        {
            System.out.println("non esiste la directory"+dir);
            new File(dir).mkdir();
            result=false;
        }
        return result;
    }

// segnala se il file non esiste
    public static void mkfile(String file)
    {
        // Only reports the missing file; constructing a File object creates nothing on disk.
        if (!(new File(file)).isFile())
        {
            System.out.println("non esiste il file"+file);
            new File(file);
        }
    }

    public static String getPathSeparator()
    {
        // Reads the platform file.separator system property.
        return(System.getProperties().getProperty("file.separator"));
    }

    public static void main(String[] args) {

        String s=null;

        // Reads one key through the fixed-path overload and prints it.
        s=getIniString("Colorchimica","PathTemplate");
        System.out.println("******* so io "+s);
    }

    public static short stosh(String s)
    {
        short retVal;

        // Unlike atos, the string is not trimmed, so "  " or " 5" fail parseShort and give 0, and
        // so does out-of-range text.
        if (s.length()==0)
        {
            retVal = (short)0;
        }
        else {
            try {
                retVal = Short.parseShort(s);
            }
            catch (NumberFormatException e) {
                retVal = (short)0;
            }
        }
        return(retVal);
    }

    public static void setBoolArray(boolean[] a, boolean value) {
        // Sets every element of the array to value.
        for (int i = 0; i < a.length; i++)
         a[i] = value;
    }
}
