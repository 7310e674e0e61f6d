/*
 * Fills the five JSR-77 time statistic values (count, max, min, average, total) for the base
 * statistic, either from XML child elements or from a TimeStatisticData object, whichever the
 * constructor was given. The base process() walks the common fields and hands every element it
 * does not recognise, or the whole data object, to one of the processSpecific methods here. The
 * base setProperties() later calls setSpecificProperties to add these values and the type tag, so
 * process() must run first or every value reads as "null".
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JmxData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.TimeStatisticData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.math.BigDecimal;
import java.util.Properties;

import org.w3c.dom.Node;

/**
This object holds the "internal details" related to JSR-77 TimeStatistic objects represented
in a resource via JMX
*/
public class JMXTimeStatistic extends JMXStatistic implements Constants {
	public static final String COPYRIGHT = 
	  "Licensed Materials - Property of Examplesoft" +
	  "5724-N95 \n" +
	  "(C) Copyright Examplesoft Corp. 2006 All Rights Reserved." +
	  "US Government Users Restricted Rights - Use, duplication or" +
	  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp." + 
	  "@(#)68   1.4.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXTimeStatistic.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:39";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXCountStatistic";
    private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	public static final String MAINT = "@(#)PK81336";

	//  elements associated with the statistic element
	private String count;
	/**
	 * Kept as strings. They stay null until process() runs, or until a matching element or data
	 * object supplies them.
	 */
	private String maxTime;
	private String minTime;
	private String totalTime;
	private String avgTime;
	

 
    // constructor
    public JMXTimeStatistic(Node node) {
    	super(node);
    	String method = "JMXCountStatistic(Node node)";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method,node);  
    	
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, node);
	}
 
    /**
     * Only stores the data object through the base constructor. The values are not read until
     * process() runs.
     */
    public JMXTimeStatistic(JmxData jmxData) {
    	super(jmxData);
    	String method = "JMXCountStatistic(jmxData)";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method,jmxData);  
    	
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, jmxData);
	}
    /**
     * Used to extract the time statistic values from the configuration
     * @param tempNode the current node in statistic configuration record nodes
     */
    public void processSpecific(Node tempNode) {
    	String method = "processSpecific(Node tempNode)";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method,tempNode);
    	
    	// Names are trimmed and compared exactly, and names it does not know are ignored. If an
    	// element appears twice, the last one wins. An element with no text child stores null,
    	// overwriting any earlier value.
    	if (tempNode.getNodeName().trim().equals("Count")) {
    		count = getNodeValue(tempNode, "Count");
    	} else if (tempNode.getNodeName().trim().equals("MaxTime")) {
    		maxTime = getNodeValue(tempNode, "MaxTime");
    	} else if (tempNode.getNodeName().trim().equals("MinTime")) {
    		minTime = getNodeValue(tempNode, "MinTime");
    	} else if(tempNode.getNodeName().trim().equals("AvgTime")) { 
    		avgTime = getNodeValue(tempNode,"AvgTime");
    	} else if(tempNode.getNodeName().trim().equals("TotalTime")) {
    		totalTime = getNodeValue(tempNode,"TotalTime");
    	} 
    	
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}

    /**
     * Used to extract the time statistic values from the data object
     * @param jmxData data Object that contains the attributes for a given object type
     */
	public void processSpecific(JmxData jmxData) {
    	String method = "processSpecific(JmxData jmxData)";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method,jmxData);
    	
    	// The base class passes the same object it was built with, so that object must be a
    	// TimeStatisticData or this cast throws ClassCastException.
    	TimeStatisticData tData = ((TimeStatisticData)jmxData);
    	this.count = String.valueOf(tData.getCount());
    	
    	long mtime = tData.getMax();
    	this.maxTime = String.valueOf(mtime);
    	
    	long mintime = tData.getMin();
    	this.minTime = String.valueOf(mintime);    	    	

    	// Uses BigDecimal's string form, so an average of 12.5 becomes "12.5". A null average
    	// becomes the text "null", not an exception.
    	BigDecimal avgtme = tData.getAvg();
    	this.avgTime = String.valueOf(avgtme);
    	
    	long tot = tData.getTotal();
    	this.totalTime = String.valueOf(tot);    	
    	
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
	
    /**
     * @param attrProperties holds the properties relating to this object.
     */
	public void setSpecificProperties(Properties attrProperties) {
    	String method = "setSpecificProperties(Properties attrProperties)";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method);
		
		// The fields are Strings, so String.valueOf(Object) turns any value never set into the
		// text "null". This matches the placeholder the base class writes for its own fields.
		attrProperties.setProperty("Count", String.valueOf(this.count));
		attrProperties.setProperty("MinTime", String.valueOf(this.minTime));
		attrProperties.setProperty("MaxTime", String.valueOf(this.maxTime));
		attrProperties.setProperty("AvgTime", String.valueOf(this.avgTime));
		attrProperties.setProperty("TotalTime",String.valueOf(this.totalTime));
		
		// The base setProperties adds its "Jsr77stats" flag after this method returns.
		attrProperties.setProperty("Jsr77type", "TimeStatistic");
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method, attrProperties);        
	}
}
