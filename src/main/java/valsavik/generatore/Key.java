package valsavik.generatore;

/**
 * Un campo chiave di un processo.
 */
public class Key extends Structbase
{
	public String javatype, fieldname;
}
