/*
 * Prints 20 keys drawn from one SequenceGen built on a DbAccess for a DB2 database, passing it
 * "FUNCTIONS" and 5. Entry and exit are traced only when DEBUG_MID logging is on. An exception
 * from building the objects or from getNextKey leaves main without the exit trace.
 */
package com.welnomex.common.database.client;

import com.welnomex.common.database.DbAccess;
import com.welnomex.common.database.SequenceGen;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * Tests the SequenceGen class
 */
public class SequenceTestClient {

   private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n5724-L62\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";
   private static final String copyright = "(c) 2002 Sample Works\nAll Rights Reserved\n";

    /* The tracing component name for this class */
    private static final String COMMON_TRC_COMPONENT = "CYN.trc.common";
    /**
     * the tracer for outputing tracing output
     */
    private static final IExtendedLogger traceLogger =
		LogUtil.getTraceLogger( COMMON_TRC_COMPONENT );
  
  public static void main(String[] args) throws Exception {
    String method = "main(String[] args) throws Exception ";
    if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) ) {
      Object oParms[] = new Object[1];
      oParms[0] = args;
      traceLogger.entry( LogLevel.DEBUG_MID, SequenceTestClient.class.getName(), method, oParms );
    }
    
    String jdbcDriverName = "COM.ibm.db2.jdbc.app.DB2Driver";
    String dbUrl = "jdbc:db2:octigate";
    String user = "admin";
    String password = "password";
    DbAccess dba = new DbAccess(jdbcDriverName, dbUrl, user, password);
    SequenceGen sequenceGen = new SequenceGen(dba, "FUNCTIONS", 5);
    // All twenty getNextKey calls go to the same SequenceGen instance, and each result is printed
    // as soon as it is returned.
    for (int i = 0; i < 20; i++) {
      System.out.println(sequenceGen.getNextKey());
    }
    
    if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) ) {
      traceLogger.exit( LogLevel.DEBUG_MID, SequenceTestClient.class.getName(), method );
    }

  }
}
