package com.ibm.tivoli.itcam.toolkit.jmxe.connector.localgeneric;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServerComponent;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

/**
 * Local Component class - Entry point for local server component
 */
public class LocalGenericMBeanServerComponent extends MBeanServerComponent
		implements Constants {
	public static final String COPYRIGHT = "Licensed Materials - Property of ExampleVendor"
			+ "5724-N95 \n"
			+ "(C) Copyright ExampleVendor 2006 All Rights Reserved."
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or"
			+ "disclosure restricted by GSA ADP Schedule "
			+ "Contract with ExampleVendor."
			+ "@(#)91   1.3   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/"
			+ "connector/localgeneric/LocalGenericMBeanServerComponent.java, jmxe, camkit61fp5if11, "
			+ "2010611_FP5IF11 9/26/06 15:58:01";

	private String configFileName;
	private LocalGenericSettings localSettings;

	// Trace logger variables
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.connector.LocalGenericMBeanServerComponent";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Constructor for local component creates an instance local mbeanserver
	 * component
	 *
	 * @param configfilename full file path name of xml configuration file
	 */
	public LocalGenericMBeanServerComponent(String configfilename) throws Exception {
		// The catch only rethrows, so any exception from setLocalEnvironment reaches the caller
		// unchanged and no object is created.
		try {


			// store configuration inputs
			configFileName = configfilename;

			// set local env
			setLocalEnvironment();

		}
		catch (Exception anException) {
			throw anException;
		}

	} // end of constructor

	/**
	 * Read xml file to set local environment
	 */
	private void setLocalEnvironment() throws Exception {
		String method = "setLocalEnvironment() ";

		// check for detailed trace level
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			// Log method entry to trace logger
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// Settings are parsed once here, in the constructor; later changes to the XML file are not
		// seen by getMbeanServer.
		try {

			// initialize local application settings instance
			localSettings = new LocalGenericSettings(configFileName);

			if (localSettings.isItFatalError()) {
				 // The fatal error is checked before the settings error, so a file with both
				 // reports only the fatal one.
				 throw new Exception("XML file fatal error occurred for Local settings");
			}

			if (localSettings.isItSettingsError()) {
				 throw new Exception("XML file settings error occurred for Local settings");
			}

		}

		// Catch and process any exceptions
		catch (Exception anException) {
			// verify trace logging information
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				// log the error
				traceLogger.log(LogLevel.ERROR, this, method,
				"Error while starting Local environment - " + anException);
				traceLogger.exception(LogLevel.ERROR, this, method, anException);
			}

			throw anException;
		}

		// check for detailed trace level
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			// Log method exit to trace logger
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}

	} // end of SetLocalEnvironment method

	/**
	 * Get MBean server
	 *
	 * @return MbeanServer
	 */
	public MBeanServer getMbeanServer() throws Exception {
		String method = "com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer  getMbeanServer()";

		// check for detailed trace level
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			// Log method entry to trace logger
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// A new LocalGenericMBeanServer and proxy are built on every call, all sharing the same
		// domain value.
		try {

			// initialize the properties for local mbean server
			Properties props = new Properties();
			// getDomainName never returns null, so the put cannot fail on a null value; with no
			// domain element, the domain is an empty string.
			props.put("domain", localSettings.getDomainName());

			// initialize local mbean server
			LocalGenericMBeanServer localMbean = new LocalGenericMBeanServer();

			// get mbean server instance based on configuration properties
			MBeanServer localServerProxy = localMbean.getMBeanServer(props);

			// return proxy to the calling method
			return localServerProxy;

		} // end of try
		// Catch and process any exceptions
		catch (Exception anException) {
			// verify trace logging information
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				// log the error
				traceLogger.log(LogLevel.ERROR, this, method,
				"Error while getting mbean server for Local - " + anException);
				traceLogger.exception(LogLevel.ERROR, this, method, anException);
			}

			// The exception is rethrown after logging, so callers must still handle it; no null
			// proxy is returned.
			throw anException;
		}

	} // end of getMbeanServer method

} // end of class LocalGenericMBeanServerComponent
