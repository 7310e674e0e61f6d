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
 * This aspect implements the advice run at the start of the user
 * specified shutdown method. It notifies the BCM bootstrap of the
 * shutdown event before the shutdown method executes.
 * 
 */
public abstract class DCShutdownMethodStart {
  
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" 
                                 + "\n" 
                                 + "5724-L62\n" 
                                 + "\n" 
                                 + "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n" 
                                 + "\n" 
                                 + "US Government Users Restricted Rights - Use, duplication or\n" 
                                 + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  public static final String ID = "@(#)88 1.6 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/dcstartup/DCShutdownMethodStart.aj, gpe, camkit61fp5if11, 2010611_FP5IF11 10/26/06 10:31:05";

  public static final String MAINT = "@(#) 150689,165187,167440";

  /**
   * Trace logger for this class.
   */
  public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.dcstartup.DCShutdownMethodStart";
  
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
	      BcmBootstrap.registerProductClass(DCShutdownMethodStart.class);
	  } catch (Throwable t) {
		  // Reporting may fail too, for example when traceLogger is still null. The inner catch
		  // keeps such a failure from escaping the initializer.
		  try {
			  BcmBootstrap.exceptionOccurred(DCShutdownMethodStart.class, "static initializer", t);
			  if (traceLogger.isLogging(LogLevel.ERROR)) {
				  traceLogger.exception(LogLevel.ERROR,
						  DCShutdownMethodStart.class, 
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
   * Aspect advice that implements the start of the shutdown method join
   * point. This advice acts as follows : 
   * 1. Calls the BCM bootstrap to notify shutdown
   * 
   */
  public void ajc$before$com_ibm_tivoli_itcam_toolkit_ai_aspectj_dcstartup_DCShutdownMethodStart$1$2ba7957e() {
    // Nothing thrown here reaches the instrumented shutdown method, so the method body still runs
    // after this advice.
    try {
      if (traceEnabled) {
        traceLogger.entry(LogLevel.DEBUG_MAX,
            this, 
            "beforeCaptureShutdownMethod()");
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
              // The shutdown method body does not start until notifyObject is notified or the
              // thread is interrupted. An interrupt is treated like a signal.
              notifyObject.wait();
            } catch (InterruptedException e) {
              // ignore
            }
          }
        } else {
          // With null the caller does not wait, and the shutdown method proceeds at once.
          bootstrap.notifyShutdownEvent(null);
        }
        // Zero or a negative value means no delay. The value is in milliseconds.
        if (shutdownInfo.getPostNotifyDelay() > 0) {
         // If interrupted, this throws into the outer catch, so the exit trace is skipped.
         Thread.sleep(shutdownInfo.getPostNotifyDelay());
        }
      }
      if (traceEnabled) {
        traceLogger.exit(LogLevel.DEBUG_MAX, 
            this, 
            "beforeCaptureShutdownMethod()");
      }
    } catch ( Throwable t ) {
      // Failures while reporting, including a null traceLogger, are dropped so the advice never
      // throws.
      try {
        BcmBootstrap.exceptionOccurred(getClass(), "beforeCaptureShutdownMethod()", t);
        if (traceLogger.isLogging(LogLevel.ERROR)) {
          traceLogger.exception(LogLevel.ERROR,
              this, 
             "beforeCaptureShutdownMethod()", t);
        }
      } catch (Throwable e) {
        ;
      }  
   }
  }
}
