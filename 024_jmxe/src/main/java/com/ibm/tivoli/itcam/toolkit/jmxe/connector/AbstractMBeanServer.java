/*
 * Base for connectors that obtain an MBeanServer for an application; subclasses implement
 * getApplName and getMBeanServer. createProxy builds a java.lang.reflect.Proxy that implements
 * this package's MBeanServer interface and forwards every call to the given InvocationHandler. The
 * interface Class is loaded and cached on first use.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.connector;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.naming.CommunicationException;

public abstract class AbstractMBeanServer {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" + 
			"5724-N95 " +
			"\n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
			"US Government Users Restricted Rights - Use, duplication or" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
			"@(#)88   1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/connector/AbstractMBeanServer.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 16:00:46"; //$NON-NLS-1$
//trace parms
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.connector.AbstractMBeanServer"; //$NON-NLS-1$
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
	private String className;
	private String propertyFileName;
	private Properties domains;
	
	public AbstractMBeanServer() {
		final String method = "AbstractMBeanServer()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		propertyFileName = null;
		domains = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}

	public MBeanServer createProxy(InvocationHandler handler) throws Exception {
		final String method = "com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer createProxy(InvocationHandler handler)"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, handler);
		try {
			// The interface is loaded by Class.forName with this class's loader, but the proxy is
			// defined in the thread's context class loader; if the interface is not visible from
			// that loader, Proxy throws IllegalArgumentException, which is logged and rethrown
			// below.
			return (MBeanServer)Proxy.newProxyInstance(
					Thread.currentThread().getContextClassLoader(),
					new Class[] { mbeanServerClass == null ? (mbeanServerClass = classForName("com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer")) : mbeanServerClass }, //$NON-NLS-1$
					handler);
		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ALL, this, method, " Error in creating proxy - " + e); //$NON-NLS-1$
				traceLogger.exception(LogLevel.ERROR, this, method, e);
			}
			throw e;
		}
	}

	public abstract String getApplName();
	public abstract MBeanServer getMBeanServer(Properties anEnv) throws CommunicationException,Exception;
	

	/**
	 * Filled on the first createProxy call; the check-then-assign is not synchronized, so
	 * concurrent first calls may each look the class up.
	 */
	static Class mbeanServerClass;
	
	
	/**
	 * Turns a missing class into NoClassDefFoundError, an Error rather than an Exception, so it
	 * passes through createProxy's catch block without being logged.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
