/*
 * Stand-in for WebSphere's AdminService (com.ibm.websphere.management.AdminService): the
 * application server's own administrative service. It fronts a real javax.management MBean
 * server (default domain "WebSphere", see AdminServiceFactory), so queries, attribute reads and
 * invokes reach the MBeans registered there. As on a secured server, while administrative
 * security is on (SecurityHelper) the MBean calls are refused with a SecurityException unless
 * the thread runs under an identity (SecurityContext.runAsSystem). Cell, node and process names
 * are the server's identity as given to the constructor. Add further members here as callers
 * need them.
 */
package com.ibm.websphere.management;

import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.security.core.SecurityContext;

import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class AdminService {
	private final MBeanServer server;
	private final MBeanFactory mbeanFactory;
	private final String cellName;
	private final String nodeName;
	private final String processName;
	private final String processType;

	public AdminService(MBeanServer server, String cellName, String nodeName, String processName, String processType) {
		this.server = server;
		this.mbeanFactory = new MBeanFactory(server);
		this.cellName = cellName;
		this.nodeName = nodeName;
		this.processName = processName;
		this.processType = processType;
	}

	public MBeanFactory getMBeanFactory() {
		return mbeanFactory;
	}

	public String getDefaultDomain() {
		return server.getDefaultDomain();
	}

	public String getCellName() {
		return cellName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getProcessName() {
		return processName;
	}

	public String getProcessType() {
		return processType;
	}

	public Set queryNames(ObjectName name, QueryExp query) {
		checkAccess();
		return server.queryNames(name, query);
	}

	public Set queryMBeans(ObjectName name, QueryExp query) {
		checkAccess();
		return server.queryMBeans(name, query);
	}

	public boolean isRegistered(ObjectName name) {
		checkAccess();
		return server.isRegistered(name);
	}

	public Object getAttribute(ObjectName name, String attribute) throws Exception {
		checkAccess();
		return server.getAttribute(name, attribute);
	}

	public AttributeList getAttributes(ObjectName name, String[] attributes) throws Exception {
		checkAccess();
		return server.getAttributes(name, attributes);
	}

	public void setAttribute(ObjectName name, Attribute attribute) throws Exception {
		checkAccess();
		server.setAttribute(name, attribute);
	}

	public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws Exception {
		checkAccess();
		return server.setAttributes(name, attributes);
	}

	public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) throws Exception {
		checkAccess();
		return server.invoke(name, operationName, params, signature);
	}

	public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws Exception {
		checkAccess();
		server.addNotificationListener(name, listener, filter, handback);
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener) throws Exception {
		checkAccess();
		server.removeNotificationListener(name, listener);
	}

	private void checkAccess() {
		if (SecurityHelper.getHelper().isSecurityEnabled() && SecurityContext.getCallerIdentity() == null) {
			throw new SecurityException("Administrative security is enabled: the caller has no identity");
		}
	}
}
