/*
 * Stand-in for WebSphere's EJB wrapper base class (com.ibm.ejs.container.EJSWrapperBase): the
 * container's wrapper around a bean instance.
 */
package com.ibm.ejs.container;

public class EJSWrapperBase {
	private final Object bean;

	public EJSWrapperBase(Object bean) {
		this.bean = bean;
	}

	public Object getBean() {
		return bean;
	}
}
