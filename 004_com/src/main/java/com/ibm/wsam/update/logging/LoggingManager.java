/*
 * Holds the shared logging state as a lazily created singleton: one level, one file outputter and
 * one formatter. configure reads the level from properties and points the outputter at a log file.
 * getLogger maps a class name to a component name by the longest matching package prefix, then
 * wraps component, class name, level, formatter and outputter in a ComponentLogger. Loggers
 * receive the level as a plain int when they are created, and the manager keeps no list of the
 * loggers it has returned.
 */
package com.ibm.wsam.update.logging;

import com.ibm.wsam.update.exception.UpdateException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class LoggingManager {
	/**
	 * Levels run from ERROR=1 to TRACE=5; getLogLevel maps property text onto these numbers.
	 */
	static final int ERROR = 1;
	static final int WARN = 2;
	static final int INFO = 3;
	static final int DEBUG = 4;
	static final int TRACE = 5;

	private Properties config;
	private int logLevel = INFO; // default.
	private FileOutputter fileOutputter = new FileOutputter();
	private Formatter formatter = new Formatter(null);
	/**
	 * The instance shares the static table. The table is filled by the static block during class
	 * initialisation, before any instance can exist.
	 */
	private Map componentMapping = componentMappingStatic;
	private static LoggingManager instance = null;
	private static final Map componentMappingStatic = new HashMap();

	private LoggingManager() {
	}

	/**
	 * The level is replaced before the file is opened. If opening fails, the new level has already
	 * taken effect and the exception carries the file name.
	 */
	public void configure(String logFile, Properties config) throws UpdateException {
		this.config = config;
		// Obtain log level from properties.
		logLevel = getLogLevel();

		try {
			fileOutputter.setFile(logFile);
		} catch (Exception e) {
			throw new UpdateException("Can''t open log file {0}: {1}", logFile, e);
		}
	}

	static {
		// Keys are package prefixes and values are component names. A class falls under the
		// longest key its name starts with.
		componentMappingStatic.put("com.ibm.wsam.update.action.updatefiles", "updateFiles");
		componentMappingStatic.put("com.ibm.wsam.update.action.updateve", "updateVe");
		componentMappingStatic.put("com.ibm.wsam.update.action.updateprops", "updateProperties");
		componentMappingStatic.put("com.ibm.wsam.update.action.runscript", "runScript");
	}

	//------------------------------------------------------------------------------
	// Single instance of logger manager.
	//------------------------------------------------------------------------------

	public static synchronized LoggingManager getInstance() {
		// Synchronisation ensures that concurrent first callers create exactly one instance.
		if (instance == null) {
			instance = new LoggingManager();
		}
		return instance;
	}

	//------------------------------------------------------------------------------
	// A logger returned to the Patcher components.
	//------------------------------------------------------------------------------
	Logger getLogger(String className) {
		// Every logger shares this manager's single formatter and outputter, so all output goes to
		// the one configured file.
		String componenet = mapClassToComponent(className);
		Logger logger = new ComponentLogger(logLevel, componenet, className,
				formatter, fileOutputter);
		return logger;
	}

	//------------------------------------------------------------------------------
	public int getLogLevel() {
		// The local variable shadows the field: this method only parses the value and returns it.
		// A null config, a missing key or unrecognised text gives INFO. Matching ignores case, so
		// "Debug" gives 4.
		int logLevel = INFO;
		if (config != null) {
			String logLevelKey = "com.ibm.wsam.patcher.loglevel";
			String logLevelString = (String) config.getProperty(logLevelKey);
			if (logLevelString != null) {
				if (logLevelString.equalsIgnoreCase("error")) {
					logLevel = ERROR;
				} else if (logLevelString.equalsIgnoreCase("warn")) {
					logLevel = WARN;
				} else if (logLevelString.equalsIgnoreCase("info")) {
					logLevel = INFO;
				} else if (logLevelString.equalsIgnoreCase("debug")) {
					logLevel = DEBUG;
				} else if (logLevelString.equalsIgnoreCase("trace")) {
					logLevel = TRACE;
				}
			}
		}
		return logLevel;
	}

	//------------------------------------------------------------------------------
	private String mapClassToComponent(String className) {
		String compName = null;
		int packageNameLength = 0;

		Collection packageNames = componentMapping.keySet();
		for (Iterator i = packageNames.iterator(); i.hasNext();) {
			String packageName = (String) i.next();
			// Prefixes are compared as raw text, with no dot boundary. For
			// com.ibm.wsam.update.action.updateve.X only the updateve key matches, and the longer
			// length wins if several keys match.
			if (className.startsWith(packageName)
					&& packageNameLength < packageName.length()) {
				packageNameLength = packageName.length();
				compName = getComponentName(packageName);
			}
		}

		// Classes under com.ibm.wsam.patcher always get "update", even if a table key matched, and
		// so does any class that matched no key.
		if (compName == null || className.startsWith("com.ibm.wsam.patcher")) {
			compName = "update";
		}

		if (compName == null) {
			compName = "external";
		}

		return compName;
	}

	//------------------------------------------------------------------------------
	private String getComponentName(String className) {
		// The text after the last dot of the mapped value is kept. For "updateFiles", lastIndexOf
		// gives -1 and substring(0) returns the whole value. A key with no mapping yields
		// "update".
		String compName = (String) componentMapping.get(className);
		if (compName != null) {
			int index = compName.lastIndexOf(".");
			compName = compName.substring(index + 1);
		} else
			compName = "update";
		return compName;
	}

}
