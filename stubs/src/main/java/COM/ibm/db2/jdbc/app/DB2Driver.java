/*
 * Stand-in for the DB2 JDBC application driver (COM.ibm.db2.jdbc.app.DB2Driver), which is not
 * available here. It accepts every "jdbc:db2:" URL and opens the connection on a PostgreSQL
 * database instead, chosen by system properties:
 *   db2.standin.url       target JDBC URL; default jdbc:postgresql://127.0.0.1:5432/<name>, where
 *                         <name> is the database name of the DB2 URL (jdbc:db2:<name> or
 *                         jdbc:db2://host:port/<name>)
 *   db2.standin.user      target user; default the user the caller gave, or "octigate" if none
 *   db2.standin.password  target password; default the caller's password, or "octigate" if the
 *                         caller gave no user
 * The PostgreSQL JDBC driver must be on the class path.
 */
package COM.ibm.db2.jdbc.app;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {
	private static final String PREFIX = "jdbc:db2:";

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String name = url.substring(PREFIX.length());
		if (name.indexOf(';') >= 0) name = name.substring(0, name.indexOf(';'));
		name = name.substring(name.lastIndexOf('/') + 1);
		String target = System.getProperty("db2.standin.url", "jdbc:postgresql://127.0.0.1:5432/" + name);
		String user = (info == null) ? null : info.getProperty("user");
		String password = (info == null) ? null : info.getProperty("password");
		if (user == null || user.length() == 0) {
			user = "octigate";
			password = "octigate";
		}
		user = System.getProperty("db2.standin.user", user);
		password = System.getProperty("db2.standin.password", password);
		return DriverManager.getConnection(target, user, password);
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
