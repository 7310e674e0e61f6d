/*
 * Checks the WASServer delegate that the probe controller installs. It tests the server
 * description built from MBeans and configuration, and that a monitoring-level notification
 * changes the PMI statistic set on the Perf MBean.
 */
package com.welnomex.ws6;

import static org.junit.Assert.assertEquals;

import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.probe.ProbeSystem;

import java.util.Arrays;
import java.util.HashSet;

import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

public class WASServerTest {
	private static WASServer server;

	@BeforeClass
	public static void server() throws Exception {
		Ws6StandIn.controller();
		// Ws6StandIn.controller sets probe.appserver.class to WASServer, which makes this cast
		// hold.
		server = (WASServer) ProbeSystem.getAppServer();
	}

	@Test
	public void describesTheServerFromItsMBeansAndConfiguration() {
		AppServerInfo info = server.getAppServerInfo();
		assertEquals("6.1.0.23", info.getProductVersion());
		assertEquals(1, info.getNumberOfEJBs());
		assertEquals(1, info.getNumberOfEARs());
		// Compared as sets so that the order in which the transports come back does not matter.
		assertEquals(new HashSet(Arrays.asList(new String[] { "http://*:9080", "https://*:9443" })),
				new HashSet(Arrays.asList(new String[] { String.valueOf(info.getTransports()[0]), String.valueOf(info.getTransports()[1]) })));
		// the server-scoped shopDS wins over the cell-scoped one of the same name
		assertEquals(Arrays.asList(new Object[] { "shopDS", "10", "auditDS", "4" }), Arrays.asList(server.getDataSources()));
		assertEquals(50, server.getWebContainerPoolSize());
	}

	@Test
	public void levelNotificationSetsThePmiStatisticSet() throws Exception {
		// Event 1001 carrying level 2 must select the extended statistic set, which is read back
		// by invoking getStatisticSet on the Perf MBean.
		server.notify(1001, new Object[] { Integer.valueOf(2) }, null);
		ObjectName perf = (ObjectName) JMXDelegate.getInstance().queryNames(new ObjectName("WebSphere:type=Perf,name=PerfMBean,*"), null).iterator().next();
		assertEquals("extended", JMXDelegate.getInstance().invoke(perf, "getStatisticSet", null, null));
	}
}
