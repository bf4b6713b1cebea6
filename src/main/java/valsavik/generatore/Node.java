package valsavik.generatore;

import java.util.BitSet;
import java.util.Vector;

/**
 * Nodo dell'albero di un diagramma elh.
 */
public class Node
{
	public char T, FT;                 // tipo del nodo e del padre
	public short x, y, C, O;           // coordinate, numero di figli, ordine fra i fratelli
	public short stato = -1;           // -1 = nessuno stato
	public int i, state;
	public String name, root;
	public Node f, fc, lc, lb, nb;     // padre, primo e ultimo figlio, fratello sinistro e successivo
	public BitSet N, P, B;
	public Vector ops = new Vector();
	public Vector stati_ammissibili = new Vector();
	public Vector stati_prec;
}
