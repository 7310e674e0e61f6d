/*
 * Base class for two-operand tokens: evaluate pops the operands from the evaluation stack into
 * token1 and token2, and each subclass's getValue later combines their values. Because the
 * operands live in instance fields, one instance holds one pair at a time, and evaluate must run
 * before getValue.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.EmptyStackException;
import java.util.Stack;

abstract class BinaryOperator implements IExpressionToken
{

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n5724-L62\n\n(C) Copyright Example Company 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\n"; //$NON-NLS$
    public static final String ID =       "@(#)91 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/BinaryOperator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:19"; //$NON-NLS$
    public static final String MAINT =    "@(#)  169971"; //$NON-NLS$
    
	public static final String TRACE_LOGGER =
		"CYN.trc.toolkit.ai.expressionparser.BinaryOperator"; //$NON-NLS$

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
	/**
	 * Holds the left operand; evaluate sets it and subclasses read it in getValue, just as they do
	 * token2 for the right side.
	 */
	protected IExpressionToken token1;
	protected IExpressionToken token2;
	
	public boolean isSynthetic() {
		return(false);
	}
	
	public byte getType() {
		return(TOKEN_TYPE_BINARY_OPERATOR);
	}
	
	public void evaluate(Stack stack)
	throws ExpressionParseException
	{
		try {
		   	// The top of the stack is the right operand, so it is popped first; with a stack of 7
		   	// then 2 (2 on top), token2 is 2 and token1 is 7, which gives 7 / 2 in DivideOperator.
		   	token2 = (IExpressionToken)stack.pop();
		   	token1 = (IExpressionToken)stack.pop();
		}
		catch(EmptyStackException ese) {
			// With only one entry on the stack, that entry has already been popped into token2
			// when this error is raised.
			throw new IllegalExpressionArgument("Not enough operands available");
		}		
	}
}
