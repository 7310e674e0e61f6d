/*
 * Brackets the capture gateway servlet's navigation selection model transaction for subclasses and
 * reports its start, end and failure to the registered turbo listeners. The start method first
 * decides whether the request is edge or nested. It then asks the per-thread context to start the
 * transaction, saves the start time and notifies each listener whose visibility check accepts this
 * transaction. The end method relies on that saved start time to compute the elapsed time, then
 * notifies listeners in the same way. turboTransactionFailed sends failures of this transaction id
 * down the end path. A static block sets up the trace logger and the flag that gates debug
 * tracing.
 */
package com.ibm.tivoli.itcam.wsportal.callbacks.base;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.intf.ITurboWPSListener;

public abstract class WPSCaptureGatewayServletBase extends WPSCallbacksBase 
{
    // Version information
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-L62 \n" +
			"(C) Copyright IBM Corp. 2006 All Rights Reserved." +
			"US Government Users Restricted Rights - Use, duplication or" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
			"@(#)41   1.4   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/base/WPSCaptureGatewayServletBase.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 10/31/08 17:03:01";
	public static final String ID = "@(#)41 1.4 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/base/WPSCaptureGatewayServletBase.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 10/31/08 17:03:01"; 
    
    public static final String MAINT = "179605,184067,191538,191790";

    
    // Bootstrap logger for trace (audit or debug) setting
    public static final String TRACE_LOGGER =
	    "CYN.trc.wsportal.callbacks.base.WPSCaptureGatewayServletBase";
    /**
     * Shared by every instance and assigned once in the static block; ERROR logging reads it even
     * when traceEnabled is false.
     */
    public static ITraceLogger traceLogger; // we'll initialize this in a static initializer block
    /**
     * Stays false until the logger reports that it is initialized, so all DEBUG_MAX entry and exit
     * tracing is off until then.
     */
    private static boolean traceEnabled = false;
    
    /**
     * Class object for this type, filled by loadClass on first use and reused by the static block
     * and the logger callback.
     */
    static Class cachedClass;
    
    static {
        // Resolved before the try so the catch block can report against it; a lookup failure here
        // throws NoClassDefFoundError out of the initializer instead.
        Class thisClass = cachedClass != null ? cachedClass : (cachedClass = loadClass("com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSCaptureGatewayServletBase"));
        
        try {
	        // The callback may run after this block ends; each time the logger initializes, it
	        // recomputes traceEnabled from the logger's current DEBUG_MAX setting.
	        traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
	            public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)
	            {
	                final Class cls = cachedClass != null ? cachedClass : (cachedClass = loadClass("com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSCaptureGatewayServletBase"));
	                // Updates to traceEnabled are made while holding the Class object as the
	                // monitor.
	                synchronized(cls) {
	                	traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
	                }
	            }});
	            
	        // Runs only after logger setup succeeds; an exception from either call goes to the
	        // catch below.
	        BcmBootstrap.registerProductClass(thisClass);
        } catch (Throwable throwable) {
        	// Any failure while reporting is swallowed, so the static initializer completes and
        	// the class can still be used.
        	try {
        		final String METHOD = "static initializer";
	            BcmBootstrap.exceptionOccurred(thisClass, METHOD, throwable);
	            if (traceLogger.isLogging(LogLevel.ERROR))
	                traceLogger.exception(LogLevel.ERROR, thisClass, METHOD, throwable);
        	} catch (Throwable t) { /* swallow any exception */ }
        }
    }

    /**
     * Starts the navigation selection model turbo transaction and notifies
     * the listeners that see this kind of request.
     *
     * @param interestedPartiesString
     *            the interested parties string uniquely identifying the
     *            portal-instrumented component.
     * @param currentThread
     *            the per-thread context of the current request.
     * @param className
     *            the name of the class that contains the transaction.
     * @param methodName
     *            the name of the method that was invoked when the transaction
     *            code was triggered.
     * @param title
     *            the title passed on to the listeners.
     */
    protected void getSelectedNodeStartEventTurboTransaction
    (int interestedPartiesString,
     IPerThreadContext currentThread,
     String className,
     String methodName,
     String title) 
    {
    	final String METHOD = "getSelectedNodeStartEventTurboTransaction(int interestedPartiesString, IPerThreadContext currentThread, String className, String methodName, String title)";
        if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
        		new Integer(interestedPartiesString), currentThread, className, methodName, title });
         // 2 = nested request, 1 = edge request
         byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
 		// Decided before startTurboTransaction pushes this transaction, so a top level of -1 means
 		// no transaction is open on the thread yet. For example, -1 gives EDGE_REQUEST, while 0
 		// leaves NESTED_REQUEST.
 		if (currentThread.getTopTransactionStackLevel() == -1) {
 			requestType = ITurboAspectEventListener.EDGE_REQUEST;
 		}
 		
 		// 25 = navigation selection model transaction
 		if (currentThread.startTurboTransaction(
 				IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID,
 				this)) {
 			// Saved only when the transaction actually started; the end method subtracts this
 			// value to get the elapsed time.
 			currentThread.saveTurboTransactionStartTime();

 			// Copies the array reference so the loop works on one array even if the inherited
 			// field is replaced meanwhile.
 			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
 	        if (tempTurboListeners != null && tempTurboListeners.length > 0) {
 	        	int iNumListeners = tempTurboListeners.length;
 				for (int i = 0; i < iNumListeners; ++i) {
 					// Each registered listener must implement ITurboWPSListener, otherwise the
 					// cast throws. This method has no catch, so that exception reaches the caller.
 					final ITurboWPSListener nextListener = (ITurboWPSListener) tempTurboListeners[i];
 					boolean ownedByListener;
 					// The edge or nested form of the visibility query is chosen by requestType,
 					// and only a listener that returns true receives the event.
 					if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
 						ownedByListener = nextListener.edgeRequestsVisible(
 								IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID,
 								"NAVIGATIONSELECTIONMODELTITLE");
 					else
 						ownedByListener = nextListener.nestedRequestsVisible(
 								IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID,
 								"NAVIGATIONSELECTIONMODELTITLE");
 					
 					if (ownedByListener)
 						nextListener.wpsGatewayServletGetSelectedNodeStartEvent(
 								requestType, 
 								IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, 
 								currentThread, 
 								className,
 								methodName,
 								title,
 								null,
 								null);
 				}
     		}
 		}
        if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
        return;
    }

    /**
     * Notifies the listeners that see this kind of request of the end of the
     * navigation selection model turbo transaction.
     *
     * @param txnStatus
     *            the status the transaction ended with.
     * @param currentThread
     *            the per-thread context of the current request.
     * @param className
     *            the name of the class that contains the transaction.
     * @param methodName
     *            the name of the method that was invoked when the transaction
     *            code was triggered.
     * @param title
     *            the title passed on to the listeners.
     */
    protected void postGetSelectedNodeEndEventTurboTransactionComplete
    (int txnStatus,
     IPerThreadContext currentThread,
     String className,
     String methodName,
     String title) 
    {
    	final String METHOD = "postGetSelectedNodeEndEventTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, String className, String methodName,, String  title)";
        if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
        		new Integer(txnStatus), currentThread, className, methodName, title });
        
        // All listener work sits inside this try, so any Throwable is reported and logged rather
        // than rethrown. Listeners after the one that failed in the array are skipped.
        try {
	        ITurboAspectEventListener[] tempTurboListeners = turboListeners;
	        if (tempTurboListeners != null && tempTurboListeners.length > 0) {
	        	int iNumListeners = tempTurboListeners.length;
				// Nulls become empty strings only on this path, where listeners exist. For
				// example, turboTransactionFailed passes null for both, so listeners receive "".
				if (className == null) className = "";
				if (methodName == null) methodName = "";
	         // 2 = nested request, 1 = edge request
	         byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
	         // The transaction is already on the stack here, so edge means its level equals the
	         // current stack level, making it the thread's outermost transaction.
	         if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel()) {
	             requestType = ITurboAspectEventListener.EDGE_REQUEST;
	         }
	         currentThread.getTurboConsumerMask();
	         // Elapsed milliseconds, computed once and sent to every listener. For example, a
	         // saved start of 1000 and a current time of 1250 give a txnTime of 250.
	         long txnTime = System.currentTimeMillis() - currentThread.getTurboTransactionStartTime();
	 		for (int i = 0; i < iNumListeners; ++i) {
	 			final ITurboWPSListener nextListener = (ITurboWPSListener) tempTurboListeners[i];
	 			boolean ownedByListener;
				if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
					ownedByListener = nextListener.edgeRequestsVisible(
							IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID,
							"NAVIGATIONSELECTIONMODELTITLE");
				else
					ownedByListener = nextListener.nestedRequestsVisible(
							IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID,
							"NAVIGATIONSELECTIONMODELTITLE");
				 if (ownedByListener)
				 	nextListener.wpsGatewayServletGetSelectedNodeEndEvent(
				 			requestType, 
				 			IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, 
				 			currentThread, 
	 			        	className,
	 			        	methodName,
	 			        	title,	 			        
	 			        	txnStatus,
	 			        	txnTime,
	 			        	null,
	 			        	null
	 			        	);
	 		}
	        }
        } catch (Throwable t) {
            // getClass() reports the failure against the runtime subclass, not this base type.
            BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
            if (traceLogger.isLogging(LogLevel.ERROR))
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
        }
        if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
    }

	/**
	 * A failure of the navigation selection model transaction becomes an end notification with
	 * status 2, null names that later turn into "", and an empty title. Any other id goes to the
	 * superclass.
	 */
	public void turboTransactionFailed(short tranId,
			IPerThreadContext currentThread) {
		if (tranId == IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID) {
			// 2 = failed transaction status
			postGetSelectedNodeEndEventTurboTransactionComplete(
					2, currentThread,
					null, null, "");
		} else
			super.turboTransactionFailed(tranId, currentThread);
	}
	
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers in the static
     * block and its callback need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
