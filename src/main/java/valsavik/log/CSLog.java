/*
 * Provides two separate logging paths. The static logField methods insert a single change record
 * through JDBC into t_log, or into a year- or month-suffixed variant of it, and do so only when
 * the old and new values differ. Instance methods append message traces to a text file whose path
 * comes from CSUtil.Read_Log_Path, falling back to Msg.log. The toNullString overloads turn values
 * into strings for the table, and they share the static formatters under a lock.
 */
package valsavik.log;

import valsavik.generatore.utility.CSUtil;
import valsavik.io.CSBufferedWriter;
import valsavik.lang.CSString;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class CSLog {
	/**
	 * Used only when the configured path is null or empty.
	 */
	String default_path="Msg.log";
	/**
	 * Opened by the constructor and released by close().
	 */
	CSBufferedWriter bf;

	/**
	 * Shared by all threads; each use synchronizes on the formatter instance, because
	 * SimpleDateFormat keeps mutable state while formatting.
	 */
	public static SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat timeFormat    =new SimpleDateFormat("HH:mm:ss");

	public CSLog()
	{
		// verifica se nel file di properties è settato un nome di default
		// per il file msg.log
		String path=CSUtil.Read_Log_Path();

		if( path != null && (path.length() > 0) )
      default_path = path;

		try {
			bf=new CSBufferedWriter(default_path);
		}
		catch (IOException e){
			// An open failure is only printed; the constructor still returns normally.
			e.printStackTrace();
		}
	}

	/*
		Metodo statico per generare i record di log per singolo applicativo
		- con e senza modifica
	*/
	public static void logField(Connection con, int user, int entita, String keyValue, String campo,
			String operazione, String exec, String oldValue, String newValue)
			throws SQLException {
			// An empty period selects neither "y" nor "m", so the row goes to plain t_log.
			logField(con, user, entita, keyValue, campo, operazione, exec, oldValue, newValue, ""); //periodo
	}

	/*
		Metodo statico per generare i record di log per singolo applicativo
		- con e senza modifica - con periodicità
	*/
	public static void logField(Connection con, int user, int entita, String keyValue, String campo,
			String operazione, String exec, String oldValue, String newValue, String period)
			throws SQLException {

		PreparedStatement pst;
		Date d = new Date();
		String ora;
		// The time is formatted once and embedded in the SQL as a quoted literal, while the date
		// from the same instant is bound as parameter 1.
		synchronized (timeFormat) { ora = CSLog.timeFormat.format(d); }
		String table = "t_log";
		
		// No row is written when both values are null, are the same reference, or are equal after
		// CSString.nz.
		if(oldValue != newValue && !(CSString.nz(oldValue).equals(CSString.nz(newValue)))){
			// With "y" the table becomes "t_log_" plus the four-digit year; any period other than
			// "y" or "m" keeps t_log.
			if(period.equals("y")){
                // estrazione anno
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);              
                table = table + "_" + cal.get(Calendar.YEAR);
			}else if(period.equals("m")){
        // estrazione mese e anno
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);              
        // Calendar.MONTH starts at 0, hence the +1; right(...,2) pads it: March gives 2+1=3, so
        // "03", and December gives 12, so "012" is cut to "12".
        table = table + "_" + cal.get(Calendar.YEAR) + CSString.right("0"+(cal.get(Calendar.MONTH)+1),2);
      }
			// With no column list, the values must match the table's column order: date, time,
			// user, entity, key, field, operation, exec, old value, new value.
			pst = con.prepareStatement("INSERT INTO " +table+ " VALUES (?, '" + ora
					+ "', " + user + ", " + entita + ", ?, ?, ?, ?, ?, ?)");
			pst.setDate(1, new java.sql.Date(d.getTime()));
			// String.valueOf turns a null key, field, operation or exec into the text "null"
			// rather than SQL NULL.
			pst.setString(2, String.valueOf(keyValue));
			pst.setString(3, String.valueOf(campo));
			pst.setString(4, String.valueOf(operazione));
			pst.setString(5, String.valueOf(exec));
			// A null old or new value is stored as a real SQL NULL of type CHAR, unlike parameters
			// 2 to 5.
			if (oldValue == null)
				pst.setNull(6, Types.CHAR);
			else
				pst.setString(6, oldValue);
			if (newValue == null)
				pst.setNull(7, Types.CHAR);
			else
				pst.setString(7, newValue);
			pst.executeUpdate();
			pst.close();
		}
	}

	/**
	 * Writes a header with the send time, the message name, the entity and the current state, then
	 * lists the admissible states, each followed by a comma. For example, elements 1 and 3 print
	 * "1,3,". Each element must be an Integer, and any IOException is silently dropped.
	 */
	public void WriteLogMsg(String name_entity, short stato, Vector stati_ammissibili, String msgname)
	{
		Date current_date = new Date();

		try{
			// formatta la date
			SimpleDateFormat form_date = new SimpleDateFormat("dd:MM:yyyy HH:mm", Locale.ITALY);
			String sdate = form_date.format(current_date);

			bf.writeln("/*************************************/");
			bf.writeln("Data\\Ora invio Messaggio: "+ sdate);
			bf.writeln("/*************************************/");
			bf.writeln("Messaggio: "+msgname);
			bf.writeln("entita attraversata "+name_entity );
			bf.writeln("stato attuale "+stato );
			bf.write("lista stati ammissibili ");
			for (int j = 0; j < stati_ammissibili.size(); j++)
			{
				bf.write(((Integer)stati_ammissibili.elementAt(j)).toString()+",");
			}
			bf.writeln("");

		}catch(IOException e)
		{

		}


	}
	/**
	 * Prints the JVM default time zone and does nothing else.
	 */
	public static void main(String[] args) {
		System.out.println(TimeZone.getDefault().toString());
	}

	public void close()
	{
		try
		{
			bf.close();
		}catch (IOException e)
		{
			// The message always names Msg.log, even when the configured path differs.
			System.out.println("problemi durante la chiusura del file di log per i messaggi Msg.log ");
		}
	}

	/* metodi per trasformare vari dati in stringa per inserimento nella tabella t_log */
	public static String toNullString(String theString)
	{ return theString == null ? null : theString; }

	/**
	 * The primitive overloads never return null; the String, byte array, date, time and Object
	 * overloads keep null as null.
	 */
	public static String toNullString(boolean theBoolean)
	{ return String.valueOf(theBoolean); }

	public static String toNullString(byte theByte)
	{ return String.valueOf(theByte); }

	public static String toNullString(short theShort)
	{ return String.valueOf(theShort); }

	public static String toNullString(int theInt)
	{ return String.valueOf(theInt); }

	public static String toNullString(long theLong)
	{ return String.valueOf(theLong); }

	public static String toNullString(float theFloat)
	{ return String.valueOf(theFloat); }

	public static String toNullString(double theDouble)
	{ return String.valueOf(theDouble); }

	/**
	 * Decodes the bytes with the platform default charset.
	 */
	public static String toNullString(byte[] theByteArray )
	{ return theByteArray == null ? null : new String(theByteArray); }

	/**
	 * Formats as yyyy/MM/dd using the shared formatter under its lock.
	 */
	public static String toNullString(java.sql.Date theDate)
	{ if (theDate == null) return null; synchronized (dateFormat) { return dateFormat.format(theDate); } }

	/**
	 * Formats as HH:mm:ss; it uses the same lock as logField's time formatting.
	 */
	public static String toNullString( Time theTime)
	{ if (theTime == null) return null; synchronized (timeFormat) { return timeFormat.format(theTime); } }

	/**
	 * Applies to any other type and returns its toString().
	 */
	public static String toNullString(Object theObject)
	{ return theObject == null ? null : theObject.toString(); }
}
