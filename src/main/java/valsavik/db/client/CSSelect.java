package valsavik.db.client;

import valsavik.lang.CSString;
import valsavik.lang.CSTypeConv;
import valsavik.utility.CSFormatter;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSUtility;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Costruisce una frase SQL-Select componendo le varie parti.
 */
public class CSSelect {

    /**
     * Every part starts as "", so updateStmt never concatenates null.
     */
    public String select = "";
    public String from = "";
    public String where = "";
    public String group_by = "";
    public String order_by = "";
	public String stmt = "";

    public CSSelect(String select, String from, String where, String group_by, String order_by) {
        // If select or from is empty, only a message is printed and every part stays "", so
        // getStmt() returns "".
        if (select.length() == 0 || from.length() == 0)  {
			System.out.println("CSSelect: statement SQL non valida");
		} else {
			// The keyword test ignores case and leading blanks, e.g. "a, b" becomes "SELECT a, b"
			// while " select a" is kept unchanged.
			this.select  = select.trim().toLowerCase().startsWith("select") ? select : "SELECT "+ select;
			this.from    = from.trim().toLowerCase().startsWith("from") ? from: "FROM "+from;
			// These parts are stored verbatim, so the caller supplies keywords such as GROUP BY or
			// ORDER BY.
			this.where   = where;
			this.group_by = group_by;
			this.order_by = order_by;

			this.updateStmt();

		}
	}
    /**
     * @param select fragmento SELECT (se manca, viene anteposto 'SELECT')
     * @param from   fragmento FROM (se manca, viene anteposto 'FROM')
     * @param where  fragmento WHERE
     * @param order_by  fragmento ORDER BY
     */
	public CSSelect(String select, String from, String where, String order_by) {
		this(select, from, where, "", order_by);
	}
    /**
     * @param select fragmento SELECT (se manca, viene anteposto 'SELECT')
     * @param from   fragmento FROM (se manca, viene anteposto 'FROM')
     */
	public CSSelect(String select, String from) {
		this( select, from, "", "", "");
	}

	public CSSelect(String stmt) {
		this.stmt = stmt;
	}

	public CSSelect() {
	}
	/**
	 * Goes through the full constructor, so the copy's stmt is rebuilt from the parts; without
	 * parts the copy takes the whole stmt.
	 */
	public CSSelect getCopy() {
		if (select.length() == 0 && from.length() == 0) return new CSSelect(stmt);
		return new CSSelect(select, from, where, group_by, order_by);
	}
	public String getStmt() {
		this.updateStmt();
		return stmt;
	}
    /**
     * @param s nuova stringa da usare nella parte WHERE
     */
	public void setWhere(String s) {
		where = s;
		this.updateStmt();
	}

    /**
     * @param s frammento da aggiungere alla parte WHERE
     */
	public void addWhere(String s) {
		// A blank fragment leaves the statement unchanged.
		s = CSString.trim(s);
        if (s.length() == 0) return;

		// An existing clause is detected by "WHERE" anywhere in the text, ignoring case, e.g.
		// "WHERE a=1" plus "b=2" gives "WHERE a=1 AND b=2 ". Without it, the previous content is
		// replaced.
		if (where.toUpperCase().indexOf("WHERE") !=-1) {
			if (!where.endsWith(" ")) where = where+" ";
			where = where+"AND "+s+" ";
		} else {
			where = "WHERE "+s+" ";
        }  

       this.updateStmt();
	}

	private void updateStmt() {
		// Parts are joined with single spaces and only the ends are trimmed, so empty middle parts
		// leave runs of spaces inside. Without select and from the stmt given whole is kept.
		if (select.length() == 0 && from.length() == 0) return;
		stmt = (select+" "+from+" "+where+" "+ group_by+" "+order_by).trim();
	}

	public String toString() {
		return this.getStmt().trim();
	}

    /**
     * Al nome di colonna o campo aggiunge un criterio di filtraggio partendo
     * da un carattere speciale.
     *   '=xyz'      nomeCampo = 'xyz'
     *   'x|y|z'     nomeCampo IN (x,y,z)
     *   'x:y'       nomeCampo BETWEEN x AND y
     *   'x%'        nomeCampo LIKE 'x%'
     * @param TipoCampo tipo del campo identificato dal parametro seguente
     * @param nomeCampo stringa di selezione che indica il nome della colonna/campo da trattare
     * @param s stringa contenente il valore/valori di filtraggio
     */
	public static String translate(int TipoCampo, String nomeCampo, String s) {
		s = s.trim();

		// A lone "=" means IS NULL and a lone "!=" means IS NOT NULL. Both are checked before any
		// operator parsing.
		if (s.equals("=")) {
			return nomeCampo+" IS NULL ";
		}
		if (s.trim().equals("!=")) {
			return nomeCampo+" IS NOT NULL ";
		}

		String retval = " "+nomeCampo;

        // Conto i caratteri iniziali che formano un operatore di confronto (al massimo due)
		int j = 0;
		// Counts at most two leading characters among <, > and =, e.g. ">=10" on INTEGER gives "
		// col >=10".
		char c = s.charAt(j);
		while ((c=='<' || c=='>' || c=='=') && j < 2) {
			j++;
			c = j < s.length() ? s.charAt(j) : ' ';
		}
        // La stringa inizia con un operatore di confronto tipo: <,<= etc.
		if (j != 0) {
			retval += " "+ s.substring(0, j);
			retval += format( TipoCampo, s.substring(j).trim() );
		} else {
            // controllo se comincia per "!" x le condizioni di NOT e NOT BETWEEN e di conseguenza NOT IN 
			if (s.startsWith("!") && nomeCampo.length()>0 && s.trim().length()>1) {
				retval = " NOT "+nomeCampo;
				s = s.substring(1);
			}

			// "|" is tested before ":" and "%", so "1:2|3" becomes IN with the tokens "1:2" and
			// "3".
			if (s.indexOf("|")!=-1) { // Condizione di IN "|"
				retval += " IN (";
				StringTokenizer st = new StringTokenizer(s, "|");

				retval += format (TipoCampo, st.nextToken());
				while (st.hasMoreTokens()) {
					retval += "," + format (TipoCampo, st.nextToken());
				}
				retval += ")";
			} else if (s.indexOf(":")!=-1) { // Condizione di "BETWEEN"
				retval += " BETWEEN ";
				// Only the first two tokens are used, e.g. "1:5" on INTEGER gives " col BETWEEN 1
				// AND 5".
				StringTokenizer st = new StringTokenizer(s, ":");
				
                retval += format (TipoCampo, st.nextToken()) + " AND ";
				retval += format (TipoCampo, st.nextToken());
			} else if (s.indexOf("%")!=-1) { // Condizione di "LIKE"
				// The whole value is formatted, so the % wildcards stay in the pattern.
				retval += " LIKE "+format( TipoCampo, s);
			} else { // Condizione di "="  Cioè EQUAL  se non si sono verificati i casi precedenti
				retval += " ="+ format( TipoCampo, s) + " ";
			}
		}
		return retval;
	}

    /**
     * Costruisce un criterio di filtraggio senza nome di colonna partendo
     * da un carattere speciale.
     * @param TipoCampo tipo del campo
     * @param s stringa contenente il valore/valori di filtraggio
     */
	public static String translate(int TipoCampo, String s) {
		return CSSelect.translate(TipoCampo, "", s);
	}
    /**
     * Questo metodo aggiunge un criterio di filtraggio alla frase WHERE della frase corrente partendo
     * da un carattere che deve essere uno dei seguenti:
     *   ' xyz'   --> nomeCampo = 'xyz'
     *   'x|y|z'  --> nomeCampo IN (x,y,z)
     *   'x:y'    --> nomeCampo BETWEEN x AND y
     *   'x%'     --> nomeCampo LIKE 'x%'
     * @param TipoCampo tipo del campo identificato dal parametro seguente
     * @param nomeCampo stringa di selezione che indica il nome della colonna/campo da trattare
     * @param valore stringa contenente il valore/valori di filtraggio
     */
    public void addFilterCondition(int TipoCampo, String nomeCampo, String valore) {
        if (nomeCampo == null || nomeCampo.length() == 0) {
            throw new IllegalArgumentException("addFilterCondition() : nomeCampo è vuoto");
        }
        // A blank value adds no condition.
        if (CSString.trim(valore).length() == 0) {
            return;
        }

        String e = CSSelect.translate(TipoCampo, nomeCampo, valore);
		this.addWhere(e);
    }

    /**
     * Ritorna una condizione di selezione per indicare che la stringa <code>columnName</code> è vuota
     * (se <code>equal</code> è true) oppure non vuota (con <code>equal</code> false). 
     * Usa il tipo di database della connessione indicata e a seconda del valore
     * usa "IS NULL/IS NOT NULL" oppure anche il confronto con ''.
     */
    public static String emptyString(CSPrjContext ctxt, String ConnectionIdentifier, String columnName, boolean equal) {
        String dbTyp = ctxt.getDbProvider(ConnectionIdentifier).getDbType();
        return emptyString(dbTyp,  columnName, equal);
    }
    /**
     * Ritorna una condizione di selezione per indicare che la stringa <code>columnName</code> è vuota
     * (se <code>equal</code> è true) oppure non vuota (con <code>equal</code> false). 
     * Usa il tipo di database della connessione di default.
     */
    public static String emptyString(CSPrjContext ctxt, String columnName, boolean equal) {
        String dbTyp = ctxt.getDbProvider(null).getDbType();
        return emptyString(dbTyp,  columnName, equal);
    }
    public static String emptyString(String dbTyp,  String columnName, boolean equal) {
        // Type "O" tests only for NULL. Other types also compare with '', e.g. equal true gives
        // "(c IS NULL OR c='')".
        if (dbTyp.equalsIgnoreCase("O"))
            return columnName + (equal?" IS NULL":" IS NOT NULL");
        else {
            if (equal)
                return "(" + columnName + " IS NULL OR " + columnName + "='')";
            else
                return "(" + columnName + " IS NOT NULL AND " + columnName + "<>'')";
        }
    }

    /**
     * Il parametro <code>value</code> viene formattato in funzione del valore di <code>fieldType</code>:
     * il tipo DATE passa per CSUtility.sqld, i tipi numerici devono contenere un numero valido,
     * tutti gli altri tipi (VARCHAR, CHAR, ...) passano per CSUtility.sqls.
     * @param fieldType tipo del campo
     * @param value stringa contenente la stringa da formattare
     */
    public static String format(int fieldType, String value) {
        if (fieldType == Types.VARCHAR || fieldType == Types.CHAR) {
			return CSUtility.sqls(value);
        } else if (fieldType == Types.DATE) {
            // The value must be accepted by getFormattedDate; a null result is rejected.
            String d = CSFormatter.getFormattedDate(value);
            if (d == null) throw new IllegalArgumentException("Valore non corretto");
            return CSUtility.sqld(d);
        } else if (isNumericType(fieldType)) {
            // The trimmed value is checked with BigDecimal and returned unquoted, e.g. " 12.50 "
            // gives "12.50". An exponent such as "1e3" also passes, while null turns into "" and
            // is rejected.
            String n = value == null ? "" : value.trim();
            try {
                new BigDecimal(n);
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Valore non corretto");
            }
            return n;
        } else {
            return CSUtility.sqls(value);
        }
    }

    private static boolean isNumericType(int fieldType) {
        return fieldType == Types.INTEGER || fieldType == Types.SMALLINT || fieldType == Types.TINYINT
            || fieldType == Types.BIGINT || fieldType == Types.NUMERIC || fieldType == Types.DECIMAL
            || fieldType == Types.DOUBLE || fieldType == Types.FLOAT || fieldType == Types.REAL;
    }
    /**
     * Costruisce un criterio di filtraggio ricavando il tipo del campo dal contesto.
     * @param context contesto in cui vanno cercate le informazioni relative ai campi
     * @param columnName nome della colonna, eventualmente qualificato
     * @param s stringa contenente il valore/valori di filtraggio
     */
    public static String translate(CSPrjContext context, String columnName, String s) {
        // The type is looked up by the bare column, e.g. "t.col" looks up "col", but the qualified
        // name goes into the condition.
        int pos = columnName.lastIndexOf('.');
        String onlyColumn = columnName.substring(pos+1);
		int t = CSTypeConv.getSQLType(context.getFieldInfo(onlyColumn).ele_type);
        return translate(t, columnName, s);
    }
}
