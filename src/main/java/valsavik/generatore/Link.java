package valsavik.generatore;

/**
 * Collegamento fra due nodi di un diagramma elh, dato dalle loro coordinate.
 */
public class Link
{
	public short x1, y1, x2, y2;
}
