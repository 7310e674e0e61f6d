/*
 * Stand-in for WebSphere's EJB wrapper base class (com.ibm.ejs.container.EJSWrapperBase): the
 * container's wrapper around a bean instance, with the key of that instance (none if not given).
 */
package com.ibm.ejs.container;

import com.ibm.websphere.csi.EJBKey;

public class EJSWrapperBase {
	private final Object bean;
	private final EJBKey beanId;

	public EJSWrapperBase(Object bean) {
		this(bean, null);
	}

	public EJSWrapperBase(Object bean, EJBKey beanId) {
		this.bean = bean;
		this.beanId = beanId;
	}

	public Object getBean() {
		return bean;
	}

	public EJBKey getBeanId() {
		return beanId;
	}
}
