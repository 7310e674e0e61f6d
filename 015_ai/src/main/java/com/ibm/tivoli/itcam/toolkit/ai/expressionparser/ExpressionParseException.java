/*
 * Checked exception that carries the explanation text as its message and writes entry and exit
 * traces of that text when DEBUG_MAX tracing is on.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

public class ExpressionParseException extends Exception
{
	
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n5724-L62\n\n(C) Copyright Example Company 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\n"; //$NON-NLS$
    public static final String ID =       "@(#)95 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/ExpressionParseException.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:22"; //$NON-NLS$
    public static final String MAINT =    "@(#)  169971"; //$NON-NLS$
    
	public static final String TRACE_LOGGER =
		"CYN.trc.toolkit.ai.expressionparser.ExpressionParseException"; //$NON-NLS$

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
	public ExpressionParseException(String explanation)
    {
		// The superclass call must come first in Java, and it is what makes getMessage return the
		// explanation.
		super(explanation);
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX,
							  this,
							  "ExpressionParseException(String explanation)",
							  explanation);
			traceLogger.exit(LogLevel.DEBUG_MAX,
							  this,
							  "ExpressionParseException(String explanation)");
		}
    }
}
