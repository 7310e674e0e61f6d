/*
 * Static callbacks, served by one instance built in the static initializer, push a frame tagged
 * 103 onto the aspect manager's thread context store and start a named transaction when
 * getInterestedPartiesString returns nonzero. A later afterReturning or afterThrowing call flushes
 * back to that frame and pops it, recording the exception in the throwing case. The constructor
 * registers the instance under its aspect family and defines the two transactions it can start.
 * Every callback catches all throwables, reports them to BcmBootstrap and, when error logging is
 * on, to the trace logger, then swallows them.
 */
package com.ibm.tivoli.itcam.dc.imsconnect.callbacks;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;

public class IMSConnectCallbacks extends AspectBase
  implements IAspectConstants
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Acme Systems\n\n5724-L62\n\n(C) Copyright Acme Systems 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems\n";
  public static final String ID = "@(#)74 1.1 itcam.dc/ppe.probe/src/java/com/ibm/tivoli/itcam/dc/imsconnect/callbacks/IMSConnectCallbacks.java, am_ppe.probe, itcam_wr_71 8/29/07 11:38:03";
  public static final String MAINT = "@(#) 179297,184117,191845,197481";
  public static final String TRACE_LOGGER = "CYN.trc.dc.imsconnect.callbacks.IMSConnectCallbacks";
  private static ITraceLogger traceLogger = null;
  /**
   * Cached result of logger.isLogging(DEBUG_MAX), refreshed by the logger's init notification;
   * each method tests it before building entry and exit trace arguments.
   */
  private static boolean traceEnabled = false;
  public static volatile boolean enabled = false;
  private IAspectManagerBoot mgr;
  private IThreadContextStore tcs;
  private String familyName;
  /**
   * Shared target of all static callbacks; created once in the static initializer and left null if
   * that block throws before the assignment.
   */
  private static IMSConnectCallbacks instance;
  // Lazily resolved Class object of this class
  static Class selfClass;

  static
  {
    try
    {
      // The anonymous recipient is called back when the logger finishes initializing, so
      // traceEnabled can change after class loading rather than being fixed at this point.
      traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient()
      {
        public void notifyTraceLoggerInitialized(ITraceLogger logger)
        {
          // Resolves the class object on first use and caches it in selfClass, then locks on it so
          // the traceEnabled write is serialized with other code synchronizing on this class.
          Class lockClass;
          if (IMSConnectCallbacks.selfClass == null)
          {
            lockClass = IMSConnectCallbacks.classForName("com.ibm.tivoli.itcam.dc.imsconnect.callbacks.IMSConnectCallbacks");
            IMSConnectCallbacks.selfClass = lockClass;
          } else {
            lockClass = IMSConnectCallbacks.selfClass;
          }

          synchronized (lockClass)
          {
            IMSConnectCallbacks.traceEnabled = logger.isLogging(
              LogLevel.DEBUG_MAX);
          }
        }
      });
      // Same lazy resolution of selfClass as in the callback; the class must be registered before
      // the instance is built, since the constructor uses the aspect manager.
      BcmBootstrap.registerProductClass(selfClass == null ? (selfClass = classForName("com.ibm.tivoli.itcam.dc.imsconnect.callbacks.IMSConnectCallbacks")) : selfClass);
      instance = new IMSConnectCallbacks();
    }
    catch (Throwable t)
    {
      // Failures while reporting are swallowed too, so class initialization itself never fails
      // from here.
      try
      {
        String METHOD = "static initializer";
        BcmBootstrap.exceptionOccurred(selfClass == null ? (selfClass = classForName("com.ibm.tivoli.itcam.dc.imsconnect.callbacks.IMSConnectCallbacks")) : selfClass, "static initializer", t);
        if (traceLogger.isLogging(LogLevel.ERROR))
        {
          traceLogger.exception(LogLevel.ERROR, selfClass == null ? selfClass = classForName("com.ibm.tivoli.itcam.dc.imsconnect.callbacks.IMSConnectCallbacks") : selfClass, "static initializer", t);
        }
      }
      catch (Throwable t1)
      {
      }
    }
  }

  /**
   * Gets the aspect manager and its thread context store, registers this aspect under its family
   * name and defines its transactions; any failure is reported and leaves the remaining fields
   * unset.
   */
  IMSConnectCallbacks()
  {
    String METHOD = "IMSConnectCallbacks()";
    try
    {
      if (traceEnabled)
        traceLogger.entry(LogLevel.DEBUG_MID, this, METHOD);
      this.mgr = AspectManagerBoot.getInstance();
      this.tcs = this.mgr.getThreadContextStore();
      IAspectManagerBoot.IAspectFamilyInfo info = this.mgr.getAspectDefinitionForClass(getClass().getName());
      if (info != null) {
        this.familyName = info.getFamilyName();
      }
      // Falls back to IMSASPECTS when no aspect definition exists for this class or the definition
      // has no family name.
      if (this.familyName == null)
        this.familyName = "IMSASPECTS";
      this.mgr.registerNewAspect(this.familyName, this);
      String[] nullStringArray = new String[0];
      // Both transactions carry the class and method name as context; the before callbacks pass
      // their className and methodName in this order.
      String[] contextParms = { "ClassName", "MethodName" };
      String[] transactionNames = { "IMSCONNECTION", "IMSCLOSECONNECTION" };
      // Names and ids are paired by index, so the two arrays must stay the same length.
      short[] transactionIds = { 1301, 1302 };
      // Register an ARM transaction definition for each IMS Connect transaction
      for (int i = 0; i < transactionNames.length; i++) {
        this.mgr.createArmTransactionDefinition(this.familyName, transactionNames[i], transactionIds[i], 
          nullStringArray, nullStringArray, contextParms);
      }
      if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MID, this, "IMSConnectCallbacks()");
    }
    catch (Throwable t)
    {
      try
      {
        BcmBootstrap.exceptionOccurred(getClass(), "IMSConnectCallbacks()", t);
        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, this, "IMSConnectCallbacks()", t);
      }
      catch (Throwable t1)
      {
      }
    }
  }

  public static boolean beforeConnection(int consumerMask, String className, String methodName, Object interactionSpec, byte[] byteArray)
  {
    // Delegates to the single instance; the boolean result is always true.
    return instance.beforeConnectionInstance(consumerMask, className, methodName, interactionSpec, byteArray);
  }

  private boolean beforeConnectionInstance(int consumerMask, String className, String methodName, Object interactionSpec, byte[] byteArray)
  {
    String METHOD = "beforeConnectionInstance(int consumerMask, String className, String methodName, Object interactionSpec, byte[] byteArray)";
    try
    {
      if (traceEnabled)
        traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { new Integer(consumerMask), className, methodName, interactionSpec, byteArray });
      // The frame is pushed even when no consumer is interested, so every before call must be
      // matched by afterReturning or afterThrowing flushing back to marker 103.
      IPerThreadContext currentThread = this.tcs.pushReturningCurrentThread((short)103);
      int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
      // A zero mask means no consumer wants this call, so no context is stored and no transaction
      // starts.
      if (interestedParties != 0)
      {
        // Context slot 0 holds the interaction spec and slot 1 the byte array; both are set before
        // startTransaction.
        this.tcs.setContextInfo(0, interactionSpec);
        this.tcs.setContextInfo(1, byteArray);
        this.tcs.startTransaction(this.familyName, "IMSCONNECTION", new String[] { className, methodName }, blockedConsumers, interestedParties);
      }
      if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MAX, this, "beforeConnectionInstance(int consumerMask, String className, String methodName, Object interactionSpec, byte[] byteArray)", true);
    }
    catch (Throwable t)
    {
      try
      {
        BcmBootstrap.exceptionOccurred(getClass(), "beforeConnectionInstance(int consumerMask, String className, String methodName, Object interactionSpec, byte[] byteArray)", t);
        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, this, "beforeConnectionInstance(int consumerMask, String className, String methodName, Object interactionSpec, byte[] byteArray)", t);
      }
      catch (Throwable t1)
      {
      }
    }
    // Returned on both the normal and the failure path.
    return true;
  }

  public static boolean beforeInput(int consumerMask, String className, String methodName, byte[] byteArray)
  {
    return instance.beforeInputInstance(consumerMask, className, methodName, byteArray);
  }

  private boolean beforeInputInstance(int consumerMask, String className, String methodName, byte[] byteArray)
  {
    String METHOD = "beforeInputInstance(int consumerMask, String className, String methodName, byte[] byteArray)";
    try
    {
      if (traceEnabled)
        traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { new Integer(consumerMask), className, methodName, byteArray });
      IPerThreadContext currentThread = this.tcs.pushReturningCurrentThread((short)103);
      int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
      if (interestedParties != 0)
      {
        // Only slot 1 is set here; slot 0 is not written by this callback.
        this.tcs.setContextInfo(1, byteArray);
        this.tcs.startTransaction(this.familyName, "IMSCLOSECONNECTION", new String[] { className, methodName }, blockedConsumers, interestedParties);
      }
      if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
    }
    catch (Throwable t)
    {
      try
      {
        BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
      }
      catch (Throwable t1)
      {
      }
    }
    return true;
  }

  public static void afterReturning()
  {
    instance.afterReturningInstance();
  }

  /**
   * Ends the frame pushed by a before callback: flushes requests down to marker 103 and pops only
   * when the flush reports that frame was found.
   */
  private void afterReturningInstance()
  {
    String METHOD = "afterReturningInstance()";
    try
    {
      if (traceEnabled)
        traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
      if (this.tcs.flushRequestsOnStackTo((short)103))
        this.tcs.pop();
      if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
    }
    catch (Throwable t)
    {
      try
      {
        BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
      }
      catch (Throwable t1)
      {
      }
    }
  }

  public static void afterThrowing(Throwable t)
  {
    instance.afterThrowingInstance(t);
  }

  /**
   * Counterpart of afterReturningInstance for calls that threw: the exception is attached to the
   * current context before the frame is popped.
   */
  private void afterThrowingInstance(Throwable t)
  {
    String METHOD = "afterReturning()";
    try
    {
      if (traceEnabled)
        traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
      if (this.tcs.flushRequestsOnStackTo((short)103))
      {
        // Set before pop(false) so the pop sees the recorded exception.
        this.tcs.setException(t);
        this.tcs.pop(false);
      }
      if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MAX, this, "afterReturning()");
    }
    catch (Throwable t1)
    {
      try
      {
        BcmBootstrap.exceptionOccurred(getClass(), METHOD, t1);
        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, this, "afterReturning()", t1);
      }
      catch (Throwable t2)
      {
      }
    }
  }

  /**
   * Writes the static volatile flag, so the change is class-wide and visible to other threads.
   */
  public void enable(boolean setEnabled)
  {
    enabled = setEnabled;
  }

  /**
   * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, letting the
   * conditional expressions above call it without a try block.
   */
  static Class classForName(String className)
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
}
