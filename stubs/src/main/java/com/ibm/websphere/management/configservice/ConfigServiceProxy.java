/*
 * Stand-in for WebSphere's ConfigServiceProxy
 * (com.ibm.websphere.management.configservice.ConfigServiceProxy): the config service reached
 * through an admin client. The only repository here is this node's, so it serves the same
 * documents as ConfigServiceFactory's service.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class ConfigServiceProxy implements ConfigService {
	private final AdminClient client;
	private final ConfigService local = ConfigServiceFactory.getConfigService();

	public ConfigServiceProxy(AdminClient client) {
		if (client == null) {
			throw new IllegalArgumentException("no admin client");
		}
		this.client = client;
	}

	public ObjectName[] resolve(Session session, String containmentPath) throws Exception {
		return local.resolve(session, containmentPath);
	}

	public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) throws Exception {
		return local.queryConfigObjects(session, scope, pattern, query);
	}

	public Object getAttribute(Session session, ObjectName configObject, String attribute) throws Exception {
		return local.getAttribute(session, configObject, attribute);
	}

	public AttributeList getAttributes(Session session, ObjectName configObject, String[] attributes, boolean all) throws Exception {
		return local.getAttributes(session, configObject, attributes, all);
	}

	public void discard(Session session) throws Exception {
		local.discard(session);
	}

	public String toString() {
		return "ConfigServiceProxy[" + client + "]";
	}
}
