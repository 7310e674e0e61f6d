/*
 * Supplies JDBC connections by handing a fixed URL and credentials to DriverManager, which picks a
 * registered driver that accepts the URL. The log writer and login timeout are only held in fields
 * and read back by their getters.
 */
package example.requests;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The application's data source: connections from the JDBC driver for one URL and user.
 */
public class OrderDataSource implements DataSource {
	private final String url;
	private final String user;
	private final String password;
	private PrintWriter logWriter;
	private int loginTimeout;

	public OrderDataSource(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		// Uses the credentials given to the constructor.
		return getConnection(user, password);
	}

	/**
	 * These parameters shadow the fields, so the caller's user and password replace the stored
	 * ones while the URL stays fixed.
	 */
	public Connection getConnection(String user, String password) throws SQLException {
		// DriverManager throws SQLException when no registered driver accepts the URL.
		return DriverManager.getConnection(url, user, password);
	}

	public PrintWriter getLogWriter() {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) {
		logWriter = out;
	}

	public void setLoginTimeout(int seconds) {
		loginTimeout = seconds;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object unwrap(Class iface) throws SQLException {
		throw new SQLException("not a wrapper");
	}

	public boolean isWrapperFor(Class iface) {
		return false;
	}
}
