package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.expressionparser.ExpressionParseException;
import com.ibm.tivoli.itcam.toolkit.ai.expressionparser.ExpressionParser;

/**
 * Evaluates the enabledProperty expression of a tag against the system properties.
 */
public class PropertyExpression {

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.PropertyExpression"; //$NON-NLS-1$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * @return 1 when the expression is true, 2 when false, 0 (unknown) when it has no boolean
	 *         value, for example a property that is not set, or cannot be parsed
	 */
	public static byte getEnabledFromBooleanPropertyExpression(String expression) {
		byte result = 0;
		try {
			Object value = new ExpressionParser().evaluate(expression);
			if (value instanceof Boolean) {
				result = ((Boolean) value).booleanValue() ? (byte) 1 : (byte) 2;
			}
		} catch (ExpressionParseException e) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.log(LogLevel.DEBUG_MIN, PropertyExpression.class,
						"getEnabledFromBooleanPropertyExpression(String expression)", //$NON-NLS-1$
						"Expression " + expression + " has no value: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return result;
	}
}
