/*
 * Tests two popped operands for equality and returns a Boolean. The type of the left value selects
 * the comparison (Number, Boolean, Character or String), and the right value is cast to that same
 * type. A mismatch, or any other left type including null, becomes an IllegalExpressionArgument.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

public class EqualOperator extends BinaryOperator
{
    
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n5724-L62\n\n(C) Copyright Example Company 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\n"; //$NON-NLS$
    public static final String ID =       "@(#)94 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/EqualOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:21"; //$NON-NLS$
    public static final String MAINT =    "@(#)  169971"; //$NON-NLS$
    
	public static final String TRACE_LOGGER =
		"CYN.trc.toolkit.ai.expressionparser.EqualOperator"; //$NON-NLS$

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
	/**
	 * Note: Constructed by Expression Factory only
	 */
    protected EqualOperator()
    {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX,
							  this,
							  "EqualOperator()");
			traceLogger.exit(LogLevel.DEBUG_MAX,
							  this,
							  "EqualOperator()");
		}
    }
    

	/*
	 * Get Priority of Expression Token
	 */
	public int getPriority() {
        return PRIO_EQUAL;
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
		Object o1 = token1.getValue();
		Object o2 = token2.getValue();
        Boolean returnObject = null;
        try {
        	// instanceof is false for null, so a null left value falls through every branch to the
        	// error at the end.
        	if(o1 instanceof Number) {
	        	Number n1 = (Number)o1;
	        	Number n2 = (Number)o2;
	        	// Numbers are compared after intValue, so both sides are taken as ints; for
	        	// example, 5 == 5 gives true.
	        	returnObject = new Boolean(n1.intValue() == n2.intValue());
        	}
        	else if(o1 instanceof Boolean) {
	        	Boolean b1 = (Boolean)o1;
	        	Boolean b2 = (Boolean)o2;
	        	returnObject = new Boolean(b1.booleanValue() == b2.booleanValue());
        	}
			else if(o1 instanceof Character) {
    			Character c1 = (Character)o1;
    			Character c2 = (Character)o2;
    			returnObject = new Boolean(c1.charValue() == c2.charValue());
    		}
    		else if(o1 instanceof String) {
    			String s1 = (String)o1;
    			String s2 = (String)o2;
    			// Strings are compared by content and case-sensitively, so "abc" == "ABC" is
    			// false; a null right value passes the cast and compares as false.
    			returnObject = new Boolean(s1.equals(s2));
    		}
        	else {
        		throw new IllegalExpressionArgument("Invalid argument type for operator");
        	}
        }
        catch(ClassCastException cce) {
    		// This is reached when the right value's type differs from the left's, for example a
    		// Number compared with a String.
    		throw new IllegalExpressionArgument("Invalid argument type for operator");
        }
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
		return("==");
	}

}
