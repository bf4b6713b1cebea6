package valsavik.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public class CSWrappedException extends RuntimeException {

	public CSWrappedException(Throwable cause) {
		// A null cause is replaced by a placeholder exception, so the methods below that delegate
		// to getCause() never call through null.
		super( cause == null ? new Exception("CSWrappedException with null cause!!") : cause );
	}

	public CSWrappedException(String message, Throwable cause) {
		super( message, cause == null ? new Exception("CSWrappedException with null cause!! > " + message) : cause );
	}

	/**
	 * 'Unwraps' the cause if it's a CSWrappedException (so it will always be
	 * another cause).
	 */
	public Throwable getCause(){
		// do the magic of 'unwrapping' the causes:
		Throwable _cause = super.getCause();
		// Calling getCause() on the inner wrapper runs this same override, so any depth of nested
		// wrappers is unwrapped to the first cause that is not a CSWrappedException.
		if ( _cause instanceof CSWrappedException )
			_cause = _cause.getCause();

		return _cause;
	}


	/*
	 * The following methods redirect all Throwable methods to the 'inner' cause
	 * (getCause()):
	 */

	public String getLocalizedMessage(){ return getCause().getLocalizedMessage(); }

	/**
	 * These delegate to the unwrapped cause, so the trace shows where the original exception was
	 * thrown, not where it was wrapped.
	 */
	public void printStackTrace(){ getCause().printStackTrace(); }
	public void printStackTrace(PrintStream s){ getCause().printStackTrace(s); }
	public void printStackTrace(PrintWriter s){ getCause().printStackTrace(s); }

	public StackTraceElement[] getStackTrace(){ return getCause().getStackTrace(); }

	public String toString(){ return getCause().toString(); }

}
