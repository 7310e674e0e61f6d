/*
 * Evaluates a binary greater-than test on the two operand tokens held by the BinaryOperator base
 * and returns a Boolean. getValue evaluates both operands first. It then picks a numeric or a
 * character comparison from the type of the left operand alone and expects the right operand to be
 * of the same kind. Any other pairing ends in IllegalExpressionArgument. The result is traced at
 * DEBUG_MID when that level is on.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * An expression Greater Then operator
 */
public class GreaterThanOperator extends BinaryOperator {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Inc.\n\n5724-L62\n\n(C) Copyright Example Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Inc.\n";

	// Constants for identifying the source code
	public static final String ID = "@(#)97 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/GreaterThanOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:23";
	public static final String MAINT = "@(#)  169971";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.expressionparser.GreaterThanOperator";
	/**
	 * One logger is shared by every instance and is looked up once, by the TRACE_LOGGER name, when
	 * the class loads.
	 */
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * Constructor
     */
    protected GreaterThanOperator() 
	{
		// The level check keeps the entry and exit calls off the construction path when tracing is
		// off.
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "GreaterThanOperator()");
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "GreaterThanOperator()");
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
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getValue()");
		}

       	// Get the values
       	Object o1 = token1.getValue();
       	// Both operands are evaluated before any type check, so an ExpressionParseException from
       	// either one propagates unchanged.
       	Object o2 = token2.getValue();
        Boolean returnObject = null;
        
        try 
        {
        	if (o1 instanceof Number)
        	{
        		Number n1 = (Number) o1;
        		Number n2 = (Number) o2;
        		
        		// intValue truncates fractions, so 2.9 > 2.1 compares 2 > 2 and yields false.
        		returnObject = new Boolean(n1.intValue() > n2.intValue());
        	}
            else if (o1 instanceof Character)
           	{
           		Character c1 = (Character) o1;
           		// A right operand that is not a Character, such as a Number, fails this cast and
           		// is reported through the catch below.
           		Character c2 = (Character) o2;
           		
           		returnObject = new Boolean(c1.charValue() > c2.charValue());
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
		return ">";
    }
}
