package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * A service registered with BcmBootstrap.registerServiceProvider under its name and looked up
 * with obtainServiceProvider(name).
 */
public interface IServiceProvider {
	/**
	 * The name the service is registered and looked up under.
	 */
	public String getServiceProviderName();

	public boolean isServiceProviderEnabled();
}
