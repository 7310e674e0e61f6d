/*
 * Stand-in for the logging toolkit's manager (com.ibm.log.mgr.LogManager): builds the named
 * handlers and loggers from a DataStoreSupport. A dotted name inherits the properties it lacks
 * from its parent name ("CYN.handler.file.trc" from "CYN.handler.file").
 */
package com.ibm.log.mgr;

import com.ibm.log.FileHandler;
import com.ibm.log.PDLogger;
import com.ibm.log.util.LogUtil;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;

public class LogManager {
	private final DataStoreSupport store;
	private final Map<String, Object> objects = new HashMap<String, Object>();

	public LogManager(DataStoreSupport store) {
		this.store = store;
	}

	/** A property of the named entry, looked up through its parent names. */
	public String getProperty(String name, String key) {
		for (String n = name; n != null; n = n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : null) {
			DataStoreConfig cfg = store.getConfig(n);
			if (cfg != null && cfg.getProperty(key) != null) return cfg.getProperty(key);
		}
		return null;
	}

	/** The handler (or other object) of that name, built on first use; null if not configured. */
	public synchronized Object getObject(String name) {
		Object o = objects.get(name);
		if (o == null && store.getConfig(name) != null) {
			String className = getProperty(name, "className");
			if (FileHandler.class.getName().equals(className)) {
				o = new FileHandler(getProperty(name, "fileDir"), getProperty(name, "fileName"));
			} else if (className != null) {
				try {
					o = Class.forName(className).getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					LogUtil.errorMsg(name + ": " + e);
				}
			}
			if (o != null) objects.put(name, o);
		}
		return o;
	}

	/**
	 * A logger writing to the listeners of the configured logger entry (e.g. "CYN.trc"), at
	 * that entry's level (on the first logger of a name).
	 */
	public synchronized PDLogger createLogger(String configName, String loggerName, String msgCatalog) {
		PDLogger logger = new PDLogger(loggerName, msgCatalog, LogUtil.getClassLoaderForResource(msgCatalog));
		String level = getProperty(configName, "level");
		if (logger.getLogger().getLevel() == null) {
			// a logger of that name made before keeps the level it was given
			logger.setLevel(level == null ? LogLevel.INFO : LogLevel.getLevel(level));
		}
		String listeners = getProperty(configName, "listenerNames");
		if (listeners != null && logger.getLogger().getHandlers().length == 0) {
			for (String l : listeners.split("[ ,]+")) {
				Object h = getObject(l);
				if (h instanceof Handler) logger.getLogger().addHandler((Handler) h);
			}
		}
		return logger;
	}

	public CommandServer getCommandServer() {
		String port = getProperty("jlog", "logCmdPort");
		return new CommandServer(port == null ? 0 : Integer.parseInt(port.trim()));
	}

	/** The remote command port of the manager; 0 when none is configured. */
	public static class CommandServer {
		private final int port;

		public CommandServer(int port) {
			this.port = port;
		}

		public int getPort() {
			return port;
		}
	}
}
