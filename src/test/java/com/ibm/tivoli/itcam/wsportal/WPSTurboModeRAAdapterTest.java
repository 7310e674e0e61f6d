/*
 * Covers the portal turbo-mode adapter and the request aggregator it feeds. A dynamic proxy acts
 * as the aspect manager: it logs each method name and answers turboModeEnabled with true, so
 * listener registration and deregistration can be observed. Portal start and end events are then
 * fed to the adapter, and the aggregates are read back by key. Two smaller tests check that
 * getAggregates returns a snapshot, and that the gateway handler takes its major name from a
 * remembered page.
 */
package com.ibm.tivoli.itcam.wsportal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.ra.aggregator.ITransactionInstance;
import com.ibm.tivoli.itcam.toolkit.ra.aggregator.RequestAggregator;
import com.ibm.tivoli.itcam.wsportal.intf.WPSRememberedPage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WPSTurboModeRAAdapterTest {

	/**
	 * With a level and a client the adapter registers as turbo listener, and the portal start/end
	 * events become transactions of the request aggregator, named by tran id.
	 */
	@Test
	public void portalEventsBecomeAggregatedTransactions() {
		final List calls = new ArrayList();
		IAspectManager aspectManager = (IAspectManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IAspectManager.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						calls.add(method.getName());
						// Every other call gets null, which works only for void or object results;
						// a method with a primitive return type would throw when its null result
						// is unboxed.
						return method.getName().equals("turboModeEnabled") ? Boolean.TRUE : null;
					}
				});
		RequestAggregator ra = new RequestAggregator();
		WPSTurboModeRAAdapter adapter = new WPSTurboModeRAAdapter();
		// Only the aspect manager and the aggregator are supplied; the other three arguments stay
		// null in this test.
		adapter.initialize(aspectManager, null, ra, null, null);
		adapter.collectLevelSet(1);
		adapter.newClientRegistered(7);
		assertTrue(calls.contains("registerTurboListener"));

		adapter.wpsStartEvent((byte) 1, (short) 24, null, "com.ibm.wps.engine.Servlet", "doGet", null, null);
		adapter.wpsPageLoadingStartEvent((byte) 2, (short) 20, null, "com.ibm.wps.composition.Composition", "prepare", "Home", null, null);
		adapter.wpsPageLoadingEndEvent((byte) 2, (short) 20, null, "com.ibm.wps.composition.Composition", "prepare", "Home", 2, 5, null, null);
		adapter.wpsEndEvent((byte) 1, (short) 24, null, "com.ibm.wps.engine.Servlet", "doGet", 0, 9, null, null);
		Map aggregates = ra.getAggregates();
		// Aggregate keys join application and transaction name with a slash, as "app/t" in the
		// snapshot test shows. Here the application part is empty, giving /GATEWAYSERVLETDOGET.
		RequestAggregator.Aggregate get = (RequestAggregator.Aggregate) aggregates.get("/GATEWAYSERVLETDOGET");
		RequestAggregator.Aggregate load = (RequestAggregator.Aggregate) aggregates.get("/PAGELOADINGBEFORE");
		assertEquals(1, get.getCount());
		assertEquals(0, get.getFailed());
		assertEquals(1, load.getCount());
		assertEquals(1, load.getFailed());

		// After shutdown the aspect manager must have seen a deregisterTurboListener call.
		adapter.shutdown();
		assertTrue(calls.contains("deregisterTurboListener"));
	}

	/** The returned aggregates are a snapshot: a later stop does not change them. */
	@Test
	public void aggregatesAreASnapshot() {
		RequestAggregator ra = new RequestAggregator();
		ra.startTransaction("app", "t", null, null);
		ra.stopTransaction("app", "t", RequestAggregator.STATUS_GOOD, "");
		// Taken after one completed transaction. The second start and stop below must leave the
		// count in this map at 1.
		Map before = ra.getAggregates();
		ra.startTransaction("app", "t", null, null);
		ra.stopTransaction("app", "t", RequestAggregator.STATUS_GOOD, "");
		assertEquals(1, ((RequestAggregator.Aggregate) before.get("app/t")).getCount());
	}

	/** The gateway transaction is renamed after the page remembered at the page index. */
	@Test
	public void gatewayTransactionIsNamedAfterTheRememberedPage() {
		final WPSRememberedPage page = new WPSRememberedPage(new Object(), "/wps/portal");
		page.setPageName("Welcome");
		ITransactionInstance trans = new ITransactionInstance() {
			public IThreadContextObject[] getThreadContextObjects() {
				// The array begins with a null entry that the handler has to step over to reach
				// the page, which it matches by its index constant.
				return new IThreadContextObject[] {null, new IThreadContextObject() {
					public int getIndex() {
						return IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLET_REMEMBEREDPAGE_INDEX;
					}
					public Object getValue() {
						return page;
					}
				}};
			}
		};
		// The major name becomes the page name Welcome, and the minor name is empty.
		assertArrayEquals(new String[] {"Welcome", ""},
				new GatewayServletRATranHandler().replaceMajorMinorNamesAtTranEnd(null, trans));
	}
}
