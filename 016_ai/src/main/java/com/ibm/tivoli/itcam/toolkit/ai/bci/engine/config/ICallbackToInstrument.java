package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;

/**
 * A callback that the engine injects at one point of a method: before, after, on exception,
 * around, at a catch block, or before/after/on exception of a call made from the method.
 */
public interface ICallbackToInstrument {

	/**
	 * @return the callback method named by getCallbackName(), looked up in the configuration.
	 */
	public ICallbackMethod getCallbackMethod(IBCMConfigRoot bcmConfigRoot);

	/**
	 * @return the callback id (class name and signature) of the method to call.
	 */
	public String getCallbackName();

	/**
	 * @return where the callback is placed: 1 before, 2 after, 3 exception, 4 around, 5 catch,
	 * 6 before a call, 7 after a call, 8 exception of a call.
	 */
	public byte getCallbackType();

	/**
	 * @return the parameters that are pushed for the callback, in order.
	 */
	public ICallbackParm[] getCallbackParms();

	/**
	 * @return 1 when the callback only runs while a consumer is active, 0 otherwise.
	 */
	public byte getCallbackConditionType();

	/**
	 * @return the mask of the exception class names a catch callback applies to.
	 */
	public String getCatchClassnameMask();

	/**
	 * @return <code>true</code> if a call to the named method selects this call callback.
	 */
	public boolean doesCallMatch(String calledClassName, String calledMethodName, String calledMethodSignature);

	/**
	 * @return the class name the called object must be checked against at run time, or null
	 * when no check is needed.
	 */
	public String callMatchVerifyClassName(String calledClassName, String calledMethodName, String calledMethodSignature);
}
