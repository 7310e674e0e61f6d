/*
 * Stand-in for the class-load injector's probe injector interface (com.ibm.tivoli.jiti.injector):
 * the injector hands every class it loads to the IProbeInjectorManager named by the system
 * property com.ibm.tivoli.jiti.injector.IProbeInjectorManager.
 */
package com.ibm.tivoli.jiti.injector;

public interface IProbeInjectorManager {
	/**
	 * Returns the class bytes to define: the given ones or changed ones.
	 */
	byte[] probeClass(String className, byte[] classBytes, ClassLoader classLoader);
}
