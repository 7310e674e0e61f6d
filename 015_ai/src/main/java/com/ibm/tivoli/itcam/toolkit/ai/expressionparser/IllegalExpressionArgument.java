/*
 * Exception that reports an operand of unusable type for an expression operator or function. The
 * comparison and arithmetic operators shown throw it both for an unsupported left operand and when
 * casting the right operand raises ClassCastException.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * This exception is thrown when an argument to a function
 * in an expression is invalid
 */
public class IllegalExpressionArgument extends ExpressionParseException 
{

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Inc.\n\n5724-L62\n\n(C) Copyright Example Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Inc.\n";

	// Constants for identifying the source code
	public static final String ID = "@(#)01 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/IllegalExpressionArgument.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:26";
	public static final String MAINT = "@(#)  169971";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.expressionparser.IllegalExpressionArgument";
	/**
	 * Shared by all instances and looked up once by name when the class loads.
	 */
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * Constructor
     */
    public IllegalExpressionArgument(String explanation) {
        // The explanation becomes the message of ExpressionParseException, and Java requires this
        // call to come before the trace below.
        super(explanation);

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "IllegalExpressionArgument(String explanation)", explanation);
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "IllegalExpressionArgument(String explanation)");
		}
    }
}
