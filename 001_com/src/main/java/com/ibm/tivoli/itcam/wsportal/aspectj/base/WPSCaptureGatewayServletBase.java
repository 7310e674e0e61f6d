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

/**
 * Reports the start and end of the getSelectedNode transaction (ID 25)
 * to the turbo listeners.
 */
public abstract class WPSCaptureGatewayServletBase extends WPSAspectBase
	implements IWASPortalAspectConstants
{
	/** Copyright notice */
	public static final String COPYRIGHT =
	    "Licensed Materials - Property of IBM" +
	    "5724-L62 \n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
	    "US Government Users Restricted Rights - Use, duplication or" +
	    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
	    "@(#)33   1.3   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/aspectj/base/WPSCaptureGatewayServletBase.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 15:12:21";

	/** Product ID constant */
	public static final String ID =
		"@(#)33 1.3 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/aspectj/base/WPSCaptureGatewayServletBase.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 15:12:21";

	/** Maintenance Level String */
	public static final String MAINT = "168114,170095,184067";

	/** Trace Logger name */
	public static final String TRACE_LOGGER = "CYN.trc.wasportal.aspectj.WPSCaptureGatewayServletBase";
	
	/** Trace logger */
	public static ITraceLogger traceLogger;
	
	/** Is DEBUG_MAX trace enabled? */
	private static boolean traceEnabled = false;
	
	// Initialize the trace logger and class data
    static Class cachedWPSCaptureGatewayServletBaseClass;
    static 
    {
        Class thisClass = cachedWPSCaptureGatewayServletBaseClass==null?(cachedWPSCaptureGatewayServletBaseClass=loadClass("com.ibm.tivoli.itcam.wsportal.aspectj.base.WPSCaptureGatewayServletBase")):cachedWPSCaptureGatewayServletBaseClass;
		try
		{
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
			traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
			
			// Registers the product class with the bootstrap mechanism.
			BcmBootstrap.registerProductClass(thisClass);
		}
		catch(Throwable t)
		{
			try
			{
				final String METHOD = "static initializer";
				BcmBootstrap.exceptionOccurred(thisClass, METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, thisClass, METHOD, t);
			}
			catch(Throwable e) {}
		}
    }
    
	/**
	 * Starts the getSelectedNode turbo transaction and calls the start event on each
	 * listener for which the request is visible.
	 * Callers of this method should have determined before hand that the listeners are ITurboWPSListener objects.
	 */
	protected void getSelectedNodeStartEventTurboTransaction(IPerThreadContext currentThread, String className, String methodName, String title)
	{
		// This is a copy of startTurboTransaction with ID 25 fixed and the title passed through to
		// a dedicated listener event.
		final String METHOD = "getSelectedNodeStartEventTurboTransaction(IPerThreadContext currentThread, String className, String methodName, String title)";
		if (traceEnabled)
		{
			Object args[] = {currentThread, className, methodName, title};
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, args);
		}
		
		// Transaction always starts at NESTED (2) to start with
		byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
		// If there is no transaction context yet (-1) then the current request is an EDGE (1)
		if (currentThread.getTopTransactionStackLevel() == -1)
		{
			requestType = ITurboAspectEventListener.EDGE_REQUEST;
		}
		
		// 25 is the same ID that getTranName maps to NAVIGATIONSELECTIONMODELTITLE, and
		// turboTransactionFailed below routes on it.
		if ( currentThread.startTurboTransaction(WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, this) )
		{
			// Transaction ID start was done successfully. 
			// Call startEvent on all registrants of this transaction ID
			// The listeners must know that they are ITurboWPSListener objects
			currentThread.saveTurboTransactionStartTime();
			
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			
			if ((tempTurboListeners != null) && (tempTurboListeners.length > 0))
			{
				int iNumListeners = tempTurboListeners.length;
				ITurboWPSListener nextListener;
	
				for (int i = 0; i < iNumListeners; i++) {
					// An unchecked cast: a non-ITurboWPSListener throws, and nothing in this
					// method catches it.
					nextListener = (ITurboWPSListener) tempTurboListeners[i];
					
					// For each registrant, check if requests showing as EDGE or NESTED
					// for the corresponding transaction ID should be visible to the plugin listener
					boolean shouldPass;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
						// The name string is duplicated from WPSAspectBase.getTranName and must
						// stay in step with it.
						shouldPass = nextListener.edgeRequestsVisible(WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLETGETSELECTEDNODE_TRANSACTION_NAME);
					}
					else {
						shouldPass = nextListener.nestedRequestsVisible(WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLETGETSELECTEDNODE_TRANSACTION_NAME);
					}
					// Are the requests visible at all? If they are, call start-event
					if (shouldPass)
					{
						// Call the start event on the registrant
						nextListener.wpsGatewayServletGetSelectedNodeStartEvent(requestType, WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, currentThread, className, methodName, title, null, null);
					}
				}
			}
		}
		if (traceEnabled)
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}
	
	/**
	 * Calls the getSelectedNode end event on each listener for which the request is visible.
	 * Callers of this method should have determined before hand that the listeners are ITurboWPSListener objects.
	 */
	protected void postGetSelectedNodeEndEventTurboTransactionComplete(int txnStatus,
		IPerThreadContext currentThread, JoinPoint.StaticPart jpsp, String title)
	{
		final String METHOD = "postGetSelectedNodeEndEventTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, JoinPoint.StaticPart jpsp, String  title)";
		if (traceEnabled)
		{
			Object args[] = {new Integer(txnStatus), currentThread, jpsp, title};
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, args);
		}
		
		try
		{
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;

			if ((tempTurboListeners != null) && (tempTurboListeners.length > 0))
			{
				int iNumListeners = tempTurboListeners.length;
				
				String className = "";
				String methodName = "";
				
				// jpsp is null when called from turboTransactionFailed, which leaves the names
				// empty.
				if (jpsp != null)
				{
					className = jpsp.getSignature().getDeclaringTypeName();
					methodName = jpsp.getSignature().getName();
				}
				
				// NESTED (2) unless found to be an EDGE (1)
				byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
				// If the stack level currently is the same as the stack level determined when starting the transaction,
				// then the request is an edge
				
				if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel())
				{
					requestType = ITurboAspectEventListener.EDGE_REQUEST;
				}
				
				// This is measured from the start time saved by
				// getSelectedNodeStartEventTurboTransaction; its value is only meaningful after a
				// successful start.
				long duration = System.currentTimeMillis() - currentThread.getTurboTransactionStartTime();
				
				ITurboWPSListener nextListener;
				
				for (int i = 0; i < iNumListeners; i++) {
					nextListener = (ITurboWPSListener) tempTurboListeners[i];
					// Once again, check if edge/nested requests are visible and call the end event only then
					boolean shouldPass;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
						shouldPass = nextListener.edgeRequestsVisible(WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLETGETSELECTEDNODE_TRANSACTION_NAME);
					}
					else {
						shouldPass = nextListener.nestedRequestsVisible(WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLETGETSELECTEDNODE_TRANSACTION_NAME);
					}
					// Are the requests visible at all? If they are, call end-event
					if (shouldPass)
					{
						// Call the end event on the registrant
						nextListener.wpsGatewayServletGetSelectedNodeEndEvent(requestType, WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID, currentThread, className, methodName, title, txnStatus, duration, null, null);
					}
				}
			}
		}
		catch(Throwable t)
		{
			BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
			if (traceLogger.isLogging(LogLevel.ERROR))
				traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
		}
		if (traceEnabled)
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}
	
	public void turboTransactionFailed(short tranId, IPerThreadContext currentThread)
	{
		// Only ID 25 takes the title-carrying end event, with an empty title; every other ID falls
		// back to the generic end event.
		if (tranId == WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID) {
			// 2 is the failed transaction status
			postGetSelectedNodeEndEventTurboTransactionComplete(2, currentThread, null, "");
		}
		else {
			// Let the WPSAspectBase version handle this
			super.turboTransactionFailed(tranId, currentThread);
		}
	}
	
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
