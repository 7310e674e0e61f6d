package com.ibm.tivoli.itcam.toolkit.jmxe.connector.localgeneric;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.AbstractMBeanServer;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

import javax.naming.CommunicationException;

/**
 *
 *  Class to connect to local app server or platform Java VM
 *
 */

public class LocalGenericMBeanServer extends AbstractMBeanServer implements Constants {
	public static final String COPYRIGHT = "Licensed Materials - Property of ExampleVendor"
			+ "5724-N95 \n"
			+ "(C) Copyright ExampleVendor 2006 All Rights Reserved."
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or"
			+ "disclosure restricted by GSA ADP Schedule "
			+ "Contract with ExampleVendor."
			+ "@(#)90   1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/"
			+ "connector/localgeneric/LocalGenericMBeanServer.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 16:00:54";

	/**
	 * Neither port nor props is read or written in this class; the props used come from the method
	 * argument.
	 */
	private int port;
	private Properties props;

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.connector.LocalGenericMBeanServer";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Constructor of LocalGenericMBeanServer
	 */
	public LocalGenericMBeanServer() {
		// The method label says LocalRemoteMBeanServer although this is LocalGenericMBeanServer;
		// trace output for this constructor carries that label.
		String method = "LocalRemoteMBeanServer() ";

		// verify trace logging information
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Get Application Name
	 *
	 * @return String - application name
	 */
	public String getApplName() {
		// Fixed name; the same "Local" string is passed as the application name to the settings
		// superclass.
		return "Local";
	}

	/**
	 * Get MBean server by getting a handle on the local machine
	 *
	 * @param  props - Server properties
	 * @return Proxy - dynamic proxy for the class
	 * @throws CommunicationException - communication failure
	 * @throws Exception - Generic Exception
	 */
	public MBeanServer getMBeanServer(Properties props) throws CommunicationException, Exception {
		String method = "com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer getMBeanServer(Properties props)";

		// dynamic proxy returned to the invoking method
		MBeanServer returnrMbeanServer = null;

		// verify trace logging information
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, props);
		}

		// Each call builds a new invocation handler and proxy; nothing is cached, so two calls
		// return two distinct proxies.
		try {

			// create invocation handler for the local mbean server
			LocalGenericInvocationHandler localInvocationHandler = new LocalGenericInvocationHandler(props);

			// create the dynamic proxy
			MBeanServer mbeanServer = createProxy(localInvocationHandler);

			// return dynamic proxy to invoking method
			returnrMbeanServer = mbeanServer;

		}

		catch (Exception anException) {

			// verify trace logging information
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				// log the error
				traceLogger.log(LogLevel.ERROR, this, method,
						"Error while getting remote mbean server for Local - " + anException);
				// Both log calls sit behind the ERROR check, so with ERROR tracing off the
				// exception is rethrown without any record here.
				traceLogger.exception(LogLevel.ERROR, this, method, anException);
			}

			// throw the exception to the invoking method
			throw anException;
		} // end of catch Exception

		// verify trace logging information
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			// Exit is traced only on success; a failure leaves an entry with no matching exit.
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}

		// return local mbean server proxy to invoking class
		return returnrMbeanServer;

	} // end of method get Mbean

} // end LocalGenericMBeanServer Class
