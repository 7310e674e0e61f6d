package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JmxData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.RangeStatisticData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

import org.w3c.dom.Node;

/**
 * This extends JMXStatistic and captures Range specific attributes.
 */
public class JMXRangeStatistic extends JMXStatistic implements Constants {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)66   1.3.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXRangeStatistic.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:34"; //$NON-NLS-1$
    
    /**
     * This logger name is the same as JMXBoundedRangeStatistic's, so trace output from both
     * classes appears under one name.
     */
    private static final String TRACE_LOGGER = 
        "CYN.trc.jmxe.itcam.toolkit.acquire.JMXBoundedRangeStatistic";  
    private static final IExtendedLogger traceLogger = 
        LogUtil.getTraceLogger(TRACE_LOGGER);
    
    public static final String MAINT = "@(#)PK81336"; //$NON-NLS-1$
    
    private String current, highWaterMark, lowWaterMark;
    
    /**
     * Constructor.
     * 
     * @param node
     *      DOM node 
     */
    public JMXRangeStatistic(Node node) {
        super(node);
        String method = "JMXRangeStatistic(Node node)"; //$NON-NLS-1$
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
	public JMXRangeStatistic(JmxData jmxData) {
		super(jmxData);
	    String method = "JMXRangeStatistic(JmxData jmxData)"; //$NON-NLS-1$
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
        // Name matching is exact after trimming; unmatched children are skipped, and a repeated
        // child replaces the earlier value.
        if (tempNode.getNodeName().trim().equals("Current")) //$NON-NLS-1$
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
        
      
        // The cast requires a RangeStatisticData; any other type throws ClassCastException before
        // any field changes.
        RangeStatisticData rData = (RangeStatisticData)jmxData;
      
        // Longs become decimal text, e.g. -5 becomes "-5", so both input paths leave the fields in
        // the same string form.
        long cur = rData.getCurrent();
        current = String.valueOf(cur);
        
        long hwat = rData.getHighWaterMark();
        highWaterMark = String.valueOf(hwat);
        
        long lwat = rData.getLowWaterMark();
        lowWaterMark = String.valueOf(lwat);	
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    }
    
    /** 
     * Updates Properties object with Range statistic specific attributes. 
     * 
     * @param attrProperties
     *      Properties - RangeStatistic properties.
     */
    public void setSpecificProperties (Properties attrProperties) {
        // A value still null, as when the DOM node lacked that child, is stored as the text
        // "null", as JMXStatistic.setProperties does, because Properties rejects null values.
        String method = "setProperties()"; //$NON-NLS-1$
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }
        
        //set 'current' property
        attrProperties.setProperty("Current",String.valueOf(current));   //$NON-NLS-1$
        
        //set 'highwater  threshold' property
        attrProperties.setProperty("HighWaterMark",String.valueOf(highWaterMark));   //$NON-NLS-1$
        
        //set 'lowwater threshold' property
        attrProperties.setProperty("LowWaterMark",String.valueOf(lowWaterMark));   //$NON-NLS-1$
        
        //set the JSR-77 statistic type
        attrProperties.setProperty("Jsr77type","RangeStatistic");    //$NON-NLS-1$ //$NON-NLS-2$
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, attrProperties);
        }
    }
}
