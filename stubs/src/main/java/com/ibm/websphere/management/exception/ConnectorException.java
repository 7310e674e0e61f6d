/*
 * Stand-in for WebSphere's ConnectorException (com.ibm.websphere.management.exception.ConnectorException):
 * a failure talking to an administrative connector.
 */
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {
	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
