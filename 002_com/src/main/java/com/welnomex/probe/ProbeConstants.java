package com.welnomex.probe;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

/**
 * Loggers and level codes shared by the probe classes.
 */
public interface ProbeConstants {
  public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
  public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
  public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
  public static final IExtendedLogger MSG_LOGGER =
      LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
  public static final IExtendedLogger TRC_LOGGER =
      LogUtil.getTraceLogger(TRACE_COMPONENT);

  /**
   * Monitoring (MOD) levels held in ProbeSystem.mod_level: L1 reports the outermost servlet and
   * EJB requests of a thread, L2 also nested requests and JMS, JDBC, JCA and JNDI calls, L3 adds
   * everything hidden at L2 (for example the portal gateway's own JDBC calls).
   */
  public static final int MOD_LEVEL_L1 = 1001;
  public static final int MOD_LEVEL_L2 = 1002;
  public static final int MOD_LEVEL_L3 = 1003;
}
