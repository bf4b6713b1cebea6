package valsavik.generatore;

import java.io.Serializable;

/**
 * Un diagramma di DDCHRT.DBF.
 */
public class Ddchrt implements Serializable
{
	public String chart_id;
	public String obj_type;    // tipo del diagramma: "elh" o "txt"
	public String chrt_fname;  // nome del file, es. CLIENTE.ELH
}
