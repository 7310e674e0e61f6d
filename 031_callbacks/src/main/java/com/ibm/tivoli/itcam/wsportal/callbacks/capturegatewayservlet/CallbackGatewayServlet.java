/*
 * Instruments the portal gateway servlet with two ARM transactions and ties each request to a
 * remembered page. The constructor defines GATEWAYSERVLETDOGET and NAVIGATIONSELECTIONMODELTITLE
 * and fetches the pseudo-resource manager. Before doGet, when consumers are interested, the
 * request URI is mapped to a pseudo-resource whose remembered page is created on first use and
 * attached to the thread context. After getSelectedNode, the node's title becomes that page's name
 * and is recorded as the title transaction. The per-thread stack is then flushed back to the doGet
 * callback ID. The doGet after-callbacks delegate to the base class, and all errors are reported
 * and swallowed.
 */
package com.ibm.tivoli.itcam.wsportal.callbacks.capturegatewayservlet;

import com.ibm.portal.content.ContentNode;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSCaptureGatewayServletBase;
import com.ibm.tivoli.itcam.wsportal.intf.IWPSPseudoResource;
import com.ibm.tivoli.itcam.wsportal.intf.IWPSRememberedPage;
import com.ibm.tivoli.itcam.wsportal.intf.WPSPseudoResourceManager;
import com.ibm.tivoli.itcam.wsportal.intf.WPSRememberedPage;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Callbacks around the gateway servlet.
 * doGet(..) is recorded as a GATEWAYSERVLETDOGET transaction with variables
 * [ CLASSNAME, METHODNAME ].
 * getSelectedNode(..) records the selected node title as a
 * NAVIGATIONSELECTIONMODELTITLE transaction with variables
 * [ CLASSNAME, METHODNAME, title ] and stores it as the remembered page name.
 */
public class CallbackGatewayServlet extends WPSCaptureGatewayServletBase
{
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Software\n\n"
    + "5724-L62\n\n"
    + "(C) Copyright Acme Software 2004, 2006 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with Acme Software.\n";

  public static final String ID =
    "@(#)44 1.8 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/capturegatewayservlet/CallbackGatewayServlet.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:58:17";
  public static final String MAINT =
    "@(#) 179605,183075,184117,184067,191538,191790,191853,197481";
  public static final String TRACE_LOGGER =
    "CYN.trc.wsportal.callbacks.capturegatewayservlet.CallbackGatewayServlet";

  private static ITraceLogger traceLogger = null;
  private static boolean traceEnabled = false;

  /**
   * ENABLE Boot aspect field for CallbackGatewayServlet class
   **/
  public static volatile boolean enabled = false;

  /**
   * CallbackGatewayServlet instance field.
   **/
  private static CallbackGatewayServlet instance;

  /**
   * Loading the class by name makes this the fully qualified class name of WPSRememberedPage and
   * forces that class to load when this one initializes.
   */
  public static final String WPSREMEMBERED_PAGE_KEY = file_scope_loadClass(
    "com.ibm.tivoli.itcam.wsportal.intf.WPSRememberedPage").getName();
  
  /**
   * Assigned near the end of the constructor; if either transaction definition throws first, it
   * stays null.
   */
  private WPSPseudoResourceManager wpsResourceManager;

  static
  {
    final Class thisClass = file_scope_loadClass(
      "com.ibm.tivoli.itcam.wsportal.callbacks.capturegatewayservlet.CallbackGatewayServlet");
    
    try
    {
      traceLogger = ProxyLogger.getTraceLogger(
        TRACE_LOGGER,
        new ITraceLoggerInitNotifyRecipient()
        {
          public void notifyTraceLoggerInitialized(
            ITraceLogger initializedTraceLogger)
          {
            // The notification may come after loading; the class is re-resolved and traceEnabled
            // is written under its Class monitor.
            Class thisClass = file_scope_loadClass(
              "com.ibm.tivoli.itcam.wsportal.callbacks.capturegatewayservlet.CallbackGatewayServlet");
            
            synchronized (thisClass)
            {
              traceEnabled = initializedTraceLogger.isLogging(LogLevel.DEBUG_MAX);
            }
          }
        });

      BcmBootstrap.registerProductClass(thisClass);

      instance = new CallbackGatewayServlet();
    }
    catch (final Throwable tt)
    {
      try
      {
        final String METHOD = "static initializer";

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

  private CallbackGatewayServlet()
  {
    final String method = "CallbackGatewayServlet()";

    try
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

      mgr.registerNewAspect("WASPORTAL", this);
      
      final String[] nullStringArray = new String[0];

      // Variable order here must match the value arrays passed to startTransaction in the two
      // callbacks: two values for doGet, three for the title transaction.
      mgr.createArmTransactionDefinition(
        "WASPORTAL",
        "GATEWAYSERVLETDOGET",
        IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETDOGET_TRAN_ID,
        nullStringArray, nullStringArray,
        new String[]
        {
           "CLASSNAME",
           "METHODNAME"
        });
      
      mgr.createArmTransactionDefinition(
        "WASPORTAL",
        "NAVIGATIONSELECTIONMODELTITLE",
        IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID,
        nullStringArray, nullStringArray, new String[]
        {
           "CLASSNAME",
           "METHODNAME",
           "title"
        });
      
      wpsResourceManager = WPSPseudoResourceManager.getInstance();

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
  
  public static boolean beforeGatewayServletdoGet(int consumerMask, String className, String methodName,
                                                  HttpServletRequest req, HttpServletResponse resp) 
  {
    return instance.beforeGatewayServletdoGetInstance(consumerMask, className, methodName, req, resp); 
  }
  
  private boolean beforeGatewayServletdoGetInstance(int consumerMask, String className, String methodName,
                                                    HttpServletRequest req, HttpServletResponse resp) 
  {
    final String method = "beforeGatewayServletdoGetInstance(int consumerMask, String className, String methodName, HttpServletRequest req, HttpServletResponse resp)";
    try
    {
      if (traceEnabled)
        traceLogger
          .entry(
            LogLevel.DEBUG_MAX,
            this,
            method,
            new Object[]
            { new Integer(consumerMask), className, methodName, req, resp
            });

      // Pushes an entry tagged with the doGet callback ID; afterGatewayServletdoGet and its
      // throwing variant later hand the same ID to the base class.
      final IPerThreadContext perThreadContext = tcs
        .pushReturningCurrentThread(
          IWASPortalAspectConstants.CALLBACK_ID_CAPTURGATEWAYSERVLETDOGET);

      int reqFlags = getInterestedPartiesString(consumerMask, perThreadContext);
      
      if (reqFlags != 0)
      {
        // Attach the remembered page for the requested URI to the current thread
        String URI = req.getRequestURI();
          
        if (URI != null)
        {
          IWPSPseudoResource wpsResource =
              wpsResourceManager.getPseudoResourceForString(URI);
          
          if (wpsResource != null)
          {
            IWPSRememberedPage wpsRememberedPage;
            // Locking the resource makes the check and the create-and-set one step, so two threads
            // on the same URI cannot each install their own page.
            synchronized (wpsResource)
            {
              wpsRememberedPage =(IWPSRememberedPage) wpsResource.getRememberedObject();

              if (wpsRememberedPage == null)
              {
                // No remembered page yet for this resource; create one.
                wpsRememberedPage = (IWPSRememberedPage) new WPSRememberedPage(wpsResource, URI);
                wpsResource.setRememberedObject((IRememberedObject) wpsRememberedPage);
              }
            }

            // The page, whether found or just created, is attached to this thread's context at
            // index 2 before the transaction starts; nothing is attached when the URI or the
            // resource is null.
            perThreadContext.setContextInfo(
              2,
              wpsRememberedPage);

          }
        }
        
        if (turboMode)
        {
          startTurboTransaction(reqFlags,
            IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETDOGET_TRAN_ID,
            perThreadContext,
            className, methodName);
        } else
        {
          perThreadContext.startTransaction(
            "WASPORTAL",
            "GATEWAYSERVLETDOGET",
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
  
  public static void afterGatewayServletgetSelectedNode(int consumerMask, String className, String methodName,
                                                        RuntimeContext rtContext, Object contentNode)
  {
    instance.afterGatewayServletgetSelectedNodeInstance(consumerMask, className, methodName, rtContext, contentNode);
  }
  
  private void afterGatewayServletgetSelectedNodeInstance(int consumerMask, String className, String methodName,
                                                RuntimeContext rtContext, Object contentNode)
  {
    final  String method = "afterGatewayServletgetSelectedNodeInstance(int consumerMask, String className, String methodName, RuntimeContext runtimeContext, Object contentNode)";
    // Stays a single space when contentNode is null or no consumer is interested; if getTitle
    // returns null, null is what the transaction receives.
    String title = " ";

    try
    {
      if (traceEnabled)
        traceLogger
          .entry(
            LogLevel.DEBUG_MAX,
            this,
            method,
            new Object[]
            { new Integer(consumerMask), className, methodName, rtContext, contentNode
            });

      final IPerThreadContext perThreadContext = tcs
        .pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTURGATEWAYSERVLETDOGET);

      // The finally flushes the stack even when reading the title throws; the exception then
      // reaches the outer catch.
      try
      {
        int reqFlags = getInterestedPartiesString(consumerMask, perThreadContext);
        
        if (reqFlags != 0)
        {
          if(contentNode!=null) {
            // A node of any other type throws ClassCastException here, which the finally and then
            // the outer catch handle.
            final ContentNode cnode=(ContentNode)contentNode;
            // Uses the JVM default locale, not the request's, so the recorded title depends on the
            // server's locale.
            final Locale    loc    = Locale.getDefault();
            title        = cnode.getTitle(loc);

            // Only a non-empty title renames the page: for "" the page keeps its name, yet "" is
            // still recorded as the title variable.
            if( title != null && title.length() > 0 ) { 
              // The selected node has a title; use it as the remembered page name
              IWPSRememberedPage wpsRememberedPage = WPSRememberedPage.locateRememberedPage(turboMode, tcs);
              if (wpsRememberedPage != null)
              {
                wpsRememberedPage.setPageName(title);
              }
            }
          }

          // In turbo mode the start event and its completion are both issued here with the same
          // title, the completion receiving 0 as its first argument; otherwise only
          // startTransaction is called.
          if (turboMode)
          {
            getSelectedNodeStartEventTurboTransaction(reqFlags,
              perThreadContext,
              className, methodName, title);

            postGetSelectedNodeEndEventTurboTransactionComplete(0,
              perThreadContext,
              className, methodName, title);
          } else
          {
            perThreadContext.startTransaction(
              "WASPORTAL",
              "NAVIGATIONSELECTIONMODELTITLE",
              new String[]{className, methodName, title},
              blockedConsumers,
              reqFlags);
          }
            
        }
      } finally
      {
        // Flushes this thread's stack back to the doGet callback ID pushed above and pops one
        // entry only when that call returns true.
        if (perThreadContext
          .flushRequestsOnStackTo(IWASPortalAspectConstants.CALLBACK_ID_CAPTURGATEWAYSERVLETDOGET))
          perThreadContext.pop(true);
      }

      if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    } catch (final Throwable tt)
    {
      try
      {
        BcmBootstrap.exceptionOccurred(getClass(), method, tt);
        
        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger.exception(LogLevel.ERROR, this, method, tt);
      } catch (final Throwable t2)
      {
        // Even exceptionOccurred or exception threw
      }
    }
  }

  /**
   * Ends the request through the base class using the same callback ID that
   * beforeGatewayServletdoGet pushed.
   */
  public static void afterGatewayServletdoGet(String className, String methodName)
  {
    instance.afterWPSRequestInstance(className, methodName, IWASPortalAspectConstants.CALLBACK_ID_CAPTURGATEWAYSERVLETDOGET);    
  }
  
  public static void afterGatewayServletdoGetThrowing(String className, String methodName, Throwable t)
  {
    instance.afterWPSRequestThrowingInstance(className, methodName, t, IWASPortalAspectConstants.CALLBACK_ID_CAPTURGATEWAYSERVLETDOGET);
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
      // Class.forName initializes the class, and the checked ClassNotFoundException is rethrown as
      // an unchecked NoClassDefFoundError so static initializers can call this.
      return Class.forName(description);
    }
    catch (final ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
