/*
 * Stand-in for the installer framework's service exception (com.installshield.wizard.service):
 * a checked exception with a numeric error code, thrown by the framework services.
 */
package com.installshield.wizard.service;

public class ServiceException extends Exception {
	private int code;
	private int severity;

	public ServiceException(int code) {
		this(code, "service error " + code);
	}

	public ServiceException(int code, String message) {
		super(message);
		this.code = code;
	}

	public ServiceException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public ServiceException(Throwable cause) {
		super(String.valueOf(cause), cause);
		this.code = cause instanceof ServiceException ? ((ServiceException) cause).code : 2;
	}

	/**
	 * Marks how serious the failure is (e.g. 1 for a warning).
	 */
	public void setSeverity(int severity) {
		this.severity = severity;
	}
}
