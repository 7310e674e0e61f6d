/*
 * Stand-in for WebSphere's JDBC statement of the relational resource adapter
 * (com.ibm.ws.rsadapter.jdbc.WSJdbcStatement): runs SQL on a statement of the vendor connection
 * and knows the name of the data source the connection came from.
 */
package com.ibm.ws.rsadapter.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WSJdbcStatement {
	private final Statement statement;
	private final String dataSourceName;

	public WSJdbcStatement(Statement statement, String dataSourceName) {
		this.statement = statement;
		this.dataSourceName = dataSourceName;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return statement.executeQuery(sql);
	}

	public void close() throws SQLException {
		statement.close();
	}
}
