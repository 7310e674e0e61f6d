/*
 * Stand-in for WebSphere's AdminServiceFactory (com.ibm.websphere.management.AdminServiceFactory).
 * The first getAdminService call builds the server's AdminService over a javax.management MBean
 * server with default domain "WebSphere" (the one already registered in this JVM, else a new
 * one). The server identity comes from the settings was.cell.name, was.node.name,
 * was.process.name and was.process.type (defaults: localCell, localNode, server1,
 * UnManagedProcess). A host can install its own AdminService with setAdminService.
 */
package com.ibm.websphere.management;

import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

public class AdminServiceFactory {
	public static final String DOMAIN = "WebSphere";

	private static AdminService adminService;

	public static synchronized AdminService getAdminService() {
		if (adminService == null) {
			MBeanServer server = null;
			for (Iterator it = MBeanServerFactory.findMBeanServer(null).iterator(); it.hasNext();) {
				MBeanServer candidate = (MBeanServer) it.next();
				if (DOMAIN.equals(candidate.getDefaultDomain())) {
					server = candidate;
					break;
				}
			}
			if (server == null) {
				server = MBeanServerFactory.createMBeanServer(DOMAIN);
			}
			adminService = new AdminService(server,
					System.getProperty("was.cell.name", "localCell"),
					System.getProperty("was.node.name", "localNode"),
					System.getProperty("was.process.name", "server1"),
					System.getProperty("was.process.type", "UnManagedProcess"));
		}
		return adminService;
	}

	public static MBeanFactory getMBeanFactory() {
		return getAdminService().getMBeanFactory();
	}

	public static synchronized void setAdminService(AdminService service) {
		adminService = service;
	}
}
