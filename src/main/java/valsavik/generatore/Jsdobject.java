package valsavik.generatore;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Base di Jsdent e Jsdmsgdsp: global mappa i nomi delle variabili globali sui valori.
 */
public class Jsdobject implements Serializable
{
	Hashtable global;
}
