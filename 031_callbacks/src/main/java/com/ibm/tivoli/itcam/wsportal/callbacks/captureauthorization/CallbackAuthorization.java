/*
 * Records an AUTHORIZATION ARM transaction around a permission check. The static initializer
 * obtains a trace logger, registers the class with BcmBootstrap and builds the single instance.
 * That instance registers itself as a WASPORTAL aspect and defines the transaction with variables
 * CLASSNAME and METHODNAME. The static before-callback pushes a per-thread entry under the
 * authorization callback ID and starts the transaction when any consumer is interested. The
 * after-callbacks hand the same ID to the base class. Every failure is reported to BcmBootstrap
 * and swallowed, so the intercepted call never sees an exception from here.
 */
package com.ibm.tivoli.itcam.wsportal.callbacks.captureauthorization;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSCallbacksBase;

/**
 * Callbacks around the hasPermission(..) method that record an
 * AUTHORIZATION transaction with variables
 * [ CLASSNAME, METHODNAME ].
 */
public class CallbackAuthorization extends WPSCallbacksBase
{
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Software\n\n"
    + "5724-L62\n\n"
    + "(C) Copyright Acme Software 2004, 2006 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with Acme Software.\n";

  public static final String ID =
    "@(#)43 1.6 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/captureauthorization/CallbackAuthorization.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:58:15";
  public static final String MAINT =
    "@(#) 179605,184117,184067,191538,191790,197481";
  public static final String TRACE_LOGGER =
    "CYN.trc.wsportal.callbacks.captureauthorization.CallbackAuthorization";

  /**
   * traceEnabled is written only by the logger-init callback, so per-call tracing stays off until
   * the logger reports itself initialized; the constructor queries traceLogger directly instead.
   */
  private static ITraceLogger traceLogger = null;
  private static boolean traceEnabled = false;

  /**
   * CallbackAuthorization instance field.
   **/
  private static CallbackAuthorization instance;

  /**
   * ENABLE Boot aspect field for CallbackAuthorization
   **/
  public static volatile boolean enabled = false;

  /**
   * Runs once when the class loads; thisClass is resolved before the try so the catch can report
   * failures against it.
   */
  static
  {
    final Class thisClass = file_scope_loadClass(
      "com.ibm.tivoli.itcam.wsportal.callbacks.captureauthorization.CallbackAuthorization");
      
    try
    {
      traceLogger = ProxyLogger.getTraceLogger(
        TRACE_LOGGER,
        new ITraceLoggerInitNotifyRecipient()
        {
          // The notification can arrive after class loading; it re-resolves the class and writes
          // traceEnabled while holding the Class object's monitor.
          public void notifyTraceLoggerInitialized(
            ITraceLogger initializedTraceLogger)
          {
            Class thisClass = file_scope_loadClass(
              "com.ibm.tivoli.itcam.wsportal.callbacks.captureauthorization.CallbackAuthorization");
            
            synchronized (thisClass)
            {
              traceEnabled = initializedTraceLogger.isLogging(LogLevel.DEBUG_MAX);
            }
          }
        });

      BcmBootstrap.registerProductClass(thisClass);

      // The constructor catches its own failures, so instance is assigned even if aspect
      // registration fails; it stays unassigned only if an earlier step here throws.
      instance = new CallbackAuthorization();
    }
    catch (final Throwable tt)
    {
      try
      {
        final String METHOD = "static initializer";

        // Reports to BcmBootstrap first, then to the error log; the inner catch keeps a failure in
        // either from escaping the static initializer.
        BcmBootstrap.exceptionOccurred(thisClass, METHOD, tt);

        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, thisClass, METHOD, tt);
      }
      catch (final Throwable t2)
      {
        // Even exceptionOccurred or exception threw
      }
    }
  }

  private CallbackAuthorization()
  {
    final String method = "CallbackAuthorization()";

    try
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

      mgr.registerNewAspect("WASPORTAL", this);

      // Empty arrays fill the two lists ahead of the variable names; the last array's order,
      // CLASSNAME then METHODNAME, must match the values passed to startTransaction.
      final String[] nullStringArray = new String[0];

      mgr.createArmTransactionDefinition(
        "WASPORTAL",
        "AUTHORIZATION",
        IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURAUTHORIZATION_TRAN_ID,
        nullStringArray, nullStringArray, new String[]
        {
            "CLASSNAME",
            "METHODNAME"
        });

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    }
    catch (final Throwable tt)
    {
      try
      {
        BcmBootstrap.exceptionOccurred(getClass(), method, tt);

        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, this, method, tt);
      }
      catch (final Throwable t2)
      {
        // Even exceptionOccurred or exception threw
      }
    }
  }
  
  public static boolean beforeHasPermission(int consumerMask, String className, String methodName)
  {
    return instance.beforeHasPermissionInstance(consumerMask, className, methodName);
  }
  
  private boolean beforeHasPermissionInstance(int consumerMask, String className,
      String methodName)
  {
    final String method = "beforehasPermissionPC(int consumerMask, String className, String methodName)";
    try
    {
      if (traceEnabled)
        traceLogger
          .entry(
            LogLevel.DEBUG_MAX,
            this,
            method,
            new Object[]
            { new Integer(consumerMask), className, methodName
            });

      // Pushes an entry tagged with the authorization callback ID; afterHasPermission and
      // afterPermissionThrowing pass that same ID to the base class.
      final IPerThreadContext perThreadContext = tcs
        .pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTURAUTHORIZATION);

      // reqFlags is derived from consumerMask and the thread context; zero means no consumer is
      // interested, so nothing starts, although the push above has already happened.
      int reqFlags = getInterestedPartiesString(consumerMask, perThreadContext);
      
      if (reqFlags != 0)
      {
        if (turboMode)
        {
          startTurboTransaction(reqFlags,
            IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURAUTHORIZATION_TRAN_ID,
            perThreadContext,
            className, methodName);
        } else
        {
          perThreadContext.startTransaction(
            "WASPORTAL",
            "AUTHORIZATION",
            new String[]
            {
                className,
                methodName
            },
            blockedConsumers,
            reqFlags);
        }
      }

      if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MAX, this, method, true);

      // True is returned on success and also after any error, so the caller cannot tell the two
      // apart.
      return true;
    }
    catch (final Throwable tt)
    {
      try
      {
        BcmBootstrap.exceptionOccurred(getClass(), method, tt);
        
        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, this, method, tt);
      }
      catch (final Throwable t2)
      {
        // Even exceptionOccurred or exception threw
      }

      return true;
    }
  }
  
  public static void afterHasPermission(String className, String methodName)
  {
    instance.afterWPSRequestInstance(className, methodName, IWASPortalAspectConstants.CALLBACK_ID_CAPTURAUTHORIZATION);    
  }
  
  public static void afterPermissionThrowing(String className, String methodName, Throwable t)
  {
    instance.afterWPSRequestThrowingInstance(className, methodName, t, IWASPortalAspectConstants.CALLBACK_ID_CAPTURAUTHORIZATION);
  }

  public void enable(boolean mode)
  {
    enabled = mode;
  }

  /**
   * Load a class.
   */
  static Class file_scope_loadClass(String description)
  {
    try
    {
      // Class.forName also initializes the class; the checked ClassNotFoundException is rethrown
      // as an unchecked NoClassDefFoundError so static field initializers can call this.
      return Class.forName(description);
    }
    catch (final ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
