package com.welnomex.common.database;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <P>
 * Description: SequenceGen class provides unique key generation for a relational database
 * table
 * that does not rely on data table specific database auto increment methods. To use this
 * DB
 * specific sequence generator, the table that uses this class must have unique non-null
 * long/integer column.
 * </P>
 *
 *
 */
public class SequenceGen
{

    public static final String COPYRIGHT =
            "Licensed Materials - Property of Acme Inc.\n" +
                    "5724-L62\n" + "\n" + "\n" +
                    "(C) Copyright Acme Inc. 2009 All Rights Reserved.\n" + "\n" +
                    "US Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n" +
                    "\n" +
                    "@(#)67 1.1.3.3 common/src/java/com/welnomex/common/database/SequenceGen.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 10/1/09 18:08:31\n";

    private final static String copyright =
            "(c) 2002 Northwind Software Ltd.\nAll Rights Reserved\n";

    // Database Table used for sequencing
    private String _tableName;

    // sequence Block size
    private int _sequenceBlockSize;

    /**
     * _nextKey..._maxKey is the block already reserved in TABLEKEYS. The starting values 1 and 0
     * make the range empty, so the first getNextKey() fetches a block.
     */
    private int _maxKey;

    private int _nextKey;

    private DbAccess _dba;

    private String _selectSql;

    private String _updateSql;

    private String _resetSql;

    /**
     * When it is false, the container owns commit and rollback, and this class never touches
     * isolation, auto-commit, commit or rollback.
     */
    private boolean _manageTransaction;

    // cached result of the Oracle check: "true", "false" or null if not yet checked
    private String oracledb = null;

    private ConnectionCache connCache = null;

    public static final String TRACE_LOGGER = "CYN.trc.common";

    private static final IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(TRACE_LOGGER);

    /*********************************************************************************
     * MAINTENANCE HISTORY
     **********************************************************************************/
    /** Version History */
    public static final String ID =
            "@(#)67 1.1.3.3 common/src/java/com/welnomex/common/database/SequenceGen.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 10/1/09 18:08:31";

    /** Revision History */
    public static final String MAINT = "@(#)PK78273, 199722, 201079";

    // Constant for TEXTSTRING table
    public static final String TEXTSTRING_TABLE = "TEXTSTRING";

    /**
     * Create a new SequenceGen. The class provides unique key generation for particular
     * relational database tables.
     *
     * @param dba DbAccess object to the relational database
     * @param tableName String of the table this class will be used to generate keys for
     * @exception SQLException
     */
    public SequenceGen(DbAccess dba, String tableName) throws SQLException
    {
        // The one-argument form reserves one key at a time, so every key costs a round trip to the
        // database.
        this(dba, tableName, 1);
        final String method = "SequenceGen(DbAccess dba, String tableName) throws SQLException ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { dba, tableName };
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        }
    }

    /**
     * Create a new SequenceGen. The class provides unique key generation for particular
     * relational database tables.
     *
     * @param dba DbAccess object to the relational database
     * @param tableName String of the table this class will be used to generate keys for
     * @param sequenceBlockSize Int block size to fetch from database
     * @exception SQLException
     */
    public SequenceGen(DbAccess dba, String tableName, int sequenceBlockSize)
            throws SQLException
    {

        final String method = "SequenceGen(DbAccess dba, String tableName, int sequenceBlockSize) throws SQLException ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { dba, tableName, new Integer(sequenceBlockSize) };
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }

        _tableName = tableName;
        _sequenceBlockSize = sequenceBlockSize;
        _dba = dba;
        if (_dba.getContainerMode())
        { // the container manages transactions
            _manageTransaction = false;
        }
        else
        {
            _manageTransaction = true;
        }

        // The table name is upper-cased and placed straight into the SQL text. TABLEKEYS needs one
        // row per table, with TABLENAME stored in upper case.
        _selectSql = "select NEXTKEY from TABLEKEYS where TABLENAME = '";
        _selectSql += _tableName.toUpperCase() + "'";
        // the for update clause obtains an exclusive write lock.
        _selectSql += " for update";

        // The update predicate is the same as the select predicate used in this
        // transaction.
        _updateSql =
                "update TABLEKEYS set NEXTKEY = NEXTKEY + " + _sequenceBlockSize +
                        " where TABLENAME = '" + _tableName.toUpperCase() + "'";

        // SQL for resetting NEXTKEY to 1 when it is about to overflow.
        // Use predicate similar to the one defined for the _updateSql.
        _resetSql =
                "update TABLEKEYS set NEXTKEY = 1 where TABLENAME = '" +
                        _tableName.toUpperCase() + "'";

        _nextKey = 1;
        _maxKey = 0;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        }

    } // end SequenceGen()

    public void setConnectionCache(ConnectionCache c)
    {
        connCache = c;
    }

    /**
     * Get the next key
     *
     * @return int represented next key
     * @exception SQLException if a key cant be generated from the data table sequence
     */
    public int getNextKey() throws SQLException
    {
        // The local block is used up, so a new block is reserved from the database before a key is
        // handed out.
        if (_nextKey > _maxKey)
        {
            fetchNextSequenceBlock();
        }
        int nextKey = _nextKey;
        _nextKey++;
        return nextKey;
    }

    /**
     * fetch next block of sequence ids
     *
     * @exception SQLException if block cannot be retrieved from data table sequence
     */

    private void fetchNextSequenceBlock() throws SQLException
    {
        final String method = "fetchNextSequenceBlock() throws SQLException ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        }

        Connection conn = null;

        if (connCache != null)
        {
            conn = connCache.getConnection();
        }
        else
        {
            conn = _dba.getDbConn();
        }

        boolean successfull = false;

        DbPreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
        if (_manageTransaction)
        {

            if (oracledb == null)
            {
                String dbname = conn.getMetaData().getDatabaseProductName();
                if (dbname.equalsIgnoreCase("oracle"))
                {
                    oracledb = "true";
                }
                else
                {
                    oracledb = "false";
                }
            }

            // On databases other than Oracle, serializable isolation is used. Oracle gets read
            // committed, where the row lock from "for update" serializes access.
            if (oracledb.equals("false"))
            {
                // serializable isolation prevents phantom row inserts
                conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);

            }
            else
            {
                // Oracle: use read committed isolation
                conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            }

            // Auto-commit is turned off so that the select, with its lock, and the update run in
            // one transaction that is committed in the finally block.
            conn.setAutoCommit(false);
        }
        else
        {
            traceLogger.log(LogLevel.DEBUG_MIN, this, method,
                    "In container managed transaction mode");
        }

            stmt = _dba.prepareStatement(conn, _selectSql);
            rs = stmt.executeQuery();

            // retrieve the next key in the sequence
            rs.next();
            _nextKey = rs.getInt(1);

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;

            // Overflow guard: if _nextKey + blockSize would go past Integer.MAX_VALUE, the
            // sequence wraps to 1 instead. The TEXTSTRING table is excluded and never wraps.
            if ((_nextKey > Integer.MAX_VALUE - _sequenceBlockSize) &&
                    !_tableName.equalsIgnoreCase(TEXTSTRING_TABLE))
            {
                traceLogger
                        .log(
                                LogLevel.WARN,
                                this,
                                method,
                                new StringBuffer()
                                        .append(
                                                "NEXTKEY overflow detected for table: ")
                                        .append(_tableName)
                                        .append(
                                                ", in TABLEKEYS. NEXTKEY is now reset to 1 for ")
                                        .append(_tableName)
                                        .append(
                                                ". NEXTKEY field of TABLEKEYS is used to determine next unique key for the table row. When the value of this field exceeds Interger.MAX_VALUE, it is reset to 1. Make sure that the datatrim script is executed regularly to avoid duplication of record keys due to wrapping of NEXTKEY value.")
                                        .toString());

                // reset NEXTKEY to 1, then reserve 1..blockSize for this instance, so the stored
                // NEXTKEY becomes blockSize + 1.
                _dba.executeUpdate(conn, _resetSql);
                _dba.executeUpdate(conn, _updateSql);
                _nextKey = 1;
            }
            else
            {
                _dba.executeUpdate(conn, _updateSql);
            }

            successfull = true;
        }
        finally
        {
            // Rollback errors are swallowed; a failed commit is reported after cleanup. An exception
            // thrown from the try block still propagates after cleanup.
            if (successfull)
            {
                if (_manageTransaction)
                {
                    try
                    {
                        conn.commit();
                    }
                    catch (Exception e)
                    {
                        successfull = false;
                        try
                        {
                            conn.rollback();
                        }
                        catch (Exception e2)
                        {
                        }
                    }
                }
            }
            else
            {
                if (_manageTransaction)
                {
                    try
                    {
                        conn.rollback();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            try
            {
                if (rs != null)
                    rs.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
            }
            // The connection goes back to wherever it came from: the cache if one is set,
            // otherwise it is closed.
            if (connCache != null)
            {
                try
                {
                    connCache.releaseConnection(conn);
                }
                catch (Throwable t)
                {
                }
            }
            else
            {
                try
                {
                    conn.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        if (!successfull)
        {
            throw new SQLException("Commit of NEXTKEY update failed for table " + _tableName);
        }

        // Runs only when the fetch succeeded, because an exception skips it. With _nextKey 100 and
        // a block size of 10, _maxKey is 109.
        _maxKey = _nextKey + _sequenceBlockSize - 1;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        }
    }
}
