package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.BoundedRangeStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JmxData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

import org.w3c.dom.Node;

/**
 * This extends JMXStatistic and captures BoundedRange specific attributes.
 */
public class JMXBoundedRangeStatistic extends JMXStatistic implements Constants {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)64   1.3.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXBoundedRangeStatistic.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:31"; //$NON-NLS-1$
    
    private static final String TRACE_LOGGER = 
        "CYN.trc.jmxe.itcam.toolkit.acquire.JMXBoundedRangeStatistic";  
    private static final IExtendedLogger traceLogger = 
        LogUtil.getTraceLogger(TRACE_LOGGER);
    
    public static final String MAINT = "@(#)PK81336"; //$NON-NLS-1$
    
    /**
     * Values stay as strings because the DOM path copies node text unparsed; nothing here checks
     * that lowerBound <= current <= upperBound.
     */
    private String lowerBound, upperBound, current, highWaterMark, lowWaterMark;
    
    /**
     * Constructor.
     * 
     * @param node
     *      DOM node 
     */
    public JMXBoundedRangeStatistic(Node node) {
        super(node);
        String method = "JMXBoundedRangeStatistic(Node node)"; //$NON-NLS-1$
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
	 *      JmxData object.
	 */
	public JMXBoundedRangeStatistic(JmxData jmxData) {
		super(jmxData);
	    String method = "JMXBoundedRangeStatistic(JmxData jmxData)"; //$NON-NLS-1$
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
     *      DOM Node
     */
    public void processSpecific(Node tempNode) {
        String method = "processSpecific(Node tempNode)"; //$NON-NLS-1$
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, tempNode);
        }
        
        // Exact, case-sensitive match on the trimmed node name; a child with any other name leaves
        // every field unchanged, and a repeated child overwrites the earlier value.
        if (tempNode.getNodeName().trim().equals("LowerBound")) //$NON-NLS-1$
            lowerBound = getNodeValue(tempNode,"LowerBound");  //$NON-NLS-1$
        else if (tempNode.getNodeName().trim().equals("UpperBound")) //$NON-NLS-1$
            upperBound = getNodeValue(tempNode,"UpperBound");  //$NON-NLS-1$
        else if (tempNode.getNodeName().trim().equals("Current")) //$NON-NLS-1$
            current = getNodeValue(tempNode,"Current");  //$NON-NLS-1$
        else if (tempNode.getNodeName().trim().equals("HighWaterMark")) //$NON-NLS-1$
            highWaterMark = getNodeValue(tempNode,"HighWaterMark");  //$NON-NLS-1$
        else if (tempNode.getNodeName().trim().equals("LowWaterMark")) //$NON-NLS-1$
            lowWaterMark = getNodeValue(tempNode,"LowWaterMark");  //$NON-NLS-1$
        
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
    public void processSpecific (JmxData jmxData) {
        String method = "processSpecific(JmxData jmxData)"; //$NON-NLS-1$
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, jmxData);
        }
        
        // The cast requires a BoundedRangeStatisticData; any other JmxData type throws
        // ClassCastException before any field is set.
        BoundedRangeStatisticData bData = (BoundedRangeStatisticData)jmxData;
        
        // Each long is stored as its decimal string so both input paths feed setSpecificProperties
        // the same way, e.g. 2048 becomes "2048".
        long  lbnd = bData.getLowerBound();
        lowerBound = String.valueOf(lbnd);
        
        long ubnd = bData.getUpperBound();
        upperBound = String.valueOf(ubnd);    
        
        long cur = bData.getCurrent();
        current = String.valueOf(cur);
        
        long hwat = bData.getHighWaterMark();
        highWaterMark = String.valueOf(hwat);
        
        long lwat = bData.getLowWaterMark();
        lowWaterMark = String.valueOf(lwat);
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    }
    
    /** 
     * Updates Properties object with BoundedRange statistic specific attributes. 
     * 
     * @param attrProperties
     *      Properties - BoundedRangeStatistic properties.
     */
    public void setSpecificProperties(Properties attrProperties) {  
        // Properties rejects null values, so any of the five fields that was never filled, as when
        // the DOM node lacked that child, is stored as the text "null".
        String method = "setSpecificProperties(Properties attrProperties)"; //$NON-NLS-1$
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method, attrProperties);
        }
        
        //set 'lower bound' property
        attrProperties.setProperty("LowerBound",String.valueOf(lowerBound));   //$NON-NLS-1$
        
        //set 'upper bound' property
        attrProperties.setProperty("UpperBound",String.valueOf(upperBound));  //$NON-NLS-1$
        
        //set 'current' property
        attrProperties.setProperty("Current",String.valueOf(current));   //$NON-NLS-1$
        
        //set 'highwater  threshold' property
        attrProperties.setProperty("HighWaterMark",String.valueOf(highWaterMark));   //$NON-NLS-1$
        
        //set 'lowwater threshold' property
        attrProperties.setProperty("LowWaterMark",String.valueOf(lowWaterMark));   //$NON-NLS-1$
        
        //set the JSR-77 statistic type
        attrProperties.setProperty("Jsr77type","BoundedRangeStatistic");    //$NON-NLS-1$ //$NON-NLS-2$
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,  method, attrProperties);
        }
    }
}
