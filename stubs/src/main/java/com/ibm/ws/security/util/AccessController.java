/*
 * Stand-in for WebSphere's AccessController (com.ibm.ws.security.util.AccessController): runs
 * privileged actions through the JDK's access controller.
 */
package com.ibm.ws.security.util;

import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class AccessController {
	public static Object doPrivileged(PrivilegedAction action) {
		return java.security.AccessController.doPrivileged(action);
	}

	public static Object doPrivileged(PrivilegedExceptionAction action) throws PrivilegedActionException {
		return java.security.AccessController.doPrivileged(action);
	}
}
