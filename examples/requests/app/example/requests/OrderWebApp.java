package example.requests;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Web application for the request-capture run: a Jetty server with an order servlet (doGet) that
 * forwards to a price servlet (doGet), a greeting servlet (doPost), and one request to each of
 * the order and greeting servlets.
 */
public class OrderWebApp {

	public static class OrderServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			req.getRequestDispatcher("/price").forward(req, resp);
		}
	}

	public static class PriceServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("item " + req.getParameter("item") + " costs 7");
		}
	}

	public static class GreetServlet extends HttpServlet {
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("hello " + req.getParameter("name"));
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new OrderServlet()), "/order");
		context.addServlet(new ServletHolder(new PriceServlet()), "/price");
		context.addServlet(new ServletHolder(new GreetServlet()), "/greet");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			System.out.println(read(new URL("http://localhost:" + port + "/shop/order?item=42").openConnection()));
			URLConnection post = new URL("http://localhost:" + port + "/shop/greet").openConnection();
			post.setDoOutput(true);
			OutputStream out = post.getOutputStream();
			out.write("name=shopper".getBytes("UTF-8"));
			out.close();
			System.out.println(read(post));
		} finally {
			server.stop();
		}
	}

	private static String read(URLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		byte[] buf = new byte[256];
		int n = in.read(buf);
		in.close();
		return new String(buf, 0, n, "UTF-8");
	}
}
