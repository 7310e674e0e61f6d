/*
 * Holds the six values of an average statistic as text and writes them into an attribute's
 * Properties record. The two constructors match two ways of filling the values.
 * processSpecific(Node) takes one value per child element, chosen by element name.
 * processSpecific(JmxData) copies all six at once from an AverageStatisticData.
 * setSpecificProperties then writes the six keys plus a Jsr77type tag, so it belongs after the
 * values are filled.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.AverageStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JmxData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

import org.w3c.dom.Node;

public class JMXAverageStatistic extends JMXStatistic implements Constants {
    // copyright string
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)38   1.3.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXAverageStatistic.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:28";

    private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXAverageStatistic";
    private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

    public static final String MAINT = "@(#)" + "PK81336" ;
    /**
     * Each of these six fields holds its value as text, or null until a processSpecific call sets
     * it.
     */
    private String count;
    private String max;
    private String min;
    private String total;
    private String sumOfSquares;
    private String mean;

    /**
     * Adds no work of its own beyond trace logging; everything else is left to the JMXStatistic
     * constructor.
     */
    public JMXAverageStatistic(Node temp) {
        super(temp);
        String method = "JMXAverageStatistic(Node node)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, temp);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, temp);
        }
    }

    public JMXAverageStatistic(JmxData jdata) {
        super(jdata);
        String method = "JMXAverageStatistic(JmxData jmxData)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, jdata);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, jdata);
        }
    }

    /**
     * Handles a single node per call. The trimmed node name is compared case-sensitively with six
     * fixed names, and a node matching none, such as "count" or "Other", changes nothing. A name
     * seen again overwrites the earlier value.
     */
    public void processSpecific(Node tempNode) {
        String method = "processSpecific(Node tempNode)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, tempNode);
        }

        if (tempNode.getNodeName().trim().equals("Count")) {
            count = getNodeValue(tempNode,"Count");
        } else if (tempNode.getNodeName().trim().equals("Max")) {
            max = getNodeValue(tempNode,"Max");
        } else if (tempNode.getNodeName().trim().equals("Min")) {
            min = getNodeValue(tempNode,"Min");
        } else if (tempNode.getNodeName().trim().equals("Total")) {
            total = getNodeValue(tempNode,"Total");
        } else if (tempNode.getNodeName().trim().equals("SumOfSquares")) {
            sumOfSquares = getNodeValue(tempNode,"SumOfSquares");
        } else if (tempNode.getNodeName().trim().equals("Mean")) {
            mean = getNodeValue(tempNode,"Mean");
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

		// Throws ClassCastException unless jdata is an AverageStatisticData. Unlike the node path,
		// this sets all six fields in one call.
		AverageStatisticData aData = (AverageStatisticData) jdata;
		// Count, Max, Min and Total are longs, so they print without a decimal point; a count of
		// 12 becomes "12".
		long cnt = aData.getCount();
		count = String.valueOf(cnt);

		long mx = aData.getMax();
		max = String.valueOf(mx);

		long mn = aData.getMin();
		min = String.valueOf(mn);

		long tot = aData.getTotal();
		total = String.valueOf(tot);
		
		// The sum of squares and the mean are doubles, so String.valueOf always adds a decimal
		// part: a mean of 4 becomes "4.0", and NaN becomes "NaN".
		double sum = aData.getSumOfSquares();
		sumOfSquares = String.valueOf(sum);

		double amean = aData.getMean();
		mean = String.valueOf(amean);

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}
    
    
    /**
     * Run this after processSpecific; a field still null is stored as the text "null", since
     * Properties refuses null values.
     */
    public void setSpecificProperties(Properties attrProperties) {
        String method = "setSpecificProperties(Properties attrProperties)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }
        attrProperties.setProperty("Count", String.valueOf(count));
        attrProperties.setProperty("Min", String.valueOf(min));
        attrProperties.setProperty("Max", String.valueOf(max));
        attrProperties.setProperty("Total", String.valueOf(total));
        attrProperties.setProperty("SumOfSquares", String.valueOf(sumOfSquares));
        attrProperties.setProperty("Mean", String.valueOf(mean));
        // Same key as in JMXBoundaryStatistic but with a different fixed value, so a record shows
        // which kind of statistic filled it.
        attrProperties.setProperty("Jsr77type","AverageStatistic");
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, attrProperties);
        }
    } // end of public void setSpecificProperties(Properties attrProperties)
}
