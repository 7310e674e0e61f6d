/*
 * Keeps a set of DbConnection wrappers around backend connections opened through DriverManager. It
 * leases a free connection when asked and opens a new one when none is free. A returned connection
 * is dropped instead of kept once it has been used more than maxUseConnection times, or when the
 * pool already holds maxConnections or more. A ConnectionReaper thread is started with a reference
 * to the pool; reapConnections is the pass that discards stale leased connections that fail
 * validation. Every method that walks or changes the vector after construction, except getState,
 * is synchronized on the pool, so leasing, returning, reaping and closing do not interleave.
 */
package com.welnomex.common.database;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class DbConnectionPool {

   private static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n5724-L62\n\n\n(C) Copyright Example Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";

   private static final String copyright = "(c) 2002-2003 Placeholder Software Inc.\nAll Rights Reserved\n";
   /**
    * Both defaults are replaced by the constructor arguments.
    */
   protected int maxUseConnection = 50;
   protected int maxConnections = 25; //Default max pool size
   /**
    * High-water mark of connections.size(), raised only when getConnection adds a connection and
    * never lowered.
    */
   protected int peakAllocatedConnections = 0;
   /**
    * Holds leased and free DbConnection objects alike. It is a raw Vector, so elements are cast
    * when read.
    */
   private Vector connections;

   private String url;
   private String user;
   private String password;

   /**
    * A connection counts as stale once its last use is more than this many milliseconds in the
    * past.
    */
   private final long timeout = 60000;    // 60 seconds
   private ConnectionReaper reaper; // The thread that cleans out old connnections
   /**
    * Used only as the vector's initial capacity; no connections are opened in advance.
    */
   private final int poolsize = 0;    // Seed pool size
   private static final String COMMON_TRC_COMPONENT = "CYN.trc.common"; // place programmatically specified trace outputs in this group
   public static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(COMMON_TRC_COMPONENT);


   /**
    * Creates new connection pool.
    */
   public DbConnectionPool(String url, String user, String password,
                           int maxUseConnection, int maxConnections) {
   String method = "DbConnectionPool(String url, String user, String password, int maxUseConnection, int maxConnections) ";

   // The password is kept out of the traced parameters.
   if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      Object oParms[] = new Object[5];
      oParms[0] = url;
      oParms[1] = user;
      oParms[2] = String.valueOf(maxUseConnection);
      oParms[3] = String.valueOf(maxConnections);
      traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
   }

   this.url = url;
      this.user = user;
      this.password = password;

      this.maxUseConnection = maxUseConnection;
      this.maxConnections = maxConnections;

      connections = new Vector(poolsize);


      // The reaper is started only after url, credentials, limits and the vector are set, so the
      // thread never sees them unset.
      reaper = new ConnectionReaper(this);
      reaper.start();
      traceLogger.log(LogLevel.DEBUG_MIN, this, method, "DbConnectionPool, maxTimesUseConnection: " + maxUseConnection + ", Max Pool Size: " + maxConnections);
      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }
   }

   /**
    * Checks active connections for validity and throw out old ones.
    */
   public synchronized void reapConnections() {
      String method = "reapConnections() ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.entry(LogLevel.DEBUG_MID, this, method);
      }

      // For example, at time 1,000,000 ms stale is 940,000, so a connection last used at 930,000
      // is old enough to be checked.
      long stale = System.currentTimeMillis() - timeout;
      // Iterate over a copy, since removeConnection modifies the pool
      Enumeration connlist = ((Vector)connections.clone()).elements();

      while ((connlist != null) && (connlist.hasMoreElements())) {
         DbConnection conn = (DbConnection)connlist.nextElement();

         // Only connections still marked in use are considered. Because && short-circuits,
         // validate() runs only for those older than the timeout. Free connections are never
         // reaped here.
         if ((conn.inUse()) && (stale > conn.getLastUse()) && !conn.validate())
         {
            removeConnection(conn);
         }

      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }
   }
   /**
    * Closes connections
    */
   public synchronized void closeConnections() {
      String method = "closeConnections() ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.entry(LogLevel.DEBUG_MID, this, method);
      }


      // Iterate over a copy, since removeConnection modifies the pool
      Enumeration connlist = ((Vector)connections.clone()).elements();
      // Removes every connection, leased or free, and releases each one even if a caller still
      // holds it.
      while ((connlist != null) && (connlist.hasMoreElements())) {
         DbConnection conn = (DbConnection)connlist.nextElement();
         removeConnection(conn);
      }
      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }
   }
   /**
    * Removes connection from pool
    *
    * @param conn DbConnection to be removed
    */
   private synchronized void removeConnection(DbConnection conn) {
      String method = "removeConnection(DbConnection conn) ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         Object oParms[] = new Object[1];
         oParms[0] = conn;
         traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
      }


      // removeElement drops only the first entry equal to conn and does nothing if conn is absent.
      // The connection is released either way.
      connections.removeElement(conn);
      conn.releaseConnection();
      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }
   }
   /**
    * Leases a free connection from the pool.
    * If all connections are in use makes another link to
    * the database and adds it to the pool
    */
   public synchronized Connection getConnection() throws SQLException {
      String method = "getConnection() ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.entry(LogLevel.DEBUG_MID, this, method);
      }

      traceLogger.log(LogLevel.DEBUG_MIN, this, method, "DB Pool Size: " + connections.size());
      // Go through the connections and lease a free one
      for (int i = 0; i < connections.size(); i++) {
         DbConnection c = (DbConnection)connections.elementAt(i);

         if (c.lease()) {
          if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
             traceLogger.exit(LogLevel.DEBUG_MID, this, method);
          }
            return (c);
         }
      }

      Connection conn = null;

      // An empty user string selects the URL-only DriverManager call; any other value passes the
      // user and password explicitly.
      if (user.equals("")) {
         conn = DriverManager.getConnection(url);
      }
      else {
         conn = DriverManager.getConnection(url, user, password);
      }
      // No size limit is checked on this path, so the pool can grow past maxConnections; that
      // limit is applied only on return. For example, with maxConnections 25 and all 25 leased, a
      // new call opens a 26th connection and raises peakAllocatedConnections to 26.
      DbConnection c = new DbConnection(conn, this);
      c.lease();
      connections.addElement(c);
      if (connections.size() > peakAllocatedConnections) peakAllocatedConnections = connections.size();
      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }
      return (c);
   }
   /**
    * Put a connection back in the pool, or remove it when it has been
    * used too often or the pool is full
    */
   public synchronized void returnConnection(DbConnection conn) {

      String method = "returnConnection(DbConnection conn) ";

      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         Object oParms[] = new Object[1];
         oParms[0] = conn;
         traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
      }

      // The lease is ended first, so a connection that passes both checks below stays in the
      // vector as free for the next getConnection.
      conn.expireLease();
      // Don't allow a connection to be used more
      // times than the maximum
      if(conn.usedcount>maxUseConnection){
       traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Reached max times used");
       removeConnection(conn);
       if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
             traceLogger.exit(LogLevel.DEBUG_MID, this, method);
         }
       return;
       }
      // Don't allow pool to grow bigger
      // than the maximum
      if (connections.size() >= maxConnections) {
         traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Reached max pool size-shrink: " + connections.size());
         removeConnection(conn);
      }
      if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
         traceLogger.exit(LogLevel.DEBUG_MID, this, method);
      }
   }


     /**
      * Every value is stored as a String. Maximum is the configured limit, allocated is the
      * current vector size counting leased and free connections, and peak is the high-water mark.
      * This method is not synchronized, unlike the others that read the vector.
      */
     public Properties getState() {

          Properties state = new Properties();

          state.put("dbconnectionpool", "enabled");
          state.put("dbconnectionpool.maximumconnections", String.valueOf(maxConnections));
          state.put("dbconnectionpool.allocatedconnections", String.valueOf(connections.size()));
          state.put("dbconnectionpool.peakallocatedconnections", String.valueOf(peakAllocatedConnections));
          return state;
     }


   /**
    * Builds a readable listing with one line per pooled connection, showing its current vector
    * index and diagnostic ID. The indexes shift as connections are removed.
    */
   protected synchronized String getStatus() {
      StringBuffer bfr = new StringBuffer();
      bfr.append("Current Pool Size " + connections.size() + " \n");

      for (int i = 0; i < connections.size(); i++) {
         DbConnection c = (DbConnection)connections.elementAt(i);
         bfr.append("\n entry " + i + ", ID " + c.mydiagnosticID);

      }
      return new String(bfr);
   }
}
