/*
 * Stand-in for the class-load injector's class loader map (com.ibm.tivoli.jiti.injector): records
 * the defining class loader of each class the injector sees, so that a class load reported without
 * a loader can be given one. The loaders are held weakly.
 */
package com.ibm.tivoli.jiti.injector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ClassLoaderMap {
	private static final Map loaders = new HashMap();

	/**
	 * Records the loader defining the class (dotted name).
	 */
	public static void putDefiningClassLoader(String className, ClassLoader loader) {
		synchronized (loaders) {
			loaders.put(className, new WeakReference(loader));
		}
	}

	/**
	 * Returns the loader that was defining the class, or null when it is not known.
	 */
	public static ClassLoader getDefiningClassLoader(String className) {
		synchronized (loaders) {
			WeakReference ref = (WeakReference) loaders.get(className);
			return (ref == null) ? null : (ClassLoader) ref.get();
		}
	}
}
