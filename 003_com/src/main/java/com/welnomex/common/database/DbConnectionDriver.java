/*
 * Exposes a JDBC Driver whose connect calls hand out connections from one DbConnectionPool, built
 * in the constructor after the backend JDBC driver class is loaded by name. The constructor stores
 * itself in a static field, so getDrvr and the static getState see the most recently constructed
 * instance. Before any instance exists, getState reports the pool as disabled. URLs are recognised
 * by the jdbc:jdc: prefix alone; the rest of the URL and any properties are ignored, since the
 * pool already holds the real backend URL and credentials. Most methods bracket their work with
 * entry and exit trace records when mid-level debug tracing is on.
 */
package com.welnomex.common.database;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * This class is a JDBC driver implementing a DbConnectionPool.  When a
 * connection is requested it gets one from the pool.  Only works with a
 * single backend datasource.
 */
public class DbConnectionDriver implements Driver {
   private static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n5724-L62\n\n\n(C) Copyright Example Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";

   private static final String copyright = "(c) 2002-2003 Placeholder Software Inc.\nAll Rights Reserved\n";
   /**
    * Only this prefix is checked: acceptsURL and connect(url, props) ignore everything after it.
    */
   public static final String URL_PREFIX = "jdbc:jdc:";
   private static final int MAJOR_VERSION = 1;
   private static final int MINOR_VERSION = 0;

   /**
    * Assigned once in the constructor and never replaced, so every connect on this instance draws
    * from the same pool.
    */
   private DbConnectionPool pool = null;
   /**
    * Overwritten by each constructor call, so it holds the last driver built. It is null until
    * then, which getState reports as a disabled pool.
    */
   private static DbConnectionDriver drvr = null;
   private static final String COMMON_TRC_COMPONENT = "CYN.trc.common"; // place programmatically specified trace outputs in this group
   public static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(COMMON_TRC_COMPONENT);

   /**
    * Constructor for a driver.  Loads in the backend JDBC driver and
    * gets a pool ready.
    */
   public DbConnectionDriver(String driver, String url, String user,
                             String password, int maxUseConnection,
                             int maxConnections) throws
   ClassNotFoundException, InstantiationException,
   IllegalAccessException, SQLException {
      String method =
         "DbConnectionDriver(String driver, String url, String user, String password, int maxUseConnection, int maxConnections) throws SQLException ";

      // Parameters are boxed only when tracing is on, and the password is kept out of the traced
      // values.
      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         Object oParms[] = new Object[5];
         oParms[0] = driver;
         oParms[1] = url;
         oParms[2] = user;
         oParms[3] = String.valueOf(maxUseConnection);
         oParms[4] = String.valueOf(maxConnections);
         traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
      }

      //
      // Load up the connection Driver classes.
      Class.forName(driver).newInstance();
      //Create the DB connection pool
      pool = new DbConnectionPool(url, user, password, maxUseConnection,
                                    maxConnections);
      //Store the static instance
      drvr = this;
      // The pool and its reaper thread already exist when drvr is assigned, so if loading the
      // backend class or building the pool throws, drvr still points at the previous instance, or
      // stays null.
      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }
   }

   public static DbConnectionDriver getDrvr() {
      return drvr;
   }

   /**
    * Following the JDBC Driver contract, a URL this driver does not own gets null rather than an
    * exception, so DriverManager can try other drivers. The props argument is never read.
    */
   public Connection connect(String url, Properties props) throws
   SQLException {
      String method =
         "connect(String url, Properties props) throws SQLException ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         Object oParms[] = new Object[2];
         oParms[0] = url;
         oParms[1] = props;
         traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
      }

//Check if the url is valid.  First two "parts" must be jdbc:jdc
      if (!url.startsWith(URL_PREFIX)) {
         traceLogger.log(LogLevel.ERROR, this, method, "Invalid URL Prefix: " + url);
         ArrayList ary=new ArrayList();
       try
       {
       ary.add("H");
       }
       catch(Exception ee)
       {
        traceLogger.exception(LogLevel.ERROR, this, method, ee);
       
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
           traceLogger.exit(LogLevel.DEBUG_MID, this, method, null);
        }

        // The exit trace records a null result to match the null returned.
        return null;
      }
      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }

      // Any URL with the right prefix gets a pool connection, because the text after the prefix
      // does not select a database. getConnection may open a new backend link and throw
      // SQLException.
      return pool.getConnection();
   }

   /**
    * Leases from the pool with no URL check at all, for callers that hold the driver object, for
    * example through getDrvr.
    */
   public Connection connect() throws SQLException {
      String method = "connect() throws SQLException ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.entry(LogLevel.DEBUG_MID, this, method);
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }

      return pool.getConnection();
   }

   public boolean acceptsURL(String url) {
      String method = "acceptsURL(String url) ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         Object oParms[] = new Object[1];
         oParms[0] = url;
         traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }

      // Case-sensitive prefix match: "jdbc:jdc:anything" is accepted, "JDBC:jdc:x" is not.
      return (url.startsWith(URL_PREFIX));
   }

   public int getMajorVersion() {
      return (MAJOR_VERSION);
   }

   public int getMinorVersion() {
      return (MINOR_VERSION);
   }

   /**
    * No configurable properties are advertised, which matches connect ignoring its Properties
    * argument.
    */
   public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) {
      return (new DriverPropertyInfo[0]);
   }

   public boolean jdbcCompliant() {
      String method = "jdbcCompliant() ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.entry(LogLevel.DEBUG_MID, this, method);
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }

      return false;
   }

   public String getStatus() {
      return (pool.getStatus());
   }

   public DbConnectionPool getPool() {
      return pool;
   }
   
   /**
    * Static so it can be queried without a driver reference. It reports the pool of the
    * last-constructed driver, or a single "dbconnectionpool=disabled" entry when none exists.
    */
   public static Properties getState() {
      String method = "getState() ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {      
         // A static method has no this, so the class name is used as the trace source. The Class
         // object is looked up once and cached in dbConnectionDriverClass.
         traceLogger.entry(LogLevel.DEBUG_MID, (dbConnectionDriverClass == null ? (dbConnectionDriverClass = classForName("com.welnomex.common.database.DbConnectionDriver")) : dbConnectionDriverClass).getName(), method);
         }
        
      Properties props = null;
  
      if (drvr == null){
          props = new Properties();
          props.put("dbconnectionpool", "disabled");
      } else {
          props = drvr.pool.getState();
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, (dbConnectionDriverClass == null ? (dbConnectionDriverClass = classForName("com.welnomex.common.database.DbConnectionDriver")) : dbConnectionDriverClass).getName(), method);
      }
      
      return props;
   }

   /**
    * Filled lazily by the trace calls in getState, so it stays null while tracing is off.
    */
   static Class dbConnectionDriverClass;

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the lookup
    * can sit inside an expression.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * The driver traces through its own logger rather than java.util.logging, so this always
    * throws.
    */
   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException();
   }
}
