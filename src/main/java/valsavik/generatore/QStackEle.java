package valsavik.generatore;

import java.util.Vector;

/**
 * Coda dei token di un ciclo for: registrata al primo passo (qFlag false), poi ripetuta.
 */
public class QStackEle
{
	boolean qFlag = false;
	int qIndex = 0;
	Vector queue;

	QStackEle(int size)
	{
		queue = new Vector(size);
	}
}
