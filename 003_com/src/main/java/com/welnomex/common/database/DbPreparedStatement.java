/*
 * Wraps a JDBC PreparedStatement that it prepares itself from a given Connection and SQL text, and
 * forwards nearly every PreparedStatement call to that inner statement through one private
 * accessor. Calls that run SQL or change statement state write entry and exit trace records at
 * DEBUG_MID on a shared static logger, while getters and parameter setters forward with no trace.
 * The wrapper also offers transaction control on the owning connection, plus a getRowSet helper
 * that runs the prepared query and hands its ResultSet to DbRowSet. When built with closeConn
 * true, close() shuts the connection as well as the statement, so one wrapper can own a
 * connection's lifetime.
 */
package com.welnomex.common.database;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

public class DbPreparedStatement implements PreparedStatement
{
    private static final String COPYRIGHT =
            "Licensed Materials - Property of Example Vendor\n"
            +"5724-L62\n\n\n"
            +"(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\n"
            +"US Government Users Restricted Rights - "
            +"Use, duplication or\ndisclosure restricted by GSA ADP "
            +"Schedule Contract with Example Vendor Inc.\n\n"
            + "@(#)51   1.1   common/src/java/com/welnomex/common/util/"
            +"Copyright.java, am_common, itcam61_fp5if11, "
            +"2010604_FP5IF11 6/16/05 16:38:37\n";

    private static final String copyright =
            "(c) 2002 Sample Monitoring Ltd.\n" 
            + "All Rights Reserved\n";

    /**
     * Component name passed to LogUtil to select the trace logger; every trace record in this
     * class goes to that one logger.
     */
    private static final String COMMON_TRC_COMPONENT = "CYN.trc.common";
    /**
     * Static, so all instances share one logger; each trace call is guarded by isLogging so the
     * method string and parameter arrays do no logging work when DEBUG_MID is off.
     */
    private static final IExtendedLogger traceLogger =
        LogUtil.getTraceLogger(COMMON_TRC_COMPONENT);
    
    /**
     * Set once by the three-argument constructor from conn.prepareStatement and never reassigned
     * in this class; every forwarding method reaches it through getPreparedStatement().
     */
    private PreparedStatement _ps = null;
    /**
     * The connection the statement was prepared on; commit, rollback, setAutoCommit and close act
     * on it, and getConnection returns it as is.
     */
    private Connection _conn = null;
    private String _sql = null;
    /**
     * Decides whether close() also closes _conn; false unless the three-argument constructor is
     * given true.
     */
    private boolean _closeConn = false;

    /**
     * Convenience form that never takes ownership of the connection, so close() on the result
     * leaves conn open for the caller to manage.
     */
    public DbPreparedStatement(Connection conn, String sql) 
        throws SQLException
    {
        // Java requires the delegating this(...) call first, so the statement is already prepared
        // and the inner constructor's entry and exit trace are written before this constructor's
        // own entry trace.
        this(conn, sql, false);
        String method = "DbPreparedStatement(Connection conn, String sql) "
        	+ "throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            // The parameter array is built only inside the guard, so nothing is allocated when
            // tracing is off.
            Object[] oParms = new Object[2];
            oParms[0] = conn;
            oParms[1] = sql;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }


    /**
     * Prepares sql on conn at once, so a SQL syntax error or a closed connection shows up here as
     * a SQLException rather than at execute time.
     */
    public DbPreparedStatement(Connection conn, String sql,boolean closeConn)
        throws SQLException
    {
        String method = "DbPreparedStatement(Connection conn, String sql, "
        	+ "boolean closeConn) throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[3];
            oParms[0] = conn;
            oParms[1] = sql;
            // Boxed so the boolean can sit in the Object[] passed to the logger.
            oParms[2] = new Boolean(closeConn);
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // The SQL text is kept on the object alongside the prepared statement.
        _sql = sql;
        // Runs before _conn and _closeConn are assigned; if prepareStatement throws, the
        // constructor ends with the exception, no object reaches the caller, and the connection is
        // left as it was. A null conn fails here with a NullPointerException.
        _ps = conn.prepareStatement(sql);
        _conn = conn;
        // Only after the statement is prepared does the wrapper record whether it owns the
        // connection.
        _closeConn = closeConn;
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    /**
     * Runs the prepared query with whatever parameters are bound at the time of the call, so all
     * setXxx calls must come first.
     */
    public DbRowSet getRowSet() throws SQLException
    {
        ResultSet rs = executeQuery();
        // The ResultSet is handed to DbRowSet's constructor while still open, because the next
        // step closes it.
        DbRowSet rowSet = new DbRowSet(rs);
        // Closed here so the caller does not have to; the caller receives only the DbRowSet, never
        // the underlying ResultSet.
        rs.close();
        return rowSet;
    }

    public void addBatch() throws SQLException {
        String method = "addBatch() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // Adds the parameter values bound so far as one entry in the inner statement's batch; set
        // the values for the next row and call this again for each row, then run them all with
        // executeBatch.
        getPreparedStatement().addBatch();
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    public void addBatch(String sql) throws SQLException  {
        String method = "addBatch(String sql) throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[1];
            oParms[0] = sql;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // Passed straight to the inner statement; the wrapper adds only tracing.
        getPreparedStatement().addBatch(sql);
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    public void cancel() throws SQLException  {
        String method = "cancel() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // Acts on the inner statement only; the wrapper keeps no run state that needs resetting.
        getPreparedStatement().cancel();
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    public void clearBatch() throws SQLException  {
        String method = "clearBatch() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // Empties the inner statement's batch so that a following executeBatch sends nothing
        // queued earlier.
        getPreparedStatement().clearBatch();
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    public void clearParameters() throws SQLException {
        String method = "clearParameters() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // Drops every bound parameter value on the inner statement, so all placeholders must be
        // set again before the next execution.
        getPreparedStatement().clearParameters();
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    public void clearWarnings() throws SQLException  {
        String method = "clearWarnings() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // After this, getWarnings returns null until the inner statement reports a new warning.
        getPreparedStatement().clearWarnings();
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    public void close() throws SQLException  {
        String method = "close() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // The statement is closed before the connection so it is never left open on a closed
        // connection; if this throws, the connection step is skipped.
        getPreparedStatement().close();
        // Only a wrapper built with closeConn true owns the connection; otherwise the caller keeps
        // it open and must close it.
        if(_closeConn == true)
        {
            // Checking isClosed avoids closing a connection the caller already shut, for example
            // one taken through getConnection and closed directly.
            if (_conn.isClosed() == false)
            {
                _conn.close();
            }
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    /**
     * Applies to the whole connection, so it changes commit behaviour for every statement sharing
     * conn, not just this one; it writes no trace.
     */
    public void setAutoCommit(boolean autoCommit)
        throws SQLException 
    {
        if(_conn != null)
        {
            _conn.setAutoCommit(autoCommit);
        }
    }

    public void commit()
        throws SQLException 
    {
        String method = "commit() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // Commits all pending work on the connection, including work done by other statements on
        // it, not only this statement's updates.
        if(_conn != null)
        {
            _conn.commit();
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    public void rollback()
        throws SQLException 
    {
        String method = "rollback() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // Undoes all uncommitted work on the shared connection, so any other statement on conn
        // loses its pending changes too.
        if(_conn != null)
        {
            _conn.rollback();
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }

    /**
     * The exit trace is written before the statement runs, so the trace shows an exit even if
     * execute then throws, and trace timing does not cover the database call.
     */
    public boolean execute() throws SQLException  {
        String method = "execute() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
       // Returns true when the first result is a ResultSet, and false for an update count or no
       // result, as JDBC defines for execute.
       return getPreparedStatement().execute();
    }

    public boolean execute(String sql) throws SQLException  {
        String method = "execute(String sql) throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[1];
            oParms[0] = sql;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
       // Forwards the given SQL text to the inner statement rather than the text prepared in the
       // constructor; bound parameters are not applied to it.
       return getPreparedStatement().execute(sql);
    }

    public boolean execute(String sql, int key) throws SQLException  {
        String method = "execute(String sql, int key) throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[2];
            oParms[0] = sql;
            oParms[1] = new Integer(key);
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        return getPreparedStatement().execute(sql, key);
    }

    public boolean execute(String sql, int[] columnIndexes)
        throws SQLException 
    {
        String method = "execute(String sql, int[] columnIndexes) throws "
        	+ "SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[2];
            oParms[0] = sql;
            oParms[1] = columnIndexes;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        // columnIndexes names which generated-key columns the driver should return; the array is
        // logged as the raw Object entry, not as its element values.
        return getPreparedStatement().execute(sql, columnIndexes);
    }

    public boolean execute(String sql, String[] columnNames)
        throws SQLException 
    {
        String method = "execute(String sql, String[] columnNames) throws "
        	+ "SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[2];
            oParms[0] = sql;
            oParms[1] = columnNames;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        return getPreparedStatement().execute(sql, columnNames);
    }

    /**
     * As with execute, the exit trace precedes the call, so it does not cover the batch's run or
     * any failure it throws.
     */
    public int[] executeBatch() throws SQLException  {
        String method = "executeBatch() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        // Yields one update count per entry queued with addBatch, in the order they were added.
        return getPreparedStatement().executeBatch();
    }

    /**
     * Uses the parameters bound at call time; the caller owns the returned ResultSet and must
     * close it, unlike getRowSet, which closes its own.
     */
    public ResultSet executeQuery() throws SQLException  {
        String method = "executeQuery() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        return getPreparedStatement().executeQuery();
    }

    public ResultSet executeQuery(String sql) throws SQLException  {
        String method = "executeQuery(String sql) throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[1];
            oParms[0] = sql;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        // Runs the given SQL text in place of the prepared text, with the same tracing pattern as
        // the other SQL-text overloads.
        return getPreparedStatement().executeQuery(sql);
    }


    /**
     * Exit trace is again written before the update runs.
     */
    public int executeUpdate() throws SQLException  {
        String method = "executeUpdate() throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        // Returns the row count from the inner statement, for example 0 when an UPDATE matches no
        // rows.
        return getPreparedStatement().executeUpdate();
    }

    public int executeUpdate(String sql) throws SQLException {
        String method = "executeUpdate(String sql) throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[1];
            oParms[0] = sql;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        return getPreparedStatement().executeUpdate(sql);
    }
    
    /**
     * columnNames selects the generated-key columns to return; the result is still the row count.
     */
    public int executeUpdate(String sql, String[] columnNames)
        throws SQLException 
    {
        String method = "executeUpdate(String sql, String[] columnNames) "
        	+ "throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[2];
            oParms[0] = sql;
            oParms[1] = columnNames;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        return getPreparedStatement().executeUpdate(sql, columnNames);
    }

    public int executeUpdate(String sql, int key) throws SQLException {
        String method = "executeUpdate(String sql, int key) "
        	+ "throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[2];
            oParms[0] = sql;
            oParms[1] = new Integer(key);
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        return getPreparedStatement().executeUpdate(sql, key);
    }
    
    /**
     * The index array picks generated-key columns by position; the result is still the row count.
     */
    public int executeUpdate(String sql, int[] columnIndexes)
        throws SQLException 
    {
        String method = "executeUpdate(String sql, int[] columnIndexes) "
        	+ "throws SQLException ";
        // entry trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            Object[] oParms = new Object[2];
            oParms[0] = sql;
            oParms[1] = columnIndexes;
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        // exit trace
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        return getPreparedStatement().executeUpdate(sql, columnIndexes);
    }

    /**
     * Returns the raw connection, not a wrapper, so a caller that closes it directly bypasses this
     * class's ownership logic in close().
     */
    public Connection getConnection() throws SQLException  {
        return _conn;
    }


    /**
     * This and the getters below forward to the inner statement with no tracing and no extra
     * checks.
     */
    public int getFetchDirection() throws SQLException  {
        return getPreparedStatement().getFetchDirection();
    }


    public int getFetchSize() throws SQLException {
        return getPreparedStatement().getFetchSize();
    }


    /**
     * Holds keys only for an execute or executeUpdate call that asked for them through the key
     * flag or column arrays.
     */
    public ResultSet getGeneratedKeys() throws SQLException  {
        return getPreparedStatement().getGeneratedKeys();
    }


    public int getMaxFieldSize() throws SQLException {
        return getPreparedStatement().getMaxFieldSize();
    }


    public int getMaxRows() throws SQLException {
        return getPreparedStatement().getMaxRows();
    }


    /**
     * Describes the columns the prepared query would return, read from the inner statement.
     */
    public ResultSetMetaData getMetaData() throws SQLException 
    {
        return getPreparedStatement().getMetaData();
    }


    public boolean getMoreResults() throws SQLException 
    {
        return getPreparedStatement().getMoreResults();
    }


    /**
     * current is a Statement constant telling the driver what to do with the ResultSet that is
     * open now, before moving to the next result.
     */
    public boolean getMoreResults(int current)
        throws SQLException 
    {
        return getPreparedStatement().getMoreResults(current);
    }


    /**
     * Describes the placeholders of the SQL prepared in the constructor.
     */
    public ParameterMetaData getParameterMetaData()
        throws SQLException 
    {
        return getPreparedStatement().getParameterMetaData();
    }


    public int getQueryTimeout() throws SQLException 
    {
        return getPreparedStatement().getQueryTimeout();
    }


    /**
     * Returns the current result of the last execute on the inner statement; it is null when that
     * result was an update count.
     */
    public ResultSet getResultSet() throws SQLException 
    {
        return getPreparedStatement().getResultSet();
    }


    public int getResultSetConcurrency() throws SQLException 
    {
        return getPreparedStatement().getResultSetConcurrency();
    }


    public int getResultSetHoldability()
        throws SQLException 
    {
        return getPreparedStatement().getResultSetHoldability();
    }


    public int getResultSetType() throws SQLException 
    {
        return getPreparedStatement().getResultSetType();
    }


    /**
     * Returns -1 when the current result is a ResultSet or no results remain, following JDBC.
     */
    public int getUpdateCount() throws SQLException 
    {
        return getPreparedStatement().getUpdateCount();
    }


    public SQLWarning getWarnings() throws SQLException 
    {
        return getPreparedStatement().getWarnings();
    }


    /**
     * Parameter setters from here on forward unchanged; indexes are 1-based as in JDBC, and each
     * value stays bound on the inner statement until it is overwritten or clearParameters runs.
     */
    public void setArray(int i, Array x) throws SQLException 
    {
    	getPreparedStatement().setArray(i, x);
    }


    public void setAsciiStream(int parameterIndex,
                               InputStream x,
                               int length)
        throws SQLException 
    {
    	// The int-length form of the stream setter; the long-length overloads further down forward
    	// to their own JDBC counterparts.
    	getPreparedStatement().setAsciiStream(parameterIndex, x, length);
    }


    public void setBigDecimal(int parameterIndex, BigDecimal x)
        throws SQLException 
    {
    	getPreparedStatement().setBigDecimal(parameterIndex, x);
    }


    public void setBinaryStream(int parameterIndex,
                                InputStream x,
                                int length)
        throws SQLException 
    {
    	getPreparedStatement().setBinaryStream(parameterIndex, x, length);
    }


    /**
     * Binds an existing Blob object, as distinct from the InputStream forms of setBlob further
     * down.
     */
    public void setBlob(int i, Blob x) throws SQLException {
    	getPreparedStatement().setBlob(i, x);
    }


    public void setBoolean(int parameterIndex, boolean x)
        throws SQLException 
    {
    	getPreparedStatement().setBoolean(parameterIndex, x);
    }


    public void setByte(int parameterIndex, byte x)
        throws SQLException 
    {
    	getPreparedStatement().setByte(parameterIndex, x);
    }


    public void setBytes(int parameterIndex, byte[] x)
        throws SQLException 
    {
    	getPreparedStatement().setBytes(parameterIndex, x);
    }


    public void setCharacterStream(int parameterIndex,
                                   Reader reader,
                                   int length)
        throws SQLException 
    {
    	getPreparedStatement().setCharacterStream(parameterIndex, reader, length);
    }


    public void setClob(int i, Clob x) throws SQLException 
    {
    	getPreparedStatement().setClob(i, x);
    }


    /**
     * Names the cursor on the inner statement, which later positioned updates or deletes can refer
     * to.
     */
    public void setCursorName(String name)
        throws SQLException 
    {
    	getPreparedStatement().setCursorName(name);
    }


    public void setDate(int parameterIndex, Date x)
        throws SQLException 
    {
    	getPreparedStatement().setDate(parameterIndex, x);
    }


    /**
     * The Calendar supplies the time zone the driver uses to build the DATE value.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal)
        throws SQLException 
    {
    	getPreparedStatement().setDate(parameterIndex, x, cal);
    }


    public void setDouble(int parameterIndex, double x)
        throws SQLException 
    {
    	getPreparedStatement().setDouble(parameterIndex, x);
    }


    public void setEscapeProcessing(boolean enable)
        throws SQLException 
    {
    	getPreparedStatement().setEscapeProcessing(enable);
    }


    /**
     * Only a hint; the inner statement's driver decides whether to honour it.
     */
    public void setFetchDirection(int direction)
        throws SQLException 
    {
    	getPreparedStatement().setFetchDirection(direction);
    }


    /**
     * A hint for how many rows the driver fetches per round trip; it does not limit the number of
     * rows returned.
     */
    public void setFetchSize(int rows)
        throws SQLException 
    {
    	getPreparedStatement().setFetchSize(rows);
    }


    public void setFloat(int parameterIndex, float x)
        throws SQLException 
    {
    	getPreparedStatement().setFloat(parameterIndex, x);
    }


    public void setInt(int parameterIndex, int x)
        throws SQLException 
    {
    	getPreparedStatement().setInt(parameterIndex, x);
    }


    public void setLong(int parameterIndex, long x)
        throws SQLException 
    {
    	getPreparedStatement().setLong(parameterIndex, x);
    }


    public void setMaxFieldSize(int max)
        throws SQLException 
    {
    	getPreparedStatement().setMaxFieldSize(max);
    }


    /**
     * Caps the rows any ResultSet from the inner statement can hold; extra rows are dropped
     * silently, and zero means no limit.
     */
    public void setMaxRows(int max)
        throws SQLException 
    {
    	getPreparedStatement().setMaxRows(max);
    }


    /**
     * sqlType is a java.sql.Types code telling the driver the column type for the SQL NULL.
     */
    public void setNull(int parameterIndex, int sqlType)
        throws SQLException 
    {
    	getPreparedStatement().setNull(parameterIndex, sqlType);
    }


    /**
     * typeName names the user-defined or REF type when sqlType alone is not enough.
     */
    public void setNull(int paramIndex, int sqlType, String typeName)
        throws SQLException 
    {
    	getPreparedStatement().setNull(paramIndex, sqlType, typeName);
    }


    public void setObject(int parameterIndex, Object x) throws SQLException 
    {
    	getPreparedStatement().setObject(parameterIndex, x);
    }


    /**
     * targetSqlType is a java.sql.Types code; the driver converts x to it before sending.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType)
        throws SQLException 
    {
    	getPreparedStatement().setObject(parameterIndex, x, targetSqlType);
    }


    /**
     * scale counts digits after the decimal point, used for DECIMAL and NUMERIC targets.
     */
    public void setObject(int parameterIndex, Object x,
                          int targetSqlType, int scale)
        throws SQLException 
    {
    	getPreparedStatement().setObject(parameterIndex, x, targetSqlType, scale);
    }


    /**
     * Value in seconds for the inner statement; zero means no limit.
     */
    public void setQueryTimeout(int seconds)
        throws SQLException 
    {
    	getPreparedStatement().setQueryTimeout(seconds);
    }


    public void setRef(int i, Ref x) throws SQLException 
    {
    	getPreparedStatement().setRef(i, x);
    }


    public void setShort(int parameterIndex, short x)
        throws SQLException 
    {
    	getPreparedStatement().setShort(parameterIndex, x);
    }


    public void setString(int parameterIndex, String x)
        throws SQLException 
    {
    	getPreparedStatement().setString(parameterIndex, x);
    }


    /**
     * Binds a TIME value using the default time zone; the Calendar overload below lets the caller
     * pick the zone.
     */
    public void setTime(int parameterIndex, Time x)
        throws SQLException 
    {
    	getPreparedStatement().setTime(parameterIndex, x);
    }


    public void setTime(int parameterIndex, Time x, Calendar cal)
        throws SQLException 
    {
    	getPreparedStatement().setTime(parameterIndex, x, cal);
    }


    public void setTimestamp(int parameterIndex, Timestamp x)
        throws SQLException 
    {
    	getPreparedStatement().setTimestamp(parameterIndex, x);
    }


    public void setTimestamp(int parameterIndex,
                             Timestamp x,
                             Calendar cal)
        throws SQLException 
    {
    	getPreparedStatement().setTimestamp(parameterIndex, x, cal);
    }


    /**
     * Binds a URL object as a DATALINK value in the inner statement.
     */
    public void setURL(int parameterIndex, URL x) throws SQLException 
    {
    	getPreparedStatement().setURL(parameterIndex, x);
    }


    public void setUnicodeStream(int parameterIndex,
                                 InputStream x,
                                 int length)
        throws SQLException 
    {
    }


    /**
     * Single point of access to the inner statement; it returns _ps as is, with no check on
     * whether that statement is still open.
     */
    private PreparedStatement getPreparedStatement()
    {
        return _ps;
    }

    /**
     * The long-length and no-length stream overloads from here on are JDBC 4 methods and forward
     * the same way as the older int-length ones.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        getPreparedStatement().setAsciiStream(parameterIndex, x, length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        getPreparedStatement().setAsciiStream(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        getPreparedStatement().setBinaryStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        getPreparedStatement().setBinaryStream(parameterIndex, x);
    }

    /**
     * The stream must supply the bytes for the BLOB; the overload without a length leaves the
     * driver to read until end of stream.
     */
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        getPreparedStatement().setBlob(parameterIndex, inputStream);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        getPreparedStatement().setBlob(parameterIndex, inputStream, length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        getPreparedStatement().setCharacterStream(parameterIndex, reader, length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        getPreparedStatement().setCharacterStream(parameterIndex, reader);
    }

    /**
     * Reader form of setClob; the driver reads the characters for the CLOB from the given reader.
     */
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        getPreparedStatement().setClob(parameterIndex, reader, length);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        getPreparedStatement().setClob(parameterIndex, reader);
    }

    /**
     * Binds a RowId, letting the SQL address a row by the database's own row identifier.
     */
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        getPreparedStatement().setRowId(parameterIndex, x);
    }

    /**
     * National-character variants bind values as NCHAR, NVARCHAR or NCLOB types on the inner
     * statement.
     */
    public void setNString(int parameterIndex, String value) throws SQLException {
        getPreparedStatement().setNString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        getPreparedStatement().setNCharacterStream(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        getPreparedStatement().setNCharacterStream(parameterIndex, value, length);
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        getPreparedStatement().setNClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        getPreparedStatement().setNClob(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        getPreparedStatement().setNClob(parameterIndex, reader, length);
    }

    /**
     * Binds an SQLXML object as the value of an XML parameter.
     */
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        getPreparedStatement().setSQLXML(parameterIndex, xmlObject);
    }

    /**
     * Reports on the inner statement only; it says nothing about whether the connection is still
     * open.
     */
    public boolean isClosed() throws SQLException {
        return getPreparedStatement().isClosed();
    }

    /**
     * Passes the pooling hint to the inner statement; this wrapper holds no pooling state of its
     * own.
     */
    public void setPoolable(boolean poolable) throws SQLException {
        getPreparedStatement().setPoolable(poolable);
    }

    public boolean isPoolable() throws SQLException {
        return getPreparedStatement().isPoolable();
    }

    /**
     * If the inner statement closes itself this way, the connection stays open even with closeConn
     * true, because only this class's close() handles closing the connection.
     */
    public void closeOnCompletion() throws SQLException {
        getPreparedStatement().closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return getPreparedStatement().isCloseOnCompletion();
    }

    /**
     * Asked of the inner statement, so unwrapping yields what the driver's statement provides, not
     * this wrapper.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return getPreparedStatement().unwrap(iface);
    }

    /**
     * Likewise answered by the inner statement, so a query for this wrapper's own class is decided
     * by the driver.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return getPreparedStatement().isWrapperFor(iface);
    }
}
