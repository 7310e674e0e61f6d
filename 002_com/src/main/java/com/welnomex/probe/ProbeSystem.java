package com.welnomex.probe;

import com.ibm.tivoli.itcam.dc.AppServerBaseImpl;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Properties;

/**
 * Process-wide state of the probe: its properties, the enabled flag, the monitoring level and
 * the application-server delegate.
 *
 * The properties are read from the file named by the system property am.probe.properties (if
 * any); a system property of the same name overrides a value of the file. Keys of the probe:
 * probe.enabled (default true), probe.mod.level (default 1001, see ProbeConstants.MOD_LEVEL_*),
 * probe.appserver.class (the AppServerBaseImpl subclass to create) and probe.secondary.dc (comma
 * separated ISecondaryDataCollector classes).
 */
public class ProbeSystem implements ProbeConstants {

  public static final String PROPERTIES_FILE_PROPERTY = "am.probe.properties";

  public static int mod_level = MOD_LEVEL_L1;

  private static Properties properties = null;
  private static volatile boolean probeEnabled = true;
  private static AppServerBaseImpl appServer = null;

  static {
    probeEnabled = Boolean.valueOf(getProperties().getProperty("probe.enabled", "true")).booleanValue();
    mod_level = getIntegerProperty("probe.mod.level", MOD_LEVEL_L1);
  }

  public static synchronized Properties getProperties() {
    if (properties == null) {
      Properties props = new Properties();
      String file = System.getProperty(PROPERTIES_FILE_PROPERTY);
      if (file != null) {
        InputStream in = null;
        try {
          in = new FileInputStream(file);
          props.load(in);
        } catch (IOException e) {
          TRC_LOGGER.exception(LogLevel.ERROR, ProbeSystem.class, "getProperties()", e);
        } finally {
          if (in != null) {
            try { in.close(); } catch (IOException e) { }
          }
        }
      }
      props.putAll(System.getProperties());
      properties = props;
    }
    return properties;
  }

  /**
   * The property as an int; the default when it is missing or not a number.
   */
  public static int getIntegerProperty(String name, int defaultValue) {
    String value = getProperties().getProperty(name);
    if (value == null) return defaultValue;
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean isProbeEnabled() {
    return probeEnabled;
  }

  static void setProbeEnabled(boolean flag) {
    probeEnabled = flag;
  }

  public static AppServerBaseImpl getAppServer() {
    return appServer;
  }

  static void setAppServer(AppServerBaseImpl server) {
    appServer = server;
  }

  /**
   * The delegate's server name, or null before a delegate is set.
   */
  public static String getAppServerName() {
    AppServerBaseImpl server = appServer;
    return (server == null) ? null : server.getAppServerName();
  }

  /**
   * CPU used by this JVM process, in percent of the whole machine (0 to 100); -1 when the JVM
   * cannot tell.
   */
  public static double getAppServerCPU() {
    OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
    if (os instanceof com.sun.management.OperatingSystemMXBean) {
      double load = ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuLoad();
      return (load < 0) ? -1 : load * 100;
    }
    return -1;
  }

  /**
   * CPU used on the whole machine, in percent (0 to 100); -1 when the JVM cannot tell.
   */
  public static double getPlatformCPU() {
    OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
    if (os instanceof com.sun.management.OperatingSystemMXBean) {
      double load = ((com.sun.management.OperatingSystemMXBean) os).getCpuLoad();
      return (load < 0) ? -1 : load * 100;
    }
    return -1;
  }

  /**
   * Releases the request monitor (before a change of monitoring level to or from off): no
   * request is begun or ended until the controller applies a level again.
   */
  public static void stopNative() {
    ProbeUtils.isMonitoringEnabled_ = false;
    ProbeUtils.isL2Enabled_ = false;
    TRC_LOGGER.log(LogLevel.INFO, ProbeSystem.class, "stopNative()", "Request monitor stopped");
  }
}
