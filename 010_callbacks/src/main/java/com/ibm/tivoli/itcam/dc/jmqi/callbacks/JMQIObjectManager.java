/*
 * Keeps one process-wide map from JMQIObjectKey to a String value, which get names a queue name,
 * and offers add, get, remove, clear and isEmpty on it. Each of these is static synchronized, so
 * they all lock the class object and see one consistent map across threads. When traceEnabled is
 * set, each operation records entry and exit at DEBUG_MAX. A logger callback registered in the
 * static initializer sets that flag. managerClass is resolved lazily through loadClass and shared
 * by the tracing calls, the bootstrap registration and the callback's lock.
 */
package com.ibm.tivoli.itcam.dc.jmqi.callbacks;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.HashMap;

public class JMQIObjectManager {

  public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n" + "5724-L62\n\n" + "(C) Copyright Example Vendor Corp. 2010 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n" + "@(#)74 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jmqi/callbacks/JMQIObjectManager.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 2/9/10 15:53:06\n\n";
  public static final String ID = "@(#)74 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jmqi/callbacks/JMQIObjectManager.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 2/9/10 15:53:06";
  public static final String MAINT = "205696";
  public static final String TRACE_LOGGER = "CYN.trc.dc.jmqi.callbacks.JMQIHelper";
  private static ITraceLogger traceLogger;
  /**
   * Stays false until the logger callback runs; it is written under the class lock so the
   * synchronized operations read a current value.
   */
  private static boolean traceEnabled;
  /**
   * Raw map guarded only by the synchronized methods below; as a HashMap it accepts a null key and
   * a null value.
   */
  private static HashMap objects = new HashMap();
  // Lazily resolved class object, used for tracing and as the lock for trace state updates
  static Class managerClass;

  public static synchronized void add(JMQIObjectKey key, String data)
  {
    String METHOD = "add(JMQIObjectKey key, String data)";
    // The entry record carries the data followed by a space and the map size before the put, so
    // adding "Q1" to a map of 3 entries logs "Q1 3".
    if (traceEnabled)
      traceLogger.entry(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, key, new StringBuffer().append(data).append(" ").append(objects.size()).toString());
    // A duplicate key replaces the earlier value without growing the map, so the exit size is 3
    // for a replacement and 4 for a new key in the example above.
    objects.put(key, data);
    if (traceEnabled)
      traceLogger.exit(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, new StringBuffer().append(objects.size()).append("").toString());
  }

  public static synchronized String get(JMQIObjectKey key)
  {
    String METHOD = "String get(JMQIObjectKey key)";
    if (traceEnabled)
      traceLogger.entry(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, key);
    // Yields null both when the key is absent and when it was added with null data; callers cannot
    // tell these apart.
    String queueName = (String)objects.get(key);
    if (traceEnabled)
      traceLogger.exit(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, queueName);
    return queueName;
  }

  public static synchronized String remove(JMQIObjectKey key)
  {
    String METHOD = "remove(JMQIObjectKey key)";
    if (traceEnabled)
      traceLogger.entry(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, key);
    // Returns the value that was mapped, or null when nothing was stored for the key, so removing
    // twice is harmless.
    String q = (String)objects.remove(key);
    if (traceEnabled)
      traceLogger.exit(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, q);
    return q;
  }

  public static synchronized void clear()
  {
    String METHOD = "void clear()";
    if (traceEnabled)
      traceLogger.entry(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, new StringBuffer().append(objects.size()).append("").toString());
    // Entry and exit both trace the size, so a clear of 5 entries logs 5 and then 0.
    objects.clear();
    if (traceEnabled)
      traceLogger.exit(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, new StringBuffer().append(objects.size()).append("").toString());
  }

  public static synchronized boolean isEmpty()
  {
    String METHOD = "isEmpty()";
    if (traceEnabled)
      traceLogger.entry(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, new StringBuffer().append(objects.size()).append("").toString());
    boolean rtn = objects.isEmpty();
    if (traceEnabled)
      traceLogger.exit(LogLevel.DEBUG_MAX, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, new StringBuffer().append(rtn).append("").toString());
    return rtn;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so loadClass
   * can sit inside the inline conditional expressions without try blocks.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static
  {
    try
    {
      traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient()
      {
        public void notifyTraceLoggerInitialized(ITraceLogger logger)
        {
          Class lockClass;
          // Class.forName resolves this name through this class's own loader, so lockClass is the
          // same monitor the static synchronized methods hold.
          if (JMQIObjectManager.managerClass == null) {
            lockClass = JMQIObjectManager.managerClass = JMQIObjectManager.loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager");
          }
          else {
            lockClass = JMQIObjectManager.managerClass;
          }
          synchronized (lockClass) {
            // Re-reads the level each time the logger reports itself initialized, so tracing
            // follows the configured level once logging is ready.
            JMQIObjectManager.traceEnabled = logger.isLogging(LogLevel.DEBUG_MAX);
          }
        }
      });
      // Runs only after the trace logger call returns without throwing.
      BcmBootstrap.registerProductClass(managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass);
    }
    catch (Throwable t) {
      // Any failure in initialization is reported to the bootstrap and, when ERROR logging is on,
      // to the trace log. A throwable raised while reporting is swallowed, including one from
      // traceLogger never being assigned, so class loading still completes.
      try {
        String METHOD = "static initializer";
        BcmBootstrap.exceptionOccurred(managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, t);

        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, managerClass == null ? (managerClass = loadClass("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIObjectManager")) : managerClass, METHOD, t);
      }
      catch (Throwable ignored)
      {
      }
    }
  }
}
