/*
 * Logs wpsadmin in, checks the one permission it is granted, reads the children of the content
 * model's root page and has the gateway servlet answer a GET for page "2". It then renders the
 * legacy StockQuotePortlet and sends actions through four portlet containers. Every request,
 * response, setting and user object the portal code is given comes from containerObject: a dynamic
 * proxy answering named methods with fixed values. The two portlets keep state across the
 * containers: alerts collects the symbols of standard actions and refreshes counts legacy
 * "refresh" actions, both printed at the end.
 */
package example.portal;

import com.ibm.portal.content.ContentNode;
import com.ibm.wps.ac.AccessControl;
import com.ibm.wps.engine.Servlet;
import com.ibm.wps.engine.commands.LoginUser;
import com.ibm.wps.model.impl.ContentModelImpl;
import com.ibm.wps.pe.pc.legacy.core.InternalPortletSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.User;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;

/**
 * Example portal: user wpsadmin logs in, is allowed to see page 2 ("Stock Quotes", a page of the
 * portal's content model under "Home"), whose GET request the gateway servlet answers; then the
 * portal container hands the request for /wps/myportal?page=2 to the legacy portlet
 * StockQuotePortlet (title "Stock Quotes"), which renders its view. Portlet actions go through the
 * standard and legacy portlet containers of a portal before version 6 and of a version 6 portal:
 * the standard portlet QuoteAlertPortlet sets an alert, the legacy portlet refreshes its quotes and
 * refuses an unknown action.
 */
public class StockQuotes {

	/**
	 * Renders a quote line for the request's user and accepts only the action string "refresh";
	 * any other string throws, which main catches for "sell".
	 */
	public static class StockQuotePortlet extends PortletAdapter implements ActionListener {
		/**
		 * Counts accepted refresh actions; main reads it directly, as the outer class may read a
		 * nested class's private field.
		 */
		private int refreshes;

		public void doView(PortletRequest request, PortletResponse response) throws IOException {
			// The user object built in main answers getUserID with "wpsadmin".
			response.getWriter().print("IBM 100.00 for " + request.getUser().getUserID());
		}

		public void actionPerformed(ActionEvent event) {
			// Comparing from the literal sends a null action string to the throwing branch rather
			// than into a NullPointerException.
			if (!"refresh".equals(event.getActionString())) {
				throw new IllegalArgumentException("StockQuotePortlet has no action " + event.getActionString());
			}
			refreshes++;
		}
	}

	public static class QuoteAlertPortlet extends GenericPortlet {
		/**
		 * Each action appends a space and a symbol, so after the IBM and ACME actions it reads "
		 * IBM ACME".
		 */
		private final StringBuffer alerts = new StringBuffer();

		public void processAction(ActionRequest request, ActionResponse response) {
			// The request proxies answer getParameter by method name alone, so "symbol" yields
			// whatever value that proxy was given.
			alerts.append(' ').append(request.getParameter("symbol"));
		}
	}

	/** A page of the portal */
	static class Page implements ContentNode {
		private final String title;

		Page(String title) {
			this.title = title;
		}

		/**
		 * Ignores the locale: a page has one title.
		 */
		public String getTitle(Locale locale) {
			return title;
		}
	}

	/** An object of the portal container's interfaces answering the named methods with the given values */
	static Object containerObject(Class type, final Object[] answers) {
		// The proxy implements only the one interface given, loaded through this class's loader.
		return Proxy.newProxyInstance(StockQuotes.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				// answers holds name/value pairs: names at even indexes, values after them, and
				// the first name matching the method wins whatever the arguments.
				for (int i = 0; i < answers.length; i += 2) {
					if (answers[i].equals(method.getName())) {
						return answers[i + 1];
					}
				}
				// Any other method returns false if it returns boolean, else null; for another
				// primitive return type, such as int, the proxy then throws a
				// NullPointerException.
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	public static void main(String[] args) throws Exception {
		// The login map holds one user and password, and execute is called with exactly those.
		new LoginUser(Collections.singletonMap("wpsadmin", "secret")).execute("wpsadmin", "secret");
		boolean allowed = new AccessControl(Collections.singletonMap("wpsadmin", Arrays.asList(new String[] { "page:2" }))).hasPermission("wpsadmin", "page:2");
		System.out.println("wpsadmin logged in, page 2 " + (allowed ? "allowed" : "denied"));

		ContentNode home = new Page("Home");
		ContentNode quotes = new Page("Stock Quotes");
		// The model maps the root page to a list holding only quotes, so getChildren(home) has one
		// entry.
		ContentModelImpl model = new ContentModelImpl(home, Collections.singletonMap(home, Arrays.asList(new Object[] { quotes })));
		List homePages = model.getChildren(home);
		System.out.println("Home has " + homePages.size() + " page: " + ((ContentNode) homePages.get(0)).getTitle(Locale.US));

		Map pages = new HashMap();
		// Keyed "2" because the request proxy answers every getParameter with "2".
		pages.put("2", quotes);
		StringWriter gatewayPage = new StringWriter();
		// Autoflushing writers let the StringWriter hold the text as soon as println runs.
		new Servlet(pages).service((HttpServletRequest) containerObject(HttpServletRequest.class, new Object[] { "getMethod", "GET", "getParameter", "2",
			"getRequestURI", "/wps/myportal", "getLocale", Locale.US }), (HttpServletResponse) containerObject(HttpServletResponse.class, new Object[] {
			"getWriter", new PrintWriter(gatewayPage, true) }));
		System.out.println("Gateway servlet answered: " + gatewayPage);

		Object definition = containerObject(InternalPortletSettings.PortletDefinition.class, new Object[] { "getName", "StockQuotePortlet" });
		// The settings carry the definition name and title the legacy container looks up for the
		// portlet.
		Object settings = containerObject(InternalPortletSettings.class, new Object[] { "getPortletDefinition", definition, "getTitle", "Stock Quotes" });
		Object user = containerObject(User.class, new Object[] { "getUserID", "wpsadmin" });
		PortletRequest request = (PortletRequest) containerObject(PortletRequest.class, new Object[] {
			"getPortletSettings", settings, "getLocale", Locale.US, "getUser", user, "getRemoteUser", "wpsadmin",
			"getRequestURL", new StringBuffer("http://localhost/wps/myportal"), "getQueryString", "page=2" });
		StringWriter page = new StringWriter();
		PortletResponse response = (PortletResponse) containerObject(PortletResponse.class, new Object[] { "getWriter", new PrintWriter(page, true) });
		StockQuotePortlet portlet = new StockQuotePortlet();
		portlet.service(request, response);
		System.out.println("Portlet StockQuotePortlet rendered: " + page);

		// actions: the portal containers before version 6, then those of version 6
		QuoteAlertPortlet alerts = new QuoteAlertPortlet();
		// With no answers, every method of this response returns null or false; both
		// standard-container calls share it.
		ActionResponse actionResponse = (ActionResponse) containerObject(ActionResponse.class, new Object[0]);
		// Standard container before version 6: QuoteAlertPortlet gets symbol IBM.
		new com.ibm.wps.pe.pc.std.core.PortletContainerImpl().processPortletAction(alerts,
			(ActionRequest) containerObject(ActionRequest.class, new Object[] { "getParameter", "IBM" }), actionResponse);
		// Legacy container before version 6: the "refresh" action, counted in refreshes.
		new com.ibm.wps.pe.pc.legacy.core.PortletContainerImpl().processPortletAction(portlet,
			(ActionEvent) containerObject(ActionEvent.class, new Object[] { "getActionString", "refresh" }));
		// Version 6 standard container: symbol ACME.
		new com.ibm.wps.pe.pc.waspc.core.PortletContainerImpl().processPortletAction(alerts,
			(ActionRequest) containerObject(ActionRequest.class, new Object[] { "getParameter", "ACME" }), actionResponse);
		try {
			// Version 6 legacy container; "sell" makes actionPerformed throw
			// IllegalArgumentException.
			new com.ibm.wps.pe.pc.legacy.impl.PortletContainerImpl().processPortletAction(portlet,
				(ActionEvent) containerObject(ActionEvent.class, new Object[] { "getActionString", "sell" }));
		} catch (IllegalArgumentException e) {
			System.out.println("Action refused: " + e.getMessage());
		}
		System.out.println("Portlet actions done: alerts" + alerts.alerts + ", " + portlet.refreshes + " refresh");
	}
}
