/*
 * Abstract base for objects that a caller fills from a supplied object through populate, which
 * each subclass implements and which may fail with HandlerException. clear here only traces entry
 * and exit at the most detailed debug level, so any real reset has to come from an override.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public abstract class Handler {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme5724-N95 \n(C) Copyright Acme Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.@(#)04   1.5   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/Handler.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 4/21/08 16:55:30";

	public static final String MAINT = "@(#)182769";

	
	private static final String TRACE_LOGGER 
	= "CYN.trc.jmxe.itcam.toolkit.generic.Handler";
	
	private static final IExtendedLogger traceLogger 
	= LogUtil.getTraceLogger(TRACE_LOGGER);
	
	
	/**
	 * The base class sets no limit on what classobj may be; each subclass decides what it accepts.
	 */
	public abstract void populate(Object classobj) throws HandlerException;
	
	public void clear() {
		String METHOD = "clear()";

		// Each trace call is guarded by isLogging, so nothing is built or written when DEBUG_MAX
		// tracing is off.
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}
	
}
