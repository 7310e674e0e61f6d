/*
 * Computes a logical AND of the two operands that BinaryOperator.evaluate pops from the stack, and
 * returns the result as a Boolean. The left operand is read first. The right operand is evaluated
 * only when the left one is true, so a false left side skips any work or error on the right. An
 * operand whose value is not a Boolean is reported as an IllegalExpressionArgument.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

public class ANDOperator extends BinaryOperator
{
    
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n5724-L62\n\n(C) Copyright Example Company 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\n"; //$NON-NLS$
    public static final String ID =       "@(#)90 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/ANDOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:18"; //$NON-NLS$
    public static final String MAINT =    "@(#)  169971"; //$NON-NLS$
    
	public static final String TRACE_LOGGER =
		"CYN.trc.toolkit.ai.expressionparser.ANDOperator"; //$NON-NLS$

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
	/**
	 * Note: Constructed by Expression Factory only
	 */
    protected ANDOperator()
    {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX,
							  this,
							  "ANDOperator()");
			traceLogger.exit(LogLevel.DEBUG_MAX,
							  this,
							  "ANDOperator()");
		}
    }

	/*
	 * Get Priority of Expression Token
	 */
	public int getPriority() {
        // Priority comes from the PRIO_AND constant rather than a literal, so its rank relative to
        // the other operators' PRIO_ constants is set in one place.
        return PRIO_AND;
	}
    
	/*
	 * Get Value of Expression Token
	 */
    public Object getValue()
    throws ExpressionParseException
    {
		if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID,
							  this,
							  "getValue()");
		}
		// The result starts as true and is only ever cleared, so it becomes false as soon as
		// either operand is false; for example, true & false passes the first test and is cleared
		// on the second.
		boolean value = true;
		try {
			Boolean b1 = (Boolean)token1.getValue();
			if(b1.booleanValue() == false) value = false;
			else {
				// This is reached only when the left operand is true; for false & x, the right
				// token's getValue is never called.
				Boolean b2 = (Boolean)token2.getValue();
				if(b2.booleanValue() == false) value = false;
			}
		}
		catch(ClassCastException cce) {
			// Both casts sit inside this try, so a left or right value that is not a Boolean
			// surfaces as this error rather than as a ClassCastException.
			throw new IllegalExpressionArgument("Invalid argument type for operator");
		}
		Object returnObject = new Boolean(value);
		if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID,
							  this,
							  "getValue()",
							  returnObject);
		}
		return(returnObject);
    }

	/*
	 * Get String representation of Expression Token
	 */ 
	public String toString() {
		// Returns the same single character that the factory maps to this operator.
		return("&");
	}

}
