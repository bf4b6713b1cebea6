/*
 * Feeds the rows of one SQL query to JasperReports. The constructor opens a ResultSetWrapper on
 * the session's connection, the report engine calls next to advance, and it calls getFieldValue to
 * read each field of the current row. Fields declared as String come back as text: dates use the
 * session's date format, and numbers get a decimal count taken from field metadata.
 */
package valsavik.reports;

import valsavik.db.FieldInfo;
import valsavik.db.ResultSetWrapper;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;
import valsavik.utility.CSFormatter;
import valsavik.utility.CSSession;

import java.util.Date;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class GenericDataSource implements JRDataSource {

    protected ResultSetWrapper rsw;
    protected CSSession workSession;


    public GenericDataSource(CSSession _workSession, String sql) {
    	workSession = _workSession;
        rsw = ResultSetWrapper.getInstance(workSession.getConnection(), sql, false);
    }

    public Object getFieldValue(JRField fld) throws JRException {
		String name = fld.getName();
		Object val = rsw.getObject(fld.getName());
		// Report fields declared as String get formatted text; any other declared type gets the
		// raw column value.
		if (fld.getValueClass().equals(String.class)) {
			if (val == null) {
				// un valore null diventa stringa vuota, cosi' nel report non compare "null"
				return ""; 
			}
			if (val instanceof Date) {
				return workSession.lib.date.formatDate((Date)val);
			} else if (val instanceof Number) {
				// For "t.amount" pos is 1 and the key is ".amount", with the dot kept; a name with
				// no dot is used whole.
				int pos = name.lastIndexOf('.');
				Infoddele info = workSession.getContext().getFieldInfo(pos == -1 ? name : name.substring(pos));
				if (info == null) {
					// When the context has no metadata, the decimals come from the result set's
					// own column definition, found by the full field name.
					FieldInfo fi[] = rsw.getFieldDefs();
					FieldInfo fldInfo = fi[FieldInfo.getFieldIndex(fi,name)];
					return CSFormatter.formatNumber((Number)val, fldInfo.scale, 0.0);
				}
				return CSFormatter.formatNumber((Number)val, info.ele_length_decimal, 0.0);
			} else {
				return CSString.trim(val);
			}
		} else {
			return rsw.getObject(fld.getName());
		}
    }

	public boolean next() throws JRException {
		return rsw.next();
	}
}
