package example.requests;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.openjpa.lib.jdbc.DelegatingDataSource;

/**
 * Application for the request-capture run: looks its data source up by JNDI name (by string and
 * by Name) and runs plain, prepared and batched SQL on it, one prepared statement failing; takes a
 * connection through OpenJPA's DelegatingDataSource around the data source and one from its own
 * driver (through DriverManager); runs two batches on one plain statement of data source jdbc/b2.
 * The database comes from the system properties orders.jdbc.url, orders.jdbc.user and
 * orders.jdbc.password.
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
			PreparedStatement add = con.prepareStatement("INSERT INTO orders_run VALUES (?, ?)");
			add.setInt(1, 3);
			add.setString(2, "desk");
			add.execute();
			st.addBatch("INSERT INTO orders_run VALUES (9, 'none')");
			st.clearBatch();
			st.addBatch("INSERT INTO orders_run VALUES (4, 'pen')");
			st.addBatch("INSERT INTO orders_run VALUES (5, 'ink')");
			System.out.println("batch: " + st.executeBatch().length);
			try {
				con.prepareStatement("SELECT price FROM archived_items").execute();
			} catch (SQLException e) {
				System.out.println("query failed: " + e.getSQLState());
			}
		} finally {
			con.close();
		}

		DataSource viaName = (DataSource) ctx.lookup(new CompositeName("jdbc/orders"));
		try {
			ctx.lookup(new CompositeName("jdbc/archive"));
		} catch (NamingException e) {
			System.out.println("lookup failed: " + e.getMessage());
		}
		con = new DelegatingDataSource(viaName).getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT 'delegated'");
			rs.next();
			System.out.println("openjpa: " + rs.getString(1));
		} finally {
			con.close();
		}

		// through the application's driver: DriverManager asks each driver to connect
		DriverManager.registerDriver(new OrderDriver());
		con = DriverManager.getConnection("jdbc:orders:" + System.getProperty("orders.jdbc.url").substring("jdbc:".length()),
			System.getProperty("orders.jdbc.user"), System.getProperty("orders.jdbc.password"));
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT 'direct'");
			rs.next();
			System.out.println("driver: " + rs.getString(1));
		} finally {
			con.close();
		}

		// a plain statement reused for a second batch, on the data source jdbc/b2
		MemoryContextFactory.bind("jdbc/b2", new OrderDataSource(System.getProperty("orders.jdbc.url"),
			System.getProperty("orders.jdbc.user"), System.getProperty("orders.jdbc.password")));
		con = ((DataSource) ctx.lookup("jdbc/b2")).getConnection();
		try {
			Statement st = con.createStatement();
			st.executeUpdate("CREATE TEMPORARY TABLE b2 (id INT)");
			st.addBatch("INSERT INTO b2 VALUES (1)");
			st.addBatch("INSERT INTO b2 VALUES (2)");
			st.executeBatch();
			st.addBatch("INSERT INTO b2 VALUES (3)");
			System.out.println("second batch: " + st.executeBatch().length);
		} finally {
			con.close();
		}
	}
}
