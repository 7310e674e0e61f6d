package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JmxData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.StatisticData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Properties;

import org.w3c.dom.Node;

/**
This object holds the common properties of a statistic,
name, description, last sample time, start time and unit, and an object to which the processing 
is delegated, processObject for the objected based processing and processNode for the 
xml configuration based processing.
*/
public abstract class JMXStatistic implements Constants{
	public static final String COPYRIGHT = 
	  "Licensed Materials - Property of Examplesoft" +
	  "5724-N95 \n" +
	  "(C) Copyright Examplesoft Corp. 2006 All Rights Reserved." +
	  "US Government Users Restricted Rights - Use, duplication or" +
	  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp." + 
	  "@(#)67   1.4.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXStatistic.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:36";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXStatistic";
    private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	public static final String MAINT = "@(#)PK81336";


	// Characteristics of the object to process
	private boolean xmlProcess;		                  //  True -> process configuration from XML
	/**
	 * Exactly one of xmlProcess and objProcess is true. Only the constructors set them, and they
	 * never change afterwards, so process() takes the same path for the whole life of the object.
	 */
	private boolean objProcess;		                  //  True -> process configuration from objects
	
	private Node node; 			                      // Node passed to the processing object, null if using objProcess
	private JmxData jmxData;                          // JmxData used instead, null if using xmlProcess
	
    // fields for statistic Element, call methods getXXX for their values
    private String description;
    private String name;
    private String lastSampleTime;
    private String startTime;
    private String unit;
    
    // constructor
    public JMXStatistic(Node node) {
    	String method = "JMXStatistic(Node node)";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method);  
    	// Keeps the node for processNode(). jmxData is cleared so that only the XML path has
    	// input.
    	this.node = node;
    	this.jmxData = null;    	
    	xmlProcess = true;
    	objProcess = false;
    	
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
    
    public JMXStatistic(JmxData data) {
    	String method = "JMXStatistic(JmxData data)";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method);        	
    	// The data must be a StatisticData, because processObject() casts it. Any other JmxData
    	// fails with ClassCastException when process() runs, not here.
    	this.jmxData = data;
    	this.node = null;
    	objProcess = true;
    	xmlProcess = false;
    	
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
    
    /**
     * Processes either the XML node or the data object, depending on the constructor used.
     */    
    public void process(){
    	String method = "process";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method);
        
        // Only xmlProcess is tested. The constructors always set the two flags as opposites, so
        // false here means object processing.
        if (xmlProcess) 
        	processNode();
        else
        	processObject();

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    }
    
	private void processNode() {
        String method = "processNode()";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
           
        // Walks the direct children of the statistic node only. Deeper nesting is left to
        // processSpecific. Text and comment nodes, such as whitespace between tags, are skipped by
        // the inner loop.
        Node tempNode = node.getFirstChild();
        while (tempNode != null) {
        	// check if the tempNode is a element node type, if not, get the next sibling of the tempNode
        	while (tempNode != null && tempNode.getNodeType() != Node.ELEMENT_NODE) {
				tempNode = tempNode.getNextSibling();
			}
        	// The inner loop can run off the end when only non-element nodes follow the last
        	// element.
        	if (tempNode == null) break;
        	
        	// we already detemined tempNode is an element node type, check process which tag
        	if (tempNode.getNodeName().trim().equals("Name")) {
        		name = getNodeValue(tempNode, "Name");
        		tempNode = tempNode.getNextSibling(); 
        		continue;
        	}
        	if (tempNode.getNodeName().trim().equals("Description")) {
        		description = getNodeValue(tempNode, "Description");
        		tempNode = tempNode.getNextSibling(); 
        		continue;
        	}
        	if (tempNode.getNodeName().trim().equals("LastSampleTime")) {
        		lastSampleTime = getNodeValue(tempNode,"LastSampleTime");
        		tempNode = tempNode.getNextSibling(); 
        		continue;
        	}
        	if (tempNode.getNodeName().trim().equals("StartTime")) {
        		startTime = getNodeValue(tempNode,"StartTime");
        		tempNode = tempNode.getNextSibling(); 
        		continue;
        	}      	
        	if (tempNode.getNodeName().trim().equals("Unit")) {
        		unit = getNodeValue(tempNode,"Unit");
        		tempNode = tempNode.getNextSibling(); 
        		continue;
        	}
        	// Not name, description, lastSampleTime, startTime or unit, hand the processing over to a child and get on.
        	processSpecific(tempNode);
            tempNode = tempNode.getNextSibling();
        }  
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
	
    private void processObject() {
    	String method = "processObject()";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method);

		// Description is not set on this path. It stays null, and setProperties reports it as
		// "null".
		StatisticData statData = ((StatisticData)jmxData);

		name = statData.getName();
		long lSampTime = statData.getLastSampleTime();
		// Times are kept as decimal strings. For example, 1234567890123L becomes "1234567890123".
		lastSampleTime = String.valueOf(lSampTime);
		long sTime = statData.getStartTime();
		startTime = String.valueOf(sTime);
		unit = statData.getUnit();

		// The common fields are filled before the subclass runs, so processSpecific can rely on
		// them.
		processSpecific(jmxData);

    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);    	
	}
	
    /**
     * Used to set all the properties for this statistics object. They
     * are set in the local properties object at this level and then
     * passed to inherriting classes through setSpecificProperties
     * for them to also set their specific properties. 
     * @return Properties containing all properties for this object
     */	
	public Properties setProperties() {
    	String method = "setProperties()";
    	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,  method);		
		// A new Properties is built on every call, so later changes to the fields show up on the
		// next call.
		Properties attrProperties = new Properties();
		
		// Properties rejects null values with NullPointerException. A field that was never set is
		// therefore stored as the literal string "null".
		if(name == null)
			attrProperties.setProperty("Name", "null");
		else
		    attrProperties.setProperty("Name", name);
		
		if(description == null)
			attrProperties.setProperty("Description", "null");
		else
		    attrProperties.setProperty("Description", description);
		
		if(lastSampleTime == null)
			attrProperties.setProperty("LastSampleTime", "null");
		else
		    attrProperties.setProperty("LastSampleTime", lastSampleTime);		
		
		if(startTime == null)
			attrProperties.setProperty("StartTime", "null");
		else
		    attrProperties.setProperty("StartTime", startTime);
		
		if(unit == null)
			attrProperties.setProperty("Unit", "null");
		else
		    attrProperties.setProperty("Unit", unit);	
		
		// Subclass keys are added after the common ones, so a subclass using the same key replaces
		// the common value. "Jsr77stats" is set last, so a subclass cannot override it.
		setSpecificProperties(attrProperties);
		// flag it so we know this attribute set is JSR77 based
		attrProperties.setProperty("Jsr77stats", "yes");
        	
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, attrProperties);        
		
		return attrProperties;		
	}
	
	/**
     * @param node the node to extract the text value from
     * @param tagName the tag name of the node
     * @return the text value of the node, or null if the node's name is not tagName
     */	
	public String getNodeValue(Node node , String tagName) {
	    String method = "getNodeValue(Node node)";
		String tagValue = null;	    
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method,node,tagName);

		// When the trimmed node name differs from tagName, null is returned and the children are
		// not read.
		if (node.getNodeName().trim().equals(tagName)) {
            // The value comes from the first text child only; later text children are ignored. It
            // is not trimmed: <Name> abc </Name> yields " abc ".
            Node tempNode1 = node.getFirstChild();
            // check if the tempNode is a Text node type, if not, get the next sibling 
            // of the tempNode
            while(tempNode1 != null && tempNode1.getNodeType() != Node.TEXT_NODE) {
            	tempNode1 = tempNode1.getNextSibling();
            }
            if (tempNode1 != null)
                tagValue = tempNode1.getNodeValue();	      
            
            if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                traceLogger.entry(LogLevel.DEBUG_MID, this, method,new StringBuffer().append(tagName).append(" tag value is: ").append(tagValue).toString());  
	}
	
	if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        traceLogger.exit(LogLevel.DEBUG_MAX, this, method);		
	
	return tagValue;		
	}

	/**
	 * @return the name field in statistic element
	 */	
	public String getName() {
		return name;
	}

	/**
	 * @return the desciption field in a statistic element
	 */	
    public String getDescription() {
		return description;
	}

	/**
	 * @return the lastSampleTime field in a statistic element
	 */	    
	public String getLastSampleTime() {
		return lastSampleTime;
	}
    
	/**
	 * @return the startTime field in a statistic element
	 */ 
	public String getStartTime() {
		return startTime;
	}
	
	
	/**
	 * @return the unit attribute in a statistic object
	 */
	public String getUnit(){
		return unit;
	}
	
	/**
	 * Called by setProperties after the common keys are stored, with the same Properties instance.
	 */
	abstract public void setSpecificProperties(Properties attrProperties);
	
	// implemented by each subclass for its specific statistic fields
	abstract public void processSpecific(Node tempNode);
	abstract public void processSpecific(JmxData jmxData);	
}
