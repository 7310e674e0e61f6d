package com.welnomex.common.database;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.Serializable;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <pre>
 * DESCRIPTION:
 *      Caches the contents of a result set so that it can be manipulated on the Java
 * side in much the same mindset as doing so in table form in a database would.
 * </pre>
 *
 */
public class DbRowSet implements Serializable
{
    private static final String COPYRIGHT =
            "Licensed Materials - Property of Acme Inc.\n5724-L62\n\n\n(C) Copyright Acme Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";
    private final static String copyright =
            "(c) 2002 Northwind Software Ltd.\nAll Rights Reserved\n";

    private final static String COMMON_TRC_COMPONENT = "CYN.trc.common";

    private static final IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(COMMON_TRC_COMPONENT);

    /**
     * Holds one Object[] per fetched row, in ResultSet order, each of length numCols. It is null
     * only between reset() and the allocation in populate().
     */
    private ArrayList dataset;

    private String[] columns;

    /**
     * The cursor state: currentRow starts at -1 so that the first next() lands on row 0. With 3
     * rows, next() returns true for 0, 1 and 2 and false once currentRow reaches 3.
     */
    private int numCols, numRows, currentRow;

    /**
     * Constructs a db row set from a result set initialized using {@link #populate(ResultSet)}
     *
     * @param rs
     *            The result set from which to generate the db row set.
     * @throws SQLException
     */
    public DbRowSet(ResultSet rs) throws SQLException
    {

        final String method = "DbRowSet(ResultSet rs) throws SQLException ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { rs };
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }

        populate(rs);

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        }
    }

    /**
     * Resets internal structs.
     *
     */
    private void reset()
    {

        final String method = "reset() ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        }

        this.dataset = null;
        this.columns = null;
        this.numCols = 0;
        this.numRows = 0;
        // -1 means "before the first row", so getObject() before any next() looks up index -1 and
        // gets an exception from the list rather than a row.
        this.currentRow = -1;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        }

    }

    /**
     * This method loads the <code>DbRowSet</code> with the contents of the passed in
     * <code>ResultSet</code>.
     * Each row of the result set is loaded into an <code>Object[]</code>, which is then
     * added to
     * an <code>ArrayList</code> (storage location for the entire <code>ResultSet</code>).
     *
     * @param rs -
     *            ResultSet to copy to the <code>DbRowSet</code>
     * @throws SQLException -
     *            Thrown by any <code>ResultSet</code> processing errors.
     */
    private void populate(ResultSet rs) throws SQLException
    {

        final String method = "populate(ResultSet rs) throws SQLException ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { rs };
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }

        // Clears any earlier contents first, so a failure partway through leaves columns and
        // counts from this result set, never from an older one.
        reset();

        ResultSetMetaData rsmd = rs.getMetaData();

        // The SQL type of each column is read once here and reused for every row, so
        // DbUtil.getObject can pick the CLOB or BLOB reader per column without asking the metadata
        // again.
        numCols = rsmd.getColumnCount();
        columns = new String[numCols];
        int types[] = new int[numCols];

        // JDBC columns are 1-based and the cached arrays are 0-based, hence the i - 1 shifts.
        // Column 1 in the ResultSet is columns[0] here.
        for (int i = 1; i <= numCols; i++)
        {
            // The label is used rather than the name, so an SQL alias ("select a as X") is what
            // findColumn() matches against.
            this.columns[i - 1] = rsmd.getColumnLabel(i);
            types[i - 1] = rsmd.getColumnType(i);
        }

        this.dataset = new ArrayList();
        // The whole result set is drained into memory here. The ResultSet is not closed by this
        // class, so the caller still owns it.
        while (rs.next())
        {
            Object row[] = new Object[numCols];
            for (int i = 1; i <= numCols; i++)
            {
                row[i - 1] = DbUtil.getObject(rs, i, types[i - 1]);
            }
            dataset.add(row);
        }
        // numRows is fixed at load time and is the bound that next() tests against. An empty
        // result gives 0 rows but keeps the column labels.
        this.numRows = this.dataset.size();

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        }
    }

    /**
     * Returns the number of rows loaded into the <code>DbRowSet</code>
     *
     * @return integer representing the number of rows in the <code>DbRowSet</code>
     */
    public int getRowCount()
    {
        return this.numRows;
    }

    /**
     * Returns the number of columns loaded into the <code>DbRowSet</code>
     *
     * @return integer representing the number of columns in the <code>DbRowSet</code>
     */
    public int getColumnCount()
    {
        return this.numCols;
    }

    /**
     * Returns the column label of the column passed in via index.
     * index starts at 0 as opposed to <code>ResultSet</code>'s which start
     * at 1.
     *
     * @param columnIndex
     *            must be between 0 and <code>rowSet.getColumnCount() - 1</code>.
     * @return the column name mapped to the given index, or null if the index is too large.
     */
    public String findColumnName(int columnIndex)
    {

        final String method = "findColumnName(int columnIndex) ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { new Integer(columnIndex) };
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }

        // Only the upper bound is checked. A negative index reaches the array and throws
        // ArrayIndexOutOfBoundsException instead of returning null.
        if (columnIndex >= getColumnCount())
        {
            if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
                traceLogger.exit(LogLevel.DEBUG_MID, this, method);
            }
            return null;
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        }

        return this.columns[columnIndex];
    }

    /**
     * Returns the index of the column with the given name, compared ignoring case.
     * index starts at <code>0</code>.
     *
     * @param columnName
     *            name of the column to locate
     * @return index of the given column name, or <code>-1</code> if not found
     */
    public int findColumn(String columnName)
    {

        final String method = "findColumn(String columnName)";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { columnName };
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }

        // Linear scan with a case-insensitive match. If two labels differ only in case, the first
        // one wins. A null columnName throws NullPointerException.
        for (int i = 0; i < this.numCols; i++)
        {
            if (columnName.equalsIgnoreCase(this.columns[i]))
            {
                if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                {
                    traceLogger.exit(LogLevel.DEBUG_MID, this, method, i);
                }
                return i;
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method, -1);
        }

        return -1;
    }

    /**
     * Obtains the value of the designated column in the current row of
     * <code>DbRowSet</code> object as an Object in the Java programming language.
     * This method will return the value of the given column as a Java object. The
     * type of the Java object will be the default Java object type corresponding to
     * the column's SQL type
     * <table border=1>
     * <tr>
     * <td colspan=2>SQL Type</td>
     * <td>Java object type</td>
     * </tr>
     * <tr>
     * <td>BIT</td>
     * <td></td>
     * <td>Boolean</td>
     * </tr>
     * <tr>
     * <td>TINYINT</td>
     * <td></td>
     * <td>Integer</td>
     * </tr>
     * <tr>
     * <td>SMALLINT</td>
     * <td></td>
     * <td>Integer</td>
     * </tr>
     * <tr>
     * <td>INTEGER</td>
     * <td></td>
     * <td>Integer</td>
     * </tr>
     * <tr>
     * <td>BIGINT</td>
     * <td></td>
     * <td>Long</td>
     * </tr>
     * <tr>
     * <td>FLOAT</td>
     * <td></td>
     * <td>Double</td>
     * </tr>
     * <tr>
     * <td>REAL</td>
     * <td></td>
     * <td>Float</td>
     * </tr>
     * <tr>
     * <td>DOUBLE</td>
     * <td></td>
     * <td>Double</td>
     * </tr>
     * <tr>
     * <td>DECIMAL</td>
     * <td></td>
     * <td>java.math.BigDecimal</td>
     * </tr>
     * <tr>
     * <td>NUMERIC</td>
     * <td></td>
     * <td>java.math.BigDecimal</td>
     * </tr>
     * <tr>
     * <td>BINARY</td>
     * <td></td>
     * <td>byte[]</td>
     * </tr>
     * <tr>
     * <td>VARBINARY</td>
     * <td></td>
     * <td>byte[]</td>
     * </tr>
     * <tr>
     * <td>LONGVARBINARY</td>
     * <td></td>
     * <td>byte[]</td>
     * </tr>
     * <tr>
     * <td>DATE</td>
     * <td></td>
     * <td>java.sql.Date</td>
     * </tr>
     * <tr>
     * <td>TIME</td>
     * <td></td>
     * <td>java.sql.Time</td>
     * </tr>
     * <tr>
     * <td>TIMESTAMP</td>
     * <td></td>
     * <td>java.sql.Timestamp</td>
     * </tr>
     * <tr>
     * <td>OTHER</td>
     * <td></td>
     * <td>Object</td>
     * </tr>
     * </table>
     *
     * @param columnIndex
     *            (0 to n-1) index of the column to perform retrieval on.
     * @return Java object or null of the data does not exist.
     */
    public Object getObject(int columnIndex)
    {
        try
        {
            // Reads from the row the cursor is on. A column index of -1, which findColumn()
            // returns for an unknown name, ends up here and becomes null through the catch below.
            return ((Object[])this.dataset.get(this.currentRow))[columnIndex];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return null;
        }
    }

    /**
     * @see DbRowSet#getObject(int)
     *
     * @param columnName
     *            name of column to perform retrieval on.
     * @return Java object or null of the data does not exist.
     */
    public Object getObject(String columnName)
    {
        // An unknown name gives -1, which makes getObject(int) return null rather than throw, as
        // long as the cursor is on a valid row.
        int index = findColumn(columnName);
        return getObject(index);
    }

    /**
     * @see DbRowSet#getObject(int)
     *
     * @param columnName
     *            name of column to perform retrieval on.
     * @param altValue
     *            value to use if returned object is null.
     * @return Java object or passed in replacement value.
     */
    public Object getObject(String columnName, Object altValue)
    {
        Object rtrValue = null;
        rtrValue = getObject(columnName);
        // A column that is missing and a column that is SQL NULL both fall through to altValue.
        // Callers cannot tell the two apart.
        if (rtrValue == null)
        {
            rtrValue = altValue;
        }
        return rtrValue;
    }

    /**
     * An extension of the <code>next()</code> of a result set. Increments pointer
     * that keeps
     * track of which row is being used.
     *
     * @return boolean indicating success or failure.
     */
    public boolean next()
    {

        final String method = "next() ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        }

        // The cursor is advanced even past the end, so repeated calls keep returning false, and
        // currentRow keeps growing until first() is called.
        this.currentRow++;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method);
        }

        return (this.currentRow < this.numRows);
    }

    /**
     * An extension to the <code>first()</code> method of a result set. Since
     * we don't really have an iterator to roll back just set the value of the
     * row pointer to <code>-1</code> to make the first call to
     * {@link DbRowSet#next()} succeed.
     *
     * @return always <code>true</code>
     */
    public boolean first()
    {

        final String method = "first() ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, method);
        }

        // Rewinding only moves the cursor. The cached rows stay as they are, and the table can be
        // scanned again any number of times.
        this.currentRow = -1;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method, true);
        }

        return true;
    }

    /**
     * A function to dump the contents of the <code>DbRowSet</code> in HTML table
     * format.
     *
     * @param out
     *            writer receiving the HTML table
     */
    public void htmlDump(Writer out)
    {

        final String method = "htmlDump(Writer out) ";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            Object oParms[] =
            { out };
            traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
        }

        try
        {
            out.write("<TABLE BORDER=1>");

            int i = 0;
            Object row[] = null;
            // With no columns, only an empty TABLE element is written: no header row and no data
            // rows.
            if (this.numCols > 0)
            {
                out.write("<TR>"); // open row

                for (i = 0; i < this.numCols; i++)
                {
                    out.write("<TD><b>" + escapeHtml(String.valueOf(this.columns[i])) + "</b></TD>"); // column
                                                                                                      // header
                                                                                                      // labels
                }

                out.write("</TR>"); // close row

                for (Iterator iterator = dataset.iterator(); iterator.hasNext();)
                {
                    row = (Object[])iterator.next();
                    out.write("<TR>"); // open row
                    for (i = 0; i < numCols; i++)
                    {
                        // Three cases for each cell: SQL NULL shows as "[null]", an empty string
                        // shows as &nbsp; so the cell still draws, and any other value is escaped
                        // and written.
                        if (row[i] != null)
                        {
                            if (row[i].toString().equals(""))
                            {
                                out.write("<TD>&nbsp;</TD>");
                            }
                            else
                            {
                                out.write("<TD>" + escapeHtml(row[i].toString()) + "</TD>");
                            }
                        }
                        else
                        {
                            out.write("<TD>[null]</TD>");
                        }

                    }
                    out.write("</TR>"); // close row
                }
            }
            out.write("</TABLE>");
        }
        catch (Exception e)
        {
            traceLogger.exception(LogLevel.ERROR, this, method, e);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, method, true);
        }
    }

    /**
     * Escapes the characters that have a special meaning in HTML.
     */
    private static String escapeHtml(String text)
    {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

}
