/*
 * Keeps the lower and upper bound of a boundary statistic as text and adds them to an attribute's
 * Properties record. The bounds are filled either one node at a time by processSpecific(Node), or
 * both at once from a BoundaryStatisticData by processSpecific(JmxData). setSpecificProperties
 * then writes LowerBound, UpperBound and the Jsr77type tag.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.BoundaryStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JmxData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

import org.w3c.dom.Node;

public class JMXBoundaryStatistic extends JMXStatistic implements Constants {
    // copyright string
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)63   1.3.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXBoundaryStatistic.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:29";

    private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXBoundaryStatistic";
    private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
    public static final String MAINT = "@(#)" + "PK81336";
    /**
     * Null until the matching processSpecific overload sets it. After that it holds either the
     * value taken from the node or the decimal text of a long.
     */
    private String lowerBound;
    private String upperBound;

    /**
     * Both constructors add only trace logging to what the JMXStatistic constructor does with the
     * node or data object.
     */
    public JMXBoundaryStatistic(Node temp) {
        super(temp);
        String method = "JMXBoundaryStatistic(Node node)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, temp);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, temp);
        }

    }

    public JMXBoundaryStatistic(JmxData jdata) {
        super(jdata);
        String method = "JMXBoundaryStatistic(JmxData jmxData)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, jdata);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, jdata);
        }
    }

    /**
     * Only a node whose trimmed name is exactly LowerBound or UpperBound is used. A node named
     * "lowerbound" or anything else leaves both fields unchanged.
     */
    public void processSpecific(Node tempNode) {
        String method = "processSpecific(tempNode)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, tempNode);
        }

        if (tempNode.getNodeName().trim().equals("LowerBound")) {
            lowerBound = getNodeValue(tempNode,"LowerBound");
        } else if (tempNode.getNodeName().trim().equals("UpperBound")) {
            upperBound = getNodeValue(tempNode,"UpperBound");
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    }

	public void processSpecific(JmxData jdata) {
		String method = "processSpecific(JmxData jmxData)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, jdata);
		}

		// Throws ClassCastException unless jdata is a BoundaryStatisticData. Both bounds are
		// longs, so a lower bound of -5 is stored as "-5".
		BoundaryStatisticData bData = (BoundaryStatisticData) jdata;
		long lbnd = bData.getLowerBound();
		lowerBound = String.valueOf(lbnd);
		
		long ubnd = bData.getUpperBound();
		upperBound = String.valueOf(ubnd);

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}
        
    

    /**
     * A bound that processSpecific did not set is stored as the text "null", since Properties
     * refuses null values.
     */
    public void setSpecificProperties(Properties attrProperties) {
        String method = "setProperties()";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }
        attrProperties.setProperty("LowerBound", String.valueOf(lowerBound));
        attrProperties.setProperty("UpperBound", String.valueOf(upperBound));
        // Fixed tag that sets this record apart from the AverageStatistic one written under the
        // same key.
        attrProperties.setProperty("Jsr77type", "BoundaryStatistic");
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, attrProperties);
        }
    } // end of public void setSpecificProperties(Properties attrProperties)
}
