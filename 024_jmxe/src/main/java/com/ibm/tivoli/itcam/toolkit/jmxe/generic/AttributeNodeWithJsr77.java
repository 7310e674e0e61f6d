/*
 * Adds JSR-77 statistics handling to the attribute node. When populate reaches the hook and the
 * value is a statistics object, it creates one StatsNode child and populates it at once. Because
 * children take precedence, toXML and toObject then render the statistics tree instead of the
 * value's string form.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.management.MBeanAttributeInfo;
import javax.management.j2ee.statistics.Stats;

/** 
 * AttributeNodeWithJsr77 object model class 
 */
public class AttributeNodeWithJsr77 extends AttributeNode {

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme5724-N95 \n(C) Copyright Acme Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.@(#)20   1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/AttributeNodeWithJsr77.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 4/9/08 11:54:34";

	public static final String MAINT = "@(#)182769";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.AttributeNodeWithJsr77";//$NON-NLS-1$
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/** * Constructor<br> * <br> * 
	 */ 
	public AttributeNodeWithJsr77(MBeanNode parent, Object value, AttrConfig config, MBeanAttributeInfo info) { 
		// The base constructor stores all state; nothing is populated until populate runs.
		super(parent, value, config, info);
		String method = "AttributeNodeWithJsr77(MBeanNode parent, Object value, AttrConfig config, MBeanAttributeInfo info)";//$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}
	    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method); 
		}
	}

	/** * processJSR77 <br> * <br> */
	public void processJSR77(String type, Object value) {
		String method = "processJSR77(String type, Object value)";//$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, type, value);
		}

		try {
			// The declared type must equal the Stats interface name exactly; any other declared
			// type is caught only if the runtime value implements Stats.
			if (type.equals("javax.management.j2ee.statistics.Stats")) {//$NON-NLS-1$
				populateStats();
			} else if (value instanceof Stats) {
				populateStats();
			}
		} catch (Exception e) {
			// A failure is logged at debug level only, and the node is left without a stats child.
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.log(LogLevel.DEBUG_MIN, this, method, e);
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}	
	}
	
	/** * processStats <br> * <br> */
	private void populateStats() {
		String method = "processStats";//$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}
		
		// Reads the current value, not the raw value passed to processJSR77; without an action the
		// two are the same object.
		Stats stats = (Stats) getAttrValue();
		m_subAttrs.add(createStatsNode(stats));

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}	
	}

	/** * createStatsNode <br> * <br> */
	private StatsNode createStatsNode(Stats stats) {
		String method = "createStatsNode(Stats stats)";//$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, stats);
		}
		// The stats node points back to this attribute as its parent.
		StatsNode node = new StatsNode(this, stats);
	    node.populate();

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}

		return node;
	}	
}
