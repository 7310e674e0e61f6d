/*
 * Holds the collector's shared logging handles, created once when the class is initialized. There
 * is a message logger tied to a message bundle name, a trace logger, and short aliases for the
 * library's log levels. Callers guard costly trace output with TRC_LOGGER.isLogging(level) or
 * isTracing before they log.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.log;

/**
 * The tracer or/and logger definition.
 */

public class LogUtils
{
    public static final String COPYRIGHT =
    	"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

    public static final String MSGS_COMPONENT = "CYN.msg.toolkit.ai.gccollector";
    public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.gccollector";
    public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.itcam.toolkit.ai.common.GPEMessages";

	/**
	 * Binds the MSGS_COMPONENT name to the DATACOLLECTOR_MSGS bundle name, so messages logged here
	 * are looked up in that bundle.
	 */
	public static final com.ibm.tivoli.logging.jflt.IExtendedLogger MSG_LOGGER = 
		com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	public static final com.ibm.tivoli.logging.jflt.IExtendedLogger TRC_LOGGER = 
		com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(TRACE_COMPONENT);
	
	/**
	 * Aliases let callers write LogUtils.WARN; ParseUtils, for example, checks
	 * TRC_LOGGER.isLogging(LogUtils.WARN) before logging a number that fails to parse.
	 */
	public static final com.ibm.tivoli.logging.jflt.LogLevel ERROR      = com.ibm.tivoli.logging.jflt.LogLevel.ERROR;
	public static final com.ibm.tivoli.logging.jflt.LogLevel WARN       = com.ibm.tivoli.logging.jflt.LogLevel.WARN;
	public static final com.ibm.tivoli.logging.jflt.LogLevel INFO       = com.ibm.tivoli.logging.jflt.LogLevel.INFO;
	public static final com.ibm.tivoli.logging.jflt.LogLevel DEBUG_MIN  = com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN;
	public static final com.ibm.tivoli.logging.jflt.LogLevel DEBUG_MID  = com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MID;
	public static final com.ibm.tivoli.logging.jflt.LogLevel DEBUG_MAX  = com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MAX;

    /**
     * Tests the trace logger at INFO, not at any DEBUG level.
     */
    public static boolean isTracing(){
        return TRC_LOGGER.isLogging(INFO);
    }
}
