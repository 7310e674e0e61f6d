/*
 * Holds the single logging setup: the level and the one FileOutputter and Formatter shared by
 * every logger it creates. getInstance creates the instance lazily. configure stores the
 * properties and points the shared outputter at a log file, so lines logged before that call stay
 * in the in-memory buffer. getLogger names a class's component after the longest mapped package
 * that the class name starts with.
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
	 * Higher numbers are more verbose; a logger writes a message when the current level is at
	 * least the message's severity.
	 */
	static final int ERROR = 1;
	static final int WARN = 2;
	static final int INFO = 3;
	static final int DEBUG = 4;
	static final int TRACE = 5;
	
	private Properties config;
	private int logLevel = INFO;
	private FileOutputter fileOutputter = new FileOutputter();
	/**
	 * Built without a resource bundle; the Formatter uses each key as its own message pattern.
	 */
	private Formatter formatter = new Formatter(null);
	
	private Map componentMapping = componentMappingStatic;
	private static LoggingManager instance;
	
	
	private LoggingManager(){
	}
	
	private static final Map componentMappingStatic = new HashMap(); 
	static {
		componentMappingStatic.put("com.ibm.wsam.update.action.updatefiles","updateFiles");
		componentMappingStatic.put("com.ibm.wsam.update.action.updateve","updateVe");
		componentMappingStatic.put("com.ibm.wsam.update.action.updateprops","updateProperties");
		componentMappingStatic.put("com.ibm.wsam.update.action.runscript","runScript");
	}
	
	/**
	 * The level is derived from config before the file is opened, so it takes effect even when
	 * opening fails and an UpdateException is thrown.
	 */
	public void configure(String logFile, Properties config) throws UpdateException{
		this.config = config;
		logLevel = getLogLevel();
		try{
			fileOutputter.setFile(logFile);
		}catch (Exception e) {
			throw new UpdateException("Can''t open log file {0}: {1}", logFile, e);
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LoggingManager getInstance(){
		if (instance == null){
			instance = new LoggingManager();
		}
		return instance;
	}
	
	Logger getLogger(String className){
		String componenet = mapClassToComponent (className);
		Logger logger =  new ComponentLogger(logLevel, componenet, className, formatter, fileOutputter);
		return logger;
	}
	
	/**
	 * Reads com.ibm.wsam.patcher.loglevel without regard to case. A missing config, a missing
	 * property or an unrecognized value such as "verbose" gives INFO (3).
	 */
	public int getLogLevel (){
		int logLevel = LoggingManager.INFO;
		if (config != null){
			String logLevelKey = "com.ibm.wsam.patcher.loglevel";
			String logLevelString = config.getProperty(logLevelKey);
			if (logLevelString !=null){
				if (logLevelString.equalsIgnoreCase("error")){
					logLevel = LoggingManager.ERROR;
				}
				else if (logLevelString.equalsIgnoreCase("warn")){
					logLevel = LoggingManager.WARN;
				}
				else if (logLevelString.equalsIgnoreCase("info")){
					logLevel = LoggingManager.INFO;
				}
				else if (logLevelString.equalsIgnoreCase("debug")){
					logLevel = LoggingManager.DEBUG;
				}
				else if (logLevelString.equalsIgnoreCase("trace")){
					logLevel = LoggingManager.TRACE;
				}
			}
		}
		return logLevel;
	}
	
	/**
	 * Example: com.ibm.wsam.update.action.updateve.Foo matches only the updateve key and gets
	 * updateVe. A class that matches no key, or any class under com.ibm.wsam.patcher, gets update.
	 */
	private String mapClassToComponent(String className){
		String compName = null;
		int packageNameLength = 0;
		Collection packageNames = componentMapping.keySet();
		Iterator i = packageNames.iterator();
		while (i.hasNext()){
			String packageName = (String)i.next();
			// The longest mapped package that the class name starts with gives the component.
			if (className.startsWith(packageName) && packageNameLength < packageName.length()){
				packageNameLength = packageName.length();
				compName = getComponentName(packageName);
			}
		}
		if (compName == null || className.startsWith("com.ibm.wsam.patcher")){
			compName = "update";
		}
		if (compName == null){
			compName = "external";
		}
		return compName;
	} 
	
	private String getComponentName(String packageName){
		// Called with a mapped package name, which is a key of the mapping.
		String compName = (String)componentMapping.get(packageName);
		if (compName != null){
			// Keeps the text after the last dot. The mapped names have no dot, so lastIndexOf
			// gives -1 and the whole name, such as runScript, is kept.
			int index = compName.lastIndexOf(".");
			compName = compName.substring(index + 1);
		}
		else{
			compName = "update";
		}
		return compName;
	}
	
}
