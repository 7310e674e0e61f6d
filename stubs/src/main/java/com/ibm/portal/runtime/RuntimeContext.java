/*
 * Stand-in for the portal's runtime context of a request (com.ibm.portal.runtime.RuntimeContext):
 * the request it belongs to.
 */
package com.ibm.portal.runtime;

import javax.servlet.http.HttpServletRequest;

public interface RuntimeContext {
	HttpServletRequest getRequest();
}
