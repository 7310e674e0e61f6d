/*
 * Stand-in for the installer framework's process exception (com.installshield.util): a command
 * could not be run or did not end well.
 */
package com.installshield.util;

public class ProcessExecException extends Exception {
	public ProcessExecException(String message) {
		super(message);
	}

	public ProcessExecException(String message, Throwable cause) {
		super(message, cause);
	}
}
