package example.portal;

import com.ibm.wps.pe.pc.legacy.core.InternalPortletSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.User;

/**
 * Example legacy portlet in a portal: the portal container hands the request of user wpsadmin for
 * the page /wps/myportal?page=2 to the portlet StockQuotePortlet (title "Stock Quotes"), which
 * renders its view.
 */
public class StockQuotes {

	public static class StockQuotePortlet extends PortletAdapter {
		public void doView(PortletRequest request, PortletResponse response) throws IOException {
			response.getWriter().print("IBM 100.00 for " + request.getUser().getUserID());
		}
	}

	/** An object of the portal container's interfaces answering the named methods with the given values */
	static Object containerObject(Class type, final Object[] answers) {
		return Proxy.newProxyInstance(StockQuotes.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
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

	public static void main(String[] args) throws Exception {
		Object definition = containerObject(InternalPortletSettings.PortletDefinition.class, new Object[] { "getName", "StockQuotePortlet" });
		Object settings = containerObject(InternalPortletSettings.class, new Object[] { "getPortletDefinition", definition, "getTitle", "Stock Quotes" });
		Object user = containerObject(User.class, new Object[] { "getUserID", "wpsadmin" });
		PortletRequest request = (PortletRequest) containerObject(PortletRequest.class, new Object[] {
			"getPortletSettings", settings, "getLocale", Locale.US, "getUser", user, "getRemoteUser", "wpsadmin",
			"getRequestURL", new StringBuffer("http://localhost/wps/myportal"), "getQueryString", "page=2" });
		StringWriter page = new StringWriter();
		PortletResponse response = (PortletResponse) containerObject(PortletResponse.class, new Object[] { "getWriter", new PrintWriter(page, true) });
		new StockQuotePortlet().service(request, response);
		System.out.println("Portlet StockQuotePortlet rendered: " + page);
	}
}
