package com.welnomex.command;

/**
 * One pooled DB2 JDBC connection of the region, filled in by the native agent.
 */
public interface Db2JdbcPooledConnectionInfoIntf extends java.io.Serializable {
}
