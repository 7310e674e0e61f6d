/*
 * Runs an embedded Jetty server on a free port with one servlet that surrounds a ServletWrapper
 * call with the web container callbacks. It fetches one URL through that servlet and then takes
 * the single transaction recorded since the count read before startup. The before callback
 * receives the SERVLET mask. The after callback runs only on a normal return, and the exception
 * callback runs only for an IOException, which is then rethrown.
 */
package com.ibm.tivoli.itcam.was.servlet.callbacks;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;
import com.ibm.ws.webcontainer.servlet.ServletWrapper;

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
import org.junit.Test;

/**
 * Jetty serves as the web container: each request goes through the WebSphere servlet wrapper
 * stand-in, with the web container callbacks around the wrapper's handleRequest as the injected
 * code places them. The request reaches the aspect manager as a servlet transaction named after
 * the wrapper's servlet, with its URI.
 */
public class CallbackWASWebContainerTest {

	/**
	 * The servlet behind the wrapper echoes the who parameter, so the response body shows that the
	 * request really passed through the wrapper.
	 */
	public static class HelloServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("hello " + req.getParameter("who"));
		}
	}

	public static class WebContainer extends HttpServlet {
		/**
		 * One wrapper per WebContainer instance, named HelloServlet, which is the ClassName the
		 * recorded transaction must carry.
		 */
		private final ServletWrapper wrapper = new ServletWrapper("HelloServlet", new HelloServlet());

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			String cls = ServletWrapper.class.getName();
			// The wrapper's class name and handleRequest are passed as the intercepted class and
			// method, matching the call made just below.
			CallbackWASWebContainer.beforeServletCall(RecordedTransactions.mask("SERVLET"), cls, "handleRequest", req, resp, wrapper);
			try {
				wrapper.handleRequest(req, resp);
			} catch (IOException e) {
				// Only an IOException reaches this callback, and it is rethrown afterwards so the
				// container still sees the failure.
				CallbackWASWebContainer.afterServletExceptionCaught(cls, "handleRequest", req, resp, wrapper, e);
				throw e;
			}
			CallbackWASWebContainer.afterServletCall(cls, "handleRequest", req, resp, wrapper);
		}
	}

	@Test
	public void aRequestThroughTheWrapperIsRecordedUnderTheServletName() throws Exception {
		int from = RecordedTransactions.count();
		// Port 0 asks for any free port; the port actually bound is read back from the first
		// connector after start.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		context.addServlet(new ServletHolder(new WebContainer()), "/hello");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			InputStream in = new URL("http://localhost:" + port + "/app/hello?who=bob").openStream();
			assertEquals("hello bob", new String(in.readAllBytes(), "UTF-8"));
			in.close();
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running. The
			// transaction is only checked once the server has stopped.
			server.stop();
		}
		RecordedTransaction tran = RecordedTransactions.only(from);
		assertEquals("SERVLET", tran.familyName);
		assertEquals("ServletMethod", tran.transactionName);
		assertEquals(0, tran.status);
		assertEquals("HelloServlet", tran.getContextValue("ClassName"));
		// URI is the context path plus the servlet path, /app and /hello, without the query
		// string.
		assertEquals("/app/hello", tran.getContextValue("URI"));
	}
}
