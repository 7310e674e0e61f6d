/*
 * Stand-in for the logging toolkit's front manager (com.tivoli.jflt.LogManager): holds the
 * process-wide manager; a provider (the product's CYNJlogManager) creates the loggers.
 */
package com.tivoli.jflt;

public abstract class LogManager {
	private static LogManager manager;

	public static synchronized LogManager getManager() {
		return manager;
	}

	public static synchronized void setManager(LogManager newManager, Object context) {
		manager = newManager;
	}

	public abstract Object createLogger(String organization, String product, String name, String component,
			String msgCatalog);
}
