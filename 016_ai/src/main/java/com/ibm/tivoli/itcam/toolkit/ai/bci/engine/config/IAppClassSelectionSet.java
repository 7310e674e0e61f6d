package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * The named callbacks (methodEntry, methodExit, preLockAcquire, ...) that the application
 * components call.
 */
public interface IAppClassSelectionSet {

	/**
	 * @return the definition of the named callback, or null.
	 */
	public IAppCallbackDefinition getCallbackDefinition(String callbackTypeName);
}
