/*
 * Starts ProbeController with a secondary data collector named in the probe.secondary.dc property.
 * Initializing the controller starts that collector. The mask of the party it registers sets the
 * ProbeUtils interest flags, and a traversal calls a party only for events in its mask. A second
 * test checks the per-thread nesting counters and the completed-request list that ProbeUtils
 * keeps.
 */
package com.welnomex.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnomex.mapper.RequestMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProbeControllerTest {

	/** A secondary data collector registering one party interested in JDBC events. */
	public static class Collector implements ISecondaryDataCollector {
		/**
		 * Static, because the controller creates this collector itself and the test can reach what
		 * the party received only through these fields.
		 */
		static final List calls = new ArrayList();
		static IProbeInterestedParty party;
		public boolean init(IProbeControllerSecondaryDCManager probeController) {
			party = new DefaultProbeInterestedParty() {
				public int getEventsInterestedIn() {
					return INTERESTED_PROBE_JDBC_EVENTS;
				}
				public void beforeJdbcStatement(String sqlText, String datasourcename, Object sqlStatement) {
					calls.add(sqlText + "@" + datasourcename);
				}
			};
			probeController.registerProbeInterestedParty(party);
			return true;
		}
		public boolean shutdown() {
			return true;
		}
		public void setRequestMapper(RequestMapper requestMapper) {
		}
	}

	/**
	 * The controller starts the configured secondary collector; its party's mask sets the flags
	 * the hooks test, and a traversal reaches it only for the events of its mask.
	 */
	@Test
	public void hooksReachTheRegisteredInterestedParties() {
		ProbeSystem.getProperties().setProperty("probe.secondary.dc", Collector.class.getName());
		ProbeController controller = new ProbeController();
		controller.initialize(null);
		// Removed right after initialize so that later controllers in the same JVM do not start
		// this collector again.
		ProbeSystem.getProperties().remove("probe.secondary.dc");
		assertTrue(ProbeUtils.interestedInJDBCEvents_);
		assertFalse(ProbeUtils.interestedInServletEvents_);
		assertTrue(ProbeUtils.isMonitoringEnabled_);

		IMultipleInterestedPartyCaller caller = new IMultipleInterestedPartyCaller() {
			public void nextInterestedParty(IProbeInterestedParty party) {
				party.beforeJdbcStatement("select 1", "jdbc/db", null);
			}
		};
		ProbeController.traverseProbeInterestedParties(caller, IProbeInterestedParty.INTERESTED_PROBE_JDBC_EVENTS);
		// The party's mask holds only JDBC events, so the servlet traversal must skip it, which
		// the size check below proves.
		ProbeController.traverseProbeInterestedParties(caller, IProbeInterestedParty.INTERESTED_PROBE_SERVLET_EVENTS);
		controller.deregisterProbeInterestedParty(Collector.party);
		assertEquals(1, Collector.calls.size());
		assertEquals("select 1@jdbc/db", Collector.calls.get(0));
		// Deregistering the party clears the JDBC flag that its mask had set.
		assertFalse(ProbeUtils.interestedInJDBCEvents_);
	}

	/**
	 * At L1 only the outermost request of a thread is begun and ended; the request monitor
	 * records each request when it ends, with its nesting depth.
	 */
	@Test
	public void requestMonitorBeginsOnlyTheOutermostRequestAtL1AndRecordsNesting() {
		// The first create on this thread is the outermost one and is not skipped, while the
		// second, nested create is skipped.
		assertFalse(ProbeController.shouldSkipCreatingNestedRequest());
		assertTrue(ProbeController.shouldSkipCreatingNestedRequest());
		// Deletes unwind in reverse order: the nested one is skipped and the outermost one is not.
		assertTrue(ProbeController.shouldSkipDeletingNestedRequest());
		assertFalse(ProbeController.shouldSkipDeletingNestedRequest());

		// Completed requests pile up across tests, so only the entries added after this count are
		// examined.
		int before = ProbeUtils.getCompletedRequests().size();
		ProbeUtils.beginServletRequest("/shop/cart", "CartServlet", "alice");
		ProbeUtils.beginSQLRequest("select * from cart", "jdbc/shop");
		ProbeUtils.endSQLRequest(null, null);
		ProbeUtils.endServletRequest("/shop/cart");
		List done = ProbeUtils.getCompletedRequests();
		assertEquals(before + 2, done.size());
		ProbeUtils.Request sql = (ProbeUtils.Request) done.get(before);
		ProbeUtils.Request servlet = (ProbeUtils.Request) done.get(before + 1);
		// The SQL request ends first, so it is recorded before the servlet request, at depth 1
		// inside the servlet's depth 0.
		assertEquals("SQL select * from cart [jdbc/shop]", sql.getType() + " " + sql.getName() + " [" + sql.getDetail() + "]");
		assertEquals(1, sql.getDepth());
		assertEquals(ProbeUtils.SERVLET, servlet.getType());
		assertEquals(0, servlet.getDepth());
	}
}
