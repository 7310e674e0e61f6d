package com.welnomex.command;

/**
 * Resource figures of the server region: JVM CPU and heap, container threads, transactions and
 * the DB2 JDBC connection pool.
 */
public interface RegionInfoIntf extends java.io.Serializable {
  double getJvmCpuUtilization();
  long getJvmHeapSize();
  long getUsedJvmHeapSize();
  int getNumContainerWorkerThread();
  int getCurrentNumTransaction();
  int getMaxDb2JdbcPoolSize();
  int getDb2JdbcPoolSize();
  int getNumDb2JdbcPooledConnectionInuse();
  Db2JdbcPooledConnectionInfoIntf[] getDb2JdbcPooledConnectionInfo();
}
