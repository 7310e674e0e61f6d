/*
 * Stand-in for WebSphere's AdminClient (com.ibm.websphere.management.AdminClient): a client
 * connection to a server's MBeans (made by AdminClientFactory).
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

public interface AdminClient {
	Properties getConnectorProperties();

	ObjectName getServerMBean() throws ConnectorException;

	Set queryNames(ObjectName name, QueryExp query) throws ConnectorException;

	Object getAttribute(ObjectName name, String attribute) throws Exception;

	Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception;
}
