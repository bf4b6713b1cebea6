package valsavik.generatore;

import java.io.Serializable;

public class Ddrecele implements Serializable
{
	public String element_id;  //elemento da gestire
	public String is_key;      // indica se e' usato come chiave
	public String seq;         //sequenza dei vari field
	public boolean is_log;
	public String key_attr;
	public String index_name;

	/**
	 * A String argument matches the element id ignoring case. Any other argument falls back to
	 * identity.
	 */
	public boolean equals (Object obj) {

		if ( obj instanceof String )
			return element_id.equalsIgnoreCase( (String)obj );
		else
			return super.equals( obj );

	}
}
