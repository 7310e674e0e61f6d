package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import java.util.List;

/**
 * This factory is used to return all of the tokens that the parser
 * will need when creating a expression.  If you want to create
 * you own language for the parser, you would create your own
 * factory that returns specific tokens.
 */
public interface IExpressionTokenFactory {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Inc.\n\n5724-L62\n\n(C) Copyright Example Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Inc.\n";

	// Constants for identifying the source code
	public static final String ID = "@(#)00 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/IExpressionTokenFactory.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:25";
	public static final String MAINT = "@(#)  169971";

    /**
     * Get the known operators of this language.  This is used
     * by the parser to aid in figuring out symbols and operators
     */
    public char[] getOperators();
    
    /**
     * Get the expression token for the given list of strings. This is used by the string
     * tokenizer to generate the expression.  Example of how to use this is:
     *      "func(27, 28)
     * We get "func", "(", "27", ",", 28", and ")" as string lists.  We need to convert
     * this into something that we understand
     * 
     * Return null to indicate that we don't want this to be a token.  For example, we really
     * don't care about spaces
     */
    public IExpressionToken getTokenForStringList(List stringTokenList);
    
    /**
     * Get a token for the given symbol
     */
    public IExpressionToken getSymbolToken(String expression);
    
    /**
     * Get a token for the give integer numeric value
     */
    public IExpressionToken getNumericToken(int value);
    
    // The following tokens represent the known operators of this language
    public IExpressionToken getANDOperatorToken();
    /**
     * Every getter is abstract, so a factory for another language must return a token for each
     * operator here, parentheses included, even if its syntax never uses one.
     */
    public IExpressionToken getCloseParenOperatorToken();
    public IExpressionToken getDivideOperatorToken();
    public IExpressionToken getEqualOperatorToken();
    public IExpressionToken getGreaterThanOperatorToken();
    public IExpressionToken getGreaterThanOrEqualOperatorToken();
    public IExpressionToken getLessThanOperatorToken();
    public IExpressionToken getLessThanOrEqualOperatorToken();
    public IExpressionToken getMinusOperatorToken();
    public IExpressionToken getMultiplyOperatorToken();
    public IExpressionToken getNotEqualOperatorToken();
    public IExpressionToken getNotOperatorToken();
    public IExpressionToken getOpenParenOperatorToken();
    public IExpressionToken getOROperatorToken();
    public IExpressionToken getPlusOperatorToken();
}
