/*
 * Loads one cs_table row, which describes a database table, into public fields. The row can be
 * found by code or by name, or taken from a SingleRecord that has already been fetched. exists
 * becomes true only when a row is loaded, and loggable is true when fl_log is "y" in any letter
 * case. Field lists come from CSField for the table and from the column metadata of the configured
 * view. equals compares table names without regard to case.
 */
package valsavik.log;

import valsavik.db.DBUtils;
import valsavik.db.FieldInfo;
import valsavik.db.ResultSetWrapper;
import valsavik.db.SingleRecord;
import valsavik.lang.CSString;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.util.Vector;

public class CSTable {

	/**
	 * Stays false when no lookup key is given or no row is found; the string fields then remain
	 * null.
	 */
	public boolean   exists                  = false;
	public boolean   loggable                = false;
	public int			 cod_table;
	public String    descrizione;
	public String    nome_tabella;
	public String    fl_log;
	public String    nome_vista_sel;
	public String    campi_intestaz;


  private CSSession _ws;


	public CSTable (CSSession workSession, String nome_tabella) {

		// Passing code 0 makes _init search by the trimmed name.
		_init(workSession, 0, CSString.trim(nome_tabella));
	}

	public CSTable (CSSession workSession, int cod_table) {

		_init(workSession, cod_table, "");
	}

	/**
	 * Crea un CSTable da un SingleRecord ignorando i case dei nomi dei campi
	 * @param workSession sessione di lavoro
	 * @param sr record contenente i campi della cs_table
   */
	public CSTable (CSSession workSession, SingleRecord sr) throws CSTableException {
			this._ws=workSession;
			// controlla che siano dichiarati tutti i campi richiesti
	  	FieldInfo [] fis = sr.getColumns();
	  	// Each required name carries a leading comma, so that removing ",NAME" for every record
	  	// column leaves only the missing ones. For example, a record without FL_LOG leaves
	  	// ",FL_LOG", which becomes "FL_LOG" after the comma is stripped.
	  	String campi = ",COD_TABLE,DESCRIZIONE,NOME_TABELLA,FL_LOG,NOME_VISTA_SEL,CAMPI_INTESTAZ";

	  	for (int i=0; i< fis.length; i++){
	  		campi = CSString.replace(campi, ","+fis[i].name.toUpperCase(), "");
	  	}

	  	if (campi.startsWith(","))
	  		campi = campi.substring(1);

	  	if (!campi.equals(""))
		  	throw new CSTableException("Campi non trovati nel SingleRecord" + campi);

		  this.exists         = true;
	  	this.cod_table     = sr.getInt("cod_table", 0);
	  	this.descrizione     = CSString.trim(sr.getString("descrizione"));
      this.nome_tabella    = CSString.trim(sr.getString("nome_tabella"));
      // Lower-cased so that "Y" and "y" both make the table loggable.
      this.fl_log          = CSString.trim(sr.getString("fl_log")).toLowerCase();
      this.nome_vista_sel  = CSString.trim(sr.getString("nome_vista_sel"));
      this.campi_intestaz  = CSString.trim(sr.getString("campi_intestaz"));

      this.loggable = fl_log.equals("y");
	}

  /**
   * @return Obtain a list of al the CSFIelds used in the CSTable
   */
	public Vector getTableFields() {
    return CSField.getFields(nome_tabella, _ws, false);
  }

  /**
   * Returns an empty vector when no view is configured. The "where 1=0" query returns no rows, so
   * only column names and sizes are read, and the wrapper is closed in finally even if reading the
   * definitions fails.
   */
  public Vector getViewFields(CSSession session) {
    Vector v = new Vector();

    if (nome_vista_sel.equals(""))
      return v;

     ResultSetWrapper rsw =  ResultSetWrapper.getInstance(session.getConnection(), "select * from " + nome_vista_sel + " where 1=0", 1);
     try {

       FieldInfo [] fi = rsw.getFieldDefs();

       for (int i = 0; i < fi.length; i++)
          v.add(new CSField(fi[i].name, fi[i].size));
     }
     finally {
       rsw.close();
     }

     return v;
  }

  /**
   * Campi della tabella con log attivo
   */
	public Vector getLoggedFields () {
		 return CSField.getLoggedFields(nome_tabella, _ws);
	}

	/**
	 * A non-zero code takes precedence over the name; with neither, it returns early. _ws is set
	 * first, so it is assigned even when no row loads.
	 */
	private void _init (CSSession ws, int cod_table, String nome_tabella) {

		this._ws=ws;
		String  query="select * from cs_table where ";

		if (cod_table != 0)
			query += " cod_table = " + cod_table;
		else if (!nome_tabella.equals(""))
			query += " nome_tabella  = " + CSUtility.sqls(nome_tabella);
	   else
	   	return;


	  SingleRecord sr = DBUtils.getSingleRecord(_ws.getConnection(), query);

	  // No matching row leaves exists and loggable false.
	  if (sr == null)
	  	return;

	  this.exists          = true;
	  this.cod_table      = sr.getInt("cod_table", 0);
	  this.descrizione      = CSString.trim(sr.getString("descrizione"));
    this.nome_tabella     = CSString.trim(sr.getString("nome_tabella"));
		this.fl_log           = CSString.trim(sr.getString("fl_log")).toLowerCase();
    this.nome_vista_sel   = CSString.trim(sr.getString("nome_vista_sel"));
    this.campi_intestaz   = CSString.trim(sr.getString("campi_intestaz"));

		this.loggable = this.fl_log.equals("y");
	}

  /**
   * Case ignore table checking
   */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		String obj_nome_tabella = "";

		// A String argument is trimmed before comparison; an argument of any other type compares
		// against "", so it matches only a table whose name is empty.
		if (obj instanceof String)
                    obj_nome_tabella = CSString.trim(obj);
		else if (obj instanceof CSTable)
                    obj_nome_tabella = ((CSTable)obj).nome_tabella;

		return this.nome_tabella.equalsIgnoreCase(obj_nome_tabella);
	}
}
