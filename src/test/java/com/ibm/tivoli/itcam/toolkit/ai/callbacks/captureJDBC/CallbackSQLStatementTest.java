/*
 * Walks an H2 in-memory database through a connection, a plain query and a prepared query, calling
 * the CallbackDataSource and CallbackSQLStatement hooks around each JDBC call as woven code would.
 * The table setup runs through execute with no hooks, so only the five bracketed calls should be
 * recorded, in order. A second test checks that a connection got from a driver keeps a remembered
 * data source when the connection implements the accessor interface. There the connection is a
 * proxy that stores one object.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/**
 * JDBC calls on an in-memory H2 database, each wrapped in the CallbackDataSource /
 * CallbackSQLStatement calls the injected code makes: a plain statement reports the SQL text
 * passed to executeQuery, a prepared statement the text it was prepared with.
 */
public class CallbackSQLStatementTest {

	private static final String APP = "example.OrderDao";

	@Test
	public void sqlTextOfPlainAndPreparedStatementsIsCaptured() throws Exception {
		int mask = RecordedTransactions.mask("JDBC");
		int from = RecordedTransactions.count();
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive once its last connection closes.
		ds.setURL("jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1");

		CallbackDataSource.beforeGetConnection(mask, APP, "getConnection", ds, null);
		Connection con = ds.getConnection();
		CallbackDataSource.afterGetConnection(ds, con);

		CallbackSQLStatement.beforeCreateStatement(mask, APP, "createStatement", con, null);
		Statement st = con.createStatement();
		CallbackSQLStatement.afterCreateStatement(APP, "createStatement", con, st, null);
		// No hooks wrap these two calls, which is why no transaction appears for them in the
		// expected names.
		st.execute("CREATE TABLE ORDERS(ID INT, ITEM VARCHAR(20))");
		st.execute("INSERT INTO ORDERS VALUES(1, 'book')");
		String plain = "SELECT ITEM FROM ORDERS WHERE ID = 1";
		CallbackSQLStatement.beforeStatementExecuteQuery(mask, APP, "executeQuery", st, plain, null);
		ResultSet rs = st.executeQuery(plain);
		// Takes no arguments and pairs by order with the before-call just above.
		CallbackSQLStatement.afterReturning();
		assertTrue(rs.next());

		String prepared = "SELECT ITEM FROM ORDERS WHERE ID = ?";
		CallbackSQLStatement.beforeConnectionPrepare(mask, APP, "prepareStatement", con, prepared, null);
		PreparedStatement ps = con.prepareStatement(prepared);
		CallbackSQLStatement.afterConnectionPrepare(APP, "prepareStatement", con, prepared, ps, null);
		ps.setInt(1, 1);
		// Unlike the plain query, no SQL is passed here; the test expects the text to come from
		// the prepare hooks that saw ps.
		CallbackSQLStatement.beforePreparedStatementExecuteQuery(mask, APP, "executeQuery", ps, null);
		rs = ps.executeQuery();
		CallbackSQLStatement.afterReturning();
		assertTrue(rs.next());
		con.close();

		List list = RecordedTransactions.since(from);
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			names.append(((RecordedTransaction) list.get(i)).transactionName).append(' ');
		}
		// Each name is followed by one space, hence the trailing space.
		assertEquals("JDBCgetConnection JDBCcreateStatement JDBCexecuteQuery JDBCprepareStatement JDBCexecuteQuery ", names.toString());
		assertEquals(plain, ((RecordedTransaction) list.get(2)).getContextValue("SQLText"));
		assertEquals(prepared, ((RecordedTransaction) list.get(3)).getContextValue("SQLText"));
		assertEquals(prepared, ((RecordedTransaction) list.get(4)).getContextValue("SQLText"));
		assertEquals("JDBC", ((RecordedTransaction) list.get(4)).familyName);
	}

	@Test
	public void aDriverConnectionWithTheWovenAccessorKeepsItsDataSource() throws Exception {
		RecordedTransactions.mask("JDBC");
		final Object[] field = new Object[1];
		Connection con = (Connection) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {Connection.class, com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObjectAccessor.class},
				new java.lang.reflect.InvocationHandler() {
					public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) {
						// field[0] holds whatever is set through the accessor and is handed back
						// by the getter; every other method returns null.
						if (m.getName().equals("_cyn_setRememberedObject")) field[0] = args[0];
						return m.getName().equals("_cyn_getRememberedObject") ? field[0] : null;
					}
				});
		CallbackDataSource.afterCaptureConnFromDriverPC(new org.h2.Driver(), "jdbc:h2:mem:x", con);
		// Non-null only if the driver hook stored a value through the proxy's accessor.
		assertTrue(CallbackDataSource.getRememberedConnection(con) != null);
	}
}
