package example.web;

import com.ibm.ws.webcontainer.servlet.ServletWrapper;
import com.ibm.ws.webcontainer.servlet.StrictServletInstance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Example web application in a web container: Jetty serves the HTTP requests and hands each to
 * the WebSphere servlet wrapper of the servlet HelloServlet, which runs it; the application asks
 * for /app/hello?who=bob. The WebSphere 5.1 web container hands its requests to the servlet
 * instances of HelloServlet (/app/hello51?who=alice) and of OrderServlet (/app/order51?item=book),
 * whose orders fail.
 */
public class HelloWeb {

	public static class HelloServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("hello " + req.getParameter("who"));
		}
	}

	public static class OrderServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
			throw new ServletException("no " + req.getParameter("item") + " in stock");
		}
	}

	/** The WebSphere 5.1 web container's dispatch: every request through the servlet's instance */
	public static class WebContainer51 extends HttpServlet {
		private final StrictServletInstance instance;

		public WebContainer51(Servlet servlet) {
			instance = new StrictServletInstance(servlet);
		}

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			instance.doService(req, resp);
		}
	}

	/** The web container's dispatch: every request through the servlet's wrapper */
	public static class WebContainer extends HttpServlet {
		private final ServletWrapper wrapper = new ServletWrapper("HelloServlet", new HelloServlet());

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			wrapper.handleRequest(req, resp);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		context.addServlet(new ServletHolder(new WebContainer()), "/hello");
		context.addServlet(new ServletHolder(new WebContainer51(new HelloServlet())), "/hello51");
		context.addServlet(new ServletHolder(new WebContainer51(new OrderServlet())), "/order51");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			InputStream in = new URL("http://localhost:" + port + "/app/hello?who=bob").openStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				answer.write(b);
			}
			in.close();
			System.out.println("Web container answered: " + answer.toString("UTF-8"));
			System.out.println("Web container 5.1 answered: " + get("http://localhost:" + port + "/app/hello51?who=alice"));
			System.out.println("Web container 5.1 answered: " + get("http://localhost:" + port + "/app/order51?item=book"));
		} finally {
			server.stop();
		}
	}

	/** The answer to a GET of url, or its HTTP status when it failed */
	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() != 200) {
			return "HTTP " + connection.getResponseCode();
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			answer.write(b);
		}
		in.close();
		return answer.toString("UTF-8");
	}
}
