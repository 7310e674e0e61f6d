/*
 * Holds one attribute value read from a Java bean and renders it either as an XML Attribute
 * fragment or as a JavaBeanAttrData object. The attribute name and type come from the AttrConfig,
 * and the value comes from the constructor. Both renderings split arrays and collections into one
 * value per element, so the two outputs list values in the same order.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Collection;
import java.util.Iterator;

public class JavaBeanAttributeNode implements Constants, Node {
	public final static String COPYRIGHT = "Copyright notice placeholder";
	public final static String MAINT = "@(#)188215, PK81336";
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.JavaBeanAttributeNode";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
	private String m_name;
	/**
	 * The raw getter result, which may be null, a single object, an array (including a primitive
	 * array) or a Collection.
	 */
	private Object m_value;
	private String m_type;
	private AttrConfig m_config;
	private JavaBeanNode m_parent;

	public JavaBeanAttributeNode(JavaBeanNode parent, AttrConfig config, Object value) {
		final String method = "JavaBeanAttributeNode(JavaBeanNode parent, AttrConfig config, Object value)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		m_parent = parent;
		m_config = config;
		m_value = value;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
	public void populate() {
	}

	/**
	 * Writes Name and Type from the config, then one Value element per item. A null value becomes
	 * a single Value holding the text null, outside CDATA. For example, an int[] {3, 7} gives two
	 * Value elements containing 3 and 7.
	 */
	public String toXML(int level) {
		final String method = "toXML(int level)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Integer(level));
		StringBuffer buff = new StringBuffer();
		buff.append("<Attribute>\n");
		buff.append("<Name>");
		buff.append(m_config.getName());
		buff.append("</Name>\n");
		buff.append("<Type>");
		buff.append(m_config.getTargetType());
		buff.append("</Type>\n");
        if (m_value == null) {
            buff.append("<Value>");
            buff.append("null");
            buff.append("</Value>\n");
        } else if (m_value.getClass().isArray()) {
            // Elements are read reflectively, so arrays of primitives are handled as well as
            // arrays of objects.
            Object[] objects = AttributeNode.toObjectArray(m_value);
            for (int i = 0; i < objects.length; i++) {
                // Each item goes inside CDATA so its text is not parsed as markup. StringBuffer
                // appends a null element as the text null.
                buff.append("<Value><![CDATA[");
                buff.append(objects[i]);
                buff.append("]]>");
                buff.append("</Value>\n");
            }
        } else if (m_value instanceof Collection) {
            // Values follow the collection's iteration order, so an unordered collection such as a
            // HashSet has no fixed order.
            Iterator iter = ((Collection)m_value).iterator();
            while (iter.hasNext()) {
                buff.append("<Value><![CDATA[");
                buff.append(iter.next());
                buff.append("]]>");
                buff.append("</Value>\n");
            }
        } else {
        	buff.append("<Value><![CDATA[");
        	buff.append(m_value);
        	buff.append("]]>");
        	buff.append("</Value>\n");
        }
        
		buff.append("</Attribute>\n");
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		return buff.toString();
	}

	/**
	 * Produces the same value split as toXML, converting every item to its string form.
	 */
	public JmxData toObject() {
		final String method = "toObject()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		JavaBeanAttrData jBeanAttrData = new JavaBeanAttrData();
		jBeanAttrData.setName(m_config.getName());
		jBeanAttrData.setAttrType(m_config.getTargetType());
        // A null value is stored as the string null, matching the text toXML writes.
        if (m_value == null) {
        	jBeanAttrData.addValue("null");
        } else if (m_value.getClass().isArray()) {
            Object[] objects = AttributeNode.toObjectArray(m_value);
            for (int i = 0; i < objects.length; i++) {
            	// Unlike toXML, a null element is added as a real null rather than as the text
            	// null.
            	jBeanAttrData.addValue(asString(objects[i]));
            }
        } else if (m_value instanceof Collection) {
            Iterator iter = ((Collection)m_value).iterator();
            while (iter.hasNext()) {
            	jBeanAttrData.addValue(asString(iter.next()));
            }
        } else {
        	// m_value is known to be non-null here, so toString can be called directly.
        	jBeanAttrData.addValue(m_value.toString());
        }
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, jBeanAttrData);
		return jBeanAttrData;
	}

	public void clear() {

	}

	/**
	 * Converts an array or collection element to a string while keeping null as null.
	 */
	private static String asString(Object o) {
		return o == null ? null : o.toString();
	}

}
