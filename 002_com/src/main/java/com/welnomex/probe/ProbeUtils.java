package com.welnomex.probe;

import com.ibm.tivoli.itcam.dc.AppServerBaseImpl;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The request monitor used by the application-server hooks. Each thread keeps a stack of its open
 * requests; a begin call pushes one, the matching end call pops it and records it, with its
 * elapsed time and nesting depth, among the completed requests.
 *
 * The static flags are read by the hooks without locking; ProbeController sets them from the
 * probe state and the registered interested parties.
 */
public class ProbeUtils implements ProbeConstants {

  /** True when the server runs WebSphere Portal (appserver.platform contains "wps"). */
  public static boolean isPortal_ = false;
  /** The probe is enabled and the monitoring level is L1 or higher. */
  public static boolean isMonitoringEnabled_ = false;
  /** The probe is enabled and the monitoring level is L2 or higher. */
  public static boolean isL2Enabled_ = false;
  /** The probe is enabled. */
  public static boolean probeEnabled = false;

  public static boolean interestedInServletEvents_ = false;
  public static boolean interestedInEJBEvents_ = false;
  public static boolean interestedInJMSEvents_ = false;
  public static boolean interestedInJDBCEvents_ = false;
  public static boolean interestedInJCAEvents_ = false;
  public static boolean interestedInJNDIEvents_ = false;

  /** Request types. */
  public static final String SERVLET = "SERVLET";
  public static final String EJB = "EJB";
  public static final String JMS = "JMS";
  public static final String SQL = "SQL";
  public static final String JCA = "JCA";
  public static final String JNDI = "JNDI";
  public static final String JDO = "JDO";

  /** JMS request kinds passed to begin/endJMSRequest. */
  private static final String[] JMS_KINDS = {"", "receive", "browse", "send", "publish"};

  /** Number of completed requests kept. */
  public static final int MAX_COMPLETED = 1000;

  private static final ThreadLocal openRequests = new ThreadLocal() {
    protected Object initialValue() {
      return new LinkedList();
    }
  };
  private static final LinkedList completed = new LinkedList();

  static {
    String platform = System.getProperty("appserver.platform");
    isPortal_ = platform != null && platform.toLowerCase().indexOf("wps") != -1;
  }

  /**
   * One monitored request: its type, name and detail (URL, SQL text, queue, data source, ...),
   * when it began, how deep it was nested and how long it took (-1 while open).
   */
  public static class Request {
    private final String type;
    private final String name;
    private final String detail;
    private final int depth;
    private final long startTime;
    private long duration = -1;

    Request(String type, String name, String detail, int depth) {
      this.type = type;
      this.name = name;
      this.detail = detail;
      this.depth = depth;
      this.startTime = System.currentTimeMillis();
    }

    public String getType() { return type; }
    public String getName() { return name; }
    public String getDetail() { return detail; }
    public int getDepth() { return depth; }
    public long getStartTime() { return startTime; }
    public long getDuration() { return duration; }

    public String toString() {
      return type + " " + name + (detail != null ? " [" + detail + "]" : "")
          + " depth=" + depth + " duration=" + duration + "ms";
    }
  }

  /**
   * The user of the request: the application server's answer, else the request's remote user.
   */
  public static String getUserId(HttpServletRequest request) {
    if (request == null) return null;
    AppServerBaseImpl server = ProbeSystem.getAppServer();
    String user = (server == null) ? null : server.getUserId(request);
    return (user != null) ? user : request.getRemoteUser();
  }

  public static void beginServletRequest(String url, String servletClsName, String userId) {
    begin(SERVLET, url, servletClsName + (userId != null ? " user=" + userId : ""));
  }

  public static void endServletRequest(String url) {
    end(SERVLET);
  }

  public static void beginEJBRequest(String clsName, String methName, String keyStr) {
    begin(EJB, clsName + "." + methName, keyStr);
  }

  public static void endEJBRequest(String clsName, String methName, String keyStr) {
    end(EJB);
  }

  /**
   * @param type 1 receive, 2 browse, 3 send, 4 publish
   */
  public static void beginJMSRequest(int type, String queueName, String provUrl) {
    String kind = (type > 0 && type < JMS_KINDS.length) ? JMS_KINDS[type] : String.valueOf(type);
    begin(JMS, kind + " " + queueName, provUrl);
  }

  public static void endJMSRequest(int type, String queueName, String provUrl) {
    end(JMS);
  }

  public static void beginSQLRequest(String sqlText, String dataSourceName) {
    begin(SQL, sqlText, dataSourceName);
  }

  public static void endSQLRequest(String sqlText, String dataSourceName) {
    end(SQL);
  }

  public static void beginJCARequest(String functionName, String eisName) {
    begin(JCA, eisName, functionName);
  }

  public static void endJCARequest(String functionName, String eisName) {
    end(JCA);
  }

  public static void beginJNDIRequest(String jndiName, String providerUrl) {
    begin(JNDI, jndiName, providerUrl);
  }

  public static void endJNDIRequest(String jndiName, String providerUrl) {
    end(JNDI);
  }

  public static void beginNativeJDORequestDebug(String className, String methodName, String detail) {
    begin(JDO, className + "." + methodName, detail);
  }

  public static void endNativeJDORequestDebug(String className, String methodName, String detail) {
    end(JDO);
  }

  /**
   * The completed requests of all threads, oldest first (at most MAX_COMPLETED).
   */
  public static List getCompletedRequests() {
    synchronized (completed) {
      return new ArrayList(completed);
    }
  }

  private static void begin(String type, String name, String detail) {
    LinkedList stack = (LinkedList) openRequests.get();
    Request r = new Request(type, name, detail, stack.size());
    stack.addLast(r);
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
      TRC_LOGGER.log(LogLevel.DEBUG_MIN, ProbeUtils.class, "begin", "begin " + r);
  }

  /**
   * Pops the innermost open request of the type. Requests opened inside it and not ended are
   * closed with it; an end with no open request of the type is ignored.
   */
  private static void end(String type) {
    LinkedList stack = (LinkedList) openRequests.get();
    int i = stack.size() - 1;
    while (i >= 0 && !((Request) stack.get(i)).type.equals(type)) i--;
    if (i < 0) {
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
        TRC_LOGGER.log(LogLevel.DEBUG_MIN, ProbeUtils.class, "end", "end of " + type + " without begin");
      return;
    }
    long now = System.currentTimeMillis();
    while (stack.size() > i) {
      Request r = (Request) stack.removeLast();
      r.duration = now - r.startTime;
      synchronized (completed) {
        completed.addLast(r);
        if (completed.size() > MAX_COMPLETED) completed.removeFirst();
      }
      if (TRC_LOGGER.isLogging(LogLevel.INFO))
        TRC_LOGGER.log(LogLevel.INFO, ProbeUtils.class, "end", "request completed: " + r);
    }
  }
}
