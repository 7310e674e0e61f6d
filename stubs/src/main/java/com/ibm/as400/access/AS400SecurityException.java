/*
 * Stand-in for the IBM Toolbox for Java security exception (com.ibm.as400.access): thrown when the
 * OS/400 host refuses access.
 */
package com.ibm.as400.access;

public class AS400SecurityException extends Exception {
	public AS400SecurityException(String message) {
		super(message);
	}
}
