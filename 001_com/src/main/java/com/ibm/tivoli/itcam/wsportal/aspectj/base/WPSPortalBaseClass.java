/*
 * Instruments portal transactions by firing start and end events to the listeners held in the
 * inherited turboListeners array. The static initializer gets the trace logger, samples the debug
 * level once and registers the class with the bootstrap. startTurboPortalTransaction classifies
 * the call as an edge or nested request, opens the transaction on the thread context, records its
 * start time and stores the portlet, title, URL and user in context slots 4 to 7.
 * postTurboTransactionComplete reads those slots back, computes the duration and sends the end
 * event, so it relies on a prior start on the same thread context. turboTransactionFailed sends
 * portal-transaction failures through the same completion path with status 2.
 */
package com.ibm.tivoli.itcam.wsportal.aspectj.base;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.intf.ITurboWPSListener;

import org.aspectj.lang.JoinPoint;

public abstract class WPSPortalBaseClass extends WPSAspectBase implements IWASPortalAspectConstants {

    /**
     * Copyright notice
     */
    public static final String COPYRIGHT =
    "Licensed Materials - Property of ExampleCo" + 
    "5724-L62 \n" +
    "(C) Copyright ExampleCo Corp. 2006 All Rights Reserved." +
    "US Government Users Restricted Rights - Use, duplication or" +
    "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp." +
    "@(#)34   1.4   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/aspectj/base/WPSPortalBaseClass.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 15:12:22";
    
    /**
     * SCCS info
     */
    public static final String ID =
        "@(#)34 1.4 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/aspectj/base/WPSPortalBaseClass.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 15:12:22";
    
    /**
     * Maintenance log
     */
    public static final String MAINT =
      "168114,170095,184067"; 
    
    /**
     * Name under which ProxyLogger hands out the shared trace logger in the static initializer.
     */
    public static final String TRACE_LOGGER = 
      "CYN.trc.wasportal.aspectj.WPSPortalBaseClass";
    
    /**
     * Assigned once during class initialization and shared by every subclass instance.
     */
    public static ITraceLogger traceLogger;
    /**
     * Sampled only at class load, so entry and exit tracing below follows the debug level in force
     * then, not later changes.
     */
    private static boolean traceEnabled = false;
    
    /**
     * Holds the resolved Class so that loadClass runs at most once.
     */
    static Class cachedClass;

    static {
      // This runs before the try block, so an error from loadClass escapes and fails class
      // initialization.
      Class thisClass = cachedClass != null 
              ? cachedClass 
              : (cachedClass = loadClass("com.ibm.tivoli.itcam.wsportal.aspectj.base.WPSPortalBaseClass"));
      try {
        traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
        traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        BcmBootstrap.registerProductClass(thisClass);
      } catch (Throwable t) {
        try {
          String METHOD = "static initializer";
          BcmBootstrap.exceptionOccurred(thisClass, METHOD, t);
          if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, thisClass, 
                                      METHOD, t);
          }
        } catch (Throwable t1) {
          // do nothing, everything's busted...
        }
      }
    }
    
    /**
     * Only the transaction start and listener notification happen here; no exit is traced, and
     * listener exceptions are not caught.
     */
    protected void startTurboPortalTransaction(IPerThreadContext currentThread,
    									   String className,
    									   String methodName,
    									   String portletName,
    									   String title,
    									   String url,
    									   String userId) {
        String METHOD = "startTurboPortalTransaction(IPerThreadContext " +
        		"currentThread, String className, String methodName, String " +
        		"title, String url, String userId)";
        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                                this,
                                METHOD,
                                new Object[] {currentThread, 
                                			  className, 
                                			  methodName,
                                			  portletName, 
                                			  title, 
                                			  url, 
                                			  userId});
        }
        // 2 = nested request, 1 = edge request
        byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
        // A top level of -1 means no transaction is open on this thread, so this one is the
        // outermost, or edge, request.
        if (currentThread.getTopTransactionStackLevel() == -1) {
          requestType = ITurboAspectEventListener.EDGE_REQUEST;
        }
        
        // Everything below runs only when the thread context accepts the start; the saved start
        // time is what postTurboTransactionComplete subtracts to get the duration.
        if (currentThread.startTurboTransaction(WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID, this)){
          currentThread.saveTurboTransactionStartTime();
          // Copying the field into a local makes the loop work on one array even if the field is
          // reassigned meanwhile.
          ITurboAspectEventListener[] tempTurboListeners = turboListeners;
          if (tempTurboListeners != null && tempTurboListeners.length > 0) {
            // context slots 4-7 are read back when the transaction completes
            currentThread.setContextInfo(4, portletName);
            // These slots are filled only when listeners exist, so with no listeners the
            // completion side reads whatever the slots already hold.
            currentThread.setContextInfo(5, title);
            currentThread.setContextInfo(6, url);
            currentThread.setContextInfo(7, userId);
            int iNumListeners = tempTurboListeners.length;
            ITurboWPSListener nextListener = null;
            for (int i = 0; i < iNumListeners; i++) {
              // Each registered listener must implement ITurboWPSListener; any other type throws
              // ClassCastException out of this method.
              nextListener = (ITurboWPSListener) tempTurboListeners[i];
              boolean shouldPass = false;
			  // Each listener decides for itself whether it sees edge or nested requests for this
			  // transaction id and name; only listeners that answer true get the event.
			  if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
			    shouldPass = nextListener.edgeRequestsVisible(WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID, WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRANSACTION_NAME);
			  } else {
			    shouldPass = nextListener.nestedRequestsVisible(WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID, WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRANSACTION_NAME);
			  }
			  if (shouldPass) {
                // The class name is passed in two argument positions, and the last two arguments
                // are always null.
                nextListener.wpsPortalStartEvent(
                        requestType,
                        WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
                        currentThread,
                        className,
                        methodName,
                        className,
                        portletName,
			            title,
			            url,
			            userId,
                        null,
                        null);
			  }
			}
		  }
		}
	}
	
    /**
     * Sends the end event for a portal transaction started by startTurboPortalTransaction, with
     * the caller's status code.
     */
    protected void postTurboTransactionComplete(int txnStatus,
                                               IPerThreadContext currentThread,
                                               JoinPoint.StaticPart thisJoinPoint) {
        String METHOD = "postTurboTransactionComplete(int txnStatus, " +
        				"IPerThreadContext currentThread, " +
        				"JoinPoint.StaticPart jpsp)";
        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                                this,
                                METHOD,
                                new Object[] {new Integer(txnStatus), 
                                			  currentThread,
                                			  thisJoinPoint});
        }
      
        // The whole notification is wrapped so that a failing listener is reported and logged
        // instead of propagating into the instrumented code.
        try {
          ITurboAspectEventListener[] tempTurboListeners = turboListeners;
          if (tempTurboListeners != null && tempTurboListeners.length > 0) {
            int iNumListeners = tempTurboListeners.length;
            
            // Empty strings remain when no join point is given, as on the failure path from
            // turboTransactionFailed.
            String className = "";
            String methodName = "";
            if (thisJoinPoint != null) {
              className = thisJoinPoint.getSignature().getDeclaringTypeName();
              methodName = thisJoinPoint.getSignature().getName();
            }
            byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
            // The request is an edge request when the current stack level equals the top
            // transaction level, that is, when the transaction being closed is the outermost one.
            if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel()) {
              requestType = ITurboAspectEventListener.EDGE_REQUEST;
            }
            
            // For example, a start time of 1000 ms and a current time of 1250 ms give a duration
            // of 250 ms.
            long duration = java.lang.System.currentTimeMillis() - 
                            currentThread.getTurboTransactionStartTime();
            ITurboWPSListener nextListener = null;
            for (int i = 0; i < iNumListeners; i++) {
			  nextListener = (ITurboWPSListener) tempTurboListeners[i];
			  boolean shouldPass = false;
              if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
                shouldPass = nextListener.edgeRequestsVisible(WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID, WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRANSACTION_NAME);
              } else {
                shouldPass = nextListener.nestedRequestsVisible(WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID, WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRANSACTION_NAME);
			  }
              if (shouldPass) {
                // The context values saved in slots 4 to 7 at start are read back and cast to
                // String; a non-String value there would throw and be caught below.
                nextListener.wpsPortalEndEvent(
                        requestType,
                        WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
                        currentThread,
                        className,
                        methodName,
                        className,
                        (String) currentThread.getContextInfo(4),
                        (String) currentThread.getContextInfo(5),
                        (String) currentThread.getContextInfo(6),
                        (String) currentThread.getContextInfo(7),
                        txnStatus,
                        duration,
                        null,
                        null);
              }
            }
          }
        } catch (Throwable t) {
          BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
          if (traceLogger.isLogging(LogLevel.ERROR)) {
              traceLogger.exception(LogLevel.ERROR,
                         			this,
                                    METHOD,
                                    t);
          }
        }
        // Exit tracing sits outside the try, so it is logged even after a listener failure.
        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                               this,
                               METHOD);
        }
    }


  /**
   * Handles failure callbacks: the portal transaction id completes with status 2, and other ids go
   * to the superclass.
   */
  public void turboTransactionFailed(short tranId,
                                    IPerThreadContext currentThread){
    if(tranId == WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID){
       // A null join point makes the end event carry empty class and method names.
       postTurboTransactionComplete(2, currentThread, null);
     }
     else{
      super.turboTransactionFailed(tranId, currentThread);
    }
  }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error that the static
     * initializer does not catch.
     */
    static Class loadClass(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
      }
  

}
