package com.welnomex.command.monitoring;

import java.util.Set;

/**
 * Performance data taken while a request is processed: the summary figures plus the per-servlet
 * and per-EJB execution counts, the JTA runtime and the execute queues.
 */
public interface PerfSnapshot extends PerfSummary {
  ExecutionCount[] getWebExecutionCounts();
  ExecutionCount[] getEJBExecutionCounts();
  JTARuntime getJTARuntime();
  Set getExecuteQueues();
}
