package example.jdbc;

import com.ibm.ws.rsadapter.cci.WSRdbConnectionImpl;
import com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl;
import com.ibm.ws.rsadapter.spi.WSRdbDataSource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Example JDBC application on WebSphere's relational resource adapter: the data source jdbc/stock
 * (an in-memory H2 database) is configured as a managed connection factory, and the application
 * asks a connection of it for the stock of an item through a prepared statement.
 */
public class StockLevels {
	public static void main(String[] args) throws Exception {
		JdbcDataSource h2 = new JdbcDataSource();
		h2.setURL("jdbc:h2:mem:stock;DB_CLOSE_DELAY=-1");
		Statement setup = h2.getConnection().createStatement();
		setup.execute("CREATE TABLE STOCK(ITEM VARCHAR(20), LEVEL INT)");
		setup.execute("INSERT INTO STOCK VALUES('book', 7)");

		WSManagedConnectionFactoryImpl mcf = new WSManagedConnectionFactoryImpl("jdbc/stock");
		WSRdbDataSource dataSource = new WSRdbDataSource(h2);
		mcf.setDataSource(dataSource);
		WSRdbConnectionImpl connection = new WSRdbConnectionImpl(dataSource.getConnection());
		connection.setManagedConnectionFactory(mcf);
		PreparedStatement query = connection.prepareStatement("SELECT LEVEL FROM STOCK WHERE ITEM = ?");
		query.setString(1, "book");
		ResultSet rs = query.executeQuery();
		rs.next();
		System.out.println("Stock of book in jdbc/stock: " + rs.getInt(1));
		connection.close();
	}
}
