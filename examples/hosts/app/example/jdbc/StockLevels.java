package example.jdbc;

import com.ibm.ejs.j2c.ConnectionFactoryBuilderImpl;
import com.ibm.ejs.j2c.MBeanProps;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.ws.rsadapter.cci.WSRdbConnectionImpl;
import com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl;
import com.ibm.ws.rsadapter.spi.WSRdbDataSource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Example JDBC application on WebSphere's relational resource adapter: the data source jdbc/stock
 * (an in-memory H2 database) is configured as a managed connection factory, and the application
 * asks a connection of it for the stock of an item through a prepared statement. The factory is
 * created by the J2C connection factory builder from the relational resource adapter's descriptor,
 * the MBean properties of the factory jdbc/stock and factory properties that name no data source
 * (the name printed is the one the factory got). A second statement asks a table that is not there.
 */
public class StockLevels {
	public static void main(String[] args) throws Exception {
		JdbcDataSource h2 = new JdbcDataSource();
		h2.setURL("jdbc:h2:mem:stock;DB_CLOSE_DELAY=-1");
		Statement setup = h2.getConnection().createStatement();
		setup.execute("CREATE TABLE STOCK(ITEM VARCHAR(20), LEVEL INT)");
		setup.execute("INSERT INTO STOCK VALUES('book', 7)");

		ResourceAdapterDD adapter = new ResourceAdapterDD(WSManagedConnectionFactoryImpl.class.getName());
		WSManagedConnectionFactoryImpl mcf = (WSManagedConnectionFactoryImpl) new ConnectionFactoryBuilderImpl()
			.createMCFEntry(adapter, new Properties(), new MBeanProps("jdbc/stock"));
		WSRdbDataSource dataSource = new WSRdbDataSource(h2);
		mcf.setDataSource(dataSource);
		WSRdbConnectionImpl connection = new WSRdbConnectionImpl(dataSource.getConnection());
		connection.setManagedConnectionFactory(mcf);
		PreparedStatement query = connection.prepareStatement("SELECT LEVEL FROM STOCK WHERE ITEM = ?");
		query.setString(1, "book");
		ResultSet rs = query.executeQuery();
		rs.next();
		System.out.println("Stock of book in " + mcf.getDataSourceName() + ": " + rs.getInt(1));
		try {
			connection.prepareStatement("SELECT LEVEL FROM ARCHIVED_STOCK WHERE ITEM = ?");
		} catch (SQLException e) {
			System.out.println("Archived stock not prepared: " + e.getErrorCode());
		}
		connection.close();
	}
}
