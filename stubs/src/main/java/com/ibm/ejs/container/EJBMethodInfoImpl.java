/*
 * Stand-in for WebSphere's EJBMethodInfoImpl (com.ibm.ejs.container.EJBMethodInfoImpl): the bean
 * class and method of an EJB invocation.
 */
package com.ibm.ejs.container;

public class EJBMethodInfoImpl {
	private final String beanClassName;
	private final String methodName;

	public EJBMethodInfoImpl(String beanClassName, String methodName) {
		this.beanClassName = beanClassName;
		this.methodName = methodName;
	}

	public String getBeanClassName() {
		return beanClassName;
	}

	public String getMethodName() {
		return methodName;
	}
}
