package com.ibm.tivoli.itcam.toolkit.twb.util.jmx;

import javax.management.MBeanServer;

/**
 * Holds the MBean server the monitoring code was given (installMBeanServer) for later lookups.
 */
public class MBeanServerKeeper {
	private static volatile MBeanServer s_server;

	public static void installMBeanServer(MBeanServer server) {
		s_server = server;
	}

	public static MBeanServer getMBeanServer() {
		return s_server;
	}
}
