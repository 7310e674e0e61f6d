package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * Thrown by IAroundEffector.callOriginalMethod when the original method cannot be called.
 */
public class AroundEffectorException extends Exception {
	public AroundEffectorException(String message) {
		super(message);
	}
}
