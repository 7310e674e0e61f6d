/*
 * Brackets portlet request transactions for subclasses and reports their start, end and failure to
 * the registered turbo listeners. startTurboPortalTransaction classifies the request as edge or
 * nested, starts the transaction in the per-thread context and saves its start time. It stores the
 * portlet name, title, url and user id in context slots, then notifies each listener that accepts
 * "PORTLETREQUEST". postTurboTransactionComplete computes the elapsed time, reads those slots back
 * and sends the end event. The per-thread context is the only channel between start and end. A
 * static block configures tracing the same way as the other callback bases.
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

/**
 * Base class for WebSphere Portal callbacks. It holds the portlet request
 * transaction start and end handling shared by its subclasses.
 */
public abstract class WPSPortalBaseClass extends WPSCallbacksBase
{   
    // Version information
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-L62 \n" +
			"(C) Copyright IBM Corp. 2006 All Rights Reserved." +
			"US Government Users Restricted Rights - Use, duplication or" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
			 "@(#)42   1.5   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/base/WPSPortalBaseClass.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 10/31/08 17:03:04";
	public static final String ID = "@(#)42 1.5 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/base/WPSPortalBaseClass.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 10/31/08 17:03:04"; 
	   
    public static final String MAINT = "179605,183075,184067,191538,191790";
    
    // Bootstrap logger for trace (audit or debug) setting
    public static final String TRACE_LOGGER =
	    "CYN.trc.wsportal.callbacks.base.WPSPortalBaseClass";
    /**
     * Assigned once in the static block and used for ERROR logging regardless of traceEnabled.
     */
    public static ITraceLogger traceLogger; // we'll initialize this in a static initializer block
    /**
     * False until the logger callback runs; it gates only the DEBUG_MAX entry and exit traces.
     */
    private static boolean traceEnabled = false;
    
    /**
     * Lazily loaded Class object for this type, shared by the static block and the logger
     * callback.
     */
    static Class cachedClass;
    
    static {
        // Resolved outside the try so the catch can name the class; a failure here escapes as
        // NoClassDefFoundError.
        Class thisClass = cachedClass != null ? cachedClass : (cachedClass = loadClass("com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSPortalBaseClass"));
        
        try {
	        // Whenever the logger reports initialization, traceEnabled is recomputed under the
	        // Class object's monitor.
	        traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
	            public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)
	            {
	                final Class cls = cachedClass != null ? cachedClass : (cachedClass = loadClass("com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSPortalBaseClass"));
	                synchronized(cls) {
	                	traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
	                }
	            }});
	            
	        BcmBootstrap.registerProductClass(thisClass);
        } catch (Throwable throwable) {
        	// A failure while reporting the original exception is swallowed, so the class still
        	// finishes initializing.
        	try {
        		final String METHOD = "static initializer";
	            BcmBootstrap.exceptionOccurred(thisClass, METHOD, throwable);
	            if (traceLogger.isLogging(LogLevel.ERROR))
	                traceLogger.exception(LogLevel.ERROR, thisClass, METHOD, throwable);
        	} catch (Throwable t) { /* swallow any exception */ }
        }
    }

    /**
     * Utility function which can be called by the portal-specific instrumentation 
     * to update information in the per-thread context for a portal transaction
     * and notify the portal transaction level listeners
     */
    protected void startTurboPortalTransaction(
    		int interestedPartiesString, 
    		IPerThreadContext currentThread,
    		String className,
    		String methodName,    		
    		String portletName,
    		String title,
    		String url,
    		String userId
    		)
    {
    	final String METHOD = "startTurboPortalTransaction(int interestedPartiesString, IPerThreadContext currentThread, String className, String methodName, String title, String url, String userId)";
        if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
        		new Integer(interestedPartiesString), currentThread, 		
        		className,
        		methodName,
        		portletName,
        		title,
        		url,
        		userId
        		});
    	// 2 = nested request, 1 = edge request
    	byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
		// Checked before this transaction is started, so -1 (nothing open on the thread) marks the
		// outermost, edge request.
		if (currentThread.getTopTransactionStackLevel() == -1) {
			requestType = ITurboAspectEventListener.EDGE_REQUEST;
		}
		// 16 = portlet request transaction
		if (currentThread.startTurboTransaction(
				IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
				this)) {
			// Stored only after a successful start; postTurboTransactionComplete subtracts it from
			// the current time.
			currentThread.saveTurboTransactionStartTime();

			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
	        // The slots below are written only when at least one listener is registered; the end
	        // method reads the same four slots back.
	        if (tempTurboListeners != null && tempTurboListeners.length > 0) {
				  // context slots 4..7: portlet name, title, url, user id
				  currentThread.setContextInfo(
				       4,
				       portletName);
				  currentThread.setContextInfo(
					       5,
					       title);
				  currentThread.setContextInfo(
					       6,
					       url);
				  currentThread.setContextInfo(
					       7,
					       userId);
	        	int iNumListeners = tempTurboListeners.length;
				for (int i = 0; i < iNumListeners; ++i) {
					// Every listener must implement ITurboWPSListener; a failed cast here is not
					// caught and propagates to the caller.
					final ITurboWPSListener nextListener = (ITurboWPSListener) tempTurboListeners[i];
					boolean ownedByListener;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
						ownedByListener = nextListener.edgeRequestsVisible(
								IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
								"PORTLETREQUEST");
					else
						ownedByListener = nextListener.nestedRequestsVisible(
								IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
								"PORTLETREQUEST");
					
					// Only listeners whose visibility check accepted the request type get the
					// start event, with the same values just stored in the context.
					if (ownedByListener)
						nextListener.wpsPortalStartEvent(
									requestType, 
									IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
									currentThread,
									className, 
									methodName,
									className, 
									portletName,
									title,
									url,
									userId,
									null,
									null
									);
				}
    		}
		}
		return;
    }
    
    /**
     * Utility function for collecting information and notifying listeners of the
     * completion of a portlet request transaction
     */
    protected void postTurboTransactionComplete
    (int txnStatus, 
    		short txnId,
    		IPerThreadContext currentThread,
    		String className, 
    		String methodName
    		) 
    {
    	
    	final String METHOD = "postTurboTransactionComplete(int txnStatus, short tranId, IPerThreadContext currentThread, String className, String methodName)";
        // txnId appears only in this trace. Listeners always receive the portlet request
        // transaction id constant.
        if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
        		new Integer(txnStatus), new Short(txnId), currentThread, className, methodName });
        
        // Any Throwable from the loop is reported and logged, not rethrown. Listeners later in the
        // array then get no end event.
        try {
	        ITurboAspectEventListener[] tempTurboListeners = turboListeners;
	        if (tempTurboListeners != null && tempTurboListeners.length > 0) {
	        	int iNumListeners = tempTurboListeners.length;
				if (className == null) className = "";
			    if (methodName == null) methodName = "";
			    // 2 = nested request, 1 = edge request
			    byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
			    // With the transaction still on the stack, an edge request is one whose top level
			    // equals the current stack level.
			    if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel()) {
			         requestType = ITurboAspectEventListener.EDGE_REQUEST;
			    }
			    // Computed once for all listeners. For example, a saved start of 5000 and a
			    // current time of 5040 give 40 ms.
			    long txnTime = System.currentTimeMillis() - currentThread.getTurboTransactionStartTime();
				for (int i = 0; i < iNumListeners; ++i)	{
					final ITurboWPSListener nextListener = (ITurboWPSListener) tempTurboListeners[i];
					boolean ownedByListener;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
						ownedByListener = nextListener.edgeRequestsVisible(
								IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
								"PORTLETREQUEST");
					else
						ownedByListener = nextListener.nestedRequestsVisible(
								IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
								"PORTLETREQUEST");
					 // The context slots are cast to String; a slot holding another type throws
					 // ClassCastException, which the catch below handles.
					 if (ownedByListener)
						nextListener.wpsPortalEndEvent(
								requestType, 
								IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID,
								currentThread,
								className,
								methodName,
								className,
								(String) currentThread.getContextInfo(4),
								(String) currentThread.getContextInfo(5),
								(String) currentThread.getContextInfo(6),
								(String) currentThread.getContextInfo(7),
								txnStatus,
								txnTime,
								null,
								null
								);
		 		}
	        }
        } catch (Throwable t) {
            BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
            if (traceLogger.isLogging(LogLevel.ERROR))
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
        }
        if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
    }

	/**
	 * Only the portlet request id is routed to the end path with status 2 and null names, which
	 * become "" there; any other id is passed to the superclass.
	 */
	public void turboTransactionFailed(short tranId, IPerThreadContext currentThread) {
	    if(tranId == IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID)
		{
	    	// 2 = failed transaction status
	    	postTurboTransactionComplete(
	    			2, 
	    			tranId,
	    			currentThread,
	    			null,
	    			null
	    			);
		}
		else
			super.turboTransactionFailed(tranId, currentThread);
	}

    /**
     * Wraps ClassNotFoundException as NoClassDefFoundError so static code can call it without
     * declaring a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
