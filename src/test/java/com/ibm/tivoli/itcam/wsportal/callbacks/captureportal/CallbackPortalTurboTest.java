/*
 * Checks that a portlet request sent through CallbackPortal's before and after hooks reaches a
 * turbo listener as a start event followed by an end event. A dynamic proxy acts as the listener
 * and turns each wpsPortal call into one string in the shared static events list. The test
 * registers an aspect manager interface that collects MBeans, registers the listener with
 * AspectManagerBoot, loads CallbackPortal, and then registers the listener on each MBean collected
 * by then. Portal objects come from CallbackPortalTest.portalObject, which takes pairs of method
 * name and return value.
 */
package com.ibm.tivoli.itcam.wsportal.callbacks.captureportal;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.dc.serviceprovider.ServiceProviders;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectMBeanInterface;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerInterface;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;
import com.ibm.tivoli.itcam.wsportal.intf.ITurboWPSListener;
import com.ibm.wps.pe.pc.legacy.core.InternalPortletSettings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.User;
import org.junit.Test;

/**
 * Turbo mode (a portal listener registered with the aspect manager before the portal callbacks
 * start, and attached to their aspect through its MBean interface): a portlet request reaches the
 * listener as a portal start event and a portal end event with the portlet's name, title, URL and
 * user.
 */
public class CallbackPortalTurboTest {

	/**
	 * Filled by the listener proxy in call order. The test expects exactly two entries, so nothing
	 * else may add to it before the assertions.
	 */
	static final List events = new ArrayList();

	/** The portal listener: records the portal events it is sent */
	static final ITurboWPSListener listener = (ITurboWPSListener) Proxy.newProxyInstance(CallbackPortalTurboTest.class.getClassLoader(),
		new Class[] { ITurboWPSListener.class }, (proxy, method, args) -> {
			// Methods whose names end in RequestsVisible get Boolean.TRUE, the only non-null
			// answer the proxy gives.
			if (method.getName().endsWith("RequestsVisible")) {
				return Boolean.TRUE;
			}
			if (method.getName().startsWith("wpsPortal")) {
				// Joins arguments 3 and 4 with a dot, then adds 6, 7 (quoted), 8 and 9. In the
				// expected strings these are the class, the method, the portlet name, the title,
				// the request URL and the user id.
				events.add(method.getName() + " " + args[3] + "." + args[4] + " " + args[6] + " '" + args[7] + "' " + args[8] + " " + args[9]);
			}
			return null;
		});

	@Test
	public void aPortletRequestReachesThePortalListener() throws Exception {
		ServiceProviders.register();
		// The WASPORTAL mask is passed to beforePortlet below.
		int mask = RecordedTransactions.mask("WASPORTAL");
		final List mbeans = new ArrayList();
		AspectManagerBoot.getInstance().registerAspectManagerInterface(new IAspectManagerInterface() {
			public void createMBeanForAspect(IAspectMBeanInterface mbean) {
				mbeans.add(mbean);
			}
		});
		AspectManagerBoot.getInstance().registerTurboListener(listener);
		// Loading the class runs CallbackPortal's static initialisation. The manager interface and
		// the turbo listener are registered before this, so any MBean handed over during loading
		// is already in the list the loop walks.
		Class.forName(CallbackPortal.class.getName());
		for (int i = 0; i < mbeans.size(); i++) {
			((IAspectMBeanInterface) mbeans.get(i)).registerTurboListener(listener);
		}

		// Each pair is a method name and its canned result. The definition feeds the settings, and
		// the settings, user and URL feed the request, which supplies the name, title, user id and
		// URL the events carry.
		Object definition = CallbackPortalTest.portalObject(InternalPortletSettings.PortletDefinition.class, new Object[] { "getName", "StockQuotePortlet" });
		Object settings = CallbackPortalTest.portalObject(InternalPortletSettings.class, new Object[] { "getPortletDefinition", definition, "getTitle", "Stock Quotes" });
		Object user = CallbackPortalTest.portalObject(User.class, new Object[] { "getUserID", "wpsadmin" });
		PortletRequest request = (PortletRequest) CallbackPortalTest.portalObject(PortletRequest.class, new Object[] {
			"getPortletSettings", settings, "getLocale", Locale.US, "getUser", user,
			"getRequestURL", new StringBuffer("http://portal.example/wps/myportal") });
		// The response gets no canned methods.
		PortletResponse response = (PortletResponse) CallbackPortalTest.portalObject(PortletResponse.class, new Object[0]);

		// The same class and method names go to both hooks and form the class.method part of both
		// events.
		CallbackPortal.beforePortlet(mask, "com.example.StockQuotePortlet", "service", request, response);
		CallbackPortal.afterPortlet("com.example.StockQuotePortlet", "service");

		// Exactly one start event and one end event, in that order, carrying identical details.
		assertEquals(2, events.size());
		assertEquals("wpsPortalStartEvent com.example.StockQuotePortlet.service StockQuotePortlet 'Stock Quotes' http://portal.example/wps/myportal wpsadmin", events.get(0));
		assertEquals("wpsPortalEndEvent com.example.StockQuotePortlet.service StockQuotePortlet 'Stock Quotes' http://portal.example/wps/myportal wpsadmin", events.get(1));
	}
}
