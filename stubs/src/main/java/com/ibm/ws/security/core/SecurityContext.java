/*
 * Stand-in for WebSphere's SecurityContext (com.ibm.ws.security.core.SecurityContext):
 * runAsSystem runs an action under the server's system identity. The identity of the running
 * thread is kept here (getCallerIdentity: "SYSTEM" inside runAsSystem, null otherwise); an
 * exception of the action comes back wrapped in a PrivilegedActionException.
 */
package com.ibm.ws.security.core;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class SecurityContext {
	public static final String SYSTEM_IDENTITY = "SYSTEM";

	private static final ThreadLocal identity = new ThreadLocal();

	public static Object runAsSystem(PrivilegedExceptionAction action) throws PrivilegedActionException {
		Object previous = identity.get();
		identity.set(SYSTEM_IDENTITY);
		try {
			return action.run();
		} catch (Exception e) {
			throw new PrivilegedActionException(e);
		} finally {
			identity.set(previous);
		}
	}

	public static String getCallerIdentity() {
		return (String) identity.get();
	}
}
