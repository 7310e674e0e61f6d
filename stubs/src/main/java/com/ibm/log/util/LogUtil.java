/*
 * Stand-in for the logging toolkit's utilities (com.ibm.log.util.LogUtil): its own messages,
 * errors on System.err, and the class loaders registered for message catalogs.
 */
package com.ibm.log.util;

import java.util.HashMap;
import java.util.Map;

public class LogUtil {
	private static final Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();

	public static String getLogMsg(String key) {
		return "jlog: " + key;
	}

	public static void errorMsg(String msg) {
		System.err.println(msg);
	}

	public static synchronized void setClassLoaderForResource(ClassLoader loader, String resource) {
		loaders.put(resource, loader);
	}

	public static synchronized ClassLoader getClassLoaderForResource(String resource) {
		return resource == null ? null : loaders.get(resource);
	}
}
