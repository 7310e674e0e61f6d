package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

/**
 * Failure of a Handler while it populates a node.
 */
public class HandlerException extends Exception {

	public HandlerException(String message) {
		super(message);
	}

	public HandlerException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}
}
