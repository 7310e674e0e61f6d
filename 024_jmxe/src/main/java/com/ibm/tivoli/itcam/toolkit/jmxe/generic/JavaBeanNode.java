/*
 * Represents one Java bean instance in the collected tree and gathers its attributes into
 * JavaBeanAttributeNode children. Callers construct it with a non-null bean and then call
 * populate. populate fills the child list either through a configured Handler or by invoking each
 * configured getter reflectively. The node is then rendered with toXML or toObject. clear releases
 * the children and nulls the list, so rendering must happen before it.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.JavaBeanConfig;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

public class JavaBeanNode implements Constants, Node {
	
	public final static String COPYRIGHT = "Copyright notice placeholder";
	public final static String MAINT = "@(#)188215, PK81336";
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.JavaBeanNode";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	private ArrayList m_attrList;
	private Object m_value;
	private JavaBeanConfig m_config;
	private AttributeNode m_parent;
	private Class m_clazz;
	
	public JavaBeanNode(AttributeNode parent, JavaBeanConfig config, Object value) {
		final String method = "JavaBeanAttributeNode(JavaBeanNode parent, AttrConfig config, Object value)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		m_parent = parent;
		m_config = config;
		m_value = value;
		m_attrList = new ArrayList();
		// value.getClass() throws NullPointerException for a null bean, so the bean must be
		// non-null. The class is kept for the later getter lookups.
		m_clazz = value.getClass();

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
	
	public void populate() {
		final String method = "populate";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		// A configured handler replaces reflective population entirely, and the configured
		// attribute list is then ignored.
		Object javaBeanHandler = m_config.getHandler();
		if (javaBeanHandler != null) {
			if (javaBeanHandler instanceof Handler) {
				try {
					((Handler)javaBeanHandler).populate(this);
				} catch (HandlerException h) {
					// On a handler failure the method returns early, before the exit trace.
					h.printStackTrace();
					return;
				}
			} else {
				// A handler object of any other type is only logged, and no attributes are added
				// here.
				traceLogger.log(LogLevel.ALL, this, method, new StringBuffer().append("Unsupported handler type: ").append(javaBeanHandler.getClass().getName()).toString());
			}
			return;
		} else {
			Vector attrConfigs = m_config.getAttributes();
			// A null attribute list is treated as empty.
			for (int i = 0; attrConfigs != null && i < attrConfigs.size(); i++) {
				AttrConfig attrConfig = (AttrConfig) attrConfigs.get(i);
				// attributes whose getter could not be read are skipped
				JavaBeanAttributeNode attrNode = createJavaBeanAttrNode(attrConfig);
				if (attrNode != null)
					m_attrList.add(attrNode);
			}
		}	
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
	
	/**
	 * Looks up a public no-argument getter named get plus the configured name, which is used
	 * unchanged, so its case must match the getter. For example, the name HeapSize calls
	 * getHeapSize. Any failure is logged at ERROR and yields null, including a missing method or
	 * an exception thrown by the getter.
	 */
	private JavaBeanAttributeNode createJavaBeanAttrNode(AttrConfig attrConfig) {
		final String method = "JavaBeanAttributeNode createJavaBeanAttrNode(AttrConfig attrConfig)";
		String methodName = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		String attrName = attrConfig.getName();
		methodName = new StringBuffer().append("get").append(attrName).toString();
		
		JavaBeanAttributeNode attrNode = null;
		
		// Catching Throwable keeps one failing getter from stopping the remaining attributes in
		// populate.
		try {
			// A null parameter-type array selects the method that takes no arguments.
			Method meth = m_clazz.getMethod(methodName, null);
			Object attrValue = meth.invoke(m_value, null);
			attrNode = new JavaBeanAttributeNode(this, attrConfig, attrValue);
			
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, method, new StringBuffer().append("Error while getting method ").append(methodName).append(" for java bean - ").append(t).toString());
				traceLogger.exception(LogLevel.ERROR, this, method, t);
			}	
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		return attrNode;
	}

	public String toXML(int level) {
		final String method = "toXML(int level)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Integer(level));
		
		StringBuffer buff = new StringBuffer();

		buff.append("<JavaBean>\n");
		buff.append("<Category>");
		buff.append(m_config.getCategory());
		buff.append("</Category>\n");
		// Children are rendered in the order populate added them.
		for (int i = 0; i < m_attrList.size(); i++)
			buff.append(((JavaBeanAttributeNode)m_attrList.get(i)).toXML(level+1));
		buff.append("</JavaBean>\n");
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		return buff.toString();
	}

	/**
	 * Builds a JavaBeanData carrying the category and one JavaBeanAttrData per child, in list
	 * order.
	 */
	public JmxData toObject() {
		final String method = "toObject()";
		JavaBeanData jBeanData = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		jBeanData = new JavaBeanData();
		jBeanData.setCategory(m_config.getCategory());
		
		for (int i = 0; i < m_attrList.size(); i++) {
			JmxData jBeanAttrData = ((JavaBeanAttributeNode)m_attrList.get(i)).toObject();
			jBeanData.add(jBeanAttrData);
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, jBeanData);
		return jBeanData;
	}

	public void clear() {
		final String method = "clear()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		// The null check makes a second call to clear do nothing.
		if (m_attrList != null) {
			for (int i = 0; i < m_attrList.size(); i++) {
				Node node = (Node) m_attrList.get(i);
				node.clear();
			}
			m_attrList.clear();
			// After this, toXML and toObject would fail on the null list, so clear must be the
			// last call.
			m_attrList = null;
		}			
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
}
