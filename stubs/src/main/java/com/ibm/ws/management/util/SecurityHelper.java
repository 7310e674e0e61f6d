/*
 * Stand-in for WebSphere's SecurityHelper (com.ibm.ws.management.util.SecurityHelper): tells
 * whether administrative security is on. Here that is the setting was.security.enabled
 * (default false), or what a host sets with setSecurityEnabled.
 */
package com.ibm.ws.management.util;

public class SecurityHelper {
	private static final SecurityHelper helper = new SecurityHelper();

	private volatile boolean securityEnabled = Boolean.getBoolean("was.security.enabled");

	public static SecurityHelper getHelper() {
		return helper;
	}

	public boolean isSecurityEnabled() {
		return securityEnabled;
	}

	public void setSecurityEnabled(boolean enabled) {
		securityEnabled = enabled;
	}
}
