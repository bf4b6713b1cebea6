/*
 * Checked exception that carries only a message and no cause.
 */
package valsavik.log;

public class CSTableException extends Exception {

	public CSTableException(String msg) {
		super(msg);
	}
}
