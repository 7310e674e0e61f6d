/*
 * Serves OrderServlet through an embedded Jetty; its service method calls ServletCallback's
 * before-call on entry and a returning or exception after-call on the way out. The first entry
 * marks the request and calls service again with the same request and response, so two
 * before/after pairs run for one request. The test expects them to yield a single transaction
 * carrying the request's URI, query string, class name and URL.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureServlet;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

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
 * A servlet served by Jetty, its service method calling ServletCallback as the injected code
 * does; a nested service call with the same request (a forward to itself) must not start a second
 * transaction.
 */
public class ServletCallbackTest {

	public static class OrderServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			ServletCallback.beforeServlet(RecordedTransactions.mask("SERVLET"), getClass().getName(), "service",
				"(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V", this, req, resp);
			try {
				// The attribute is absent only on the outer entry, so the nested call skips the
				// branch and the recursion stops at depth two.
				if (req.getAttribute("nested") == null) {
					req.setAttribute("nested", "yes");
					service(req, resp);
					// Written after the nested call returns, once, by the outer entry.
					resp.getWriter().print("ordered " + req.getParameter("item"));
				}
				ServletCallback.afterServletReturning(getClass().getName(), "service", req, resp);
			} catch (RuntimeException e) {
				ServletCallback.afterServletException(getClass().getName(), "service", req, resp, e);
				throw e;
			}
		}
	}

	@Test
	public void aServedRequestIsRecordedOnceWithItsUrl() throws Exception {
		int from = RecordedTransactions.count();
		// Port 0 lets Jetty choose a free port, read back from the connector after start.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new OrderServlet()), "/order");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			InputStream in = new URL("http://localhost:" + port + "/shop/order?item=42").openStream();
			assertEquals("ordered 42", new String(in.readAllBytes(), "UTF-8"));
			in.close();
		} finally {
			server.stop();
		}
		RecordedTransaction tran = RecordedTransactions.only(from);
		assertEquals("SERVLET", tran.familyName);
		assertEquals("ServletMethod", tran.transactionName);
		assertEquals(0, tran.status);
		assertEquals("/shop/order", tran.getContextValue("URI"));
		assertEquals("item=42", tran.getContextValue("QUERYSTRING"));
		assertEquals(OrderServlet.class.getName(), tran.getContextValue("ClassName"));
		assertEquals("http://localhost:" + tran.getContextValue("URL").split(":")[2].split("/")[0] + "/shop/order", tran.getContextValue("URL"));
	}
}
