package example.requests;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Web application for the request-capture run: a Jetty server with an order servlet that
 * forwards to a price servlet, and one request to it.
 */
public class OrderWebApp {

	public static class OrderServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			req.getRequestDispatcher("/price").forward(req, resp);
		}
	}

	public static class PriceServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("item " + req.getParameter("item") + " costs 7");
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new OrderServlet()), "/order");
		context.addServlet(new ServletHolder(new PriceServlet()), "/price");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			InputStream in = new URL("http://localhost:" + port + "/shop/order?item=42").openStream();
			byte[] buf = new byte[256];
			int n = in.read(buf);
			in.close();
			System.out.println(new String(buf, 0, n, "UTF-8"));
		} finally {
			server.stop();
		}
	}
}
