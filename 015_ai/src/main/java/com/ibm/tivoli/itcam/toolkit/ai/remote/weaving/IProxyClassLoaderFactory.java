package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

/**
 * Creates, on the weaver side, the class loader that stands for a class loader of the monitored
 * JVM (its classes and resources are fetched with GetResourceRequest).
 */
public interface IProxyClassLoaderFactory {

    public ClassLoader createProxyClassLoader(int classLoaderToken, IIOManager ioManager);
}
