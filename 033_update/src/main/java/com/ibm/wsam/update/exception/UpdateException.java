/*
 * Carries an error whose message MessageService resolves from a key and its parameters when the
 * exception is built. The convenience constructors pack one to four loose values into an array and
 * delegate to the two array forms. Only the forms taking a Throwable keep it; getCause returns it,
 * and printStackTrace prints it after a "Caused by:" line.
 */
package com.ibm.wsam.update.exception;

import com.ibm.wsam.update.service.MessageService;

import java.io.PrintStream;

public class UpdateException extends Exception {
	/**
	 * Set only by the constructors that take a Throwable and null otherwise, so printStackTrace
	 * then prints just this exception.
	 */
	private Throwable cause;

	public UpdateException(String key, Object[] params) {
		super(MessageService.getMessage(key, params));
	}

	public UpdateException(String key, Object p1) {
		this(key, new Object[] { p1 });
	}

	public UpdateException(String key, Throwable t) {
		this(key, new Object[0], t);
	}

	public UpdateException(String key, Object p1, Throwable t) {
		this(key, new Object[] { p1 }, t);
	}

	public UpdateException(String key, Object[] params, Throwable t) {
		super(MessageService.getMessage(key, params, t));
		cause = t;
	}

	public UpdateException(String key) {
		this(key, new Object[0]);
	}

	public UpdateException(String key, Object p1, Object p2, Object p3) {
		this(key, new Object[] { p1, p2, p3 });
	}
	
	
	public UpdateException(String key, Object p1, Object p2, Throwable t) {
		this(key, new Object[] { p1, p2}, t);
	}

	public UpdateException(String key, Object p1, Object p2) {
		this(key, new Object[] { p1, p2 });
	}
	
	public UpdateException(String key, Object p1, Object p2, Object p3, Object p4) {
		this(key, new Object[] { p1, p2, p3, p4 });
	}

	public Throwable getCause() {
		return cause;
	}

	public void printStackTrace(PrintStream ps) {
		super.printStackTrace(ps);
		if (cause != null) {
			ps.println("Caused by:");
			cause.printStackTrace(ps);
		}
	}
}
