package com.welnomex.probe.log;

import com.welnomex.probe.ProbeConstants;
import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * The probe's trace logger (component CYN.trc.datacollector).
 */
public class ProbeLogger {
  private static final ProbeLogger instance = new ProbeLogger();

  private ProbeLogger() {
  }

  public static ProbeLogger getInstance() {
    return instance;
  }

  /**
   * True when the probe trace logs debug entries.
   */
  public static boolean isDebug() {
    return ProbeConstants.TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN);
  }
}
