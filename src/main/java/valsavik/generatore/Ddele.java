package valsavik.generatore;

import java.io.Serializable;

/**
 * Descrizione di un elemento (campo) di DDELE.DBF.
 */
public class Ddele implements Serializable
{
	public String ele_length;
	public String sql_type;
	public String label;
	public String tab_decodifica = null;
	public String key_decodifica = null;
	public String mapping = null;
}
