/*
 * Receives timing callbacks after portal operations and forwards them to the PortalPmi singleton.
 * Each after* method first checks ProbeSystem.isProbeEnabled and does nothing when the probe is
 * off. Login, authorization, doGet, reload and prepare pass a duration, while credential vault and
 * content access pass a begin time together with a method code from getMethodId.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.log.ProbeLogger;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

public class WPSRequestProcessor {
  public static final String COPYRIGHT = 
     "Licensed Materials - Property of IBM\n" +
     "\n" +
     "5724-L62\n" +
     "\n" +
     "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
     "\n" +
     "US Government Users Restricted Rights - Use, duplication or\n" +
     "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
     "\n" +
     "@(#)07 1.4 ppe.probe_ws/src/java/com/welnomex/wsportal/WPSRequestProcessor.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 2/5/07 17:32:55\n" +
     "\n";
  /**
   * Code returned for any class or method that getMethodId does not recognise; as a byte it
   * reaches PortalPmi as -1.
   */
  private static byte UNKNOWN             = -1;
 
  public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
  public static final String TRACE_COMPONENT ="CYN.trc.wsportal.WPSRequestProcessor";
  public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
  public static final IExtendedLogger MSG_LOGGER =
      LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
  public static final IExtendedLogger TRC_LOGGER =
      LogUtil.getTraceLogger(TRACE_COMPONENT);




  /**
   * The class and method names are ignored; only the duration is forwarded.
   */
  public static void afterLogin(String className, String methodName, long duration) {
    if(!ProbeSystem.isProbeEnabled()) return;

    PortalPmi.getInstance().doPostLogin(duration);
  }

  public static void afterAuthorization(String classname, String methodName, long duration) {
    if(!ProbeSystem.isProbeEnabled()) return;

    PortalPmi.getInstance().doPostAuthorization(duration);
  }

  /**
   * Forwards the begin time, not a duration, along with the numeric code of the intercepted
   * method.
   */
  public static void afterCredentialVault(String classname, String methodName, long beginTime) {
    if(!ProbeSystem.isProbeEnabled()) return;

    byte m = getMethodId(classname, methodName);
    PortalPmi.getInstance().doPostCredentialVault(m, beginTime);
  }

  public static void afterContentAccess(String classname, String methodName, long beginTime) {
    if(!ProbeSystem.isProbeEnabled()) return;

    byte m = getMethodId(classname, methodName);
    PortalPmi.getInstance().doPostContentAccess(m, beginTime);
  }

  private static boolean isDebug() {
    return ProbeLogger.isDebug();
  }

  private static void log(String message) {
  }

  /**
   * Maps an intercepted class and method name to a small byte code: credential vault methods give
   * 11 to 15 and content access methods give 21 to 24, so for example
   * ContentAccessServiceImpl.getMarkup gives 22. Matching is exact and case-sensitive. An unknown
   * class, or an unknown method on a known class, gives UNKNOWN, and a null className throws
   * NullPointerException.
   */
  public static byte getMethodId(String className, String methodName) {
    if(className.equals("com.ibm.wps.sso.credentialvault.CredentialVaultServiceProvider")) {
      if(methodName.equals("setCredentialSecretBinary")) return 12;
      if(methodName.equals("setCredentialSecretUserPassword")) return 13;
      if(methodName.equals("createSlot")) return 14;
      if(methodName.equals("deleteSlot")) return 15;
      if(methodName.equals("getCredential")) return 11;
      return(UNKNOWN);
    }
    if(className.equals("com.ibm.wps.pe.pc.legacy.service.ContentAccessServiceImpl")) {
      if(methodName.equals("getURL")) return 23;
      if(methodName.equals("getInputStream")) return 21;
      if(methodName.equals("getMarkup")) return 22;
      if(methodName.equals("include")) return 24;
      return(UNKNOWN);
    }
    return(UNKNOWN);
  }

  /**
   * As with afterLogin, the duration goes to PortalPmi unchanged and the names are unused.
   */
  public static void afterDoGet(String className, String methodName, long duration) {
      if(!ProbeSystem.isProbeEnabled()) return;

      PortalPmi.getInstance().doPostDoGet(duration);
  }

  public static void afterReload(String className, String methodName, long duration) {
      if(!ProbeSystem.isProbeEnabled()) return;

      PortalPmi.getInstance().doPostReload(duration);
  }


  public static void afterPrepare(String className, String methodName, long duration) {
      if(!ProbeSystem.isProbeEnabled()) return;

      PortalPmi.getInstance().doPostPrepare(duration);
  }


}
