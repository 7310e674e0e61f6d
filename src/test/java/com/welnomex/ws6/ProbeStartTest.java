package com.welnomex.ws6;

import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DataCollectorRun;

import java.util.Collections;

import org.junit.Test;

/**
 * Runs examples/probe/run.sh under the data collector from the classes and libraries of this
 * build: the probe controller, a startup component of the data collector, creates WASServer and
 * the run's interested party; the servlet and JDBC hooks woven into the application (a Jetty
 * servlet running a query on the PostgreSQL database that .ci/run starts) reach the interested
 * party, which prints them, and ProbeUtils, which traces the completed requests.
 */
public class ProbeStartTest {

	@Test
	public void wovenServletAndJdbcHooksReachTheProbe() throws Exception {
		DataCollectorRun run = new DataCollectorRun("dc-probe", "probe", Collections.emptyMap(), "sh", "examples/probe/run.sh");
		String output = run.output;
		assertTrue(output, output.contains("party: servlet start /shop/stock example.shop.ShopApp$StockServlet\n"
			+ "party: jdbc start SELECT 6 * 7 on jdbc/shop\nparty: jdbc end\nparty: servlet end example.shop.ShopApp$StockServlet\n"
			+ "item 42 in stock: 42\n"));

		String trace = run.trace();
		assertTrue(trace, trace.contains("Application server delegate com.welnomex.ws6.WASServer started"));
		// WASServer of a portal server pushed the monitored methods to the natives and started PortalPmi
		assertTrue(trace, trace.contains("PortalPmi Background Thread is running"));
		assertTrue(trace, trace.contains("request completed: SQL SELECT 6 * 7 [jdbc/shop] depth=1"));
		assertTrue(trace, trace.contains("/shop/stock?item=42 [example.shop.ShopApp$StockServlet] depth=0"));
	}
}
