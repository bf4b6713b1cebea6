package valsavik.utility;

import valsavik.lang.CSString;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.StringTokenizer;

public class CSFormatter
{

    /**
     * Restituisce la data passata, formattata (ad esempio 01/01/1999), passandole un generico input come "1      99  1  "
     * @param s La data da formattare
     * @return La data formattata TipoData - String al formato 01/01/1999 o null se la data e` errata
     */
    public static String getFormattedDate(String s)
    {
        if(s==null || s.length()==0) return "";
        StringTokenizer st=new StringTokenizer(s," *:-/.,%#\\");
        int v[]={-1,-1,-1};
        try
        {
            //compilo array di tre elementi in caso di formato 120199
            //oppure se non ci sono delimitatori
            int delimsCount=CSString.countDelimiters(s," *:-/.,%#\\".toCharArray());
            if(delimsCount==0)
            {
                for(int i=0;i<3;i++)
                {
                    int startIndex=i*2;
                    if(i==2 || s.length()<=startIndex+2)
                    {
                        v[i]=Integer.parseInt(s.substring(startIndex));
                        break;
                    }
                    v[i]=Integer.parseInt(s.substring(startIndex,startIndex+2));
                }
            }
            else
            {
                if(delimsCount>2) return null;
                for(int count=0;st.hasMoreTokens() && count<3;count++)
                {
                    String tmp=st.nextToken();
                    if(tmp==null || tmp.length()==0) break;
                    v[count]=Integer.parseInt(tmp);
                }
            }
        }
        catch(NumberFormatException ex) { return null; }
        if(v[0]<1 || v[0]>31) return null;


        Calendar c=Calendar.getInstance();
        java.util.Date wd=(java.util.Date)CSUtility.getProjectOption("session.workdate");
        if (wd!=null) c.setTime(wd);
        else c.setTime(new java.util.Date());

        if(v[1]==-1) v[1]=c.get(Calendar.MONTH)+1; //0 based
        else if(v[1]<1 || v[1]>12) return null;
        if(v[2]==-1) v[2]=c.get(Calendar.YEAR);

        String y;
        try
        {
            if(v[2]>9) y=""+v[2];
            else y="0"+v[2];

            java.text.SimpleDateFormat sdf=new java.text.SimpleDateFormat("d/M/y");
            sdf.setLenient(false);
            java.util.Date d=sdf.parse(""+v[0]+"/"+v[1]+"/"+y);
            sdf=new java.text.SimpleDateFormat("dd/MM/yyyy");
            return sdf.format(d);
        }
        catch(java.text.ParseException ex) { return null; }
    }

    /**
     * Formatta la stringa per farla diventare di tipo double, con i valori decimali indicati
     * @param s La stringa da formattare
     * @param wholeSize Il numero di cifre intere
     * @param decimalSize Il numero di cifre decimali
     * @return Il double formattato con i valori decimali previsti, o null se s non pu&ograve; trasformarlo in
     * double
     */
    public static String getFormattedDouble(String s,int wholeSize,int decimalSize)
    {
        if(s==null || s.length()==0) return "0.0";
        StringTokenizer st=new StringTokenizer(s,",.");
        String trunc=CSString.right(st.nextToken(),wholeSize);
        if(st.hasMoreTokens())
            trunc+="."+CSString.left(st.nextToken(),decimalSize);
        try
        {
            return Double.valueOf(trunc).toString();
        }
        catch(NumberFormatException ex)
        {
             return null;
        }
    }

    /**
     * Formatta la stringa per farla diventare di tipo int
     * @param s La stringa da formattare
     * @return l'Integer sottoforma di String, "0" se s e` stringa vuota/null, o null se s non pu&ograve; trasformarlo in int
     */
    public static String getFormattedInt(String s)
    {
        if(s==null || s.length()==0) return "0";
        s=s.trim();
        try
        {
            return ""+Integer.parseInt(s);
        }
        catch(NumberFormatException ex) { }
        return null;
    }

    /**
     * Restituisce un formatter che ha un numero di decimali pari a num_decimali.<br>
     * La funzionalit&agrave; di questo metodo e` equivalente al metodo CSFormatter.getDecimalFormat(num_decimali, false)
     * @param num_decimali Int: numero di decimali del formattatore da restituire
     * @return DecimalFormat: formattatore di numeri a num_decimali decimali
     */
    public static DecimalFormat getDecimalFormat(int num_decimali) {
    	return getDecimalFormat(num_decimali,false);
    }

    /**
     * Restituisce un formatter che ha un numero di decimali pari a num_decimali, con '.' come separatore decimale.<br>
     * Se "decimaliSignificativi" == true, i decimali restituiti saranno solo quelli significativi:
     * con decimaliSignificativi=false si potr&agrave; avere "1.230" e "2.450", con decimaliSignificativi=true
     * si avr&agrave; rispettivamente "1.23" e "2.45"
     * @param num_decimali Int: numero di decimali del formattatore da restituire
     * @param decimaliSignificativi se true vengono mostrati solo i decimali significativi
     * @return DecimalFormat: formattatore di numeri a num_decimali decimali
     */
    public static DecimalFormat getDecimalFormat(int num_decimali, boolean decimaliSignificativi)
    {
    	if (num_decimali < 0)
        	throw new IllegalArgumentException("Impossibile creare un DecimalFormat con meno di 0 decimali");
        String pattern = "0";
        for (int i = 0; i < num_decimali; i++) {
        	if (i==0)
        		pattern += ".";
        	pattern += decimaliSignificativi ? "#" : "0";
        }
        DecimalFormatSymbols dfs=new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        return new DecimalFormat(pattern,dfs);
    }

    /**
     * Restituisce la stringa rappresentante num, con num_decimali arrotondati. Nel caso in cui il valore di num sia nullo verr&agrave;
     * restituito valueIfNull, formattato con il pattern.
     * @param num Il numero da formattare
     * @param num_decimali I decimali da mettere
     * @param valueIfNull il numero da formattare se num e&grave; null
     * @return La stringa formattata (con i decimali arrotondati), oppure valueIfNull formattato
     */
    public static String formatNumber(Number num, int num_decimali, double valueIfNull) {
    	DecimalFormat df = getDecimalFormat(num_decimali);
        return (num == null ? df.format(valueIfNull) : ""+df.format(num));
    }

    /**
     * Restituisce la stringa rappresentante num, con num_decimali arrotondati. Nel caso in cui il valore di num sia nullo verr&agrave;
     * restituito valueIfNull.
     * @param num Il numero da formattare
     * @param num_decimali I decimali da mettere
     * @param valueIfNull la stringa da restituire se num e&grave; null
     * @return La stringa formattata (con i decimali arrotondati), oppure valueIfNull
     */
    public static String formatNumber(Number num, int num_decimali, String valueIfNull) {
        return (num == null ? valueIfNull : ""+getDecimalFormat(num_decimali).format(num));
    }


}
