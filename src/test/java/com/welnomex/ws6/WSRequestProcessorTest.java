/*
 * Calls the static WSRequestProcessor hooks for one servlet request that wraps one JDBC statement.
 * It checks that both reach a registered interested party and the ProbeUtils completed-request
 * list. The shared controller's state is saved, switched on for the hooks and restored in finally.
 */
package com.welnomex.ws6;

import static org.junit.Assert.assertEquals;

import com.welnomex.probe.DefaultProbeInterestedParty;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class WSRequestProcessorTest {
	@Test
	public void servletAndJdbcHooksReachTheProbeAndTheInterestedParties() throws Exception {
		ProbeController controller = Ws6StandIn.controller();
		// Saved so the finally block can restore the shared level and enabled flag for tests that
		// run later.
		int level = ProbeSystem.mod_level;
		boolean enabled = ProbeSystem.isProbeEnabled();
		controller.setProbeEnabled(true);
		controller.setMonitoringLevel(1002);
		final List events = new ArrayList();
		DefaultProbeInterestedParty party = new DefaultProbeInterestedParty() {
			public int getEventsInterestedIn() {
				return INTERESTED_PROBE_SERVLET_EVENTS | INTERESTED_PROBE_JDBC_EVENTS;
			}

			public void beforeSERVLETRequest(HttpServletRequest rq, HttpServletResponse rs, String cls) {
				events.add("servlet " + cls);
			}

			public void beforeJdbcStatement(String sql, String ds, Object stmt) {
				events.add("jdbc " + ds);
			}
		};
		controller.registerProbeInterestedParty(party);
		// The proxy answers only getRequestURL and returns null for every other method, which is
		// enough for the servlet request to be named by its URL.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				return m.getName().equals("getRequestURL") ? new StringBuffer("http://localhost:9080/shop/cart") : null;
			}
		});
		// Only requests completed after this count belong to this test.
		int before = ProbeUtils.getCompletedRequests().size();
		try {
			WSRequestProcessor.beforeSERVLETRequest("shop.Cart", "service", request, null, "shop.Cart");
			WSRequestProcessor.beforeJdbcStatement("shop.Dao", "execute", null, "SELECT 1", null);
			WSRequestProcessor.afterJdbcStatement("shop.Dao", "execute");
			WSRequestProcessor.afterSERVLETRequest("shop.Cart", "service", request, null, "shop.Cart");
		} finally {
			// Deregistering in finally keeps the party from getting hooks fired by other tests,
			// even when a hook here throws.
			controller.deregisterProbeInterestedParty(party);
			controller.setMonitoringLevel(level);
			controller.setProbeEnabled(enabled);
		}
		// a missing data source name reaches the probe and the party as a blank
		assertEquals("[servlet shop.Cart, jdbc  ]", events.toString());
		// The SQL request completes before the servlet request, so it comes first, and the servlet
		// request is named by the proxy's URL.
		List done = ProbeUtils.getCompletedRequests().subList(before, before + 2);
		assertEquals("SQL", ((ProbeUtils.Request) done.get(0)).getType());
		assertEquals("http://localhost:9080/shop/cart", ((ProbeUtils.Request) done.get(1)).getName());
	}
}
