/*
 * Stand-in for WebSphere's class loader plug-in interface
 * (com.ibm.websphere.classloader.ClassLoaderPlugin): the server's class loaders hand each class's
 * bytes to the registered plug-in before they define it and define what it returns.
 */
package com.ibm.websphere.classloader;

public interface ClassLoaderPlugin {
	byte[] preDefineApplicationClass(String className, byte[] classBytes);

	byte[] preDefineRuntimeClass(String className, byte[] classBytes);
}
