/*
 * Performs integer division on the two operands popped by BinaryOperator.evaluate. Both operand
 * values are read before any check, each is reduced to an int, and the quotient is returned as an
 * Integer. A left value that is not a Number, a right value that cannot be cast to Number, or a
 * zero divisor each becomes an IllegalExpressionArgument.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

public class DivideOperator extends BinaryOperator
{
    
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n5724-L62\n\n(C) Copyright Example Company 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\n"; //$NON-NLS$
    public static final String ID =       "@(#)93 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/DivideOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:20"; //$NON-NLS$
    public static final String MAINT =    "@(#)  169971"; //$NON-NLS$
    
	public static final String TRACE_LOGGER =
		"CYN.trc.toolkit.ai.expressionparser.DivideOperator"; //$NON-NLS$

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
	/**
	 * Note: Constructed by Expression Factory only
	 */
    protected DivideOperator()
    {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX,
							  this,
							  "DivideOperator()");
			traceLogger.exit(LogLevel.DEBUG_MAX,
							  this,
							  "DivideOperator()");
		}
    }
    

	/*
	 * Get Priority of Expression Token
	 */
	public int getPriority() {
        return PRIO_MULT_DIV;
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
		// Both sides are evaluated before the type check below, so an error raised by either
		// token's getValue comes before any type or division error.
		Object o1 = token1.getValue();
		Object o2 = token2.getValue();
        Integer returnObject = null;
        try {
        	// Only the left value is tested here; a non-Number right value fails the cast two
        	// lines down and is reported with the same message.
        	if(!(o1 instanceof Number)) {
        		throw new IllegalExpressionArgument("Invalid argument type for operator");
        	}
        	Number n1 = (Number)o1;
        	Number n2 = (Number)o2;
        	// Java int division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3. A
        	// divisor of 0 throws ArithmeticException, which is turned into "Division by zero"
        	// below.
        	returnObject = new Integer(n1.intValue() / n2.intValue());
        }
        catch(ClassCastException cce) {
    		throw new IllegalExpressionArgument("Invalid argument type for operator");
        }
        catch(ArithmeticException ae) {
    		throw new IllegalExpressionArgument("Division by zero");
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
		return("/");
	}

}
