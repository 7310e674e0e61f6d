/*
 * Rewrites a URL that starts with jdbc:orders: into a plain jdbc: URL and asks DriverManager for a
 * connection to it, so another registered driver opens the real connection. For example
 * jdbc:orders:h2:mem:shop loses its 12-character prefix, leaving h2:mem:shop, and becomes
 * jdbc:h2:mem:shop.
 */
package example.requests;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The application's JDBC driver, a wrapping driver: a URL jdbc:orders:<rest> names the database
 * jdbc:<rest>, whose own driver makes the connection.
 */
public class OrderDriver implements Driver {
	private static final String PREFIX = "jdbc:orders:";

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			// Returning null rather than throwing lets DriverManager go on to its next driver.
			return null;
		}
		// The properties, such as user and password, go to the inner driver unchanged.
		return DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
