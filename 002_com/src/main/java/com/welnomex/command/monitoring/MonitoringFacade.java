/*
 * Lists everything the command agent can request from one application-server adapter. This covers
 * the cluster, JMS, JTA and ORB runtime objects, sets of pools, connections, sessions, queues,
 * applications and components, counts of these, performance data, and thread dumps and stacks.
 */
package com.welnomex.command.monitoring;

import java.util.ArrayList;
import java.util.Set;

/**
 * Monitoring data of one application server, as the data collector's command agent reads it.
 * Each application server platform supplies an adapter (for WebSphere 6,
 * com.welnomex.ws6.monitoring.MonitoringAdapter).
 */
public interface MonitoringFacade {
  ClusterRuntime getClusterRuntime();
  JMSRuntime getJMSRuntime();
  ServerRuntime getServerRuntime();
  Set getConnectorConnectionPools();
  Set getConnectorConnections();
  Set getJDBCConnectionPools();
  JTARuntime getJTARuntime();
  Set getJTARuntimes();
  ORBData getORBData();
  Set getServletSessions();
  int getServletSessionCount();
  int getLiveServletSessionCount();
  long getExecuteQueueCount();
  long getEJBCount();
  long getWebAppCount();
  Set getExecuteQueues();
  Set getApplications();
  Set getEJBComponents();
  Set getWebAppComponents();
  PerfSummary getPerfSummary(boolean populateActivity);
  PerfSnapshot getPerfSnapShot();
  String getThreadDump();
  ArrayList getStackTrace(String groupName, String threadName);
  /**
   * This is the only call that declares checked exceptions, so callers must handle a malformed JMX
   * object name or a failed WebSphere connector.
   */
  Set getMBeanONames(String type, boolean doQuery, boolean includeServer)
      throws javax.management.MalformedObjectNameException, com.ibm.websphere.management.exception.ConnectorException;
  void setInstLevelBasedonMODLevel(int modLevel);
  int getLiveHTTPSessionsCount();
}
