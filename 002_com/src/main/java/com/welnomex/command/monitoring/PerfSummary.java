package com.welnomex.command.monitoring;

/**
 * Server-wide performance summary: JVM memory, EJB and servlet execution totals, the JDBC
 * connection pools and the CPU used by the application server process.
 */
public interface PerfSummary extends java.io.Serializable {
  long getTotalMemory();
  long getFreeMemory();
  long getTotalEJBExecutionCount();
  long getTotalServletExecutionCount();
  ConnectionPoolInfo[] getConnectionPools();
  double getJVMCPUTime();
}
