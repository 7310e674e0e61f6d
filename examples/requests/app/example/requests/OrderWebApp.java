package example.requests;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Web application for the request-capture run: a Jetty server with an order servlet (doGet) that
 * forwards to a price servlet (doGet), a greeting servlet (doPost) and a JSP page (a page class as
 * a JSP compiler makes it, on its base class); requests to the order servlet (one for an item
 * without a price: the price servlet throws, the order servlet catches the ServletException and
 * throws its own), the greeting servlet and the page.
 */
public class OrderWebApp {

	public static class OrderServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			try {
				req.getRequestDispatcher("/price").forward(req, resp);
			} catch (ServletException e) {
				throw new ServletException("order of item " + req.getParameter("item") + " failed", e);
			}
		}
	}

	public static class PriceServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			if (!"42".equals(req.getParameter("item"))) {
				throw new ServletException("no price for item " + req.getParameter("item"));
			}
			resp.getWriter().print("item " + req.getParameter("item") + " costs 7");
		}
	}

	public static class GreetServlet extends HttpServlet {
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("hello " + req.getParameter("name"));
		}
	}

	/** The base class of the pages: its service method runs the page's _jspService. */
	public abstract static class PageBase extends HttpServlet implements HttpJspPage {
		public void jspInit() {
		}

		public void jspDestroy() {
		}

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			_jspService(req, resp);
		}
	}

	/** The page class of cart.jsp. */
	public static class CartPage extends PageBase {
		public void _jspService(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			resp.getWriter().print("cart: lamp");
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new OrderServlet()), "/order");
		context.addServlet(new ServletHolder(new PriceServlet()), "/price");
		context.addServlet(new ServletHolder(new GreetServlet()), "/greet");
		context.addServlet(new ServletHolder(new CartPage()), "/cart.jsp");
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
			HttpURLConnection failed = (HttpURLConnection) new URL("http://localhost:" + port + "/shop/order?item=9").openConnection();
			System.out.println("order of item 9: HTTP " + failed.getResponseCode());
			System.out.println(read(new URL("http://localhost:" + port + "/shop/cart.jsp").openConnection()));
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
