/*
 * Holds the configuration of one MBean: its object name, its list of attribute configurations,
 * flags for enabling it and for retrieving every attribute, a category, a threshold string and an
 * optional handler type. Setters fill the fields, and then setDomainConfig links the object to its
 * DomainConfig. prepare hands that DomainConfig to each attribute entry and then prepares the
 * entry. getHandler asks the same DomainConfig's handler factory for a handler of the configured
 * type.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.config;

import com.ibm.tivoli.itcam.toolkit.jmxe.generic.HandlerFactory;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Vector;

public class MBeanConfig {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" + 
			"5724-N95 " +
			"\n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
			"US Government Users Restricted Rights - Use, duplication or" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
			"@(#)87   1.5   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/config/MBeanConfig.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 6/11/08 11:18:58"; //$NON-NLS-1$
	public static final String MAINT = "@(#)186438"; //$NON-NLS-1$
//trace parms
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.config.MBeanConfig"; //$NON-NLS-1$
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	

	/** True if we should retrieve all MBean's attributes*/
	private boolean m_retrieveAllAttrs;
	
	/** ObjectName of the mbean */
	private String m_objectName;

	/** Attribute configurations of the mbean */
	public Vector Attr;

	/** Attribute configurations of the mbean */
	private Vector m_attrs;

	/** Type of the handler looked up from the domain's handler factory */
	private String m_handlerType;

	/** Enable or disable this MBean in the configuration file */
	private boolean m_enabled;

	private String m_category;
	
	/** Threshold value */
	private String m_threshold;

	/** Domain Configuration it belongs to*/
	private DomainConfig m_domainConfig;
	
	/**
	 * Starts enabled, with an empty attribute list, no handler type and no threshold; retrieve-all
	 * stays false until setRetrieveAllAttrs is called.
	 */
	public MBeanConfig() {
		m_attrs = new Vector();
		Attr = m_attrs;
		m_enabled = true;
		m_handlerType = null;
		m_threshold = null;
	}
	
	/**
	 * Names the class of the attribute entries, the same type that prepare casts each element of
	 * m_attrs to.
	 */
	public String getAttrClassName() {
		return "com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig"; //$NON-NLS-1$
	}
	
	public void setObjectName(String value) {
		m_objectName = value;
	}
	
	public void setAttributes(Vector value) {
		m_attrs = value;
	}
	
	/**
	 * Trims the text and parses it with Boolean.valueOf, which accepts only "true" in any case: "
	 * TRUE " gives true, while "yes", "1", null or "" give false.
	 */
	public void setRetrieveAllAttrs(String value) {
		if (value != null && value.length() != 0)
			m_retrieveAllAttrs = Boolean.valueOf(value.trim()).booleanValue();
		else
			m_retrieveAllAttrs = false;
	}
	
	/**
	 * setDomainConfig must be called first, since each attribute receives m_domainConfig before
	 * its own prepare. Every element must be an AttrConfig or the cast throws ClassCastException,
	 * and the first attribute that fails stops the loop, leaving later ones unprepared.
	 */
	public void prepare() throws Exception {
		final String method = "prepare()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

		try {
			if (m_attrs != null) {
				for (int i = 0; i < m_attrs.size(); i++) {
					AttrConfig attrConfig = (AttrConfig)m_attrs.get(i);
					attrConfig.setDomainConfig(m_domainConfig);
					attrConfig.prepare();
				}
			}
		}
		catch (Exception e) {
			throw e;
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);		
	}

	public String getObjectName() {
		return m_objectName;
	}
	
	public Vector getAttributes() {
		return m_attrs;
	}

	public boolean isRetrieveAllAttrs() {
		return m_retrieveAllAttrs;
	}
	
	public String toString() {
		final String method = "toString()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		StringBuffer buff = new StringBuffer();
		buff.append("MBean object name = "); //$NON-NLS-1$
		buff.append(m_objectName);
		
		buff.append("\n["); //$NON-NLS-1$
		// Attribute entries are joined with no separator, each rendered by its own toString.
		for (int i = 0; i < m_attrs.size(); i++) {
			buff.append(m_attrs.get(i).toString());
		}
		buff.append("]\n"); //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		return buff.toString();
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnable(boolean enabled) {
		m_enabled = enabled;
	}
	
	public String getCategory() {
		return m_category;
	}

	public void setCategory(String category) {
		this.m_category = category;
	}

	public String getThreshold() {
		return m_threshold;
	}

	public void setThreshold(String threshold) {
		this.m_threshold = threshold;
	}

	public void setHandlerType(String handlerType) {
		m_handlerType = handlerType;
	}
	
	public void setDomainConfig(DomainConfig domainConfig) {
		m_domainConfig = domainConfig;
	}

	/**
	 * Returns null when no handler type is set or the domain has no handler factory; when a
	 * handler type is set, setDomainConfig must already have been called, because m_domainConfig
	 * is used without a null check.
	 */
	public Object getHandler() {
		final String method = "getHandler()"; //$NON-NLS-1$
		Object handler = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		if (m_handlerType != null) {
			HandlerFactory hFactory = m_domainConfig.getHandlerFactory();
			if (hFactory != null)
				handler = hFactory.getHandler(m_handlerType);
		}
		return handler;
	}
}
