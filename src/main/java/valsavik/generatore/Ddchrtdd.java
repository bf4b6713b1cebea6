package valsavik.generatore;

import java.io.Serializable;
import java.util.Vector;

/**
 * Un oggetto di DDCHRTDD.DBF con i diagrammi (chart id) che lo usano.
 */
public class Ddchrtdd implements Serializable
{
	public String object_id;
	public Vector entitylist;
}
