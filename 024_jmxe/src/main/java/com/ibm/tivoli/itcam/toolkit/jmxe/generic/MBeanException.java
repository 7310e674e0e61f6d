package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

/**
 * Failure while reaching the MBean server or an MBean; wraps the cause when there is one.
 */
public class MBeanException extends Exception {

	public MBeanException(String message) {
		super(message);
	}

	public MBeanException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}
}
