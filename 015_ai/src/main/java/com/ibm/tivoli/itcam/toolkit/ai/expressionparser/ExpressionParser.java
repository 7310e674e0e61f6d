package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Evaluates an expression such as "a==b &amp;&amp; !c" with the tokens of an
 * IExpressionTokenFactory: the text is split at the factory's operator characters, the tokens are
 * put in postfix order by priority (parentheses group, NOT binds tightest, binary operators of
 * equal priority go left to right) and the postfix list is evaluated on a stack.
 * "&amp;&amp;" and "||" are read as "&amp;" and "|".
 */
public class ExpressionParser {

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.expressionparser.ExpressionParser"; //$NON-NLS$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	private final IExpressionTokenFactory factory;

	public ExpressionParser() {
		this(new ExpressionTokenFactoryDefaultImpl());
	}

	public ExpressionParser(IExpressionTokenFactory factory) {
		this.factory = factory;
	}

	/**
	 * @return the value of the expression (Boolean, Integer or String)
	 */
	public Object evaluate(String expression) throws ExpressionParseException {
		List postfix = toPostfix(tokenize(expression));
		Stack stack = new Stack();
		for (int i = 0; i < postfix.size(); i++) {
			IExpressionToken token = (IExpressionToken) postfix.get(i);
			token.evaluate(stack);
			stack.push(token);
		}
		if (stack.size() != 1) {
			throw new ExpressionParseException("Malformed expression: " + expression);
		}
		Object value = ((IExpressionToken) stack.pop()).getValue();
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.log(LogLevel.DEBUG_MID, this, "evaluate(String expression)", expression + " = " + value);
		}
		return value;
	}

	private List tokenize(String expression) {
		char[] operators = factory.getOperators();
		List pieces = new ArrayList();
		StringBuffer current = new StringBuffer();
		for (int i = 0; i < expression.length(); i++) {
			char c = expression.charAt(i);
			boolean isOperator = false;
			for (int j = 0; j < operators.length; j++) {
				if (operators[j] == c) {
					isOperator = true;
					break;
				}
			}
			if (isOperator) {
				addPiece(pieces, current);
				// && and || are the same as & and |
				if ((c == '&' || c == '|') && i + 1 < expression.length() && expression.charAt(i + 1) == c) {
					i++;
				}
				pieces.add(String.valueOf(c));
			} else if (Character.isWhitespace(c)) {
				addPiece(pieces, current);
			} else {
				current.append(c);
			}
		}
		addPiece(pieces, current);
		List tokens = new ArrayList();
		while (pieces.size() > 0) {
			IExpressionToken token = factory.getTokenForStringList(pieces);
			if (token != null) {
				tokens.add(token);
			}
		}
		return tokens;
	}

	private static void addPiece(List pieces, StringBuffer current) {
		if (current.length() > 0) {
			pieces.add(current.toString());
			current.setLength(0);
		}
	}

	private List toPostfix(List tokens) throws ExpressionParseException {
		List output = new ArrayList();
		Stack operators = new Stack();
		for (int i = 0; i < tokens.size(); i++) {
			IExpressionToken token = (IExpressionToken) tokens.get(i);
			switch (token.getType()) {
			case IExpressionToken.TOKEN_TYPE_SYMBOL:
				output.add(token);
				break;
			case IExpressionToken.TOKEN_TYPE_OPEN_PAREN:
			case IExpressionToken.TOKEN_TYPE_UNARY_OPERATOR:
				operators.push(token);
				break;
			case IExpressionToken.TOKEN_TYPE_CLOSE_PAREN:
				while (true) {
					if (operators.isEmpty()) {
						throw new ExpressionParseException("Unbalanced parenthesis");
					}
					IExpressionToken top = (IExpressionToken) operators.pop();
					if (top.getType() == IExpressionToken.TOKEN_TYPE_OPEN_PAREN) {
						break;
					}
					output.add(top);
				}
				break;
			default:
				while (!operators.isEmpty()) {
					IExpressionToken top = (IExpressionToken) operators.peek();
					if (top.getType() == IExpressionToken.TOKEN_TYPE_OPEN_PAREN
							|| top.getPriority() < token.getPriority()) {
						break;
					}
					output.add(operators.pop());
				}
				operators.push(token);
			}
		}
		while (!operators.isEmpty()) {
			IExpressionToken top = (IExpressionToken) operators.pop();
			if (top.getType() == IExpressionToken.TOKEN_TYPE_OPEN_PAREN) {
				throw new ExpressionParseException("Unbalanced parenthesis");
			}
			output.add(top);
		}
		return output;
	}
}
