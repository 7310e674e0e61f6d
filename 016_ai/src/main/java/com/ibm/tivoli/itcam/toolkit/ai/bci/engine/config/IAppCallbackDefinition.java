package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;

/**
 * One named callback of the application components, e.g. "methodEntry".
 */
public interface IAppCallbackDefinition {

	public boolean isEnabled();

	public ICallbackMethod getCallbackMethod(IBCMConfigRoot bcmConfigRoot);
}
