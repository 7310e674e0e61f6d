/*
 * Builds the JMX engine in two steps: the constructor only records the settings file name and the
 * MBean config file name, and initialize does the work. initialize parses the settings file,
 * creates the MBean server component by reflection from the class named there, takes its
 * MBeanServer, reads the domain list from the MBean config file and wraps both in a new JMXService
 * that it returns. The server sits in a static field, so getMbeanServer returns whatever the
 * latest initialize of any instance stored, and null until one has got that far. getUserId and
 * getPassword delegate to the component and need initialize to have created it first.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.config.DomainListConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.JMXMBeanConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServerComponent;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Constructor;

public class JMXEngine {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme5724-N95 \n(C) Copyright Acme Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.@(#)09   1.4   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/JMXEngine.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 6/9/08 16:58:53";


	
	private static final String TRACE_LOGGER 
		= "CYN.trc.jmxe.itcam.toolkit.generic.JMXEngine";
		
	private static final IExtendedLogger traceLogger 
		= LogUtil.getTraceLogger(TRACE_LOGGER);

	public static final String MAINT = "@(#)186216";
	
	/**
	 * Static, so one value is shared by every JMXEngine instance; the last initialize to reach the
	 * assignment wins.
	 */
	private static MBeanServer server;
	
	private String configFileName;
	private String mbeanConfigFileName;
	
	private JMXEngineSettings settings;
	
	private JMXMBeanConfig config;
	
	private MBeanServerComponent mbeanComponent;
	
	private JMXService service;

	
	/**
	 * Does no file access, so a bad file name only shows up later when initialize runs.
	 */
	public JMXEngine(String configfilename, String mbeanconfigfilename) throws Exception {
		String METHOD = "JMXEngine(configfilename)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, configfilename, mbeanconfigfilename);
		
		this.configFileName = configfilename;
		this.mbeanConfigFileName = mbeanconfigfilename;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}
	
	public JMXService initialize() throws Exception {
		String METHOD = "initialize";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
		try {
			// Order matters: settings must be loaded first because instantiateMbeanComponent reads
			// the component class name from them, and the component must exist before its server
			// can be fetched.
			loadEngineSettings();
			// Failures here are logged and rethrown, so a bad component class stops initialize.
			instantiateMbeanComponent();
			server = mbeanComponent.getMbeanServer();
			config = new JMXMBeanConfig(mbeanConfigFileName);
			DomainListConfig domains = config.getDomains();
			service = new JMXService(server, domains);
		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, METHOD, "Error while initializing the JMX engine - " + e);
				traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
			}
			// The same exception is rethrown, so callers see the real cause; fields assigned
			// before the failure keep their new values.
			throw e;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, service);
		return service;
	}
	
	private void loadEngineSettings() throws Exception {

		String METHOD = "loadEngineSettings ";
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
		
		settings = new JMXEngineSettings(this.configFileName);
		// Turns the parser flags into a plain Exception; isItFatalError is inherited from
		// XMLsaxDefaultHandler, and isItSettingsError is set by an unknown or misplaced tag.
		if( settings.isItFatalError() ) {
			throw new Exception("XML file fatal error occurred for collector settings");
		}
		if(settings.isItSettingsError()) {
			throw new Exception("XML file settings error occurred for collector settings");
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}
	
	/**
	 * Builds the configured MBeanServerComponent by reflection, passing it the same settings file
	 * name. Any failure is logged and rethrown.
	 */
	private void instantiateMbeanComponent() throws Exception {
		String METHOD = "instantiateMbeanComponent";
		Class[] classArray = new Class[1];
		
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
		try {
			if (traceLogger.isLogging(LogLevel.INFO))
			traceLogger.entry(LogLevel.INFO, this, METHOD, settings.getjmxClass());
			// The configured component class must have a (String configFileName) constructor
			Class cls = Class.forName(settings.getjmxClass());
			// Builds the one-element parameter-type array for getConstructor; a missing
			// constructor throws NoSuchMethodException, and a class that is not an
			// MBeanServerComponent fails the cast below with ClassCastException, which the catch
			// also handles.
			classArray[0] = Class.forName("java.lang.String");
			Constructor con = cls.getConstructor(classArray);
			Object[] args = new Object[1];
			args[0] = this.configFileName;
			// newInstance wraps an exception thrown inside the constructor in
			// InvocationTargetException, and that wrapper is what gets logged and rethrown.
			mbeanComponent = (MBeanServerComponent) con.newInstance(args);
		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, METHOD, "Error while instantiating the mbean component - " + e);
				traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
			}
			throw e;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}
	
	public String getUserId() {
		String METHOD = "getUserId()";
		String uid = null;
		
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
		// Throws NullPointerException if initialize has not yet created the component.
		uid = mbeanComponent.getUserId();
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, uid);
		return uid;
	}
	
	public String getPassword() {
		String METHOD = "getPassword()";
		String pwd = null;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
		pwd = mbeanComponent.getPassword();
		// Unlike getUserId, this exit trace leaves out the returned value, so the password does
		// not appear in the trace log.
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		return pwd;
	}

	/**
	 * Static so code without an engine reference can reach the server; it traces with the class
	 * name because there is no instance to pass.
	 */
	public static MBeanServer getMbeanServer() {
		String METHOD = "getMbeanServer()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, JMXEngine.class.getName(), METHOD);
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.exit(LogLevel.DEBUG_MAX, JMXEngine.class.getName(), METHOD, server);
		return server;
	}
}
