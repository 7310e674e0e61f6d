package example.web;

import com.ibm.ws.webcontainer.servlet.ServletWrapper;

import java.io.ByteArrayOutputStream;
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
 * Example web application in a web container: Jetty serves the HTTP requests and hands each to
 * the WebSphere servlet wrapper of the servlet HelloServlet, which runs it; the application asks
 * for /app/hello?who=bob.
 */
public class HelloWeb {

	public static class HelloServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("hello " + req.getParameter("who"));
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
		} finally {
			server.stop();
		}
	}
}
