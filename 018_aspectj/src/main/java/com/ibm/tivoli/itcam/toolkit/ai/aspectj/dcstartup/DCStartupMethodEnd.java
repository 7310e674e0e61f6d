package com.ibm.tivoli.itcam.toolkit.ai.aspectj.dcstartup;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This aspect implements the advice run at the end of the user
 * specified startup method. It notifies the BCM anchor at this point
 * that the data collector has started.
 * 
 */
public abstract class DCStartupMethodEnd {
  
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" 
                                 + "\n" 
                                 + "5724-L62\n" 
                                 + "\n" 
                                 + "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n" 
                                 + "\n" 
                                 + "US Government Users Restricted Rights - Use, duplication or\n" 
                                 + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  public static final String ID = "@(#)89 1.7 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/dcstartup/DCStartupMethodEnd.aj, gpe, camkit61fp5if11, 2010611_FP5IF11 12/12/07 12:01:29";

  public static final String MAINT = "@(#) 150689,158280,165187,167440,180800";
  
  /**
   * Trace logger for this class.
   */
  public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.dcstartup.DCStartupMethodEnd";
  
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
	      // The trace level is read once at class load. traceEnabled is declared below without an
	      // initializer, so this assignment is kept. Adding "= false" there would reset it.
	      traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
	      BcmBootstrap.registerProductClass(DCStartupMethodEnd.class);
	  } catch (Throwable t) {
		  // Reporting may fail too, for example when traceLogger is still null. The inner catch
		  // keeps such a failure from escaping the initializer.
		  try {
			  BcmBootstrap.exceptionOccurred(DCStartupMethodEnd.class, "static initializer", t);
			  if (traceLogger.isLogging(LogLevel.ERROR)) {
				  traceLogger.exception(LogLevel.ERROR,
						  DCStartupMethodEnd.class, 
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
   * Aspect advice that implements the actual end of the startup method join
   * point. This advice acts as follows :
   * 1. Calls the BCM anchor to notify it about the class loader used to load
   *    the data collector
   * 2. Calls the BCM anchor to notify startup 
   * 
   */
  public void ajc$after$com_ibm_tivoli_itcam_toolkit_ai_aspectj_dcstartup_DCStartupMethodEnd$1$4081b719() {
    // Nothing thrown here reaches the instrumented startup method. Every Throwable is caught and
    // reported below.
    try {
      if (traceEnabled) {
        traceLogger.entry(LogLevel.DEBUG_MAX,
            this, 
            "afterCaptureStartupMethod()");
      }
      BcmBootstrap bootstrap = BcmBootstrap.getBcmBootstrap();
      if (bootstrap != null) {
        BcmAnchorIntf bcmAnchor = bootstrap.getBcmAnchor();
        // Unlike the shutdown advice, a missing anchor skips all notification quietly instead of
        // raising an exception.
        if (bcmAnchor != null) {
          // get the class loader for this data collector - needs to have 
          // the right permissions to succeed if we run under
          // Security Manager
          ClassLoader classLoader = (ClassLoader)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
              // This is the loader of this advice class, taken to be the loader of the data
              // collector. The anchor is told about it before startup is signalled.
              return DCStartupMethodEnd.class.getClassLoader();
            }
          });
          // set the class loader
          bcmAnchor.notifyStartDataCollectorClassLoader(classLoader);
          
          // get configuration
          IGPEConfigInfoRoot configRoot = bcmAnchor.getConfigInfoRoot();
          // and info on the startup 
          IBCMConfigRoot bcmConfig = configRoot.getBCMConfigRoot();
          IAsynchronousTriggerConfigInfo startupInfo = bcmConfig.getDCStartupInfo();
          // enter trigger
          if (startupInfo.shouldWait()) {
            // The monitor is taken before notifying. If the anchor signals from another thread, it
            // can only do so after wait releases the monitor, so the signal cannot be missed.
            Object notifyObject = new Object();
            synchronized (notifyObject) {
              bcmAnchor.notifyStartDataCollector(notifyObject);
              try {
                // The thread that ran the startup method blocks here until notifyObject is
                // notified. An interrupt ends the wait and is treated like a signal.
                notifyObject.wait();
              } catch (InterruptedException e) {
                // ignore
              }
            }
          } else {
            // With null the caller does not wait for the data collector to finish starting.
            bcmAnchor.notifyStartDataCollector(null);
          }
          // Zero or a negative value means no delay. The value is in milliseconds, for example
          // 2000 pauses two seconds.
          if (startupInfo.getPostNotifyDelay() > 0) {
           // If interrupted, this throws into the outer catch, so the exit trace is skipped.
           Thread.sleep(startupInfo.getPostNotifyDelay());
          }
        }
      }
      if (traceEnabled) {
        traceLogger.exit(LogLevel.DEBUG_MAX, 
            this, 
            "afterCaptureStartupMethod()");
      }
    } catch (Throwable t) {
      // Failures while reporting, including a null traceLogger, are dropped so the advice never
      // throws.
      try {
        BcmBootstrap.exceptionOccurred(getClass(), "afterCaptureStartupMethod()", t);
        if (traceLogger.isLogging(LogLevel.ERROR)) {
          traceLogger.exception(LogLevel.ERROR,
              this, 
              "afterCaptureStartupMethod()", t);
        }
      } catch (Throwable e) {
        ;
      }  
    }
  }

}
