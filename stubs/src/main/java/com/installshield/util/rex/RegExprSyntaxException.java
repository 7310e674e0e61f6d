/*
 * Stand-in for the installer framework's regular-expression syntax error
 * (com.installshield.util.rex): thrown when a pattern cannot be compiled.
 */
package com.installshield.util.rex;

public class RegExprSyntaxException extends Exception {
	public RegExprSyntaxException(String message) {
		super(message);
	}
}
