package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import java.util.List;

/**
 * The callbacks configured for the methods that one method selection matches.
 */
public interface IMethodModification {

	public ICallbackToInstrument getBeforeCallback();

	public ICallbackToInstrument getAfterCallback();

	public ICallbackToInstrument getExceptionCallback();

	public ICallbackToInstrument getAroundCallback();

	/**
	 * @return the objects that identify the selected methods.
	 */
	public List getMethodIdentificationObjects();

	public ICallbackToInstrument[] getCatchCallbacks();

	public ICallbackToInstrument[] getCallCallbacks();
}
