/*
 * Stand-in for WebSphere's AdminClientFactory (com.ibm.websphere.management.AdminClientFactory).
 * The only server reachable here is the one in this JVM: the client is made when the properties
 * name a connector type (SOAP or RMI), a host and a numeric port, and it reaches the MBeans of the
 * AdminService stand-in. Missing or bad properties give a ConnectorException, as a refused
 * connection would.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

public class AdminClientFactory {
	public static AdminClient createAdminClient(Properties props) throws ConnectorException {
		final Properties connProps = (Properties) props.clone();
		String type = connProps.getProperty("type");
		if (!"SOAP".equalsIgnoreCase(type) && !"RMI".equalsIgnoreCase(type)) {
			throw new ConnectorException("Unknown connector type: " + type);
		}
		if (connProps.getProperty("host") == null) {
			throw new ConnectorException("No host given");
		}
		int port;
		try {
			port = Integer.parseInt(connProps.getProperty("port"));
		} catch (NumberFormatException e) {
			throw new ConnectorException("Bad port: " + connProps.getProperty("port"), e);
		}
		if (port <= 0) {
			throw new ConnectorException("Bad port: " + port);
		}
		final AdminService service = AdminServiceFactory.getAdminService();
		return new AdminClient() {
			public Properties getConnectorProperties() {
				return connProps;
			}

			public ObjectName getServerMBean() throws ConnectorException {
				Set names = queryNames(query("WebSphere:type=Server,process=" + service.getProcessName() + ",*"), null);
				return names.isEmpty() ? null : (ObjectName) names.iterator().next();
			}

			public Set queryNames(ObjectName name, QueryExp query) throws ConnectorException {
				return service.queryNames(name, query);
			}

			public Object getAttribute(ObjectName name, String attribute) throws Exception {
				return service.getAttribute(name, attribute);
			}

			public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception {
				return service.invoke(name, operation, params, signature);
			}

			public String toString() {
				return "AdminClient[" + connProps.getProperty("type") + " " + connProps.getProperty("host") + ":" + connProps.getProperty("port") + "]";
			}
		};
	}

	private static ObjectName query(String name) throws ConnectorException {
		try {
			return new ObjectName(name);
		} catch (Exception e) {
			throw new ConnectorException(name, e);
		}
	}
}
