package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import java.net.URL;

/**
 * A common repository of classes and resources that class loaders fall back on when their own
 * search fails. The last implementation constructed is the one getImplementation returns; with
 * none, there is no repository to fall back on.
 */
public abstract class ResourceRepositoryIntf {
	private static volatile ResourceRepositoryIntf implementation;

	protected ResourceRepositoryIntf() {
		implementation = this;
	}

	public static ResourceRepositoryIntf getImplementation() {
		return implementation;
	}

	public abstract Class loadFromRepository(String className) throws ClassNotFoundException;

	public abstract URL getResourceFromRepository(String resourceName);

	/**
	 * Whether the class loader that found each resource is recorded
	 */
	public abstract boolean isResourceClassloadertrace();

	public abstract void setResourceClassLoader(String resourceName, ClassLoader loader);
}
