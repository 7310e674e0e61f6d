/*
 * Turns a list of string pieces into expression tokens, one per call. Each getTokenForStringList
 * call takes the next non-blank piece off the front of the list and merges it with a following "="
 * where that forms a two-character operator. Single characters from the operators array map to
 * operator tokens. Other text becomes an OR or AND operator for the words "or" and "and", a
 * NumericConstant when it parses as an int, and a SymbolToken otherwise. Every factory method
 * builds a fresh instance, which matters because binary operators keep their operands in fields.
 */
package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.List;

public class ExpressionTokenFactoryDefaultImpl implements IExpressionTokenFactory
{
    
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n5724-L62\n\n(C) Copyright Example Company 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\n"; //$NON-NLS$
    public static final String ID =       "@(#)96 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/expressionparser/ExpressionTokenFactoryDefaultImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/1/07 16:08:23"; //$NON-NLS$
    public static final String MAINT =    "@(#)  169971"; //$NON-NLS$
    
	public static final String TRACE_LOGGER =
		"CYN.trc.toolkit.ai.expressionparser.ExpressionTokenFactoryDefaultImpl"; //$NON-NLS$

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * Being protected, instances can be created only from this package or a subclass.
     */
    protected ExpressionTokenFactoryDefaultImpl()
    {
        super();
    }
    
    /*
     * Get list of operators
     */
    public char[] getOperators() {
    	// Returns the static array itself rather than a copy, so every caller sees the same twelve
    	// characters.
    	return(operators);
   	}
	
	/*
	 * Get valid operator array
	 */
	private static final char operators[] = {'|', '&', '(', ')', '!', '*', '/', '+', '-', '>', '<', '='};
	
	/**
	 * Reads from the caller's list and removes each piece it takes, so repeated calls walk the
	 * list front to back; it returns null once no non-blank piece is left.
	 */
	public IExpressionToken getTokenForStringList(List inputTokens) {
		if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID,
							  this,
							  "getTokenForStringList(List inputTokens)",
							  inputTokens);
		}
		IExpressionToken returnToken = null;
		// The empty start value makes the loop below run at least once whenever the list has
		// entries.
		String inputToken = "";
		// Remove leading empty strings
		while(inputTokens.size() > 0 && inputToken.length() == 0) {
			// Blank and whitespace-only pieces are dropped; for example, "", "  ", "x" yields "x"
			// and leaves the list empty.
			inputToken = ((String)inputTokens.remove(0)).trim();
		}
		
        if(inputToken.length() > 0) {

            if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                traceLogger.log(LogLevel.DEBUG_MID,
                                this,
                                "getTokenForStringList(List inputTokens)",
                                "Next input token is "+inputToken);
            }

			String lookaheadToken = "";
			// The next entry is only peeked here; it is removed only when it completes a
			// two-character operator.
			if(inputTokens.size() > 0) {
				lookaheadToken = ((String)inputTokens.get(0)).trim();
			}
    		// Check operators
    		if(inputToken.length() == 1) {
    			char arg = inputToken.charAt(0);
    			switch(arg) {
    				case '|' : 
    					returnToken = getOROperatorToken();
    					break;
    
    				case '&' :
    					returnToken = getANDOperatorToken();
    					break;
    					
    				case '=' :
    					// Possible 2 char operators
    					// [==, =]
    					if(lookaheadToken.equals("=")) {
    						inputTokens.remove(0);
    						returnToken = getEqualOperatorToken();
    					}
    					else {
    						// A lone "=" is not an operator on its own; it is not "or", "and" or
    						// an int, so it becomes a SymbolToken.
    						returnToken = getTokenForString(inputToken);
    					}
    					break;
    					
    				case '>' :
    					// Possible 2 char operators
    					// [>=, >]
    					if(lookaheadToken.equals("=")) {
    						inputTokens.remove(0);
    						returnToken = getGreaterThanOrEqualOperatorToken();
    					}
    					else 
    					{
    						returnToken = getGreaterThanOperatorToken();
    					}
    					break;
    					
    				case '<' :
    					// Possible 2 char operators
    					// [<=, <]
    					if(lookaheadToken.equals("=")) {
	                        inputTokens.remove(0);
	                        returnToken = getLessThanOrEqualOperatorToken();
	                    }
	                    else 
	                    {
	                        returnToken = getLessThanOperatorToken();
	                    }
	                    break;
										
	                    
    				case '!' :
    					// Possible 2 char operators
    					// [!=, !]
    					if(lookaheadToken.equals("=")) {
    						inputTokens.remove(0);
    						returnToken = getNotEqualOperatorToken();
    					}
    					else 
    					{
    						returnToken = getNotOperatorToken();
    					}
    					break;
    					
    				case '+' :
	                    returnToken = getPlusOperatorToken();
	                    break;
	                    
    				case '-' :
    					returnToken = getMinusOperatorToken();
    					break;
    					
    				case '*' :
    					returnToken = getMultiplyOperatorToken();
    					break;
    					
    				case '/' :
    					returnToken = getDivideOperatorToken();
    					break;
    					
    				case '(' :
    				    returnToken = getOpenParenOperatorToken();
    				    break;
    				    				    
    				case ')' :
    				    returnToken = getCloseParenOperatorToken();
    				    break;	
    				    
    				default :
    					returnToken = getTokenForString(inputToken);
    					break;		    					
				}				
			}
			// The token can be null here only for pieces longer than one character, because every
			// switch case sets one.
			if(returnToken == null) {
				returnToken = getTokenForString(inputToken);
			}
        }
		if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID,
							  this,
							  "getTokenForStringList(List inputTokens)",
							  returnToken);
		}
        return returnToken;
    }

	/*
	 * Factory Methods
	 */
	private IExpressionToken getTokenForString(String inputToken) {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX,
    							  this,
    							  "getTokenForString(String inputToken)",
    							  inputToken);
		}
		IExpressionToken returnObject;
		// Matching ignores case, so "OR", "Or" and "or" all give an OROperator.
		if(inputToken.equalsIgnoreCase("or")) {
			returnObject = getOROperatorToken();
		}
		else if(inputToken.equalsIgnoreCase("and")) {
			returnObject = getANDOperatorToken();
		}
		else {
			try {
				// Integer.parseInt accepts an optional sign, so "42" and "-7" become numeric
				// constants, while "3.5" or a value beyond the int range throws and falls back to
				// a symbol.
				int intValue = Integer.parseInt(inputToken);
				returnObject = getNumericToken(intValue);
			}
			catch(NumberFormatException nfe) {
				returnObject = getSymbolToken(inputToken);
			}
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX,
    							  this,
    							  "getTokenForString(String inputToken)",
    							  returnObject);
		}
		return(returnObject);
	}


	public IExpressionToken getSymbolToken(String inputToken) {
		return(new SymbolToken(inputToken));
	}
	
	public IExpressionToken getNumericToken(int value) {
		return(new NumericConstant(value));
	}

	public IExpressionToken getANDOperatorToken() {
		return(new ANDOperator());
	}
	
	public IExpressionToken getCloseParenOperatorToken() {
		return(new CloseParenOperator());
	}
	
	public IExpressionToken getDivideOperatorToken() {
		return(new DivideOperator());
	}
	
	public IExpressionToken getEqualOperatorToken() {
		return(new EqualOperator());
	}
	
	public IExpressionToken getGreaterThanOperatorToken() {
		return(new GreaterThanOperator());
	}
	
	public IExpressionToken getGreaterThanOrEqualOperatorToken() {
	    return(new GreaterThanOrEqualOperator());
	}
	
	public IExpressionToken getLessThanOperatorToken() {
		return(new LessThanOperator());
	}
	
	public IExpressionToken getLessThanOrEqualOperatorToken() {
		return(new LessThanOrEqualOperator());
	}
	
	public IExpressionToken getMinusOperatorToken() {
		return(new MinusOperator());
	}
	
	public IExpressionToken getMultiplyOperatorToken() {
        return(new MultiplyOperator());
    }
	
	public IExpressionToken getNotEqualOperatorToken() {
		return(new NotEqualOperator());
	}
	
	public IExpressionToken getNotOperatorToken() {
		return(new NOTOperator());
	}
	
	public IExpressionToken getOpenParenOperatorToken() {
		return(new OpenParenOperator());
	}
	
	public IExpressionToken getOROperatorToken() {
		return(new OROperator());
	}
	
	public IExpressionToken getPlusOperatorToken() {
		return(new PlusOperator());
	}
}
