/*
 * Stand-in for WebSphere's CCI connection of the relational resource adapter
 * (com.ibm.ws.rsadapter.cci.WSRdbConnectionImpl): a JDBC connection of a managed connection
 * factory, preparing statements on it and creating statements that name the factory's data source.
 */
package com.ibm.ws.rsadapter.cci;

import com.ibm.ws.rsadapter.jdbc.WSJdbcStatement;
import com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class WSRdbConnectionImpl {
	private final Connection connection;
	private WSManagedConnectionFactoryImpl mcf;

	public WSRdbConnectionImpl(Connection connection) {
		this.connection = connection;
	}

	public void setManagedConnectionFactory(WSManagedConnectionFactoryImpl mcf) {
		this.mcf = mcf;
	}

	public WSManagedConnectionFactoryImpl getManagedConnectionFactory() {
		return mcf;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public WSJdbcStatement createStatement() throws SQLException {
		return new WSJdbcStatement(connection.createStatement(), mcf.getDataSourceName());
	}

	public void close() throws SQLException {
		connection.close();
	}
}
