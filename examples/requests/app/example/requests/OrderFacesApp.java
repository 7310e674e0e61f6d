package example.requests;

import java.io.InputStream;
import java.net.URL;

import javax.faces.FactoryFinder;
import javax.faces.webapp.FacesServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Web application for the JSF run: Jetty serves the FacesServlet of the JSF API, which runs the
 * lifecycle of OrderFaces, and one request to a view.
 */
public class OrderFacesApp {

	public static void main(String[] args) throws Exception {
		FactoryFinder.setFactory(FactoryFinder.FACES_CONTEXT_FACTORY, OrderFaces.OrderFacesContextFactory.class.getName());
		FactoryFinder.setFactory(FactoryFinder.LIFECYCLE_FACTORY, OrderFaces.OrderLifecycleFactory.class.getName());
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new FacesServlet()), "/faces/*");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			InputStream in = new URL("http://localhost:" + port + "/shop/faces/cart.jsf?view=cart").openStream();
			byte[] buf = new byte[256];
			int n = in.read(buf);
			in.close();
			System.out.println(new String(buf, 0, n, "UTF-8"));
		} finally {
			server.stop();
		}
	}
}
