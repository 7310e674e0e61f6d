/*
 * Static hooks that signal the data collector to start or shut down, either firing the signal and
 * returning at once or blocking until the receiver answers, as the configuration says. Each method
 * gets the bootstrap from BcmBootstrap.getBcmBootstrap(). From its anchor it reads the
 * configuration root, then the BCM section, then the startup or shutdown trigger settings. Those
 * settings decide whether the caller waits on a private lock and how long it then sleeps. Any
 * exception thrown inside either method is caught and traced, so callers never see a failure.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.dcstartup;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Holds only static members, and being abstract it cannot be instantiated directly.
 */
public abstract class TriggerStartupClass
{
    public static final String ID = 
        "@(#)78 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/dcstartup/TriggerStartupClass.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/4/08 13:52:02";
    
    public static final String MAINT = "@(#) 179065,180800,F188444";
    
    /**
     * Logger name; it is public so other code can enable or look up the same trace channel.
     */
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.callbacks.dcstartup.TriggerStartupClass";
        
    /**
     * One logger shared by both methods, created when the class is first initialized.
     */
    private static ITraceLogger traceLogger =
        ProxyLogger.getTraceLogger(TRACE_LOGGER);
        
    public static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n" +
                                           "\n" +
                                           "5724-L62\n" +
                                           "\n" +
                                           "(C) Copyright ExampleCo Corp. 2004, 2006 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n";

    /**
     * Signals data collector startup. If no bootstrap or anchor is available, it only writes the
     * entry and exit traces.
     */
    public static void triggerStartup () {
        try {
            // Checking the level first avoids building the entry trace when DEBUG_MID is off.
            if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                traceLogger.entry(LogLevel.DEBUG_MID,
                                  TriggerStartupClass.class,
                                  "triggerStartup()");
            }

            BcmBootstrap bootStrap =
                BcmBootstrap.getBcmBootstrap();

            if (bootStrap != null) {
                BcmAnchorIntf bcmAnchor =
                    bootStrap.getBcmAnchor();

                if (bcmAnchor != null) {
                    // The class loader is read inside doPrivileged so that a security manager
                    // checking the callers' permissions does not block getClassLoader().
                    ClassLoader workAroundClassLoader = 
                        (ClassLoader) AccessController.doPrivileged(
                            new PrivilegedAction() {
                                public Object run() {
                                    return TriggerStartupClass.class.getClassLoader();
                                }
                            }
                          );

                    // The loader is handed to the anchor before the start notice below, so it is
                    // already registered when startup is signalled.
                    bcmAnchor.
                        notifyStartDataCollectorClassLoader(workAroundClassLoader);

                    // If the configuration cannot be obtained, ConfigurationNotAvailable goes to
                    // the first catch and is reported as an error message, not a stack trace.
                    IGPEConfigInfoRoot configInfoRoot =
                        bcmAnchor.getConfigInfoRoot();

                    IBCMConfigRoot bcmConfigRoot =
                        configInfoRoot.getBCMConfigRoot();

                    IAsynchronousTriggerConfigInfo startupTriggerInfo =
                        bcmConfigRoot.getDCStartupInfo();

                    // In waiting mode the lock is held from the notify call until wait() releases
                    // it. A receiver that synchronizes on the lock to call notify() therefore
                    // cannot do so before this thread is waiting, and the wake-up is not lost.
                    if (startupTriggerInfo.shouldWait() == true) {
                        Object notificationLock = new Object();

                        synchronized (notificationLock) {
                            bcmAnchor.
                                notifyStartDataCollector(notificationLock);
                            
                            try {
                                // An interrupt also ends the wait, and execution continues to the
                                // post-notify delay.
                                notificationLock.wait();
                            } catch (InterruptedException intEx) {
                                // Ignore
                            }
                        }
                    } else {
                        // Passing null asks for no handshake, so the call returns without
                        // blocking.
                        bcmAnchor.
                            notifyStartDataCollector(null);
                    }

                    // The delay is in milliseconds, so a value of 500 sleeps half a second, while
                    // zero or a negative value skips the sleep. If the sleep is interrupted, the
                    // exception goes to the Throwable catch.
                    if (startupTriggerInfo.getPostNotifyDelay() > 0) {
                        Thread.sleep(startupTriggerInfo.getPostNotifyDelay());
                    }
                }
            }
            
            // The exit trace is written only when the method completes normally.
            if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                traceLogger.exit(LogLevel.DEBUG_MID,
                                 TriggerStartupClass.class,
                                 "triggerStartup()");
            }
        }
        catch (ConfigurationNotAvailable confEx) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.log(LogLevel.ERROR,
                                TriggerStartupClass.class, 
                                "triggerStartup()", 
                                "Unable to perform startup trigger action because " + 
                                    confEx.toString());
            }
        }
        catch (Throwable thr) {
            // Tracing runs inside its own try so that a failing logger cannot throw out of this
            // method.
            try {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, 
                                          TriggerStartupClass.class, 
                                          "triggerStartup()", 
                                          thr);
                }
            } catch (Throwable thrTwo) {
                // Failures while tracing are ignored
            }
        }
    }

    /**
     * Signals shutdown with the same wait-or-return choice as startup. The notice goes to the
     * bootstrap itself, there is no class-loader step, and the shutdown settings are read.
     */
    public static void triggerShutdown () {
        try {
            if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                traceLogger.entry(LogLevel.DEBUG_MID,
                                  TriggerStartupClass.class,
                                  "triggerShutdown()");
            }
            
            BcmBootstrap bootStrap =
                BcmBootstrap.getBcmBootstrap();

            if (bootStrap != null) {
                BcmAnchorIntf bcmAnchor =
                    bootStrap.getBcmAnchor();

                IGPEConfigInfoRoot configInfoRoot =
                    bcmAnchor.getConfigInfoRoot();

                IBCMConfigRoot bcmConfigRoot =
                    configInfoRoot.getBCMConfigRoot();

                IAsynchronousTriggerConfigInfo shutdownTriggerInfo =
                    bcmConfigRoot.getDCShutdownInfo();

                // Same handshake as startup: holding the lock until wait() means the receiver's
                // notify cannot arrive early.
                if (shutdownTriggerInfo.shouldWait() == true) {
                    Object notificationLock = new Object();

                    synchronized (notificationLock) {
                        bootStrap.
                            notifyShutdownEvent(notificationLock);
                        
                        try {
                            notificationLock.wait();
                        } catch (InterruptedException intEx) {
                            // Ignore
                        }
                    }
                } else {
                    // With null the shutdown notice is fire-and-forget.
                    bootStrap.
                        notifyShutdownEvent(null);
                }

                // Millisecond pause after notifying, taken only for positive values.
                if (shutdownTriggerInfo.getPostNotifyDelay() > 0) {
                    Thread.sleep(shutdownTriggerInfo.getPostNotifyDelay());
                }

                // Here the exit trace is written only when a bootstrap was found.
                if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                    traceLogger.exit(LogLevel.DEBUG_MID,
                                     TriggerStartupClass.class,
                                     "triggerShutdown()");
                }
            }
        }
        catch (Throwable thr) {
            // Logger failures are swallowed so that shutdown callers are never disturbed.
            try {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, 
                                          TriggerStartupClass.class, 
                                          "triggerShutdown()", 
                                          thr);
                }
            } catch (Throwable thrTwo) {
                // Failures while tracing are ignored
            }
        }
    }
}
