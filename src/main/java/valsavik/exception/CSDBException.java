/*
 * Unchecked exception that prints its message to standard output when constructed.
 */
package valsavik.exception;

public class CSDBException extends RuntimeException {

	public CSDBException(String msg){
		super(msg);
		System.out.println(msg);
	}

	public CSDBException(String msg, String title){
		this(title + " - " + msg);
	}

}
