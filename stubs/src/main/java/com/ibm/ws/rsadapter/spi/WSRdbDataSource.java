/*
 * Stand-in for WebSphere's wrapper of a JDBC data source (com.ibm.ws.rsadapter.spi.WSRdbDataSource):
 * holds the vendor javax.sql.DataSource and gets connections from it.
 */
package com.ibm.ws.rsadapter.spi;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class WSRdbDataSource {
	private final DataSource dataSource;

	public WSRdbDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}
}
