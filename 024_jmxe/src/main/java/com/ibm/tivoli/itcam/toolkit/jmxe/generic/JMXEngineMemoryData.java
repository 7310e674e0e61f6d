/*
 * Adapts a JMXService to the IMemoryData interface so memory figures can be read from it. Each of
 * the four count and byte methods forwards to the JMXService method of the same name, and any
 * Exception it throws is logged at ERROR and swallowed, so the caller gets 0 instead of an error.
 * The byte methods are synchronized on this object while the count methods are not.
 * getAdditionalData always returns null.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

public class JMXEngineMemoryData implements IMemoryData{
	
    
	public final static  String COPYRIGHT = "Licensed Materials - Property of Acme5724-N95 \n(C) Copyright Acme Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.@(#)09   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/JMXEngineMemoryData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 8/22/08 16:02:28";
	

    public final static  String ID = "@(#)09 1.1 src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/JMXEngineMemoryData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 8/22/08 16:02:28";

	
	public static final String MAINT = "@(#) 188495";
	
	public static final String TRACE_LOGGER 
	= "CYN.trc.jmxe.itcam.toolkit.generic.JMXEngineMemoryData";
	
	private static final IExtendedLogger traceLogger 
		= LogUtil.getTraceLogger(TRACE_LOGGER);
	
	/**
	 * Set once by the constructor and used by every query; if it is null, each query throws
	 * NullPointerException inside its try, which is caught and reported as 0.
	 */
	private JMXService jmxService;

	public JMXEngineMemoryData(JMXService jmxService) {

		final String METHOD = "JMXEngineMemoryData(RememberedObjectSet remObjSet)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, jmxService);
		
		this.jmxService= jmxService;
		
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		
	}
	
	public int getNumberOfObjects() {

		final String METHOD = "getNumberOfObjects";

		// Starts at 0 so that this is the value returned when the service call fails.
		int numberOfObjects=0;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);

		try {
			numberOfObjects=jmxService.getNumberOfObjects();
		} catch (Exception e) {
			// The exception is logged only when ERROR tracing is on; in either case it is not
			// rethrown.
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(LogLevel.ERROR, this, METHOD, e);
				traceLogger.log(LogLevel.ERROR, this, METHOD,
						"ERROR while getting number of Objects - " + e);
			}

		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, new Integer(numberOfObjects));

		return numberOfObjects;
	}

	/**
	 * Passes level through unchanged; its meaning and range are left to JMXService.
	 */
	public int getNumberOfObjects(int level) {

		final String METHOD = "getNumberOfObjects";

		int numberOfObjects=0;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Integer(level));

		try {
			numberOfObjects=jmxService.getNumberOfObjects(level);
		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(LogLevel.ERROR, this, METHOD, e);
				traceLogger.log(LogLevel.ERROR, this, METHOD,
						"ERROR while getting number of Objects - " + e);
			}

		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, new Integer(numberOfObjects));

		return numberOfObjects;
	}

	public synchronized long getTotalBytesConsumed() {

		final String METHOD = "getTotalBytesConsumed()";

		// A result of 0 means either no bytes or a failed call, and callers cannot tell the two
		// apart.
		long numberOfBytes=0L;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed()");

		try {
			numberOfBytes=jmxService.getTotalBytesConsumed();
		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(LogLevel.ERROR, this, "getTotalBytesConsumed()", e);
				traceLogger.log(LogLevel.ERROR, this, "getTotalBytesConsumed()",
						"ERROR while getting Total bytes consumed - " + e);
			}

		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed()", new Long(numberOfBytes));

		return numberOfBytes;

	}

	/**
	 * Passes level through unchanged to JMXService and, like the other queries, reports 0 on
	 * failure.
	 */
	public synchronized long getTotalBytesConsumed(int level) {

		final String METHOD = "getTotalBytesConsumed(int level)";

		long numberOfBytes=0L;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed(int level)", new Integer(level));

		try {
			numberOfBytes=jmxService.getTotalBytesConsumed(level);
		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(LogLevel.ERROR, this, "getTotalBytesConsumed(int level)", e);
				traceLogger.log(LogLevel.ERROR, this, "getTotalBytesConsumed(int level)",
						"ERROR while getting Total bytes consumed - " + e);
			}

		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed(int level)", new Long(numberOfBytes));

		return numberOfBytes;
	}


	/**
	 * No extra properties are offered, so callers must handle a null result.
	 */
	public Properties getAdditionalData() {
		return null;
	}
}
