/*
 * Holds the single value of a count statistic as a string. The value comes either from a DOM child
 * named Count, through processSpecific(Node), or from a CountStatisticData object, through
 * processSpecific(JmxData). Both overloads write the same field, so whichever ran last wins.
 * setSpecificProperties then copies that value, together with the statistic type, into a caller's
 * Properties object.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.CountStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JmxData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

import org.w3c.dom.Node;

/**
 * This extends JMXStatistic and captures Count specific attributes.
 */
public class JMXCountStatistic extends JMXStatistic implements Constants {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)65   1.3.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXCountStatistic.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:33"; //$NON-NLS-1$

    private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXCountStatistic";

    /**
     * One logger is shared by every instance and is fetched once, when the class loads, under the
     * TRACE_LOGGER name.
     */
    private static final IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(TRACE_LOGGER);

    public static final String MAINT = "@(#)PK81336"; //$NON-NLS-1$

    /**
     * This stays null until a processSpecific call fills it. It is kept as text whichever source
     * supplied it.
     */
    private String count;

    /**
     * Constructor.
     * 
     * @param node
     *            DOM node
     */
    public JMXCountStatistic(Node node) {
        super(node);
        String method = "JMXCountStatistic(Node node)"; //$NON-NLS-1$
        // Each trace call is guarded by isLogging, so no entry or exit record is built while
        // DEBUG_MAX tracing is off.
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, node);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, node);
        }
    }

    /**
     * Constructor.
     * 
     * @param jmxData
     *            JmxData object.
     */
    public JMXCountStatistic(JmxData jmxData) {
        super(jmxData);
        String method = "JMXCountStatistic(Node node)"; //$NON-NLS-1$
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, jmxData);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, jmxData);
        }
    }

    /**
     * Processes DOM node.
     * 
     * @param tempNode
     *            DOM Node
     */
    public void processSpecific(Node tempNode) {
        String method = "processSpecific(Node tempNode)"; //$NON-NLS-1$
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, tempNode);
        }
        // The node name is trimmed before the case-sensitive match, so a name padded with
        // whitespace still matches. Any other name leaves count unchanged, including a value set
        // earlier.
        if (tempNode.getNodeName().trim().equals("Count")) //$NON-NLS-1$
            count = getNodeValue(tempNode, "Count"); //$NON-NLS-1$
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    }

    /**
     * Processes the JmxData object.
     * 
     * @param jmxData
     *            - the JmxData object.
     */
    public void processSpecific(JmxData jmxData) {
        String method = "processSpecific(JmxData jmxData)"; //$NON-NLS-1$
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, jmxData);
        }

        // The cast throws ClassCastException unless jmxData is a CountStatisticData. For example,
        // a getCount of 42 is stored as the text "42".
        long countData = ((CountStatisticData) jmxData).getCount();
        count = String.valueOf(countData);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    }

    /**
	 * Updates Properties object with CountStatistic specific attributes.
	 * 
	 * @param attrProperties
	 *            CountStatistic properties.
	 */
	public void setSpecificProperties(Properties attrProperties) {
		// String.valueOf turns a count never filled into the text "null", because Properties
		// rejects null values. The Jsr77type entry below replaces any Jsr77type value already in
		// attrProperties.
		String method = "setProperties()"; //$NON-NLS-1$
	    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
	    	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, attrProperties);
	    }

		// set 'count' property
		attrProperties.setProperty("Count", String.valueOf(count)); //$NON-NLS-1$

		// set the JSR-77 statistic type
		attrProperties.setProperty("Jsr77type", "CountStatistic"); //$NON-NLS-1$ //$NON-NLS-2$

	    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
	    	traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	    }
	}


}
