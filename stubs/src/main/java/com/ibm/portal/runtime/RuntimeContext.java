/*
 * Stand-in for the portal's runtime context of a request (com.ibm.portal.runtime.RuntimeContext).
 */
package com.ibm.portal.runtime;

public interface RuntimeContext {
}
