package com.ibm.tivoli.itcam.wsportal.aspectj.base;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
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

import org.aspectj.lang.JoinPoint;

/**
 * Base class for all WebSphere Portal Server aspect classes.
 * Defines fields and methods common to all WPS aspect classes
 */
public abstract class WPSAspectBase extends AspectBase
	implements IWASPortalAspectConstants, ITurboTransactionGenerator
{
	/** Copyright notice */
	public static final String COPYRIGHT =
	    "Licensed Materials - Property of IBM" +
	    "5724-L62 \n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
	    "US Government Users Restricted Rights - Use, duplication or" +
	    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
	    "@(#)32   1.1   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/aspectj/base/WPSAspectBase.java, am_ppe.probe_ws, itcam61 1/15/07 11:48:48";

	/** Product ID constant */
	public static final String ID =
		"@(#)32 1.3 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/aspectj/base/WPSAspectBase.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 15:12:19";

	/** Maintenance Level String */
	public static final String MAINT = "168114,170095,184067";

	/** Trace Logger name */
	public static final String TRACE_LOGGER = "CYN.trc.wasportal.aspectj.WPSAspectBase";
	
	/** Trace logger */
	public static ITraceLogger traceLogger;
	
	/** Is DEBUG_MAX trace enabled? */
	private static boolean traceEnabled = false;
	
	/** Aspect Manager instance */
	protected IAspectManagerBoot mgr;
	
	/** Thread context store instance */
	protected IThreadContextStore tcs;
	
	/** Is transaction started in aspect running in Turbo Mode or not? */
	protected boolean turboMode;
	
	// Initialize the trace logger and class data
    static Class cachedWPSAspectBaseClass;
    static 
    {
        // The class literal is obtained by name and cached in a static field, so the lookup runs
        // at most once; a missing class surfaces as NoClassDefFoundError from loadClass, outside
        // the try below.
        Class thisClass = cachedWPSAspectBaseClass==null?(cachedWPSAspectBaseClass=loadClass("com.ibm.tivoli.itcam.wsportal.aspectj.base.WPSAspectBase")):cachedWPSAspectBaseClass;
    	
    	   			
		try
		{
			// Any failure here, including a null logger, is caught below so that class
			// initialization never fails and the aspect still loads.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
			traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
			
			// Registers the product class with the bootstrap mechanism.
			BcmBootstrap.registerProductClass(thisClass);
		}
		catch(Throwable t)
		{
			// The nested catch swallows everything, because traceLogger may itself be null when
			// the first call failed, and an exception escaping a static initializer would make the
			// class unusable.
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
     * Constructor.  Gets a reference to the aspect manager and the thread context
     * store.
     */
    public WPSAspectBase()
    {
    	final String METHOD = "WPSAspectBase()";
    	try
    	{
			// If the logger failed to initialize, this throws, is caught below, and mgr, tcs and
			// turboMode keep their defaults (null, null, false).
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
			
			// Get the Aspect Manager
	    	mgr = AspectManagerBoot.getInstance();
	    	// turboMode is read once per aspect instance, so later changes in the manager are not
	    	// seen by isTurboModeSupported.
	    	turboMode = mgr.turboModeEnabled();	    	
	    	
	    	// Get the Thread Context Store
	    	tcs = mgr.getThreadContextStore();
			
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
    	}
    	catch (Throwable tt)
    	{
    		// As in the static initializer, errors while reporting are swallowed so the
    		// constructor never throws.
    		try
    		{
    			BcmBootstrap.exceptionOccurred(getClass(), METHOD, tt);
    			if (traceLogger.isLogging(LogLevel.ERROR))
    				traceLogger.exception(LogLevel.ERROR, this, METHOD, tt);
    		}
    		catch(Throwable t) {}
    	}
    }
    
    
    /**
     * Given a transaction ID, returns its "human-readable" name
     * @param tranId The transaction ID
     */
    private static String getTranName(short tranId)
    {
    	// An unknown ID yields the empty string, which is what listeners then receive as the name.
    	String tranName = "";
    	switch (tranId)
    	{
    		// IDs 16 to 26 are the only ones with names; 25 must match the name hard-coded in
    		// WPSCaptureGatewayServletBase.
    		case WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONLEGACY_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONLEGACY_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGERENDERING_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGERENDERING_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGELOADING_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGELOADING_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_LOADSUBTREE_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_LOADSUBTREEE_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_MAKEVALID_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_MAKEVALID_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTURELOGIN_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTURELOGIN_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETDOGET_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLETDOGET_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLETGETSELECTEDNODE_TRANSACTION_NAME;
    			break;
    		case WASPORTAL_ASPECT_CONSTANT_CAPTURAUTHORIZATION_TRAN_ID:
    			tranName = WASPORTAL_ASPECT_CONSTANT_CAPTUREAUTHORIZATION_TRANSACTION_NAME;
    			break;
    		default:
    			break;
    	}
    	
    	return tranName;
    }
    
	/**
	 * Starts the turbo transaction and calls wpsStartEvent() on each listener
	 * for which the request is visible.
	 * Callers of this method should have determined before hand that the listeners are ITurboWPSListener objects.
	 */
	protected void startTurboTransaction(short tranId, IPerThreadContext currentThread, String className, String methodName)
	{
		final String METHOD = "startTurboTransaction(short tranId, IPerThreadContext currentThread, String className, String methodName)";
		// traceEnabled is sampled once at class load, so DEBUG_MAX trace turned on later is not
		// picked up here.
		if (traceEnabled)
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {new Short(tranId), currentThread, className, methodName});
		
		// Transaction always starts at NESTED (2) to start with
		byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
		// If there is no transaction context yet (-1) then the current request is an EDGE (1)
		if (currentThread.getTopTransactionStackLevel() == -1) requestType = ITurboAspectEventListener.EDGE_REQUEST;
		
		// Listeners are notified only when the thread context accepts the start; if it refuses, no
		// start time is saved and no start event is sent.
		if ( currentThread.startTurboTransaction(tranId, this) )
		{
			// Transaction ID start was done successfully. 
			// Call startEvent on all registrants of the transaction ID
			// The listeners must know the assumption is that listener is a ITurboWPSListener object
			currentThread.saveTurboTransactionStartTime();
			
			// The array reference is copied to a local so that a concurrent replacement of
			// turboListeners cannot change the length or contents mid-loop.
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			
			if ((tempTurboListeners != null) && (tempTurboListeners.length > 0))
			{
				int iNumListeners = tempTurboListeners.length;
				ITurboWPSListener nextListener;
	
				for (int i = 0; i < iNumListeners; i++) {
					// An unchecked cast: a listener that is not an ITurboWPSListener throws
					// ClassCastException, and there is no catch in this method, so it reaches the
					// caller.
					nextListener = (ITurboWPSListener) tempTurboListeners[i];
					
					// For each registrant, check if requests showing as EDGE or NESTED
					// for the corresponding transaction ID should be visible to the plugin listener
					boolean shouldPass;
					// The visibility check uses the request type computed before the transaction
					// was started, since starting it may change the top stack level.
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
						shouldPass = nextListener.edgeRequestsVisible(tranId, getTranName(tranId));
					}
					else {
						shouldPass = nextListener.nestedRequestsVisible(tranId, getTranName(tranId));
					}
					// Are the requests visible at all? If they are, call start-event
					
					if (shouldPass)
					{
						// Call wpsStartEvent() on the registrant
						nextListener.wpsStartEvent(requestType, tranId, currentThread, className, methodName, null, null);
					}
				}
			}
		}
		if (traceEnabled)
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}
	
	/**
	 * Calls wpsEndEvent() on each listener for which the request is visible.
	 * Callers of this method should have determined before hand that the listeners are ITurboWPSListener objects.
	 */
	protected void postTurboTransactionComplete(int txnStatus, short tranId, IPerThreadContext currentThread, JoinPoint.StaticPart jpsp)
	{
		final String METHOD = "postTurboTransactionComplete(int txnStatus, short tranId, IPerThreadContext currentThread, JoinPoint.StaticPart jpsp)";
		if (traceEnabled)
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {new Integer(txnStatus), new Short(tranId), currentThread, jpsp});
		
		// Unlike the start path, every error here is caught and reported, so the end of a
		// transaction never throws into the instrumented code.
		try
		{
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;

			if ((tempTurboListeners != null) && (tempTurboListeners.length > 0))
			{
				int iNumListeners = tempTurboListeners.length;
				
				String className = "";
				String methodName = "";
				
				// jpsp is null on the failure path, and listeners then get empty class and method
				// names.
				if (jpsp != null)
				{
					className = jpsp.getSignature().getDeclaringTypeName();
					methodName = jpsp.getSignature().getName();
				}
				
				// NESTED (2) unless found to be an EDGE (1)
				byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
				// If the stack level currently is the same as the stack level determined when starting the transaction,
				// then the request is an edge
				if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel()) requestType = ITurboAspectEventListener.EDGE_REQUEST;
				
				// The start time was saved only when startTurboTransaction succeeded, so calling
				// this without a successful start gives a meaningless duration.
				long duration = System.currentTimeMillis() - currentThread.getTurboTransactionStartTime();
				
				ITurboWPSListener nextListener;
				
				for (int i = 0; i < iNumListeners; i++) {
					nextListener = (ITurboWPSListener) tempTurboListeners[i];
					// Once again, check if edge/nested requests are visible and call wpsEndEvent only then
					boolean shouldPass;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
						shouldPass = nextListener.edgeRequestsVisible(tranId, getTranName(tranId));
					}
					else {
						shouldPass = nextListener.nestedRequestsVisible(tranId, getTranName(tranId));
					}
					// Are the requests visible at all? If they are, call end-event
					if (shouldPass)
					{
						// Call wpsEndEvent on the registrant
						nextListener.wpsEndEvent(requestType, tranId, currentThread, className, methodName, txnStatus, duration, null, null);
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
	
	/**
	 * Returns true if turbo mode is enabled and the listener is an ITurboWPSListener.
	 */
	public boolean isTurboModeSupported(ITurboAspectEventListener listener)
	{
		final String METHOD = "isTurboModeSupported(ITurboAspectEventListener listener)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD, listener);
		
		boolean bReturn = false;
		
		// Both conditions are needed because the start and end methods cast every listener to
		// ITurboWPSListener.
		if (turboMode && (listener instanceof ITurboWPSListener))
		{
			bReturn = true;
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD, bReturn);
		
		return bReturn;
	}
	
	/**
	 * Fails through the common end path with no join point, so the class and method names are
	 * empty.
	 */
	public void turboTransactionFailed(short tranId, IPerThreadContext currentThread)
	{
		// 2 is the failed transaction status
		postTurboTransactionComplete(2, tranId, currentThread, null);
	}
	


  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
