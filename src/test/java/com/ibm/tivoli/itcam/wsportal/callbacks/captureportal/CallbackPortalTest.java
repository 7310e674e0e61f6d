package com.ibm.tivoli.itcam.wsportal.callbacks.captureportal;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.dc.serviceprovider.ServiceProviders;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;
import com.ibm.wps.pe.pc.legacy.core.InternalPortletSettings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.User;
import org.junit.Test;

/**
 * A legacy portlet's service call with the portal callbacks around it: the portlet request
 * (its settings, definition, title and user, as the portal container hands them over) reaches the
 * aspect manager as WASPORTAL PORTLETREQUEST with the portlet's name, title, URL and user (the
 * portal user, the probe system's default user ID source); the
 * same request dispatched again inside it starts no second transaction.
 */
public class CallbackPortalTest {

	/** An object of the portal's interfaces answering the named methods with the given values */
	static Object portalObject(Class type, final Object[] answers) {
		return Proxy.newProxyInstance(CallbackPortalTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				for (int i = 0; i < answers.length; i += 2) {
					if (answers[i].equals(method.getName())) {
						return answers[i + 1];
					}
				}
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	@Test
	public void aPortletRequestIsRecordedOnceWithItsPortletAndUser() throws Exception {
		ServiceProviders.register();
		Object definition = portalObject(InternalPortletSettings.PortletDefinition.class, new Object[] { "getName", "StockQuotePortlet" });
		Object settings = portalObject(InternalPortletSettings.class, new Object[] { "getPortletDefinition", definition, "getTitle", "Stock Quotes" });
		Object user = portalObject(User.class, new Object[] { "getUserID", "wpsadmin" });
		PortletRequest request = (PortletRequest) portalObject(PortletRequest.class, new Object[] {
			"getPortletSettings", settings, "getLocale", Locale.US, "getUser", user, "getRemoteUser", "wpsadmin",
			"getRequestURL", new StringBuffer("http://portal.example/wps/myportal"), "getQueryString", "page=2" });
		PortletResponse response = (PortletResponse) portalObject(PortletResponse.class, new Object[0]);
		int mask = RecordedTransactions.mask("WASPORTAL");
		String portletClass = "com.example.StockQuotePortlet";

		int from = RecordedTransactions.count();
		CallbackPortal.beforePortlet(mask, portletClass, "service", request, response);
		CallbackPortal.beforePortlet(mask, portletClass, "doView", request, response);
		CallbackPortal.afterPortlet(portletClass, "doView");
		CallbackPortal.afterPortlet(portletClass, "service");

		RecordedTransaction tran = RecordedTransactions.only(from);
		assertEquals("WASPORTAL", tran.familyName);
		assertEquals("PORTLETREQUEST", tran.transactionName);
		assertEquals("service", tran.getContextValue("METHODNAME"));
		assertEquals("StockQuotePortlet", tran.getContextValue("portletName"));
		assertEquals("Stock Quotes", tran.getContextValue("title"));
		assertEquals("http://portal.example/wps/myportal?page=2", tran.getContextValue("url"));
		assertEquals("wpsadmin", tran.getContextValue("userId"));
	}
}
