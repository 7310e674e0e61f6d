/*
 * Checks MonitoringAdapter.getInstance() through its getters: the server runtime, execute queues,
 * JDBC connection pools, web application components with their servlets, and a PerfSnapshot. The
 * adapter is one shared instance, so the order of the tests matters. The first test calls a getter
 * before anything else has used the adapter.
 */
package com.welnomex.ws6.monitoring;

import static org.junit.Assert.assertEquals;

import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.welnomex.ws6.Ws6StandIn;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class MonitoringAdapterTest {
	@BeforeClass
	public static void server() throws Exception {
		// Runs once, before any test method of this class.
		Ws6StandIn.controller();
	}

	@Test
	public void gettersCalledFirstStillReadThePmiData() {
		// runs first in JUnit's default method order, so nothing has initialized the adapter yet
		assertEquals(1, MonitoringAdapter.getInstance().getWebAppComponents().size());
	}

	@Test
	public void pmiDataOfTheServerMBeansComesThroughThePerfMBean() {
		MonitoringAdapter adapter = MonitoringAdapter.getInstance();
		ServerRuntime runtime = (ServerRuntime) adapter.getServerRuntime();
		assertEquals(1024000, runtime.getJVMUsedMemory().getCount());
		ExecuteQueue queue = (ExecuteQueue) adapter.getExecuteQueues().iterator().next();
		assertEquals("WebContainer", queue.getName());
		assertEquals(50, queue.getPoolSize());
		assertEquals(3, queue.getActiveThreads().getCurrent());
		Set pools = adapter.getJDBCConnectionPools();
		assertEquals("jdbc/shopDS", ((JDBCConnectionPoolImpl) pools.iterator().next()).getName());
		WebAppComponent app = (WebAppComponent) adapter.getWebAppComponents().iterator().next();
		// The web application's first servlet is itself a WebAppComponent. Its total request count
		// of 5 matches the snapshot's total servlet execution count checked below.
		CynCountStat cart = ((WebAppComponent) app.getServlets().iterator().next()).getTotalRequests();
		assertEquals(5, cart.getCount());
		PerfSnapshot snapshot = adapter.getPerfSnapShot();
		assertEquals(5, snapshot.getTotalServletExecutionCount());
		assertEquals("shop#shop.war#Cart", snapshot.getWebExecutionCounts()[0].getName());
		// One pool in the snapshot, matching the one JDBC pool returned by getJDBCConnectionPools
		// above.
		assertEquals(1, snapshot.getConnectionPools().length);
	}
}
