/*
 * Attribute node with no statistics handling: it only forwards its constructor arguments to
 * AttributeNode. Its processJSR77 hook is therefore the base one, which adds no children. Any
 * value that reaches that hook is rendered by toXML and toObject as its own string form, element
 * by element for arrays and collections.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.management.MBeanAttributeInfo;

/** * AttributeNodeWithoutJsr77 object model class <br>
 * <br>
 */
public class AttributeNodeWithoutJsr77 extends AttributeNode {

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme5724-N95 \n(C) Copyright Acme Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.@(#)21   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/AttributeNodeWithoutJsr77.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 5/12/06 02:10:53";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.AttributeNodeWithoutJsr77";//$NON-NLS-1$
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/** * Constructor<br> * <br> * 
	 */ 
	public AttributeNodeWithoutJsr77(MBeanNode parent, Object value, AttrConfig config, MBeanAttributeInfo info) { 
		// All state is set by the base constructor; the caller must still call populate before
		// rendering.
		super(parent, value, config, info);
		String method = "AttributeNodeWithoutJsr77(MBeanNode parent, Object value, AttrConfig config, MBeanAttributeInfo info)";//$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}
	    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method); 
		}
	}
}
