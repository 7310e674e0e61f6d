package com.ibm.tivoli.itcam.toolkit.jmxe.config;

import com.ibm.tivoli.itcam.toolkit.jmxe.generic.HandlerFactory;

import java.util.Vector;

/**
 * Holds one JavaBean's settings (an attribute value read through its get methods) and its list of
 * AttrConfig entries, filled from the JavaBean element of the XML like MBeanConfig.
 */
public class JavaBeanConfig {

	/** Attribute configurations of the java bean, filled from the XML */
	public Vector Attr;

	private Vector _attrs;

	private String m_category;

	private String m_handlerType;

	private DomainConfig m_domainConfig;

	public JavaBeanConfig() {
		_attrs = new Vector();
		Attr = _attrs;
		m_handlerType = null;
	}

	public String getAttrClassName() {
		return "com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig"; //$NON-NLS-1$
	}

	/**
	 * Gives each attribute the domain and prepares it, in list order.
	 */
	public void prepare() throws Exception {
		for (int i = 0; i < _attrs.size(); i++) {
			AttrConfig attrConfig = (AttrConfig) _attrs.get(i);
			attrConfig.setDomainConfig(m_domainConfig);
			attrConfig.prepare();
		}
	}

	public Vector getAttributes() {
		return _attrs;
	}

	public String getCategory() {
		return m_category;
	}

	public void setCategory(String category) {
		m_category = category;
	}

	public void setHandlerType(String handlerType) {
		m_handlerType = handlerType;
	}

	public void setDomainConfig(DomainConfig domainConfig) {
		m_domainConfig = domainConfig;
	}

	/**
	 * Returns null when no handler type is set or no domain handler factory is known.
	 */
	public Object getHandler() {
		Object handler = null;
		if (m_handlerType != null && m_domainConfig != null) {
			HandlerFactory hFactory = m_domainConfig.getHandlerFactory();
			if (hFactory != null)
				handler = hFactory.getHandler(m_handlerType);
		}
		return handler;
	}

}
