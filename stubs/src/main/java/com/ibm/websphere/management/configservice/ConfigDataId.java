/*
 * Stand-in for WebSphere's ConfigDataId (com.ibm.websphere.management.configservice.ConfigDataId):
 * the id of a config object, "<context>|<document>#<xmi id>"; an id without the document part is
 * unresolved.
 */
package com.ibm.websphere.management.configservice;

public class ConfigDataId {
	private final String id;

	public ConfigDataId(String id) {
		this.id = id;
	}

	public boolean isResolved() {
		return id != null && id.indexOf('|') > 0 && id.indexOf('#') > id.indexOf('|');
	}

	public String toString() {
		return id;
	}
}
