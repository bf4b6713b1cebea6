package valsavik.generatore;

/**
 * Un campo di un messaggio.
 */
public class Msgele extends Structbase
{
	public String fieldname, sqltype, length1, length2, javatype;
}
