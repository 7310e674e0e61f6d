package example.requests;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Application for the request-capture run: looks its data source up by JNDI name and runs plain
 * and prepared SQL on it. The database comes from the system properties orders.jdbc.url,
 * orders.jdbc.user and orders.jdbc.password.
 */
public class OrderApp {

	public static void main(String[] args) throws Exception {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
		MemoryContextFactory.bind("jdbc/orders", new OrderDataSource(System.getProperty("orders.jdbc.url"),
			System.getProperty("orders.jdbc.user"), System.getProperty("orders.jdbc.password")));

		Context ctx = new InitialContext(env);
		DataSource ds = (DataSource) ctx.lookup("jdbc/orders");
		Connection con = ds.getConnection();
		try {
			Statement st = con.createStatement();
			st.executeUpdate("CREATE TEMPORARY TABLE orders_run (id INT, item VARCHAR(20))");
			st.executeUpdate("INSERT INTO orders_run VALUES (1, 'book'), (2, 'lamp')");
			ResultSet rs = st.executeQuery("SELECT count(*) FROM orders_run");
			rs.next();
			System.out.println("orders: " + rs.getInt(1));
			PreparedStatement ps = con.prepareStatement("SELECT item FROM orders_run WHERE id = ?");
			ps.setInt(1, 2);
			rs = ps.executeQuery();
			rs.next();
			System.out.println("order 2: " + rs.getString(1));
		} finally {
			con.close();
		}
	}
}
