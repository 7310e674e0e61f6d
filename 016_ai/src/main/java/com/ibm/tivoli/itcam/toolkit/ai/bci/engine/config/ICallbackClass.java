package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config.IRequestMapper;

/**
 * A class holding callback methods (see ICallbackMethod).
 */
public interface ICallbackClass extends IDynamicallyDefinedClass {

	/**
	 * @return the name of the callback family the class registers in.
	 */
	public String getFamilyName();

	/**
	 * @return the name of the static field holding the mask of the active consumers, or null.
	 */
	public String getActiveCallbackConsumerMaskFieldName();

	public boolean shouldDefineClassIfMissing();

	/**
	 * @return the request mapper configured for the class, or null.
	 */
	public IRequestMapper locateRequestMapper();
}
