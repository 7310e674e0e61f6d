package com.welnomex.probe;

import com.ibm.tivoli.itcam.dc.AppServerBaseImpl;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DefaultStartupService;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.welnomex.mapper.RequestMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the probe inside the application server: creates the application-server delegate named
 * by probe.appserver.class, applies the enabled flag and monitoring level to ProbeUtils, and
 * loads the secondary data collectors named by probe.secondary.dc, which register the
 * IProbeInterestedParty listeners that the hooks call.
 *
 * It is a startup component of the data collector (an initAtStartup entry of the toolkit
 * configuration names this class).
 */
public class ProbeController extends DefaultStartupService
    implements IProbeControllerSecondaryDCManager, ProbeConstants {

  private static final List interestedParties = new CopyOnWriteArrayList();
  private static final List secondaryDCs = new ArrayList();

  private static final ThreadLocal nestingDepth = new ThreadLocal() {
    protected Object initialValue() {
      return new int[1];
    }
  };

  public ProbeController() {
  }

  /**
   * Startup entry point: creates the delegate, applies the level and loads the secondary data
   * collectors. Failures are logged; the probe then runs without the failed piece.
   */
  public void initialize(Object[] initParms) {
    final String METHOD = "initialize(Object[] initParms)";
    String serverClass = ProbeSystem.getProperties().getProperty("probe.appserver.class");
    if (serverClass != null) {
      try {
        AppServerBaseImpl server = (AppServerBaseImpl) Class.forName(serverClass.trim()).newInstance();
        ProbeSystem.setAppServer(server);
        server.initialize();
        TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Application server delegate " + serverClass + " started");
      } catch (Throwable t) {
        TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t);
      }
    }
    applyMonitoringLevel();
    String dcs = ProbeSystem.getProperties().getProperty("probe.secondary.dc");
    if (dcs != null) {
      RequestMapper mapper = null;
      String mapperClass = System.getProperty("am.requestmapper");
      try {
        if (mapperClass != null) mapper = (RequestMapper) Class.forName(mapperClass).newInstance();
      } catch (Throwable t) {
        TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t);
      }
      StringTokenizer st = new StringTokenizer(dcs, ",");
      while (st.hasMoreTokens()) {
        String dcClass = st.nextToken().trim();
        try {
          ISecondaryDataCollector dc = (ISecondaryDataCollector) Class.forName(dcClass).newInstance();
          if (mapper != null) dc.setRequestMapper(mapper);
          if (dc.init(this)) {
            secondaryDCs.add(dc);
            TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Secondary data collector " + dcClass + " started");
          }
        } catch (Throwable t) {
          TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t);
        }
      }
    }
  }

  /**
   * Turns the probe on or off, in the delegate too.
   */
  public void setProbeEnabled(boolean flag) {
    ProbeSystem.setProbeEnabled(flag);
    AppServerBaseImpl server = ProbeSystem.getAppServer();
    if (server != null) server.setProbeEnabled(flag);
    applyMonitoringLevel();
  }

  /**
   * Changes the monitoring level (ProbeConstants.MOD_LEVEL_*); the delegate is told through
   * notification 1001.
   */
  public void setMonitoringLevel(int modLevel) {
    ProbeSystem.mod_level = modLevel;
    AppServerBaseImpl server = ProbeSystem.getAppServer();
    if (server != null) server.notify(1001, new Object[] {new Integer(modLevel)}, null);
    applyMonitoringLevel();
  }

  private static void applyMonitoringLevel() {
    boolean enabled = ProbeSystem.isProbeEnabled();
    ProbeUtils.probeEnabled = enabled;
    ProbeUtils.isMonitoringEnabled_ = enabled && ProbeSystem.mod_level >= MOD_LEVEL_L1;
    ProbeUtils.isL2Enabled_ = enabled && ProbeSystem.mod_level >= MOD_LEVEL_L2;
  }

  public void registerProbeInterestedParty(IProbeInterestedParty interestedParty) {
    if (interestedParty == null) return;
    interestedParties.add(interestedParty);
    updateInterests();
  }

  public void deregisterProbeInterestedParty(IProbeInterestedParty interestedParty) {
    interestedParties.remove(interestedParty);
    updateInterests();
  }

  public String getAppServerName() {
    return ProbeSystem.getAppServerName();
  }

  /**
   * Sets the interestedIn*Events_ flags of ProbeUtils from the union of the parties' masks.
   */
  private static synchronized void updateInterests() {
    int mask = 0;
    for (int i = 0; i < interestedParties.size(); i++) {
      mask |= ((IProbeInterestedParty) interestedParties.get(i)).getEventsInterestedIn();
    }
    ProbeUtils.interestedInServletEvents_ = (mask & IProbeInterestedParty.INTERESTED_PROBE_SERVLET_EVENTS) != 0;
    ProbeUtils.interestedInEJBEvents_ = (mask & IProbeInterestedParty.INTERESTED_PROBE_EJB_EVENTS) != 0;
    ProbeUtils.interestedInJMSEvents_ = (mask & IProbeInterestedParty.INTERESTED_PROBE_JMS_EVENTS) != 0;
    ProbeUtils.interestedInJDBCEvents_ = (mask & IProbeInterestedParty.INTERESTED_PROBE_JDBC_EVENTS) != 0;
    ProbeUtils.interestedInJCAEvents_ = (mask & IProbeInterestedParty.INTERESTED_PROBE_JCA_EVENTS) != 0;
    ProbeUtils.interestedInJNDIEvents_ = (mask & IProbeInterestedParty.INTERESTED_PROBE_JNDI_EVENTS) != 0;
  }

  /**
   * The registered parties (a snapshot-safe list: iterating it while parties register is safe).
   */
  public static List getProbeInterestedParties() {
    return interestedParties;
  }

  /**
   * Hands each party whose mask has a bit of eventMask (an INTERESTED_PROBE_* value) to the
   * caller. A party that throws is logged and the others are still called.
   */
  public static void traverseProbeInterestedParties(IMultipleInterestedPartyCaller caller, int eventMask) {
    for (int i = 0; i < interestedParties.size(); i++) {
      IProbeInterestedParty party;
      try {
        party = (IProbeInterestedParty) interestedParties.get(i);
      } catch (IndexOutOfBoundsException e) {
        break;
      }
      if ((party.getEventsInterestedIn() & eventMask) == 0) continue;
      try {
        caller.nextInterestedParty(party);
      } catch (Throwable t) {
        TRC_LOGGER.exception(LogLevel.ERROR, ProbeController.class, "traverseProbeInterestedParties", t);
      }
    }
  }

  /**
   * Called when a servlet or EJB request begins at L1: counts the thread's nesting and tells
   * whether the request is nested in another one (then it is not monitored, only the outermost
   * request is).
   */
  public static boolean shouldSkipCreatingNestedRequest() {
    int[] depth = (int[]) nestingDepth.get();
    return depth[0]++ > 0;
  }

  /**
   * Called when a servlet or EJB request ends at L1: the counterpart of
   * shouldSkipCreatingNestedRequest, true while the request was a nested one.
   */
  public static boolean shouldSkipDeletingNestedRequest() {
    int[] depth = (int[]) nestingDepth.get();
    if (depth[0] > 0) depth[0]--;
    return depth[0] > 0;
  }
}
