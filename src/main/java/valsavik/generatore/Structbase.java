package valsavik.generatore;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Base delle strutture del modello: index mappa il nome di ogni attributo sul suo valore.
 */
public class Structbase implements Serializable
{
	public Hashtable index;
}
