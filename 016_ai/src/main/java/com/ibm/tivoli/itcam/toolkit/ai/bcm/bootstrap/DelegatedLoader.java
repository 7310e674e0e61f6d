package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import java.net.URL;

/**
 * A class loader that can look up classes and resources on a delegate class path of its own.
 */
public interface DelegatedLoader {
	public Class LoadDelegateClass(String className) throws ClassNotFoundException;

	public URL findDelegateResource(String resourceName);

	public boolean setURLs(URL[] urls);
}
