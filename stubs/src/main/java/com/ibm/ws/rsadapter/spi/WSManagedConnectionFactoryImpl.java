/*
 * Stand-in for WebSphere's relational resource adapter connection factory
 * (com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl): named after its data source, which
 * it hands connections from.
 */
package com.ibm.ws.rsadapter.spi;

public class WSManagedConnectionFactoryImpl {
	private final String dataSourceName;
	private WSRdbDataSource dataSource;

	public WSManagedConnectionFactoryImpl(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSource(WSRdbDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public WSRdbDataSource getDataSource() {
		return dataSource;
	}
}
