/*
 * Evaluates a binary greater-than-or-equal test on the operand tokens from the BinaryOperator base
 * and returns a Boolean. Both operands are evaluated first. The left operand's type then chooses
 * between an int comparison for Number and a char comparison for Character, and the right operand
 * must be of the same kind. Mismatched or unsupported operands become IllegalExpressionArgument,
 * and entry and exit are traced at DEBUG_MID when enabled.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * An expression Greater Then Or Equal operator
 */
public class GreaterThanOrEqualOperator extends BinaryOperator {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Inc.\n\n5724-L62\n\n(C) Copyright Example Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Inc.\n";

	// Constants for identifying the source code
	public static final String ID = "@(#)98 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/GreaterThanOrEqualOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:24";
	public static final String MAINT = "@(#)  169971";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.expressionparser.GreaterThanOrEqualOperator";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * Constructor
     */
    protected GreaterThanOrEqualOperator() 
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "GreaterThanOrEqualOperator()");
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "GreaterThanOrEqualOperator()");
		}
    }

    /**
     * Get the priority of this operator
     */
    public int getPriority() 
	{
		return PRIO_COMPARISON;
    }

    /**
     * Get the value of this token
     */
    public Object getValue() throws ExpressionParseException 
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getValue()");
		}

       	// Get the values
       	Object o1 = token1.getValue();
       	Object o2 = token2.getValue();
        Boolean returnObject = null;
        
        try 
        {
        	// Only the left operand selects the branch, so a null or String left operand falls to
        	// the else branch and throws.
        	if (o1 instanceof Number)
        	{
        		Number n1 = (Number) o1;
        		Number n2 = (Number) o2;
        		
        		// Equal integer parts count as a match, so 3.7 >= 3.2 becomes 3 >= 3 and yields
        		// true, while 3 >= 4 yields false.
        		returnObject = new Boolean(n1.intValue() >= n2.intValue());
        	}
            else if (o1 instanceof Character)
           	{
           		Character c1 = (Character) o1;
           		Character c2 = (Character) o2;
           		
           		// Characters compare by their UTF-16 code units, so 'a' >= 'Z' is 97 >= 90 and
           		// yields true.
           		returnObject = new Boolean(c1.charValue() >= c2.charValue());
           	}
           	else
           	{
           		throw new IllegalExpressionArgument("Invalid argument type for operator");
           	}
        } 
        catch (ClassCastException e)
        {
       		throw new IllegalExpressionArgument("Invalid argument type for operator");
        }
        
		// Exit is traced only on success; a thrown IllegalExpressionArgument leaves the entry
		// trace without a matching exit.
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getValue()", returnObject);
		}
		return returnObject;
    }

    /**
     * Get the string value of this token
     */
    public String toString() 
	{
		return ">=";
    }
}
