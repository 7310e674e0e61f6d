/*
 * Wraps one physical JDBC connection so that it can be lent out, tracked and taken back, while the
 * standard Connection methods are forwarded to the wrapped object. lease claims the wrapper,
 * validate probes the link, expireLease clears the claim and releaseConnection closes the physical
 * connection. The in-use flag, the last lease time and the lease count are the state these steps
 * share, and inUse and getLastUse read it back. Callers see an ordinary Connection, but close
 * hands the wrapper to the owning pool through returnConnection instead of closing the link. Many
 * forwarding methods write entry and exit trace records around the delegated call.
 */
package com.welnomex.common.database;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Implements Connection so the wrapper can stand wherever a Connection is expected; of the
 * interface methods, only close does something other than forward to conn.
 */
public class DbConnection implements Connection {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Data\n5724-L62\n\n\n(C) Copyright Acme Data Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Data Inc.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";
	private static final String copyright = "(c) 2002-2003 Globex Tools Inc.\nAll Rights Reserved\n";
	/**
	 * Owning pool, fixed at construction; close passes this wrapper to its returnConnection
	 * method.
	 */
	private DbConnectionPool pool;
	/**
	 * Physical connection used by every forwarding method. releaseConnection sets it to null,
	 * after which forwarding calls throw NullPointerException and validate returns false.
	 */
	private Connection conn;
	/**
	 * Set by lease and cleared only by expireLease; lease refuses to claim the wrapper while it is
	 * true.
	 */
	private boolean inuse;
	/**
	 * Milliseconds since the epoch, recorded when lease last set the in-use flag; 0 until the
	 * first lease.
	 */
	private long timestamp;

	/**
	 * Counts the times lease has set the in-use flag; expireLease does not reset it.
	 */
	protected long usedcount;
	/**
	 * Counter shared by all instances. Each constructor takes the current value and then
	 * increments it, so the first wrapper gets 0, the second 1, and so on.
	 */
	private static int diagnosticID = 0;
	protected int mydiagnosticID;

	private static final String COMMON_TRC_COMPONENT = "CYN.trc.common";
	
	/**
	 * One trace logger shared by every wrapper. Each traced method checks isLogging first, so
	 * parameter arrays and messages are built only when DEBUG_MID tracing is on.
	 */
	public static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(COMMON_TRC_COMPONENT);

	/**
	 * A new wrapper starts unleased, with a zero timestamp and a zero lease count; it does not
	 * check whether conn is open.
	 */
	public DbConnection(Connection conn, DbConnectionPool pool) {
		String method = "DbConnection(Connection conn, DbConnectionPool pool) ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms = new Object[2];
			oParms[0] = conn;
			oParms[1] = pool;
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		this.conn = conn;
		this.pool = pool;
		this.inuse = false;
		this.timestamp = 0;
		this.usedcount = 0;
		mydiagnosticID = diagnosticID++;

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}
	}

	/**
	 * Synchronized, so two threads racing on the same free wrapper cannot both get true: the
	 * second sees inuse already set and gets false.
	 */
	public synchronized boolean lease() {
		String method = "lease() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		// A wrapper that is already claimed is left untouched and false is returned.
		if (inuse) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.exit(LogLevel.DEBUG_MID, this, method, false);
			}
			return false;
		} else {
			// The flag, time and count are updated before auto-commit is reset, so if that reset
			// fails the method returns false with the wrapper still marked in use and the count
			// already raised.
			inuse = true;
			timestamp = System.currentTimeMillis();
			usedcount++;
			try {
				// Puts each new borrower in auto-commit mode, whatever mode the previous borrower
				// left behind.
				setAutoCommit(true);
			} catch (Exception e) {
				// Any failure, including a NullPointerException when conn has been released, is
				// logged at ERROR and reported as a false return, not thrown.
				traceLogger.exception(LogLevel.ERROR, this, method, e);
				if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				{
					traceLogger.exit(LogLevel.DEBUG_MID, this, method, false);
				}
				return false;
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method, true);
		}
		return true;
	}

	/**
	 * Reports whether the physical link answers a cheap driver call. It returns true or false and
	 * never throws.
	 */
	public boolean validate() {
		String method = "validate() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		try {
			// The metadata itself is discarded; only whether the call succeeds matters. A released
			// wrapper, where conn is null, fails here and yields false.
			conn.getMetaData();
		} catch (Exception e) {
			traceLogger.exception(LogLevel.ERROR, this, method, e);
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.exit(LogLevel.DEBUG_MID, this, method, false);
			}
			return false;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method, true);
		};
		return true;
	}

	public boolean inUse() {
		String method = "inUse() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method, "inuse = " + inuse);
		}
		return inuse;
	}

	/**
	 * Returns the time of the last successful claim, 0 if never leased. It is not updated by
	 * forwarding calls or by expireLease.
	 */
	public long getLastUse() {
		return timestamp;
	}

	/**
	 * Leaves the physical connection open and gives the wrapper back to its pool. Whatever the
	 * pool then does, including any SQLException it throws, passes straight to the caller.
	 */
	public void close() throws SQLException {
		String method = "close() throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		pool.returnConnection(this);
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}
	}

	/**
	 * Only clears the in-use flag; the timestamp, the lease count and the physical connection stay
	 * as they are, so a later lease can claim the wrapper again.
	 */
	protected void expireLease() {
		String method = "expireLease() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		inuse = false;
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}
	}

	/**
	 * Closes the physical connection for good. Errors are logged, not thrown, so the caller cannot
	 * tell from this method whether the close worked.
	 */
	protected void releaseConnection() {
		String method = "releaseConnection() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (conn != null) {
			try {
				// Skips close when the driver already reports the link closed, and still drops the
				// reference below.
				if (!conn.isClosed()) {
					conn.close();
				}
				// Reached only if isClosed and close did not throw. If either fails, conn keeps
				// its old reference and a later call here tries again.
				conn = null;
			} catch (Exception e) {
				traceLogger.exception(LogLevel.ERROR, this, method, e);
			}
		} else
			traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Attempt to release unallocated Connection");
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}
	}

	/**
	 * Gives package and subclass code the raw connection; after releaseConnection this is null.
	 */
	protected Connection getConnection() {
		return conn;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		String method = "prepareStatement(String sql) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms = new Object[1];
			oParms[0] = sql;
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		// In this and the forwarding methods below, the exit record is written before the
		// delegated call runs. A trace exit therefore does not show that the driver call
		// succeeded, and a SQLException from the driver passes to the caller with no exception
		// trace.
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		String method = "prepareCall(String sql) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms = new Object[1];
			oParms[0] = sql;
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareCall(sql);
	}

	public Statement createStatement() throws SQLException {
		String method = "createStatement() throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
		throws SQLException {

		String method = "createStatement(int resultSetType, int resultSetConcurrency) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms = new Object[2];
			// The int arguments are logged as strings because the entry call takes an Object
			// array.
			oParms[0] = String.valueOf(resultSetType);
			oParms[1] = String.valueOf(resultSetConcurrency);
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.createStatement(resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
		throws SQLException {

		String method = "createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms = new Object[3];
			oParms[0] = String.valueOf(resultSetType);
			oParms[1] = String.valueOf(resultSetConcurrency);
			oParms[2] = String.valueOf(resultSetHoldability);
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.createStatement(
			resultSetType,
			resultSetConcurrency,
			resultSetHoldability);
	}
	
	public Map getTypeMap() throws SQLException {
		return conn.getTypeMap();
	}

	public PreparedStatement prepareStatement(String sql, int key) throws SQLException {
		String method = "prepareStatement(String sql, int key) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareStatement(sql, key);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		String method = "prepareStatement(String sql, String[] columnIndexes) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		String method = "prepareStatement(String sql, String[] columnName) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareStatement(sql, columnNames);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		String method = "prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(
			String sql,
			int resultSetType,
			int resultSetConcurrency,
			int resultSetHoldability)
			throws SQLException {
		String method = "prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public void setTypeMap(Map map) throws SQLException {
		conn.setTypeMap(map);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		String method = "prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(
			String sql,
			int resultSetType,
			int resultSetConcurrency,
			int resultSetHoldability)
			throws SQLException {
		String method = "prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public String nativeSQL(String sql) throws SQLException {
		String method = "nativeSQL(String sql) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms = new Object[1];
			oParms[0] = sql;
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.nativeSQL(sql);
	}

	/**
	 * Not traced. lease calls this on each claim to force auto-commit back on.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		conn.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return conn.getAutoCommit();
	}

	public void commit() throws SQLException {
		String method = "commit() throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}
		// Runs after the exit trace, so a failed commit shows up in the trace as a normal exit.
		conn.commit();
	}

	public void rollback() throws SQLException {
		String method = "rollback() throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}
		conn.rollback();
	}

	public boolean isClosed() throws SQLException {
		String method = "isClosed() throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		// Reports the state of the physical connection, not whether the wrapper has been handed
		// back. After close on the wrapper this still returns false, because the link stays open.
		return conn.isClosed();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		// validate relies on this call failing when the link is unusable.
		return conn.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		conn.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		String method = "isReadOnly() throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		return conn.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		conn.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return conn.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		conn.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return conn.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return conn.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		String method = "clearWarnings() throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		conn.clearWarnings();
	}

	public void setHoldability(int holdability) throws SQLException {
		conn.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return conn.getHoldability();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return conn.setSavepoint(name);
	}

	public Savepoint setSavepoint() throws SQLException {
		return conn.setSavepoint();
	}

	public void releaseSavepoint(Savepoint savePoint) throws SQLException {
		String method = "releaseSavepoint(Savepoint savePoint) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms = new Object[1];
			oParms[0] = savePoint;
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		conn.releaseSavepoint(savePoint);
	}

	public void rollback(Savepoint sp) throws SQLException {
		String method = "rollback(Savepoint sp) throws SQLException ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms = new Object[1];
			oParms[0] = sp;
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}

		conn.rollback(sp);
	}

	public boolean isValid(int timeout) throws SQLException {
		// The timeout is passed to the driver unchanged; the pool-side check is validate, which
		// takes no timeout.
		return conn.isValid(timeout);
	}

	public void abort(Executor executor) throws SQLException {
		// Forwards straight to the driver and changes neither the in-use flag nor the pool, so the
		// wrapper still counts as leased until expireLease runs.
		conn.abort(executor);
	}

	public Clob createClob() throws SQLException {
		return conn.createClob();
	}

	public Blob createBlob() throws SQLException {
		return conn.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return conn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return conn.createSQLXML();
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		conn.setClientInfo(properties);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		conn.setClientInfo(name, value);
	}

	public Properties getClientInfo() throws SQLException {
		return conn.getClientInfo();
	}

	public String getClientInfo(String name) throws SQLException {
		return conn.getClientInfo(name);
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return conn.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return conn.createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		conn.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return conn.getSchema();
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		conn.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return conn.getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The question goes to the wrapped connection, so this wrapper's own type is not matched
		// here.
		return conn.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return conn.isWrapperFor(iface);
	}
}
