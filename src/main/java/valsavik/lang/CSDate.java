package valsavik.lang;

import valsavik.exception.CSWrappedException;
import valsavik.generatore.utility.CSDDate;
import valsavik.log.Log;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class CSDate {
	public Date value;

	public CSDate() {
		value = null;
	}

	public CSDate(Date data) {
		value = data;
	}

	/**
	 * Shared with removeTime. SimpleDateFormat is not thread-safe, so only one thread at a time
	 * may use this instance.
	 */
	public static SimpleDateFormat	plainDF	= new SimpleDateFormat(
													"dd/MM/yyyy");
	/** Ritorna la data nel formato dd/mm/yyyy */
	public static String getDate(java.util.Date d) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		return formatter.format(d);
	}

	public static Date getDateSql(java.util.Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	public static String getDate(java.util.Date d, String formato) {
		// The pattern is built before the null check, so a bad pattern throws even for a null
		// date. A null date gives "".
		SimpleDateFormat formatter = new SimpleDateFormat(formato);
		return d == null ? "" : formatter.format(d);
	}

	/**  Ritorna una data formato sql a partire da una stringa */
	public static Date getDateSql(String date) {
		if (date == null)
			return null;
		// Separators are turned into "/" first. Lenient "d/M/y" then rolls overflowing fields
		// forward and reads a two-digit year near the present: "30.06.05" gives 30 June 2005, and
		// "31/02/2005" gives 3 March 2005.
		String date_app = getDate(date);
		SimpleDateFormat my_sdf = new SimpleDateFormat("d/M/y");
		try {
			if (date_app == null) {
				return null;
			}
			return new java.sql.Date(my_sdf.parse(date_app).getTime());
		} catch(ParseException ex) {
			return null;
		}
	}

	public static Date getDateSql(Object o) {
		if (o == null)
			return null;
		else if (o instanceof String) {
			// This is only logged. The call below still runs and yields null, since getDate
			// rejects strings shorter than six characters.
			if (CSString.trim(o).length() == 0)
				Log.error("CSDate: impossibile convertire una stringa vuota");
			return getDateSql((String) o);
		}
		else
		if (o instanceof java.util.Date)
			return getDateSql((java.util.Date) o);
		else
			throw new RuntimeException(
					"CSDate: impossibile convertire un oggetto di tipo " + o.getClass().getName());
	}

	/**   Ritorna la data corrente nel formato dd/mm/yyyy */
	public static String getCurDate() {

		java.util.Date current_date = new java.util.Date();
		SimpleDateFormat form_date = new SimpleDateFormat("dd/MM/yyyy");
		return form_date.format(current_date);
	}

	/**   Ritorna la data corrente nelformato SQL */
	public static Date getDate() {
		long d = (new java.util.Date()).getTime();
		return new Date(d);
	}

	/**  Ritorna la stringa di una valido formato SQL */
	public static String getDate(Date d) {
		return getDate(new java.util.Date(d.getTime()));
	}

	/** Ritorna se la data é nel formato corretto    */
	public static String getDate(String valdate) {
		// Each run of these characters splits the fields, which are rejoined with "/": "1-2-2005"
		// gives "1/2/2005". Fewer than three fields gives null. A string with no separator at all
		// is read as ddmmyy or ddmmyyyy: "30062005" gives "30/06/2005". Extra fields are kept.
		String separator = " *:-/.,%#\\";
		// Short input only prints a stack trace. Nothing is thrown and the result is null.
		if (valdate.length() < 6) {
			(new Throwable("CSDate : valori inseriti insufficienti"))
					.printStackTrace();
		}
		else {
			String datestr = "";
			StringTokenizer st = new StringTokenizer(valdate, separator);
			int i = 0;
			if (st.countTokens() != 1) {
				while (st.hasMoreElements()) {
					String val = st.nextToken();

					val = val.trim();
					if (val.length() > 0) {
						if (i == 0)
							datestr = datestr + val;
						else
							datestr = datestr + "/" + val;
					}
					else {
						i++;
						DateError(i);
						return null;
					}
					i++;
				}
				if (i >= 3)
					return datestr;
				else
					System.out.println("Data non valida valori mancanti ");
			}
			else if (valdate.length() == 7) {
				System.out.println(" valori inseriti non validi ");
			}
			else {
				return valdate.substring(0, 2) + "/" + valdate.substring(2, 4) + "/"
						+ (valdate.length() == 6 ? valdate.substring(4, 6) : valdate.substring(4, 8));
			}
		}
		return null;
	}

	/** converte una stringa in una data formato sql */
	public static Date StrToSqlDate(String date) {
		return getDateSql(getDate(date));
	}

	public static java.util.Date StrToUtilDate(String date) {
		return new java.util.Date(CSDDate.dparse(getDate(date)));
	}

	/** Ritorna un messaggio di errore nel caso che non sia stato inserito
	 *  il giomo il mese o l' anno
	 */
	public static String DateError(int i) {
		String result = null;
		if (i == 1)
			result = "Non è stato inserito nessun valore per il giorno";
		else if (i == 2)
			result = "Non è stato inserito nessun valore per il mese";
		else if (i == 3)
			result = "Non è stato inserito nessun valore per l'anno";
		return result;
	}

	/** ritorna nel formato dd nel formato Y dd/mm/yyyy numrico  largh 1 default */
	public static String getDay(java.util.Date d) {
		return new SimpleDateFormat("d").format(d);
	}

	/** ritorna nel formato dd nel formato Y dd/mm/yyyy numrico  largh 2 */
	public static String getDay(java.util.Date d, String format) {
		format = format.toLowerCase();
		String day;
		// Case-insensitive: "dd" or "gg" pads to two digits, anything else gives one or two.
		if (format.equals("dd") || format.equals("gg"))
			day = new SimpleDateFormat("dd").format(d);
		else
			day = new SimpleDateFormat("d").format(d);
		return day;
	}

	/** ritorna nel formato mm nel formato Y dd/mm/yyyy numrico largh 1 */
	public static String getMonth(java.util.Date d) {
		return new SimpleDateFormat("M").format(d);
	}

	/** ritorna nel formato mm nel formato Y dd/mm/yyyy numrico largh 2 */
	public static String getMonth(java.util.Date d, String format) {
		format = format.toLowerCase();
		String month;
		if (format.equals("mm"))
			month = new SimpleDateFormat("MM").format(d);
		else
			month = new SimpleDateFormat("M").format(d);
		return month;
	}

	/** ritorna nel formato yyyy nel formato Y dd/mm/yyyy numrico  largh 4 */
	public static String getYear(java.util.Date d) {
		return new SimpleDateFormat("yyyy").format(d);
	}

	/** ritorna il nel formato yyyy nel formato Y dd/mm/yyyy numrico largh 4 */
	public static String getYear(String d) {
		String valid_date = getDate(d);
		// The input must be one getDate accepts, otherwise the tokenizer gets null and throws. The
		// third field is returned as typed: "1.2.05" gives "05".
		StringTokenizer st = new StringTokenizer(valid_date, "/");
		st.nextToken();
		st.nextToken();
		return st.nextToken();
	}

	/** ritorna nel formato yyyy nel formato Y dd/mm/yyyy numrico  largh 2 o 3 */
	public static String getYear(java.util.Date d, String format) {
		format = format.toLowerCase();
		String year;
		if ((format.equals("y")) || (format.equals("a"))) {
			// Keeps only the last digit: 2005 gives "05", then "5".
			year = new SimpleDateFormat("yy").format(d);
			year = year.substring(1);
		}
		else if ((format.equals("yy")) || (format.equals("aa")))
			year = new SimpleDateFormat("yy").format(d);
		else if ((format.equals("yyy")) || (format.equals("aaa"))) {
			year = new SimpleDateFormat("yyyy").format(d);
			// Drops the first digit: 2005 gives "005".
			year = year.substring(1);
		}
		else
			year = new SimpleDateFormat("yyyy").format(d);
		return year;
	}

	/**  ritorna nel formato yy nel formato Y dd/mm/yyyy numrico  largh 2  */
	public static String getCentury() {
		java.util.Date date = Calendar.getInstance().getTime();
		String year = new SimpleDateFormat("yyyy").format(date);
		// The first two digits of the current year, e.g. 2005 gives "20".
		return year.substring(0, 2);
	}

	public static String Validate(String d) {
		// Day and month stay as typed. Only a two-digit year is widened: "1.2.05" gives "1/2/2005"
		// in the 2000s.
		StringTokenizer st = new StringTokenizer(getDate(d), "/");
		return st.nextToken() + "/" + st.nextToken() + "/"
				+ FormValueYear(st.nextToken());
	}

	public static String CheckDate(String date, String pattern) {
		DateFormat formatter = new SimpleDateFormat(pattern);
		// Strict: "31/02/2005" returns null. DateFormat.parse reads only a leading match, so
		// trailing text is ignored. The pattern is built outside the try, so a bad pattern throws.
		formatter.setLenient(false);
		try {
			return new SimpleDateFormat("dd/MM/yyyy").format(formatter.parse(date));
		} catch(Exception e) {
			return null;
		}
	}

	public static String CheckDate(String date) {
		DateFormat formatter = new SimpleDateFormat("d/M/y");
		// Strict parse. A two-digit year is read near the present: "1/2/05" gives "01/02/2005".
		formatter.setLenient(false);
		try {
			return new SimpleDateFormat("dd/MM/yyyy").format(formatter.parse(date));
		} catch(Exception e) {
			return null;
		}
	}

	public static String FormValue(String value) {
		// Pads only a single digit: "7" gives "07". Non-numeric input throws
		// NumberFormatException.
		if ((new Integer(value)).intValue() < 10) {
			if (value.length() == 1)
				return "0" + value.trim();
		}
		return value;
	}

	public static String FormValueYear(String value) {
		// Only exactly two characters get the current century: "05" gives "2005", while "5" is
		// returned unchanged.
		if (value.length() == 2)
			return getCentury() + value;
		return value;
	}

	/** Controlla che il valore inserito per il giorno sia numerico e  compreso fra
	 *  uno e 31
	 */
	public static boolean CheckDay(String day) {
		if (!csuti.isnumber(day)) {
			System.out.println("valori inseriti per il giorno non validi."
					+ "Sono" + "accettati numeri e separatori di data");
			return false;
		}
		// The range is 1..31 for every month; the month is not consulted.
		if ((new Integer(day).intValue() > 0)
				& (new Integer(day).intValue() < 32)) {
			return true;
		}
		else {
			System.out.println("il valore inserito per il giorno non è"
					+ "compreso fra 1 e 31");
			return false;
		}

	}

	/** Controlla che il valore inserito per il mese sia numerico e  compreso fra
	 *  uno e 12
	 */
	public static boolean CheckMonth(String month) {
		if (!csuti.isnumber(month)) {
			System.out.println("valori inseriti per il campo mese non validi."
					+ "Sono" + "accettati numeri e separatori di data");

			return false;
		}
		if ((new Integer(month).intValue() > 0)
				& (new Integer(month).intValue() < 13)) {
			return true;
		}
		else {
			System.out.println("il valore inserito per il giorno non è"
					+ "compreso fra 1 e 12");
			return false;
		}
	}

	public static boolean CheckYear(String year) {
		if (!csuti.isnumber(year)) {
			System.out.println("valori inseriti per il campo anno non validi."
					+ "Sono" + "accettati numeri e separatori di data");
			return false;
		}
		return true;
	}

/** toglie ore minuti e secondi dalla data passata*/
	public static java.util.Date removeTime(java.util.Date d) {
		if (d == null)
			return null;
		try {
			// Round-trips through dd/MM/yyyy, giving midnight in the default time zone.
			return plainDF.parse(plainDF.format(d));
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

/** calcola i giorni passati tra le due date
 *  <b>ATTENZIONE!!!</b> non considera le ore, per gestire correttamente
 * 	l'elaborazione assicurarsi che l'ora delle date passate sia uguale a zero
 * @param dt_start data iniziale
 * @param dt_end data finale
 * @return i giorni trascorsi tra dt_start e dt_end
 */
	public static int getDays(java.util.Date dt_start, java.util.Date dt_end) {
		if ((dt_start == null) || (dt_end == null))
			throw new IllegalArgumentException(
					"getDays() : una delle date specificate è null");

		int rv = 0;
		Calendar start = Calendar.getInstance();
		start.setTime(dt_start);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		Calendar end = Calendar.getInstance();
		end.setTime(dt_end);
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);

		// The direction comes from the full instants: +1 when start is earlier, -1 when later. The
		// loop steps one day at a time, so cost grows with the span. 30/06/2005 to 02/07/2005
		// gives 2, the reverse gives -2, and same-day dates give 0 at any hour.
		int inc = -dt_start.compareTo(dt_end);
		while (!start.equals(end)) {
			start.add(Calendar.DATE, inc);
			rv += inc;
		}
		return rv;
	}

/**
 * Calcola l'eta di una persona in base alla data di nascita
 *
 * @param dt_nascita Date
 * @param dt_corrente Date
 * @return int
 */
	public static int getAge(java.util.Date dt_nascita,
			java.util.Date dt_corrente) {
		if ((dt_nascita == null) || (dt_corrente == null))
			throw new IllegalArgumentException(
					"getAge() : una delle date specificate è null");

		int rv = 0;
		Calendar now = Calendar.getInstance();
		now.setTime(dt_corrente);
		Calendar nasc = Calendar.getInstance();
		nasc.setTime(dt_nascita);
		int anno_nasc = nasc.get(Calendar.YEAR);
		// The birthday is moved into the current year, and one year is taken off if it is not yet
		// reached, time of day included. Born 15/08/1990, on 10/08/2020: 30 - 1 = 29. A 29
		// February birthday rolls to 1 March in common years.
		nasc.set(Calendar.YEAR, now.get(Calendar.YEAR));
		rv = now.get(Calendar.YEAR) - anno_nasc;
		if (now.before(nasc))
			rv--;
		return rv;
	}
/** confronta le due date
 *  @param dt_one data per il confronto
 *  @param dt_two data per il confronto
 *	@param removeTime se settato a true confronta e date
 * 		escludendo dal confronto l'eventuale elemento ora delle due date
 *  @return >0 se dt_one>dt_two, lo stesso valore ritornato da compareTo di java.utul.Date altrimenti
 */
	public static int compareDates(java.util.Date dt_one, java.util.Date dt_two,
			boolean removeTime) {
		java.util.Date dt_o = dt_one;
		java.util.Date dt_t = dt_two;
		if (removeTime) {
			dt_o = removeTime(dt_o);
			dt_t = removeTime(dt_t);
		}
		// Null dates throw here.
		return dt_o.compareTo(dt_t);
	}
/** confronta le due date
 *  @param dt_one data per il confronto
 *  @param dt_two data per il confronto
 *  @return >0 se dt_one>dt_two, lo stesso valore ritornato da compareTo di java.utul.Date altrimenti
 */
	public static int compareDates(java.util.Date dt_one,
			java.util.Date dt_two) {
		return compareDates(dt_one, dt_two, false);
	}

	public static void main(String[] args) {
		Date dt_inizio = getDateSql("30/06/2005");
		java.util.Date dt_fine = getDate();

		System.out.println(compareDates(dt_inizio, dt_fine));
		System.out.println(compareDates(dt_inizio, dt_fine, true));

		System.out.println("");
	}

	/**
	 * "H.m" parses one- or two-digit fields. Both instances are shared and not thread-safe.
	 */
	static SimpleDateFormat sdfTimeParse = new SimpleDateFormat("H.m"),
			sdfTime = new SimpleDateFormat("HH.mm");
/** formatta il tempo passato nel formato hh.mm */
	public static String formatTime(String time) {
		if (time == null)
			return null;
		try {
			// ':' is also accepted as a separator: "9:5" gives "09.05". A parse failure is logged
			// and rethrown wrapped.
			return sdfTime.format(sdfTimeParse.parse(time.replace(':', '.')));
		} catch(ParseException	e)	{
			Log.error("L'ora specificata non è corretta (" + time + ")");
			throw new CSWrappedException(e);
		}
	}
/** ritorna il primo istante successivo a dtStart con l'ora indicata (hh.mm o hh:mm) */
	public static java.util.Date nextTime(java.util.Date dtStart, String time)
			throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(dtStart);
		// Both hour and minute are needed; a missing minute throws ArrayIndexOutOfBoundsException.
		String[] tok = time.split("\\.|:");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tok[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(tok[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		java.util.Date dtStop = c.getTime();
		// An equal time also moves to the next day, so the result is strictly after dtStart. From
		// 10.00, both "09.30" and "10.00" give the next day.
		if (dtStart.compareTo(dtStop) >= 0) {
			c.add(Calendar.DATE, 1);
			dtStop = c.getTime();
		}
		return dtStop;
	}
}
