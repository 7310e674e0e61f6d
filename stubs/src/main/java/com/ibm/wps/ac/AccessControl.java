/*
 * Stand-in for the portal's access control (com.ibm.wps.ac.AccessControl): hasPermission tells
 * whether a user may access a resource, from the resources granted to each user (user ID to a
 * collection of resource names).
 */
package com.ibm.wps.ac;

import java.util.Collection;
import java.util.Map;

public class AccessControl {
	private final Map grants;

	public AccessControl(Map grants) {
		this.grants = grants;
	}

	public boolean hasPermission(String userId, String resource) {
		Collection granted = (Collection) grants.get(userId);
		return granted != null && granted.contains(resource);
	}
}
