/*
 * Wraps JDBC access for the rest of the program: getDbConn hands out a connection, either from one
 * DbConnectionDriver pool held in a static field for all pooled instances or straight from
 * DriverManager, and the query helpers build on it. The single-argument overloads of executeUpdate
 * and getRowSet get their own connection, delegate to the overload that takes a caller's
 * connection, and close it afterwards. The connection-taking overloads close only their statement
 * and result set. prepareStatement(String) hands a fresh connection to the DbPreparedStatement it
 * returns. usingOracle, selectivity and nestedselectivity read settings from
 * FileUtil.getProperties() and do not query the database.
 */
package com.welnomex.common.database;

import com.welnomex.common.util.FileUtil;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The <code>DbAccess</code> class is used to interface with the database.
 */

public class DbAccess {

private static final String COPYRIGHT =
   "Licensed Materials - Property of Example Vendor\n" +
   "5724-L62\n\n\n" +
   "(C) Copyright Example Vendor 2005 All Rights Reserved.\n\n" +
   "US Government Users Restricted Rights - Use, duplication or\n" +
   "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
   "@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";

private static final String copyright =
   "(c) 2002-2004 Sample Works Ltd.\n" + 
   "All Rights Reserved\n"; 

   private String  _jdbcDriverName  = "";
   private String  _dbUrl           = "";
   private String  _user            = "";
   private String  _password        = "";
   
   /**
    * Set to true only by the no-argument constructor and only read through getContainerMode; no
    * connection logic in this class consults it.
    */
   private boolean _containerMode   = false;
   public boolean getContainerMode(){
      return _containerMode;
   }

   /**
    * Pool limits, stored only by the six-argument constructor and passed to DbConnectionDriver
    * when the shared pool is first built in getDbConn.
    */
   private int _maxUseConnection;
   private int _maxConnections;

   /**
    * Set only by the six-argument constructor and chooses the pool branch in getDbConn; the other
    * constructors leave it false, so their instances go through DriverManager.
    */
   private boolean isConnectionPool     = false;

   /**
    * Static, so one pool serves every pooled DbAccess in the JVM; it stays null until the first
    * pooled getDbConn call.
    */
   private static DbConnectionDriver poolCD = null;

   //logging
   private static final String COMMON_TRC_COMPONENT = "CYN.trc.common";
   /**
    * Public and static, so callers outside this class can write to the same trace component.
    */
   public static  final IExtendedLogger traceLogger = LogUtil.getTraceLogger(COMMON_TRC_COMPONENT );
   
   /**
    * Builds an instance that opens a new DriverManager connection on each getDbConn call. The
    * trace entry lists null in place of the password, so the password does not reach the log.
    */
   public DbAccess(String jdbcDriverName,
                   String dbUrl,
                   String user,
                   String password) {

      String method = "DbAccess(String jdbcDriverName, String dbUrl, String user, String password) ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method,
                            new Object[]{jdbcDriverName, dbUrl, user, null}
                          );

      _jdbcDriverName = jdbcDriverName;
      _dbUrl          = dbUrl;
      _user           = user;
      _password       = password;

      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method );
   }
   
   
   /**
    * Leaves the driver name, URL, user and password as empty strings and isConnectionPool false;
    * only _containerMode changes.
    */
   public DbAccess(){//container mode, no connection parameters are set
                     
      String method = "DbAccess() ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method
                          );

      _containerMode = true;

      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
            traceLogger.exit( LogLevel.DEBUG_MID, this, method );
   }
   
   /**
    * Same connection settings as the four-argument constructor, plus the pool limits; setting
    * isConnectionPool makes getDbConn use the shared pool.
    */
   public DbAccess(String jdbcDriverName,
            String dbUrl,
            String user,
            String password,
            int maxUseConnection,
            int maxConnections) {

String method = "DbAccess(String jdbcDriverName, String dbUrl, String user, String password, int maxUseConnection, int maxConnections) ";
if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
traceLogger.entry( LogLevel.DEBUG_MID,
     this, 
     method,
     new Object[]{jdbcDriverName, dbUrl, user, null}
   );

_jdbcDriverName = jdbcDriverName;
_dbUrl          = dbUrl;
_user           = user;
_password       = password;

_maxUseConnection = maxUseConnection;
_maxConnections = maxConnections;

isConnectionPool     = true;

if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
traceLogger.exit( LogLevel.DEBUG_MID, this, method );
}

   /*
    * Get a DB connection, from the shared pool or from the DriverManager
    */
   public Connection getDbConn() throws SQLException {
   
      String method = "getDbConn() ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method
                          );

      // Any failure in either branch, such as an unknown driver class, a null user or a pool
      // error, is logged at ERROR and rethrown as an SQLException that carries only the original
      // message.
      try {
         if (isConnectionPool){

            // The pool driver is static, so the first pooled instance to reach this line fixes the
            // URL, user, password and limits for every later pooled DbAccess in the JVM;
            // parameters given to other pooled instances are ignored. The check-then-assign is
            // synchronized on the class, so only one driver is built.
            synchronized (DbAccess.class) {
               if (poolCD == null) {
                  poolCD = new DbConnectionDriver(_jdbcDriverName, _dbUrl, _user, _password, _maxUseConnection, _maxConnections);
               }
            }
            // connect may return null; this method passes that on after logging it, and
            // executeUpdate(String) and getRowSet(String) turn it into an SQLException.
            Connection conn = poolCD.connect();

            if (conn == null) {
               traceLogger.log( LogLevel.DEBUG_MIN, this, method, "No Database Connection Allocation");
            }
            return conn;

         } else {

            // Loads and instantiates the driver class on every call so that it is registered with
            // DriverManager before the connection request; a missing class ends in the catch
            // below.
            Class.forName(_jdbcDriverName).newInstance();
         
            // An empty user selects the URL-only overload, so no user or password is sent and the
            // driver works from the URL alone. A null user throws here and comes out as an
            // SQLException.
            if (_user.equals("")) {
                if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
                        traceLogger.exit( LogLevel.DEBUG_MID, this, method, "_user is null string.");
               return DriverManager.getConnection(_dbUrl);
            } else {
                   if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
                        traceLogger.exit( LogLevel.DEBUG_MID, this, method );
               return DriverManager.getConnection(_dbUrl, _user, _password);
            }
         }
      } catch (Exception e) {
         traceLogger.exception( LogLevel.ERROR, this, method, e );
         throw new SQLException(e.getMessage());
      }
   }

   /**
    * Takes its own connection from getDbConn and closes it in the finally block, even when the
    * update fails. Errors from close are swallowed so they cannot replace the exception from the
    * update.
    */
   public int executeUpdate(String sql)  throws SQLException {

      String method = "executeUpdate(String sql) throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method,
                            new Object[]{sql}
                          );

      Connection conn = null;
      int rowCount = 0;
      try {
         conn = getDbConn();
         if (conn == null)
            throw new SQLException("No Database Connection Allocation");
         // Returns the count reported by Statement.executeUpdate, for example 3 for an UPDATE that
         // changed three rows.
         rowCount = executeUpdate(conn, sql);         
      } finally {
         try {
            if (conn != null)
               conn.close();
         } catch (Exception ignore) {
         }
      }
   
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method, rowCount );
      return rowCount;
   }

   /**
    * The caller owns the connection: only the Statement made here is closed, so the same
    * connection can run several updates or belong to a transaction the caller controls.
    */
   public int executeUpdate(Connection conn, String sql)  throws SQLException {

      String method = "executeUpdate(Connection conn, String sql) throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method,
                            new Object[]{conn, sql}
                          );


      Statement stmt = null;
      int rowCount = 0;
      try {
         stmt = conn.createStatement();
         rowCount = stmt.executeUpdate(sql);
      } finally {
         try {
            if (stmt != null)
               stmt.close();
         } catch (Exception ignore) {
         }        
      }
      
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method, rowCount );
      return rowCount;
   }

   /**
    * Like executeUpdate(String), this takes and closes its own connection. The DbRowSet it returns
    * outlives the connection it was read from.
    */
   public DbRowSet getRowSet(String sql)  throws SQLException {

      String method = "getRowSet(String sql) throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method,
                            new Object[]{sql}
                          );

      Connection conn = null;
      DbRowSet rs = null;

      try {
         conn = getDbConn();
         if (conn == null)
            throw new SQLException("No Database Connection Allocation");
         // The row set is fully built before the finally block closes the connection.
         rs = getRowSet(conn, sql);         
      } finally {
         try {
            if (conn != null)
               conn.close();
         } catch (Exception ignore) {
         }
      }
      
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method );
      return rs;
   }

   /**
    * The ResultSet is copied into a DbRowSet and then the result set and statement are closed, the
    * result set first. The caller's connection stays open. Each close is wrapped separately so a
    * failure closing one still lets the other close.
    */
   public DbRowSet getRowSet(Connection conn, String sql)  throws SQLException {

      String method = "getRowSet(Connection conn, String sql) throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method,
                            new Object[]{sql, conn}
                          );


      Statement stmt = null;
      ResultSet rs = null;
      DbRowSet rowSet = null;
      try {
         stmt = conn.createStatement();
         rs = stmt.executeQuery(sql);

         rowSet = new DbRowSet(rs);
      } finally {
         try {
            if (rs != null)
               rs.close();
         } catch (Exception ignore) {
         }  
         try {
            if (stmt != null)
               stmt.close();
         } catch (Exception ignore) {
         }
      }
      
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method );
      return rowSet;
   }

   public DbPreparedStatement prepareStatement(String sql) throws SQLException {

      String method = "prepareStatement(String sql) throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method,
                            new Object[]{sql}
                          );

      // The connection is handed to the statement with closeConn true, so closing the
      // DbPreparedStatement is what releases it; if building the statement fails, it is closed here.
      Connection conn = getDbConn();
      // On failure the connection obtained above is closed and the same SQLException is rethrown
      // unchanged.
      DbPreparedStatement pstmt = null;
      try {
         pstmt = prepareStatement(conn, sql, true);
      } catch (SQLException e) {
         try {
            if (conn != null)
               conn.close();
         } catch (Exception ignore) {
         }
         throw e;
      }
      
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method, pstmt );
      return pstmt;
   }

   /**
    * Passes closeConn false, so closing the returned statement leaves the caller's connection
    * open.
    */
   public DbPreparedStatement prepareStatement(Connection conn, String sql) throws SQLException {

      String method = "prepareStatement(Connection conn, String sql) throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method,
                            new Object[]{conn, sql}
                          );

      DbPreparedStatement pstmt = prepareStatement(conn, sql, false);
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method, pstmt );
      return pstmt;
   }

   /**
    * closeConn is passed to DbPreparedStatement to decide whether closing the statement also
    * closes conn. The exit trace is written before the statement object is constructed.
    */
   public DbPreparedStatement prepareStatement(Connection conn, String sql, boolean closeConn) throws SQLException {

      String method = "prepareStatement(Connection conn, String sql, boolean closeConn) throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method,
                            new Object[]{conn, sql, new Boolean(closeConn)}
                          );

      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method );
      return new DbPreparedStatement(conn, sql, closeConn);
   }

   /**
    * Returns true only when both Oracle properties are present and match, after the second is
    * trimmed. For example, ORACLE_8I "yes" with oracle " yes " gives true. ORACLE_8I "yes " with
    * oracle "yes" gives false, because only the second value is trimmed.
    */
   public boolean usingOracle() throws SQLException {
   
      String method = "usingOracle() throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method
                          );

        Properties properties = null;
        String usingOracle = "";
        String oracleDB = "";
        
        try{
                properties = FileUtil.getProperties();

                // With no properties both values stay empty strings, and the test below then
                // returns false.
                if (properties != null)
                {
                        usingOracle = properties.getProperty("com.welnomex.octigate.database.ORACLE_8I");
                        oracleDB = properties.getProperty("com.welnomex.octigate.database.oracle");

                        if (oracleDB != null)
                        {
                                oracleDB = oracleDB.trim();
                        }
                }
        }catch(Exception e){
                e.printStackTrace();
                throw new SQLException(e.getMessage());
        }
        
        // The empty-string test stops two blank values from counting as a match, so an empty
        // ORACLE_8I always gives false.
        if (usingOracle != null  &&  !usingOracle.equals("")  &&  usingOracle.equals(oracleDB))
        {
           if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
              traceLogger.exit( LogLevel.DEBUG_MID, this, method, true );
           return true;
        }
        else
        {
           if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
              traceLogger.exit( LogLevel.DEBUG_MID, this, method, false );
           return false;
        }
   }

/**
 * Defaults to true; only the property db2.selectivity set to "no", in any letter case, turns it
 * off. "NO" gives false, while "false", "0" or a missing key give true.
 */
public boolean selectivity() throws SQLException {
   
      String method = "selectivity() throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method
                          );

        Properties properties = null;
        String selectivity = "";
        
        try{
                // Properties are read again on every call, so a change seen by
                // FileUtil.getProperties() affects the next call.
                properties = FileUtil.getProperties();

                if (properties != null)
                {
                        selectivity = properties.getProperty("db2.selectivity");

                        if (selectivity != null) {
                           if (selectivity.equalsIgnoreCase("no")) {
                              if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
                                 traceLogger.exit( LogLevel.DEBUG_MID, this, method, false );
                              return false;
                           }
                        }
                }
        }catch(Exception e){
                e.printStackTrace();
                throw new SQLException(e.getMessage());
        }
        
        if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
           traceLogger.exit( LogLevel.DEBUG_MID, this, method, true );
        return true;
}
   
   /**
    * Same rule as selectivity, applied to the key db2.nestedselectivity: only "no", ignoring case,
    * returns false. A missing key or null properties return true.
    */
   public boolean nestedselectivity() throws SQLException {
	   
      String method = "nestedselectivity() throws SQLException ";
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.entry( LogLevel.DEBUG_MID,
                            this, 
                            method
                          );
	   
      Properties properties = null;
      String selectivity = "";
      try{
              properties = FileUtil.getProperties();

              if (properties != null)
              {
                      selectivity = properties.getProperty("db2.nestedselectivity");

                      if (selectivity != null) {
                         if (selectivity.equalsIgnoreCase("no")) {
                            if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
                               traceLogger.exit( LogLevel.DEBUG_MID, this, method, false );
                            return false;
                         	
                         }
                      }
              }
      }catch(Exception e){
              // Errors are handled as in selectivity: printed, then rethrown as an SQLException.
              e.printStackTrace();
              throw new SQLException(e.getMessage());
      }
      
      if ( traceLogger.isLogging( LogLevel.DEBUG_MID ) )
         traceLogger.exit( LogLevel.DEBUG_MID, this, method, true );
      return true;
      
   } 
}
