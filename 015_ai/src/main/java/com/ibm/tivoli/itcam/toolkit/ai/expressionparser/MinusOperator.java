/*
 * Evaluates binary subtraction, left operand minus right, on the operand tokens from the
 * BinaryOperator base, returning an Integer. Both operands are evaluated first. Unlike the
 * comparison operators, only Number operands are accepted, so a Character on the left is rejected
 * with IllegalExpressionArgument. The result is traced at DEBUG_MID when that level is enabled.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * An expression Minus operator
 */
public class MinusOperator extends BinaryOperator {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Inc.\n\n5724-L62\n\n(C) Copyright Example Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Inc.\n";

	// Constants for identifying the source code
	public static final String ID = "@(#)04 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/MinusOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:28";
	public static final String MAINT = "@(#)  169971";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.expressionparser.MinusOperator";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * Constructor
     */
    protected MinusOperator() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "MinusOperator()");
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "MinusOperator()");
		}
    }

    /**
     * Get the priority of this operator
     */
    public int getPriority() {
        // Uses the plus/minus priority constant rather than the comparison one.
        return PRIO_PLUS_MINUS;
    }

    /**
     * Get the value of this token
     */
    public Object getValue() throws ExpressionParseException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getValue()");
		}

       	// Get the values
       	Object o1 = token1.getValue();
       	Object o2 = token2.getValue();
        // A successful result is boxed as Integer even for Long or Double operands, because both
        // sides are narrowed with intValue.
        Integer returnObject = null;
        
        try 
        {
            if (o1 instanceof Number)
           	{
           		Number n1 = (Number) o1;
           		Number n2 = (Number) o2;

           		// The arithmetic is int and wraps on overflow, so 7 - 10 gives -3, while
           		// Integer.MIN_VALUE - 1 wraps to Integer.MAX_VALUE.
           		returnObject = new Integer(n1.intValue() - n2.intValue());
           	}
           	else
           	{
           		throw new IllegalExpressionArgument("Invalid argument type for operator");
           	}
        } 
        catch (ClassCastException e)
        {
       		// Raised when the right operand is not a Number, for example 5 - 'a'.
       		throw new IllegalExpressionArgument("Invalid argument type for operator");
        }
                
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getValue()", returnObject);
		}
		return returnObject;
    }

    /**
     * Get the string value of this token
     */
    public String toString() {
        return "-";
    }
}
