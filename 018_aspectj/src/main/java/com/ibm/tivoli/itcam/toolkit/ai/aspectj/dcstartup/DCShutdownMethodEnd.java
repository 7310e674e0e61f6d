package com.ibm.tivoli.itcam.toolkit.ai.aspectj.dcstartup;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;

/**
 * This aspect implements the advice run at the end of the user
 * specified shutdown method. It notifies the BCM bootstrap of the
 * shutdown event when the shutdown method exits.
 * 
 */
public abstract class DCShutdownMethodEnd {
  
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" 
                                 + "\n" 
                                 + "5724-L62\n" 
                                 + "\n" 
                                 + "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n" 
                                 + "\n" 
                                 + "US Government Users Restricted Rights - Use, duplication or\n" 
                                 + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  public static final String ID = "@(#)87 1.6 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/dcstartup/DCShutdownMethodEnd.aj, gpe, camkit61fp5if11, 2010611_FP5IF11 10/26/06 10:31:02";

  public static final String MAINT = "@(#) 150689,158280,165187,167440";

  /**
   * Trace logger for this class.
   */
  public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.dcstartup.DCShutdownMethodEnd";
  
  /**
   * Trace logger for this class.
   */
  private static ITraceLogger traceLogger = null;
  
  // registers all the product classes with bootstrap
  static {
	  // Any failure here is reported and swallowed so that loading this class never fails the
	  // application that triggered it.
	  try {
	      // If this call throws, traceLogger stays null and traceEnabled stays false, so the
	      // advice never traces.
	      traceLogger = ProxyLogger.getTraceLogger( TRACE_LOGGER );
	      // The trace level is read once at class load. Later changes to the logger level do not
	      // turn entry and exit tracing on or off.
	      traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
	      BcmBootstrap.registerProductClass(DCShutdownMethodEnd.class);
	  } catch (Throwable t) {
		  // Reporting may fail too, for example when traceLogger is still null. The inner catch
		  // keeps such a failure from escaping the initializer.
		  try {
			  BcmBootstrap.exceptionOccurred(DCShutdownMethodEnd.class, "static initializer", t);
			  if (traceLogger.isLogging(LogLevel.ERROR)) {
				  traceLogger.exception(LogLevel.ERROR,
						  DCShutdownMethodEnd.class, 
						  "static initializer", t);
			  }
		  } catch (Throwable e) {
			  ;
		  } 
	  }
  }
  
  /**
   * Cached flag to indicate if trace is enabled. 
   */
  private static boolean traceEnabled;
  
  /**
   * Aspect advice that implements the actual end of the shutdown method join
   * point. This advice acts as follows :
   * 1. Calls the BCM bootstrap to notify shutdown 
   * 
   */
  public void ajc$after$com_ibm_tivoli_itcam_toolkit_ai_aspectj_dcstartup_DCShutdownMethodEnd$1$2ba7957e() {
    // Nothing thrown here reaches the instrumented shutdown method. Every Throwable is caught and
    // reported below.
    try {
      if (traceEnabled) {
        traceLogger.entry(LogLevel.DEBUG_MAX,
            this, 
            "afterCaptureShutdownMethod()");
      }
      BcmBootstrap bootstrap = BcmBootstrap.getBcmBootstrap();
      // Without a bootstrap the notification and the delay are skipped. A null anchor, config or
      // shutdown info shows up as an exception in the catch below.
      if (bootstrap != null) {
        BcmAnchorIntf bcmAnchor = bootstrap.getBcmAnchor();
        
        // get configuration
        IGPEConfigInfoRoot configRoot = bcmAnchor.getConfigInfoRoot();
        // and info on the shutdown 
        IBCMConfigRoot bcmConfig = configRoot.getBCMConfigRoot();
        IAsynchronousTriggerConfigInfo shutdownInfo = bcmConfig.getDCShutdownInfo();
        // enter trigger
        if (shutdownInfo.shouldWait()) {
          Object notifyObject = new Object();
          // The monitor is taken before notifying. If the bootstrap signals from another thread,
          // it can only do so after wait releases the monitor, so the signal cannot be missed.
          synchronized (notifyObject) {
            bootstrap.notifyShutdownEvent(notifyObject);
            try {
              // This blocks the thread running the shutdown method until notifyObject is notified.
              // An interrupt also ends the wait, and the thread then goes on as if it had been
              // signalled.
              notifyObject.wait();
            } catch (InterruptedException e) {
              // ignore
            }
          }
        } else {
          // With null the caller does not wait for completion.
          bootstrap.notifyShutdownEvent(null);
        }
        // Zero or a negative value means no delay. The value is in milliseconds, for example 500
        // pauses half a second.
        if (shutdownInfo.getPostNotifyDelay() > 0) {
         // If interrupted, this throws into the outer catch, so the exit trace is skipped.
         Thread.sleep(shutdownInfo.getPostNotifyDelay());
        }
      }
      if (traceEnabled) {
        traceLogger.exit(LogLevel.DEBUG_MAX, 
            this, 
            "afterCaptureShutdownMethod()");
      }
    } catch (Throwable t) {
      
    	// Failures while reporting, including a null traceLogger, are dropped so the advice never
    	// throws.
    	try {
        BcmBootstrap.exceptionOccurred(getClass(), "afterCaptureShutdownMethod()", t);
        if (traceLogger.isLogging(LogLevel.ERROR)) {
          traceLogger.exception(LogLevel.ERROR,
              this, 
              "afterCaptureShutdownMethod()", t);
        }
      } catch (Throwable e) {
        ;
      }  
    }
  }
}
