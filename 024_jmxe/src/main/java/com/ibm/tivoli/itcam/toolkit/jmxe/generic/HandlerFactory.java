package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import java.util.HashMap;

/**
 * Handlers of a domain by handler type. A domain names its factory class in the HandlerFactory
 * attribute; the class is built with its no-argument constructor, setHandlers fills the table and
 * getHandler then returns the handler for an MBean's or attribute's HandlerType.
 */
public class HandlerFactory {

	protected HashMap m_handlers = new HashMap();

	/**
	 * Subclasses put their handlers into m_handlers here; this base factory has none.
	 */
	public void setHandlers() {
	}

	public Object getHandler(String handlerType) {
		return m_handlers.get(handlerType);
	}
}
