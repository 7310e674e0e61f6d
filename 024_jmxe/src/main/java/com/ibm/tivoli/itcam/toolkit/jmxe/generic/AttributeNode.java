/*
 * Models one MBean attribute as a node in a tree. The constructor only stores the raw value, the
 * config and the JMX attribute info. populate() must run before toXML or toObject, because it
 * fills in the name, type and current value that both of them read. populate names and types the
 * node and applies any configured action. It then hands the node to a Handler, expands the value
 * into nested MBean or JavaBean children, or calls the overridable processJSR77 hook. When
 * children exist, toXML and toObject render them instead of the node's own value, and clear()
 * releases the whole subtree.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.common.ConvertByteToHex;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.JavaBeanConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.MBeanConfig;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.management.MBeanAttributeInfo;

/** * AttributeNode object model class <br>
 * <br>
 */
public abstract class AttributeNode implements Constants, Node {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme5724-N95 \n(C) Copyright Acme Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.@(#)90   1.7.1.3   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/AttributeNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:42";

	public static final String MAINT = "@(#)182769,188215,193585,PK81336";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.AttributeNode";//$NON-NLS-1$
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Drives populate: fallback name, action, handler, nested MBean or JavaBean settings and
	 * target type; clear nulls it, so a cleared node cannot be populated again.
	 */
	private AttrConfig m_config;

	/**
	 * Raw value as given to the constructor; populate derives m_currentValue from it, and the
	 * expansion methods read m_currentValue, not this field.
	 */
	private Object m_value;

	/**
	 * JMX metadata; when non-null, its name and type win over the config.
	 */
	private MBeanAttributeInfo m_attrInfo;

	private String m_name;

	private String m_type;

	/**
	 * Value actually rendered: the raw value, or a length or hex string set by an action, or
	 * whatever setAttrValue stored.
	 */
	private Object m_currentValue;

	private MBeanNode m_parent;

	/**
	 * Child nodes such as nested MBeans, JavaBeans or stats; protected so subclasses can append to
	 * it, and nulled by clear.
	 */
	protected ArrayList m_subAttrs;

	/** * Constructor<br> * <br> * */ 
	public AttributeNode(MBeanNode parent, Object value, AttrConfig config, MBeanAttributeInfo info) { 
		String method = "AttributeNode(MBeanNode parent, Object value, AttrConfig config, MBeanAttributeInfo info)";//$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}

		m_value = value;
		m_config = config;
		m_attrInfo = info;
		m_parent = parent;
		// Starts empty so the expansion methods can add to it directly; setChildren may replace
		// it.
		m_subAttrs = new ArrayList();
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method); 
		}
	}

	/** * populate<br> * <br> * 
	 */ 
	public void populate() {
		String method = "populate"; //$NON-NLS-1$
		boolean done = false;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}

		try {
			// Name resolution: the attribute info's name if present, otherwise the configured
			// name.
			if (m_attrInfo != null) {
				m_name = m_attrInfo.getName();
			} else {
				m_name = m_config.getName();
			}
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Populating Attribute: " + m_name);//$NON-NLS-1$
			}

			String action = m_config.getAction();
			Object handler = m_config.getHandler();
			MBeanConfig nestedMBeanConfig = m_config.getNestedMBean();
			JavaBeanConfig javaBeanConfig = m_config.getJavaBean();

			// With an action, processAction sets both m_type and m_currentValue; m_currentValue
			// stays null if the raw value is not an array.
			if (action != null) {
				processAction(action);
			} else {

				// Without an action the raw value is used as-is, and the type falls back to String
				// when there is no attribute info.
				m_currentValue = m_value;

				if (m_attrInfo != null) {
					m_type = m_attrInfo.getType();
				} else {
					m_type = "java.lang.String";//$NON-NLS-1$
				}
				// A type starting with "[B" is the JVM descriptor of byte[], so byte arrays are
				// turned into hex text even with no configured action.
				if(m_type.startsWith("[B")) processAction("BYTE.ARRAY");//$NON-NLS-1$
			}

			// These branches are exclusive and tried in this order: Handler, nested MBean config,
			// JavaBean config, then the JSR-77 hook; a Handler completes population itself and the
			// method returns early.
			if (handler != null) {
				if (handler instanceof Handler) {
					try {
						// please remember to clear in clean up code
						((Handler)handler).populate(this);
						return;
					} catch (HandlerException h) {
						if (traceLogger.isLogging(LogLevel.ERROR)) {
							traceLogger.log(LogLevel.ERROR, this, method, "Error while doing the attr handler "+" - "+h);//$NON-NLS-1$//$NON-NLS-2$
							traceLogger.exception(LogLevel.ERROR, this, method, h);
						}
						return;
					}
				} else {
					// A handler that is not a Handler is only reported; the node keeps the name,
					// type and value set above and gets no children.
					traceLogger.log(LogLevel.ALL, this, method, handler.getClass().getName() + " is not supported ");//$NON-NLS-1$
					return;
				}
			} else if(nestedMBeanConfig != null) {
				populateNestedMBeans(nestedMBeanConfig);
			} else if(javaBeanConfig != null){
				populateJavaBeans(javaBeanConfig);
			} else {
				// The base hook adds nothing; subclasses override it to turn statistics values
				// into children.
				processJSR77(m_type, m_value);
			}
		} catch (Throwable e) {
			//put everything in try-catch to ensure execution not stopped due to exeption in here
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.exception(LogLevel.DEBUG_MIN, this, method, e);
				traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Error while getting populating attributes" + " - " + e);//$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method); 
		}
	}

	/** * toXML<br> * <br> * * @return String 
	 */ 
	public String toXML(int level) {
		String method = "toXML(int level)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method,
					new Integer(level)); //$NON-NLS-1$
		}

		// Output is one Attribute element with Name and Type, then either the children's XML or
		// one Value element per value; e.g. an int[] {1, 2} yields two Value elements holding 1
		// and 2.
		StringBuffer buff = new StringBuffer();

		try {
			buff.append("<Attribute>\n");//$NON-NLS-1$
			buff.append("<Name>");//$NON-NLS-1$
			buff.append(m_name);
			buff.append("</Name>\n");//$NON-NLS-1$
			buff.append("<Type>");//$NON-NLS-1$
			buff.append(m_type);
			buff.append("</Type>\n");//$NON-NLS-1$
			// Children replace the node's own value entirely; each child is given level + 1.
			if (m_subAttrs != null && m_subAttrs.size() > 0) {
				for (int i = 0; i < m_subAttrs.size(); i++) {
					buff.append(((Node) m_subAttrs.get(i)).toXML(level + 1));

				}
			} else {
				// A null value is written as the literal text null.
				if (m_currentValue == null) {
					buff.append("<Value>");//$NON-NLS-1$
					buff.append("null");//$NON-NLS-1$
					buff.append("</Value>\n");//$NON-NLS-1$

				} else {
					// Arrays, primitive or not, are boxed through toObjectArray so each element
					// gets its own Value; a null element prints as null because
					// StringBuffer.append of a null Object writes "null".
					if (m_currentValue.getClass().isArray()) {
						Object[] objects = toObjectArray(m_currentValue);
						for (int i = 0; i < objects.length; i++) {
							buff.append("<Value><![CDATA[");//$NON-NLS-1$
							if (objects[i] != null) {
								// Inside CDATA each "]]" becomes "\]\]" so the text cannot end the
								// section early: "a]]>b" is written as "a\]\]>b".
								buff
										.append(replace(objects[i].toString(),
												"]]", "\\]\\]"));//$NON-NLS-1$ //$NON-NLS-2$
							} else {
								buff.append(objects[i]);
							}
							buff.append("]]>");
							buff.append("</Value>\n");//$NON-NLS-1$

						}
					} else if (m_currentValue instanceof Collection) {
						Iterator iter = ((Collection) m_currentValue)
								.iterator();
						while (iter.hasNext()) {
							Object next = iter.next();
							String data = next != null ? next.toString() : null;
							buff.append("<Value><![CDATA[");//$NON-NLS-1$
							if (data != null) {
								buff.append(replace(data, "]]", "\\]\\]"));//$NON-NLS-1$ //$NON-NLS-2$
							} else {
								buff.append(data);
							}
							buff.append("]]>");
							buff.append("</Value>\n");//$NON-NLS-1$

						}
					} else {
						buff.append("<Value><![CDATA[");//$NON-NLS-1$
						buff
								.append(replace(m_currentValue.toString(), "]]",
										"\\]\\]"));//$NON-NLS-1$ //$NON-NLS-2$
						buff.append("]]>");
						buff.append("</Value>\n");//$NON-NLS-1$
					}
				}
			}

		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, method, "Error while getting attributes" + " - " + buff);//$NON-NLS-1$ //$NON-NLS-2$
				traceLogger.exception(LogLevel.ERROR, this, method, e);
			}
		}

		// Appended outside the try so the element is closed even if rendering fails midway.
		buff.append("</Attribute>\n");//$NON-NLS-1$

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, buff.toString());
		}
		return buff.toString();

	}

	/** * toObject<br> * <br> * * @return JmxData 
	 */ 
	public JmxData toObject() {
		String method = "toObject()"; //$NON-NLS-1$

		AttrData attrData = null;
		JmxData subAttrData = null;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}

		// Builds the same shape as toXML as an AttrData: name, type, then either child data or
		// string values, without CDATA escaping.
		attrData = new AttrData();
		attrData.setName(m_name);
		attrData.setAttrType(m_type);

		try {

			if (m_subAttrs != null && m_subAttrs.size() > 0) {
				// Children are also registered in the shared DomainData: JavaBeanData by its
				// category, trimmed and lowercased, and other MBeanData by trimmed object name;
				// the JavaBean test comes first so those children are indexed by category.
				DomainData domainData = JMXService.getDomainData();
				for (int i = 0; i < m_subAttrs.size(); i++) {
					subAttrData = ((Node) m_subAttrs.get(i)).toObject();
					attrData.add(subAttrData);

					if(subAttrData instanceof JavaBeanData){
						String cat = ((MBeanData) subAttrData).getCategory();
						domainData.addCategory(cat.trim().toLowerCase(), subAttrData);
					}else if(subAttrData instanceof MBeanData){
						String objName = ((MBeanData)subAttrData).getObjName();
						domainData.addObjectName(objName.trim(), subAttrData);
					}
				}
			} else {
				// Null values, whole or per element, are stored as the text "null" so the value
				// list keeps one entry per element.
				if (m_currentValue == null) {
					attrData.addValue("null");//$NON-NLS-1$
				} else {
					if (m_currentValue.getClass().isArray()) {
						Object[] objects = toObjectArray(m_currentValue);
						for (int i = 0; i < objects.length; i++) {
							if(objects[i]!=null){
								attrData.addValue(objects[i].toString());
							}else{
								attrData.addValue("null");
							}
						}
					} else if (m_currentValue instanceof Collection) {
						Iterator iter = ((Collection) m_currentValue)
						.iterator();
						while (iter.hasNext()) {
							Object next = iter.next();
							String data = next != null ? next.toString() : null;
							if(data!=null){
								attrData.addValue(data);
							}else{
								attrData.addValue("null");
							}
						}
					} else {
						attrData.addValue(m_currentValue.toString());
					}
				}
			}

		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, method, "Error while getting attributes" + " - " + m_name);//$NON-NLS-1$ //$NON-NLS-2$
				traceLogger.exception(LogLevel.ERROR, this, method, e);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, attrData); 
		}

		return attrData;

	}

	/** * replace<br> * <br> * * @return String 
	 */ 
	private String replace(String str, String pattern, String replace) {
		String method = "replace(String str, String pattern, String replace)";
		// Scans left to right, copying the text between matches and then the replacement; s skips
		// past each match, so matches never overlap. "x]]]y" with "]]" becomes "x\]\]]y". A null
		// str gives "".
		int s = 0;
		int e = 0;
		StringBuffer result = new StringBuffer();

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		try {
			if (str != null) {
				while ((e = str.indexOf(pattern, s)) >= 0) {
					result.append(str.substring(s, e));
					result.append(replace);
					s = e + pattern.length();
				}
				result.append(str.substring(s));
			}
		} catch (Exception er) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.log(LogLevel.ERROR, this, method,
								"Error while replacing" + " - " + str + " - " + er);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				traceLogger.exception(LogLevel.ERROR, this, method, er);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method,
					result.toString());
		}
		return result.toString();
	}

	/** * toString<br> * <br> * * @return String 
	 */ 
	public String toString() {

		return null;

	}

	/** * clear<br> * <br> * 
	 */ 
	public void clear() {
		String method = "clear()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// Drops references so the subtree can be collected; children are cleared recursively
		// before the list is emptied and nulled.
		m_value = null;
		m_attrInfo = null;
		m_name = null;
		m_type = null;
		m_currentValue = null;
		m_parent = null;

		if (m_subAttrs != null) {
			if(m_subAttrs.size()>0){
				for(int i=0;i<m_subAttrs.size();i++){
					((Node)m_subAttrs.get(i)).clear();
				}
				m_subAttrs.clear();
			}
			m_subAttrs = null;
		}

		// Reads the config that the next step nulls, so clear is meant to run once per node; a
		// Handler is cleared here because populate gave it this node.
		Object handler = m_config.getHandler();
		if (handler != null && handler instanceof Handler) {
			((Handler)handler).clear();
		}
		m_config = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/** * setChildren<br> * <br> * */ 
	public void setChildren(ArrayList list) {
		// Replaces the child list wholesale, dropping any children already added.
		m_subAttrs = list;
	}

	public MBeanNode getParent() {
		return m_parent;
	}

	public Object getAttrValue() {
		return m_currentValue;
	}

	public String getAttrName() {
		return m_name;
	}

	public void setAttrValue(Object value) {
		// Changes only the rendered value; the raw m_value stays as constructed.
		m_currentValue = value;
	}

	static Object[] toObjectArray(Object array) {
		// Copies any array element by element through reflection, boxing primitives: int[] {3, 4}
		// becomes Integers 3 and 4. A non-array argument makes Array.getLength throw
		// IllegalArgumentException.
		Object[] objects = new Object[Array.getLength(array)];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = Array.get(array, i);
		}
		return objects;
	}

	/** * processAction <br> * <br> 
	 */ 
	private void processAction(String action) {
		String method = "processAction(String action)";//$NON-NLS-1$
		String result="";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, action); 
		}

		// The type comes from the attribute info, else the config's target type, else String.
		if (m_attrInfo != null) {
			m_type = m_attrInfo.getType();
		} else {
			m_type = m_config.getTargetType();
		}

		if (m_type == null) {
			m_type = "java.lang.String";//$NON-NLS-1$
		}

		// Replaces an array with its length, e.g. a 5-element array becomes Integer 5 with type
		// java.lang.Integer; m_type stays as chosen above otherwise.
		if (action.equals("ARRAY.LENGTH")) {//$NON-NLS-1$
			if (m_value.getClass().isArray()) {
				int length = Array.getLength(m_value);
				m_currentValue = new Integer(length);
				m_type = "java.lang.Integer";//$NON-NLS-1$
			}
		} else if (action.equals("BYTE.ARRAY")) {//$NON-NLS-1$
			// Each byte becomes hex text via ConvertByteToHex, and the pieces are joined into one
			// string; m_type is left as resolved above.
			if (m_value.getClass().isArray()) {				
				byte[] values=(byte[])m_value;
				int temp=0;
				for (int i = 0; i < values.length; i++) {  
					// Shifting left 24 then unsigned right 24 keeps only the low 8 bits, turning a
					// signed byte into 0–255: byte -1 becomes 0xFF000000, then 255.
					temp = values[i]<<24;
					temp>>>=24;  
					result=result+ConvertByteToHex.convert(temp);
				}
				m_currentValue=result;
			}
		}	    

	}

	/** * populateNestedMBean<br> * <br> * */ 
	private void populateNestedMBeans(MBeanConfig mbeanConfig) {
		String method = "populateNestedMBeans(MBeanConfig mbeanConfig)"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}

		// Each non-null element's string form becomes the object name of a nested MBean, each
		// populated at once; two names yield two MBeanNode children, and a single value yields
		// one. A null value throws here, which populate catches.
		if (m_currentValue.getClass().isArray()) {
			Object[] objects = (Object[])m_currentValue;
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] != null) {
					m_subAttrs.add(createNestedMBean(mbeanConfig, objects[i].toString()));
				}
			}
		} else if (m_currentValue instanceof Collection) {
			Iterator iter = ((Collection)m_currentValue).iterator();
			while (iter.hasNext()) {
				Object object = iter.next();
				if (object != null) {
					m_subAttrs.add(createNestedMBean(mbeanConfig, object.toString()));
				}
			}
		} else {
			m_subAttrs.add(createNestedMBean(mbeanConfig, m_currentValue.toString()));
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method); 
		}
		
	}

	/** * createNestedMBean <br> * <br> * */ 
	private MBeanNode createNestedMBean(MBeanConfig config, String objectName) {
		// The nested MBean reuses this attribute's parent connection, so m_parent must be set.
		MBeanNode nestedMBean = new MBeanNode(m_parent.getMBeanConnection(), objectName, config);
		nestedMBean.populate();
		return nestedMBean;
	}
	
	/** * populateJavaBean <br> * <br> * */ 
	private void populateJavaBeans(JavaBeanConfig config) {
		String method = "populateJavaBeans(JavaBeanConfig config)"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}

		// Same expansion as for nested MBeans, but each element object itself is wrapped, not its
		// string form.
		if (m_currentValue.getClass().isArray()) {
			Object[] objects = (Object[])m_currentValue;
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] != null) {
					m_subAttrs.add(createJavaBean(config, objects[i]));
				}
			}
		} else if (m_currentValue instanceof Collection) {
			Iterator iter = ((Collection)m_currentValue).iterator();
			while (iter.hasNext()) {
				Object object = iter.next();
				if (object != null) {
					m_subAttrs.add(createJavaBean(config, object));
				}
			}
		} else {
			m_subAttrs.add(createJavaBean(config, m_currentValue));
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method); 
		}
	}

	/** * createJavaBean <br> * <br> * */ 
	private JavaBeanNode createJavaBean(JavaBeanConfig config, Object object) {
		String method = "createJavaBean(JavaBeanConfig config, Object object)"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, config, object); 
		}
		// The JavaBean child takes this attribute as its parent and is populated before being
		// returned.
		JavaBeanNode javaBean = new JavaBeanNode(this, config, object);
		javaBean.populate();
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method); 
		}
		return javaBean;
	}	

	/** * processJSR77<br> * <br> * */ 
	public void processJSR77(String type, Object value) {
		String method = "processJSR77";
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}

	    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method); 
		}
	}
}
