package valsavik.generatore;

import java.util.Vector;

/**
 * Un messaggio che attraversa un'entita', con i suoi nodi (Nodeinfo).
 */
public class Msgvector extends Structbase
{
	public String msgname;
	public Vector node;
	public Integer nodenumber;
}
