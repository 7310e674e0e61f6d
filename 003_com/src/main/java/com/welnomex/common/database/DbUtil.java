/*
 * Reads single JDBC column values so they can be cached after the result set moves on;
 * DbRowSet.populate calls getObject once per cell, passing the java.sql.Types code from the result
 * set metadata. getObject dispatches on that code: CLOB columns are drained into a String by
 * getClobAsString, BLOB columns into a byte[] by getBlobAsByteArray, and every other type goes to
 * ResultSet.getObject. Column indexes are JDBC's 1-based ones and must point at the row the caller
 * has already moved to with next(). All methods are static and share only the trace logger and the
 * lazily filled dbUtilClass field.
 */
package com.welnomex.common.database;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DbUtil
{
    private static final String COPYRIGHT =
            "Licensed Materials - Property of Acme Inc.\n5724-L62\n\n\n(C) Copyright Acme Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";
    private final static String copyright =
            "(c) 2002 Northwind Software Ltd.\nAll Rights Reserved\n";

    private final static String COMMON_TRC_COMPONENT = "CYN.trc.common";

    /**
     * One logger shared by every method; each entry/exit call is wrapped in isLogging so parameter
     * arrays are built only while DEBUG_MID tracing is on.
     */
    private static final IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(COMMON_TRC_COMPONENT);

    /**
     * Filled by the first trace call that needs the class name and reused after that; the ternary
     * makes classForName run only while this field is still null.
     */
    static Class dbUtilClass;

    /**
     * Method that mimics the behavior of a normal ResultSet.getObject(...) call except it
     * reads CLOBs as Strings and BLOBs as byte arrays.
     *
     * @param rs ResultSet to get Object from
     * @param index Index of Object to return.
     * @param columnType Type of object to return
     * @return Object from ResultSet
     * @throws SQLException if an error occurs retrieving object from ResultSet
     */
    public static Object getObject(ResultSet rs, int index, int columnType)
            throws SQLException
    {

        final String method = "getObject(ResultSet rs, int index, int columnType) throws SQLException ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            // Index and type are logged as strings so the trace shows their numeric values rather
            // than boxed objects.
            Object oParms[] =
            { rs, String.valueOf(index), String.valueOf(columnType) };
            traceLogger.entry(LogLevel.DEBUG_MID,
                    (dbUtilClass != null ? dbUtilClass
                            : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(), method,
                    oParms);
        }

        // Only CLOB and BLOB get their own read path; any other Types code, including unknown
        // ones, falls to the driver's default mapping.
        switch (columnType)
        {
            case Types.CLOB:
                if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                {
                    // The exit record is written before the CLOB is read, so a failed read still
                    // leaves a matching exit in the trace, followed by the error logged in
                    // getClobAsString.
                    traceLogger.exit(
                            LogLevel.DEBUG_MID,
                            (dbUtilClass != null ? dbUtilClass
                                    : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                            method);
                }
                return getClobAsString(rs, index);
            case Types.BLOB:
                if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                {
                    traceLogger.exit(
                            LogLevel.DEBUG_MID,
                            (dbUtilClass != null ? dbUtilClass
                                    : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                            method);
                }
                return getBlobAsByteArray(rs, index);
            default:
                if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                {
                    traceLogger
                            .exit(
                                    LogLevel.DEBUG_MID,
                                    (dbUtilClass != null ? dbUtilClass
                                            : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                                    method);
                }
                // Same column index the caller passed; no conversion is done here, so the Java
                // type is whatever the driver chooses for this column.
                return rs.getObject(index);
        }
    }

    /**
     * Returns a CLOB with index position <code>index</code> from the given
     * <code>ResultSet</code> as a <code>String</code>.
     *
     * @param rs ResultSet to read from
     * @param index index of the CLOB column
     * @return the CLOB contents, or null if the value is null
     */
    public static Object getClobAsString(ResultSet rs, int index)
            throws SQLException
    {

        final String method = "getClobAsString(ResultSet rs, int index) throws SQLException ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { rs, String.valueOf(index) };
            traceLogger.entry(LogLevel.DEBUG_MID,
                    (dbUtilClass != null ? dbUtilClass
                            : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(), method,
                    oParms);
        }

        try
        {

            // A null reader is taken as SQL NULL and gives a null cell, not an empty string.
            Reader reader = rs.getCharacterStream(index);
            if (reader == null)
            {
                if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                {
                    traceLogger
                            .exit(
                                    LogLevel.DEBUG_MID,
                                    (dbUtilClass != null ? dbUtilClass
                                            : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                                    method);
                }
                return null;
            }

            StringBuffer sb = new StringBuffer();
            int read;
            // read() returns one char as an int, or -1 at end of stream, so the value is built one
            // character at a time.
            while ((read = reader.read()) != -1)
            {
                // Anything after the first NUL is dropped; for the stored characters "ab", NUL,
                // "cd" the result is "ab".
                if (read == 0) // stop at a NUL character
                    break;
                sb.append((char) read);
            }

            if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
                traceLogger
                        .exit(
                                LogLevel.DEBUG_MID,
                                (dbUtilClass != null ? dbUtilClass
                                        : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                                method);
            }

            return sb.toString();
        }
        catch (Exception ee)
        {
            // Any exception, including an IOException from the reader, is logged at ERROR here
            // before being replaced below.
            traceLogger.exception(
                    LogLevel.ERROR,
                    (dbUtilClass != null ? dbUtilClass
                            : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                    method, ee);
            // The new SQLException carries no message or cause, so the original failure can be
            // seen only in the trace log.
            throw new SQLException();
        }
    }

    /**
     * Returns a BLOB with index position <code>index</code> from the given
     * <code>ResultSet</code> as a <code>byte[]</code>.
     *
     * @param rs ResultSet to read from
     * @param index index of the BLOB column
     * @return the BLOB contents, or null if the value is null
     */
    public static Object getBlobAsByteArray(ResultSet rs, int index)
            throws SQLException
    {

        final String method = "getBlobAsString(ResultSet rs, int index) throws SQLException ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { rs, String.valueOf(index) };
            traceLogger.entry(LogLevel.DEBUG_MID,
                    (dbUtilClass != null ? dbUtilClass
                            : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(), method,
                    oParms);
        }

        try
        {

            // As with CLOBs, a null stream means SQL NULL and yields a null cell.
            InputStream inputStream = rs.getBinaryStream(index);
            if (inputStream == null)
            {
                if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                {
                    traceLogger
                            .exit(
                                    LogLevel.DEBUG_MID,
                                    (dbUtilClass != null ? dbUtilClass
                                            : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                                    method);
                }
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in chunks of up to 1024 bytes; a 2500-byte BLOB might arrive as 1024, 1024
            // and 452 bytes, though a read may return fewer at any time.
            byte[] buffer = new byte[1024];
            int bufSize;
            while ((bufSize = inputStream.read(buffer)) != -1)
            {
                // Writes only the bufSize bytes this read filled, so leftover bytes from an
                // earlier, longer chunk never reach the output.
                baos.write(buffer, 0, bufSize);
            }

            if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
                traceLogger
                        .exit(
                                LogLevel.DEBUG_MID,
                                (dbUtilClass != null ? dbUtilClass
                                        : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                                method);
            }

            // The returned array holds every byte read; an empty BLOB gives a zero-length array,
            // not null.
            return baos.toByteArray();
        }
        catch (Exception ee)
        {
            traceLogger.exception(
                    LogLevel.ERROR,
                    (dbUtilClass != null ? dbUtilClass
                            : (dbUtilClass = classForName("com.welnomex.common.database.DbUtil"))).getName(),
                    method, ee);
            // As in getClobAsString, the cause is logged above and not attached to this exception.
            throw new SQLException();
        }
    }

    /**
     * Wraps Class.forName so the lookup can sit inside the trace-call expressions, which cannot
     * handle a checked exception.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError,
            // keeping only its message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
