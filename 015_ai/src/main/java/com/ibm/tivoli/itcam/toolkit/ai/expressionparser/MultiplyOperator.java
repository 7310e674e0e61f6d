/*
 * Evaluates binary multiplication of the two operand tokens from the BinaryOperator base and
 * returns an Integer. getValue evaluates both operands, requires the left one to be a Number, and
 * casts the right one to Number as well. A failed cast or a non-numeric left operand raises
 * IllegalExpressionArgument. Entry and exit are traced at DEBUG_MID when enabled.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * An expression Multiplication operator
 */
public class MultiplyOperator extends BinaryOperator {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Inc.\n\n5724-L62\n\n(C) Copyright Example Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Inc.\n";

	// Constants for identifying the source code
	public static final String ID = "@(#)05 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/MultiplyOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:29";
	public static final String MAINT = "@(#)  169971";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.expressionparser.MultiplyOperator";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * Constructor
     */
    protected MultiplyOperator() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "MultiplyOperator()");
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "MultiplyOperator()");
		}
    }

    /**
     * Get the priority of this operator
     */
    public int getPriority() {
        // Returns its own multiply/divide constant, not the one MinusOperator uses.
        return PRIO_MULT_DIV;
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
       	// The right operand is evaluated even when the left one later turns out to be unsupported.
       	Object o2 = token2.getValue();
        Integer returnObject = null;
        
        try 
        {
            if (o1 instanceof Number)
           	{
           		Number n1 = (Number) o1;
           		Number n2 = (Number) o2;

           		// Truncation happens before multiplying, so 2.5 * 4 becomes 2 * 4 = 8, not 10. The
           		// int product wraps on overflow, so 70000 * 70000 gives 605032704 instead of
           		// 4900000000.
           		returnObject = new Integer(n1.intValue() * n2.intValue());
           	}
           	else
           	{
           		// Character operands reach this branch, so 'a' * 2 is rejected even though the
           		// comparison operators accept characters.
           		throw new IllegalExpressionArgument("Invalid argument type for operator");
           	}
        } 
        catch (ClassCastException e)
        {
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
		return "*";
    }
}
