package example.requests;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectMBeanInterface;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerInterface;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboHTTPSessionEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Web application for the session run: a Jetty server whose cart servlet creates a session and
 * invalidates it, and one request to it. The data collector has no consumer of session events of
 * its own, so, as examples/dc's monitor does for its events, this application registers one with
 * the aspect manager (a turbo listener, attached to the session aspect through the aspect's MBean
 * interface) that prints the sessions reported created and invalidated.
 */
public class OrderSessionApp {

	public static class CartServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			HttpSession session = req.getSession(true);
			session.setAttribute("item", req.getParameter("item"));
			resp.getWriter().print("cart " + session.getAttribute("item"));
			session.invalidate();
		}
	}

	static class SessionPrinter implements ITurboHTTPSessionEventListener, IAspectManagerInterface {
		public boolean edgeRequestsVisible(short appId, String correlator) {
			return true;
		}

		public boolean nestedRequestsVisible(short appId, String correlator) {
			return true;
		}

		public void httpSessionCreated(Object session, String notification, String[] properties, Object[] values) {
			System.out.println("session created " + ((HttpSession) session).getId() + " " + notification);
		}

		public void httpSessionInvalidated(Object session, String notification, String[] properties, Object[] values) {
			System.out.println("session invalidated " + ((HttpSession) session).getId() + " " + notification);
		}

		public void createMBeanForAspect(IAspectMBeanInterface mbean) {
			mbean.registerTurboListener(this);
		}
	}

	public static void main(String[] args) throws Exception {
		SessionPrinter printer = new SessionPrinter();
		AspectManagerBoot.getInstance().registerAspectManagerInterface(printer);
		AspectManagerBoot.getInstance().registerTurboListener(printer);

		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new CartServlet()), "/cart");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			InputStream in = new URL("http://localhost:" + port + "/shop/cart?item=lamp").openStream();
			byte[] buf = new byte[256];
			int n = in.read(buf);
			in.close();
			System.out.println(new String(buf, 0, n, "UTF-8"));
		} finally {
			server.stop();
		}
	}
}
