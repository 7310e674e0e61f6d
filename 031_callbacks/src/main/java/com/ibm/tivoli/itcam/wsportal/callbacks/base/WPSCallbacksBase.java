/*
 * Base class for callbacks that turn WPS request interception into turbo transaction start and end
 * events for registered ITurboWPSListener objects. The constructor caches the aspect manager, its
 * turbo-mode flag and the thread context store. startTurboTransaction opens a turbo transaction on
 * an IPerThreadContext, records its start time and sends start events. afterWPSRequestInstance and
 * afterWPSRequestThrowingInstance flush the per-thread request stack to a callback id, close any
 * open turbo transaction through postTurboTransactionComplete with status 0 or 2, and pop the
 * context. Before each event, every listener is asked whether edge or nested requests of that
 * transaction id are visible to it.
 */
package com.ibm.tivoli.itcam.wsportal.callbacks.base;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.intf.ITurboWPSListener;

/**
 *
 * We should be very careful here!
 *
 * ONLY local methods should be used!
 *
 */
public abstract class WPSCallbacksBase extends AspectBase implements ITurboTransactionGenerator {

    /**
     * Assigned in the constructor from AspectManagerBoot.getInstance(); turboMode and tcs are both
     * read from it there.
     */
    protected IAspectManagerBoot mgr;               // don't forget to assign!

    /**
     * Snapshot of mgr.turboModeEnabled() taken at construction; it stays false if the constructor
     * fails before that call, and then isTurboModeSupported answers false and the after-methods
     * send no end events.
     */
    protected boolean turboMode;

    /**
     * Source of the per-thread context that afterWPSRequestInstance and
     * afterWPSRequestThrowingInstance look up for the calling thread.
     */
    protected IThreadContextStore tcs;

    public static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft" + "5724-L62 \n" +
		"(C) Copyright Examplesoft Corp. 2006 All Rights Reserved." +
		"US Government Users Restricted Rights - Use, duplication or" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp." +
		"@(#)32   1.1   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/aspectj/base/WPSAspectBase.java, am_ppe.probe_ws, itcam61 1/15/07 11:48:48";

	public static final String ID =
		"@(#)" +
        "40 " +
        "1.5" +
        " ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/base/WPSCallbacksBase.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:58:14";

	public static final String MAINT =
		"179605,184067,191538,191790,197481,197481";

	/**
	 * Logger name handed to ProxyLogger.getTraceLogger in the static initializer.
	 */
	public final static String TRACE_LOGGER = "CYN.trc.wsportal.callbacks.base.WPSCallbacksBase";

	/**
	 * Set once by the static initializer; every trace call in this class goes through it.
	 */
	public static ITraceLogger traceLogger;

	/**
	 * Stays false until the logger-initialized callback sets it to whether DEBUG_MAX logging is
	 * on; it gates the entry and exit traces of the transaction and after-request methods, while
	 * the constructor and isTurboModeSupported ask traceLogger directly.
	 */
	private static boolean traceEnabled = false;

	// Get a reference to the trace logger.
	static {
		// Now, create a ref to trace logger in a try/catch block to ensure
		// an exception cannot make it to the BCM layer.
		Class thisClass = WPSCallbacksBase.class;
		try {
			// The anonymous recipient is called once the logger is ready, so traceEnabled reflects
			// the real DEBUG_MAX setting only from then on.
			traceLogger = ProxyLogger.getTraceLogger(
						TRACE_LOGGER,
						new ITraceLoggerInitNotifyRecipient() {
							public void notifyTraceLoggerInitialized(
									ITraceLogger traceLogger) {
								// The update is made under the class lock.
								synchronized (WPSCallbacksBase.class) {
								    traceEnabled = traceLogger.isLogging(
											LogLevel.DEBUG_MAX);
								}
							}

					});
			// Registers this class with BcmBootstrap only if obtaining the logger did not throw.
			BcmBootstrap.registerProductClass(thisClass);
		} catch (Throwable t) {
			// All that we can do here is handle the exception. :-\
			try {
				String METHOD = "static initializer";
				BcmBootstrap.exceptionOccurred(
					thisClass,METHOD, t);
				// The inner catch swallows anything thrown while reporting, so class
				// initialization never fails because of this block.
				if ( traceLogger.isLogging(LogLevel.ERROR) ) {
					traceLogger.exception(LogLevel.ERROR, thisClass, METHOD, t);
				}
			} catch (Throwable t2) {
			   // Do nothing...
			}
		}
	}

    /**
     * Public constructor.
     */
    public WPSCallbacksBase()  {
        // Name used only in trace and error reports.
        String method = "WPSCallbacksBase()";
		try {
			// Enter the method that allows tracing.
			if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
				traceLogger.entry(LogLevel.DEBUG_MAX,
					this, method);
			}
            // obtain the aspect manager in order to apply turbo mode
            mgr = AspectManagerBoot.getInstance();
            // Read once here, so later changes to the manager's turbo setting do not reach this
            // instance.
            turboMode  = mgr.turboModeEnabled();
            tcs = mgr.getThreadContextStore();
			// Exit the method that allows tracing.
			if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
				traceLogger.exit(LogLevel.DEBUG_MAX,
					this, method);
			}
		} catch (Throwable tt) {
			// A failure here is reported and swallowed; the object is still created, with fields
			// possibly left unassigned.
			try {
				BcmBootstrap.exceptionOccurred(
					this.getClass(),method, tt);
				if ( traceLogger.isLogging(LogLevel.ERROR) ) {
					traceLogger.exception(LogLevel.ERROR, this, method, tt);
				}
			} catch (Throwable t) {
			   // Do nothing...
			}
		}
    }

    /**
     * Maps a transaction id to the name passed to listener visibility checks, for example the
     * CAPTURELOGIN id gives "LOGIN"; several names differ from their constants, such as
     * GETSELECTEDNODE giving "NAVIGATIONSELECTIONMODELTITLE". Any id not listed yields the empty
     * string.
     */
    private static String getTranName(short tranId) {
        String tranName = "";
        switch (tranId) {
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID:
        		tranName = "PORTLETREQUEST";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONLEGACY_TRAN_ID:
        		tranName = "PORTLETACTIONLEGACY";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRAN_ID:
        		tranName = "PORTLETACTIONSTD";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGERENDERING_TRAN_ID:
        		tranName = "PAGERENDERING";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGELOADING_TRAN_ID:
        		tranName = "PAGELOADINGBEFORE";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_LOADSUBTREE_TRAN_ID:
        		tranName = "MODELBUILDINGLOADSUBTREE";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_MAKEVALID_TRAN_ID:
        		tranName = "MODELBUILDINGMAKEVALID";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURELOGIN_TRAN_ID:
        		tranName = "LOGIN";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETDOGET_TRAN_ID:
        		tranName = "GATEWAYSERVLETDOGET";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID:
        		tranName = "NAVIGATIONSELECTIONMODELTITLE";
        		break;
        	case IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURAUTHORIZATION_TRAN_ID:
        		tranName = "AUTHORIZATION";
        		break;
        	default:
        		break;
        }

		return tranName;
    }

    /**
     * Transaction Start event
     *
     */
    protected void startTurboTransaction (int interestedPartiesString,
                                                short tranId,
                                                IPerThreadContext currentThread,
                                                String className,
                                                String methodName) {

		// The method name used for tracing.
		String METHOD =
			"startTurboTransaction(int interestedPartiesString, " +
			                      "short tranId, " +
			                      "IPerThreadContext currentThread, " +
			                      "String className, " +
			                      "String methodName)";

		// Uses the cached traceEnabled flag rather than querying the logger on each call.
		if ( traceEnabled ) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD,
					new Object[] {
			            new Integer(interestedPartiesString),
			            new Short(tranId),
                        currentThread,
                        className,
                        methodName});
		}

        // 1 = edge request, 2 = nested request
        byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
        // A top transaction stack level of -1 means no turbo transaction is open on this thread
        // yet, so this request is the edge; the level is read before
        // currentThread.startTurboTransaction is called.
        if (currentThread.getTopTransactionStackLevel() == -1) {
            requestType = ITurboAspectEventListener.EDGE_REQUEST;
        }

        // Listeners hear about the start only when the context accepts the transaction; otherwise
        // the method only traces.
        if (currentThread.startTurboTransaction(tranId, this)) {

              // Record that turbo transaction started here.
              currentThread.saveTurboTransactionStartTime();

              // Reads the field once so the whole loop works on a single array even if
              // turboListeners is replaced meanwhile.
              ITurboAspectEventListener[] tempTurboListeners = turboListeners;

              if ( tempTurboListeners != null && tempTurboListeners.length > 0) {

                  int iNumListeners = tempTurboListeners.length;

                     for (int i = 0; i < iNumListeners; i++) {
                         // isTurboModeSupported answers true only for ITurboWPSListener instances,
                         // which is the type this cast expects.
                         ITurboWPSListener nextListener = (ITurboWPSListener) tempTurboListeners[i];
                         boolean shouldPass;
                         if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
                             // The edge or nested visibility check is chosen from requestType, and
                             // a listener receives wpsStartEvent only when that check returns
                             // true; the last two event arguments are always null.
                             shouldPass = nextListener.edgeRequestsVisible(tranId, getTranName(tranId));
                         } else {
                             shouldPass = nextListener.nestedRequestsVisible(tranId, getTranName(tranId));
                         }
                         if (shouldPass) {
                             nextListener.wpsStartEvent(requestType, tranId, currentThread, className, methodName, null, null);
                         }
                     }

              }
        }

		if ( traceEnabled ) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
    }


     /**
         * Transaction End event
         *
         */
        protected void postTurboTransactionComplete (int txnStatus, short tranId,
                                               IPerThreadContext currentThread,
                                               String className, String methodName)   {
    		// The method name used for tracing.
    		String METHOD =
    			"postTurboTransactionComplete(int txnStatus, " +
    			                      "short tranId, " +
    			                      "IPerThreadContext currentThread, " +
    			                      "String className, " +
    			                      "String methodName)";

    		if ( traceEnabled ) {
    			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD,
    					new Object[] {
    			            new Integer(txnStatus),
    			            new Short(tranId),
                            currentThread,
                            className,
                            methodName});

    		}

          	// The try should be as late as possible in the method.
          	// It's better to do nothing here than to throw an exception.
     		try {

      			// Same single read of the listener array as in startTurboTransaction; with no
      			// listeners nothing else in the try runs.
      			ITurboAspectEventListener[] tempTurboListeners = turboListeners;

     			if ( tempTurboListeners != null && tempTurboListeners.length > 0 ) {

     				// Loop through any listeners that want this type of event
     				// and notify them.
     				int iNumListeners = tempTurboListeners.length;

                    // 1 = edge request, 2 = nested request
                    byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
                    // in order to avoid NPE...
                    if (className == null) {
                        // Null names are replaced so listeners never receive null; this is how
                        // turboTransactionFailed's nulls reach them.
                        className = "";
                    }
                    if (methodName == null) {
                        methodName = "";
                    }

                    // The end-side test differs from the start side: the transaction counts as an
                    // edge when the top transaction level equals the current stack level, meaning
                    // this end closes the outermost transaction.
                    if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel()) {
                        requestType = ITurboAspectEventListener.EDGE_REQUEST;
                    }

                    currentThread.getTurboConsumerMask();
                    // Elapsed milliseconds since saveTurboTransactionStartTime; for example a
                    // start saved at 1000 and an end at 1250 gives 250, and the same value is sent
                    // to every listener.
                    long duration = System.currentTimeMillis() - currentThread.getTurboTransactionStartTime();

     				for (int i = 0; i < iNumListeners; i++) {

                         // Each listener gets its own visibility check, so one transaction can
                         // reach some listeners and not others.
                         ITurboWPSListener nextListener = (ITurboWPSListener) tempTurboListeners[i];
                         boolean shouldPass;
                         if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
                             shouldPass = nextListener.edgeRequestsVisible(tranId, getTranName(tranId));
                         } else {
                             shouldPass = nextListener.nestedRequestsVisible(tranId, getTranName(tranId));
                         }
                         if (shouldPass) {
                             // txnStatus is passed through unchanged: the callers in this class
                             // send 0 for success and 2 for failure.
                             nextListener.wpsEndEvent(requestType, tranId, currentThread,
                                            className, methodName, txnStatus,
                                            duration,
                                            null,
                                            null);
                         }

     				}
     			}

     		} catch (Throwable t) {
     			// All that we can do here is handle the exception. :-\
     			BcmBootstrap.exceptionOccurred(
     				this.getClass(),METHOD, t);
     			// Listener errors end the loop early, so later listeners miss this end event, but
     			// nothing propagates to the caller.
     			if ( traceLogger.isLogging(LogLevel.ERROR) ) {
     				traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
     			}

     		}
    		if ( traceEnabled ) {
     				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
    		}

        }

    	/**
    	 * Accepts a listener only when turbo mode was enabled at construction and the listener is
    	 * an ITurboWPSListener; tracing here is at DEBUG_MIN, not DEBUG_MAX.
    	 */
    	public boolean isTurboModeSupported(ITurboAspectEventListener listener) {

    		// The method name used for tracing.
    		String METHOD =
    			"isTurboModeSupported(ITurboAspectEventListener listener)";

    		// Enter the method that allows tracing.
    		if ( traceLogger.isLogging(LogLevel.DEBUG_MIN) ) {
    			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD, listener);
    		}

     		boolean bReturn = false;

     		// We need to check if the listener is a turbo listener.
     		// For WPS, the listener should be an instance of
     		// ITurboWPSListener
     		if (this.turboMode &&
     		    (listener instanceof ITurboWPSListener)) {

     			bReturn = true;

     		}

    		// Exit the method that allows tracing.
    		if ( traceLogger.isLogging(LogLevel.DEBUG_MIN) ) {
    			traceLogger.exit(
    				LogLevel.DEBUG_MIN, this, METHOD, bReturn);
    		}

            return bReturn;
    	}

        /**
         * Sends an end event with status 2 and no class or method name;
         * postTurboTransactionComplete substitutes empty strings before any listener sees them.
         */
        public void turboTransactionFailed(short tranId, IPerThreadContext currentThread) {
            // status 2 = failure
            postTurboTransactionComplete(2,
                                         tranId,
                                         currentThread,
                                         null,        // class name not available here
                                         null);       // method name not available here

        }

        /**
         * Normal-return handler: nothing happens unless flushRequestsOnStackTo returns true for
         * this callback id.
         */
        protected void afterWPSRequestInstance(String className, String methodName, short callbackId) {
            String method = "afterWPSRequestInstance(String className, String methodName)";
    		try {
    			// Enter the method that allows tracing.
    			if ( traceEnabled ) {
    				traceLogger.entry(LogLevel.DEBUG_MAX,
    					this, method, new Object[] {className, methodName, new Short (callbackId)});
    			}

                // The context belongs to the calling thread, so the call must happen on the thread
                // that ran the request.
                IPerThreadContext currentThread = tcs.getContextForCurrentThread();
                if (currentThread.flushRequestsOnStackTo(callbackId)) {
                    // terminate transaction if not nested
                    short turboTranId = currentThread.getTurboTransactionId();
                    // A transaction id of zero or less means no turbo transaction is open, so no
                    // end event is sent, but the context is still popped.
                    if (turboMode && (turboTranId > 0)) {
                        // status 0 = success
                        postTurboTransactionComplete (
                                0,
                                turboTranId,
                                currentThread,
                                className,
                                methodName);
                    }

                    // Popping comes after the end event, so postTurboTransactionComplete still
                    // sees the stack levels it compares to decide edge or nested.
                    currentThread.pop (true);
                }

    			// Exit the method that allows tracing.
    			if ( traceEnabled ) {
    				traceLogger.exit(LogLevel.DEBUG_MAX,
    					this, method);
    			}
    		} catch (Throwable tt) {
    			try {
    				BcmBootstrap.exceptionOccurred(
    					this.getClass(),method, tt);
    				if ( traceLogger.isLogging(LogLevel.ERROR) ) {
    					traceLogger.exception(LogLevel.ERROR,
    						this, method, tt);
    				}
    			} catch (Throwable t) {
    			   // Do nothing...
    			}
    		}
        }

        /**
         * Throwing-return handler; it matches afterWPSRequestInstance except that it records the
         * throwable, reports status 2 and pops with false.
         */
        protected void afterWPSRequestThrowingInstance(String className, String methodName, Throwable t, short callbackId) {
            String method = "afterWPSRequestThrowingInstance(String className, String methodName, Throwable t)";
    		try {
    			// Enter the method that allows tracing.
    			if ( traceEnabled ) {
    				traceLogger.entry(LogLevel.DEBUG_MAX,
    					this, method, new Object[] {className, methodName, t, new Short (callbackId)});
    			}

                IPerThreadContext currentThread = tcs.getContextForCurrentThread();
                if (currentThread.flushRequestsOnStackTo(callbackId)) {
                    // terminate transaction if not nested
                    currentThread.setException (t);
                    short turboTranId = currentThread.getTurboTransactionId();
                    if (turboMode && (turboTranId > 0)) {
                        // status 2 = failure
                        postTurboTransactionComplete (
                                2,
                                turboTranId,
                                currentThread,
                                className,
                                methodName);
                    }
                    // Called whenever the flush returned true, whether or not an end event was
                    // sent.
                    currentThread.pop (false);
                }

    			// Exit the method that allows tracing.
    			if ( traceEnabled ) {
    				traceLogger.exit(LogLevel.DEBUG_MAX,
    					this, method);
    			}
    		} catch (Throwable tt) {
    			// Any failure, including one raised while reporting, is swallowed so it cannot
    			// reach the intercepted request.
    			try {
    				BcmBootstrap.exceptionOccurred(
    					this.getClass(),method, tt);
    				if ( traceLogger.isLogging(LogLevel.ERROR) ) {
    					traceLogger.exception(LogLevel.ERROR,
    						this, method, tt);
    				}
    			} catch (Throwable t2) {
    			   // Do nothing...
    			}
    		}
        }

}
