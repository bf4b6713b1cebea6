package valsavik.generatore;

/**
 * Un campo del vettore di stato di un'entita'.
 */
public class Elestatevector extends Structbase
{
	public String fieldname, key_attr, sqltype, length1, length2, tab_decodifica, key_decodifica, mapping;
	public String javatype, setparmtype, getparmtype;
	public boolean iskey, is_log;
	public Integer position;
	public int cssqltype;
}
