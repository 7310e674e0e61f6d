/*
 * Stand-in for WebSphere's EJB container (com.ibm.ejs.container.EJSContainer): a generated EJB
 * wrapper calls preInvoke before the business method (which activates the bean of the wrapper's
 * key for the method and hands it out) and postInvoke after it (given the bean method's failure,
 * the container rethrows it once the invocation has ended); the container counts the invocations
 * active on each thread.
 */
package com.ibm.ejs.container;

import com.ibm.websphere.csi.EJBKey;

public class EJSContainer {
	private final ThreadLocal active = new ThreadLocal();

	public Object preInvoke(EJSWrapperBase wrapper, int methodId, EJBMethodInfoImpl methodInfo) {
		active.set(new Integer(getActiveInvocations() + 1));
		return activateBean(methodInfo, wrapper.getBeanId(), wrapper);
	}

	protected Object activateBean(EJBMethodInfoImpl methodInfo, EJBKey beanId, EJSWrapperBase wrapper) {
		return wrapper.getBean();
	}

	public void postInvoke(EJSWrapperBase wrapper, int methodId) {
		active.set(new Integer(getActiveInvocations() - 1));
	}

	public void postInvoke(EJSWrapperBase wrapper, int methodId, RuntimeException failure) {
		active.set(new Integer(getActiveInvocations() - 1));
		if (failure != null) {
			throw failure;
		}
	}

	public int getActiveInvocations() {
		Integer n = (Integer) active.get();
		return n == null ? 0 : n.intValue();
	}
}
