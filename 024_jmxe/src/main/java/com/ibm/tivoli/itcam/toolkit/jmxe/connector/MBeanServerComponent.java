/*
 * Abstract base for a component that supplies an MBeanServer through getMbeanServer. Its getUserId
 * and getPassword return null, with entry and exit tracing, so subclasses that need credentials
 * must override them.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.connector;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public abstract class MBeanServerComponent {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" + 
			"5724-N95 " +
			"\n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
			"US Government Users Restricted Rights - Use, duplication or" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
			"@(#)97   1.3   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/connector/MBeanServerComponent.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 9/26/06 15:58:04"; //$NON-NLS-1$
//	trace parms
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.connector.MBeanServerComponent"; //$NON-NLS-1$
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
	public MBeanServerComponent() {
		final String method = "MBeanServerComponent()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}

	/**
	 * Always null here; a subclass override supplies the user id.
	 */
	public String getUserId() {
		final String method = "getUserId()"; //$NON-NLS-1$
		String uid = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, uid);
		return uid;
	}

	/**
	 * Always null, and the exit trace records that null; overriding it lets a subclass provide a
	 * password.
	 */
	public String getPassword() {
		final String method = "getPassword()"; //$NON-NLS-1$
		String pwd = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, pwd);
		return pwd;
	}
	
	/**
	 * Each subclass decides how the server is found or created; any failure reaches the caller as
	 * an Exception.
	 */
	public abstract MBeanServer getMbeanServer() throws Exception;
}
