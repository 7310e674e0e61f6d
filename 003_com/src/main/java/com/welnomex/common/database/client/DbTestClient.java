/*
 * Runs a fixed round trip against a DB2 database through one DbAccess: it creates table1, inserts
 * a row, reads it back three ways, then drops the table. Each later step needs the table the first
 * step makes, so the order matters. Entry and exit are traced only when DEBUG_MID logging is on.
 */
package com.welnomex.common.database.client;

import com.welnomex.common.database.DbAccess;
import com.welnomex.common.database.DbPreparedStatement;
import com.welnomex.common.database.DbRowSet;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.ResultSet;

/**
 * Tests the <code>DbAccess</code> class
 */
public class DbTestClient {

   private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n5724-L62\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";
   private static final String copyright = "(c) 2002 Sample Works\nAll Rights Reserved\n";

    /* The tracing component name for this class */
    private static final String COMMON_TRC_COMPONENT = "CYN.trc.common";
    /**
     * the tracer for outputing tracing output
     */
    private static final IExtendedLogger traceLogger =
		LogUtil.getTraceLogger( COMMON_TRC_COMPONENT );

  /**
   * Any exception from the insert, the queries or the drop propagates out of main, so the exit
   * trace at the end is written only on a normal run.
   */
  public static void main(String[] args) throws Exception {
    String method = "main(String[] args) throws Exception ";
    if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) ) {
      Object oParms[] = new Object[1];
      oParms[0] = args;
      traceLogger.entry( LogLevel.DEBUG_MID, DbTestClient.class.getName(), method, oParms );
    }

    String sql;

    String jdbcDriverName = "COM.ibm.db2.jdbc.app.DB2Driver";
    String dbUrl = "jdbc:db2:octigate";
    DbAccess dba = new DbAccess(jdbcDriverName, dbUrl, "", "");

    DbPreparedStatement pstmt;
    try {
      sql = "create table table1 (field1 integer)";
      pstmt = dba.prepareStatement(sql);
      pstmt.executeUpdate();
      pstmt.close();
      System.out.println("table table1 created");
    } catch (Exception e) {
      // Any exception from the create step lands here, whatever its cause, and the run goes on to
      // the insert.
      System.out.println("table1 already exists");
    }

    sql = "insert into table1 (field1) values (2)";
    int i = dba.executeUpdate(sql);
    System.out.println(i + " row(s) affected");

    sql = "select * from table1";
    DbRowSet rs = dba.getRowSet(sql);
    while (rs.next()) {
      // The DbRowSet is read with column index 0, while the ResultSet loop below uses the JDBC
      // 1-based index 1 for the same column.
      System.out.println("column 1: " + rs.getObject(0));
    }

    sql = "select * from table1 where field1 = ?";
    pstmt = dba.prepareStatement(sql);
    // Binds 2 to the single placeholder, the value inserted above, so both the row set and the
    // later executeQuery match that row.
    pstmt.setInt(1, 2);
    rs = pstmt.getRowSet();
    while (rs.next()) {
      System.out.println("column 1: " + rs.getObject(0));
    }

    // Runs the same prepared statement again, with the parameter still bound to 2, to read the row
    // through a plain JDBC ResultSet.
    ResultSet resultSet = pstmt.executeQuery();
    while (resultSet.next()) {
      System.out.println("column 1: " + resultSet.getString(1));
    }
    resultSet.close();
    pstmt.close();

    // Clean up
    sql = "drop table table1";
    dba.executeUpdate(sql);
    System.out.println("table table1 dropped");
    
    if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) ) {
      traceLogger.exit( LogLevel.DEBUG_MID, DbTestClient.class.getName(), method );
    }
  }
}
