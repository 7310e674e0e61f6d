/*
 * Serves a servlet through an embedded Jetty. Its service method builds a FacesContext around the
 * request and runs Lifecycle.execute, which brackets itself with JSFTransactionCallback's
 * before-call and after-call. The callback receives only the lifecycle and the faces context, so
 * the test expects it to reach the request through getExternalContext and getRequest and record
 * its URI and query string. The servlet itself calls no callback, so the lifecycle's is the only
 * transaction expected.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJSF;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * A faces servlet served by Jetty runs the JSF lifecycle; the lifecycle's execute method calls
 * JSFTransactionCallback as the injected code does, with the faces context whose external context
 * holds the servlet request: one servlet transaction with the request's URI is recorded.
 */
public class JSFTransactionCallbackTest {

	public static class ExternalContext {
		final HttpServletRequest request;

		ExternalContext(HttpServletRequest request) {
			this.request = request;
		}

		/**
		 * Returns the servlet request as Object; the test's URI check depends on this being the
		 * live request.
		 */
		public Object getRequest() {
			return request;
		}
	}

	public static class FacesContext {
		final ExternalContext externalContext;

		FacesContext(HttpServletRequest request) {
			externalContext = new ExternalContext(request);
		}

		public Object getExternalContext() {
			return externalContext;
		}
	}

	public static class Lifecycle {
		public void execute(FacesContext context) {
			// The lifecycle is recorded under the SERVLET family's mask, matching the family
			// asserted later.
			JSFTransactionCallback.beforeLifecycleExecute(RecordedTransactions.mask("SERVLET"), getClass().getName(), "execute",
				"(Ljavax/faces/context/FacesContext;)V", this, context);
			JSFTransactionCallback.afterLifecycleExecute(getClass().getName(), "execute", this, context);
		}
	}

	public static class FacesServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			new Lifecycle().execute(new FacesContext(req));
			resp.getWriter().print("rendered " + req.getParameter("view"));
		}
	}

	@Test
	public void aLifecycleExecuteIsRecordedWithTheRequestOfItsFacesContext() throws Exception {
		int from = RecordedTransactions.count();
		// Port 0 lets the server pick a free port, which is read back from the connector once
		// started.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new FacesServlet()), "/faces/*");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			InputStream in = new URL("http://localhost:" + port + "/shop/faces/cart.jsf?view=cart").openStream();
			assertEquals("rendered cart", new String(in.readAllBytes(), "UTF-8"));
			in.close();
		} finally {
			// Stopped in finally so a failed request does not leave the port bound.
			server.stop();
		}
		RecordedTransaction tran = RecordedTransactions.only(from);
		assertEquals("SERVLET", tran.familyName);
		assertEquals("ServletMethod", tran.transactionName);
		assertEquals(0, tran.status);
		assertEquals(Lifecycle.class.getName(), tran.getContextValue("ClassName"));
		assertEquals("execute", tran.getContextValue("MethodName"));
		assertEquals("/shop/faces/cart.jsf", tran.getContextValue("URI"));
		assertEquals("view=cart", tran.getContextValue("QUERYSTRING"));
	}
}
