package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * Handed to an around callback: calls the original method that the callback replaces.
 */
public interface IAroundEffector {
	public Object callOriginalMethod(Object[] originalParameters) throws AroundEffectorException;
}
