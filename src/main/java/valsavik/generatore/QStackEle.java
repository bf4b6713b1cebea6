package valsavik.generatore;

import java.util.Vector;

/**
 * Coda dei token di un ciclo for: registrata al primo passo (replay false), poi ripetuta.
 */
public class QStackEle
{
	boolean replay = false;
	int qIndex = 0;
	Vector queue;

	QStackEle(int size)
	{
		queue = new Vector(size);
	}
}
