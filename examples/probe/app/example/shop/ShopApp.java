package example.shop;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Application for the probe run (examples/probe/run.sh): a Jetty server with a stock servlet that
 * runs a query on the database of the system properties shop.jdbc.url, shop.jdbc.user and
 * shop.jdbc.password, and one request to it. The servlet's doGet and Stock.query get the
 * WebSphere probe's servlet and JDBC hooks woven in.
 */
public class ShopApp {

	public static class StockServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			try {
				Connection con = DriverManager.getConnection(System.getProperty("shop.jdbc.url"),
					System.getProperty("shop.jdbc.user"), System.getProperty("shop.jdbc.password"));
				try {
					int stock = Stock.query(con.createStatement(), "SELECT 6 * 7");
					resp.getWriter().print("item " + req.getParameter("item") + " in stock: " + stock);
				} finally {
					con.close();
				}
			} catch (SQLException e) {
				throw new ServletException(e);
			}
		}
	}

	static class Stock {
		static int query(Statement st, String sql) throws SQLException {
			ResultSet rs = st.executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new StockServlet()), "/stock");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			InputStream in = new URL("http://localhost:" + port + "/shop/stock?item=42").openStream();
			byte[] buf = new byte[256];
			int n = in.read(buf);
			in.close();
			System.out.println(new String(buf, 0, n, "UTF-8"));
		} finally {
			server.stop();
		}
		// The server process ends here: the probe's background threads (PortalPmi) run until then
		System.exit(0);
	}
}
