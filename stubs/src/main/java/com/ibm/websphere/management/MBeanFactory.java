/*
 * Stand-in for WebSphere's MBeanFactory (com.ibm.websphere.management.MBeanFactory): hands out
 * the MBean server the AdminService stand-in fronts.
 */
package com.ibm.websphere.management;

import javax.management.MBeanServer;

public class MBeanFactory {
	private final MBeanServer server;

	public MBeanFactory(MBeanServer server) {
		this.server = server;
	}

	public MBeanServer getMBeanServer() {
		return server;
	}
}
