package com.welnomex.ws6;

import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DataCollectorRun;

import java.util.Collections;

import org.junit.Test;

/**
 * Runs examples/probe/run.sh under the data collector from the classes and libraries of this
 * build: the project's probe configuration starts the probe controller, which creates WASServer
 * and the run's interested party, and weaves the WSRequestProcessor hooks into the WebSphere host
 * stand-ins the application runs on (PostgreSQL of .ci/run behind the relational resource adapter,
 * ActiveMQ in the JVM); the hooks reach the interested party, which prints them, and ProbeUtils,
 * which traces the completed requests, also of the order whose SQL fails.
 */
public class ProbeStartTest {

	@Test
	public void wovenHooksReachTheProbe() throws Exception {
		DataCollectorRun run = new DataCollectorRun("dc-probe", "probe", Collections.emptyMap(), "sh", "examples/probe/run.sh", "-Dappserver.platform=WPS");
		String output = run.output;
		assertTrue(output, output.contains("party: servlet start /shop/order OrderServlet\nparty: jndi start jdbc/shop\nparty: jndi end\n"
			+ "party: data source connection start\nparty: data source connection end\n"
			+ "party: jdbc start SELECT 6 * 7 on jdbc/shop\nparty: jdbc end\n"
			+ "party: ejb start example.shop.ShopApp$OrderBean.placeOrder OrderBean#1\nparty: jndi start eis/stock\nparty: jndi end\n"
			+ "party: jca start StockSystem 2.1\nparty: jca end\nparty: jms send start ORDERS on ActiveMQ\nparty: jms send end\n"
			+ "party: ejb end\nparty: servlet end OrderServlet\norder 1: HTTP 200\n"));
		// the failing statement and servlet end on their exception paths
		assertTrue(output, output.contains("party: jdbc start SELECT price FROM archived_items on jdbc/shop\nparty: jdbc end\n"
			+ "party: servlet end OrderServlet\norder archived: HTTP 500\n"));
		assertTrue(output, output.contains("party: jms receive start ORDERS on ActiveMQ\nparty: jms receive end\nreceived order 5 at 42\n"));
		assertTrue(output, output.contains("party: jms publish start ORDERS.DONE on ActiveMQ\nparty: jms publish end\n"));

		String trace = run.trace();
		assertTrue(trace, trace.contains("Application server delegate com.welnomex.ws6.WASServer started"));
		// WASServer of a portal server (named in capitals) pushed the monitored methods to the natives and started PortalPmi
		assertTrue(trace, trace.contains("Server type: WPS"));
		assertTrue(trace, trace.contains("PortalPmi Background Thread is running"));
		assertTrue(trace, trace.contains("request completed: SQL SELECT price FROM archived_items [jdbc/shop] depth=1"));
		assertTrue(trace, trace.contains("/shop/order?item=archived [OrderServlet] depth=0"));
		assertTrue(trace, trace.contains("request completed: EJB example.shop.ShopApp$OrderBean.placeOrder [OrderBean#5] depth=1"));
		assertTrue(trace, trace.contains("request completed: JCA StockSystem 2.1 [ ] depth=2"));
		assertTrue(trace, trace.contains("request completed: JNDI eis/stock depth=2"));
		assertTrue(trace, trace.contains("request completed: JMS publish ORDERS.DONE [ActiveMQ] depth=0"));
	}
}
