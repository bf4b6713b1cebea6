package valsavik.generatore;

import java.io.Serializable;

/**
 * Un oggetto di DD.DBF: il figlio in cui e' esploso e il suo tipo.
 */
public class Dd implements Serializable
{
	public String obj_child = "";   // oggetto esploso ("" = non esploso)
	public String obj_explod = "";  // tipo dell'oggetto esploso (es. "Record")
}
