/*
 * Token for a closing parenthesis; it has no value and its evaluate leaves the stack unchanged, so
 * it contributes only through its priority, type and text. It also carries a synthetic flag. The
 * protected constructor used by the factory always makes a non-synthetic token, while the
 * package-private constructor lets code in this package choose the flag.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.Stack;

public class CloseParenOperator implements IExpressionToken
{
    
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n5724-L62\n\n(C) Copyright Example Company 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\n"; //$NON-NLS$
    public static final String ID =       "@(#)92 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/CloseParenOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:20"; //$NON-NLS$
    public static final String MAINT =    "@(#)  169971"; //$NON-NLS$
    
	public static final String TRACE_LOGGER =
		"CYN.trc.toolkit.ai.expressionparser.CloseParenOperator"; //$NON-NLS$

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
    /**
     * The flag is fixed at construction and only reported through isSynthetic; BinaryOperator
     * answers false to the same query.
     */
    private boolean synthetic;
    
	/**
	 * Note: Constructed by Expression Factory only
	 */
    protected CloseParenOperator()
    {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX,
							  this,
							  "CloseParenOperator()");
			traceLogger.exit(LogLevel.DEBUG_MAX,
							  this,
							  "CloseParenOperator()");
		}
        synthetic = false;
    }    

	CloseParenOperator(boolean synthetic)
	{
		// The guard means the Boolean wrapper for the trace argument is created only when
		// DEBUG_MAX tracing is on.
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX,
							  this,
							  "CloseParenOperator(boolean synthetic)",
							  new Boolean(synthetic));
			traceLogger.exit(LogLevel.DEBUG_MAX,
							  this,
							  "CloseParenOperator(boolean synthetic)");
		}
		this.synthetic = synthetic;
	}

	/*
	 * Get Priority of Expression Token
	 */
	public int getPriority() {
        return PRIO_CLOSE_PAREN;
	}
	
	public boolean isSynthetic() {
        return(synthetic);
    }
    
	public byte getType() {
        return(TOKEN_TYPE_CLOSE_PAREN);
    }

	/*
	 * Get Value of Expression Token
	 */	
    public Object getValue()
    {
        // Returns null, since a parenthesis carries no operand value.
        return(null);
    }

    /**
     * Leaves the stack untouched: unlike BinaryOperator.evaluate, nothing is popped and no
     * operands are stored.
     */
    public void evaluate(Stack stack) {}

	/*
	 * Get String representation of Expression Token
	 */ 
	public String toString() {
		return(")");
	}
}
