package com.welnomex.common.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Source of connections that a caller can hand to SequenceGen.setConnectionCache, so that key
 * blocks are fetched on the caller's own connections: each connection taken with getConnection()
 * is given back through releaseConnection(Connection) instead of being closed.
 */
public interface ConnectionCache {

   public Connection getConnection() throws SQLException;

   public void releaseConnection(Connection conn) throws SQLException;
}
