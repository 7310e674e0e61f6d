/*
 * Instruments standard portlet actions by the same pattern as the legacy callback, using the
 * PORTLETACTIONSTD transaction and its own callback id. Class loading obtains the trace logger,
 * registers the class with the bootstrap and creates the only instance; the constructor then
 * registers the WASPORTAL aspect and defines the transaction's CLASSNAME and METHODNAME
 * attributes. beforePortletActionStd pushes the thread context and may start a transaction, while
 * the two after methods hand the end of the action to the base class with the same id. Every
 * caught Throwable is reported and swallowed, so no error escapes these callbacks.
 */
package com.ibm.tivoli.itcam.wsportal.callbacks.captureportalaction;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSCallbacksBase;

/** 
 * @component <B><C>CallbackPortalActionStd</C></B> - This class contains methods 
 *      that are invoked at the start and end of standard portlet actions.
 */


public class CallbackPortalActionStd extends WPSCallbacksBase {

	public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n" +
        "\n" +
        "5724-L62\n" +
        "\n" +
        "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";


    public static final String ID = "@(#)51 1.6 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/captureportalaction/CallbackPortalActionStd.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:58:25";
    public static final String MAINT = "@(#) 179605,184117,184067,191538,191790,197481";

	public static final String TRACE_LOGGER = "CYN.trc.wsportal.callbacks.captureportalaction.CallbackPortalActionStd";

	private static ITraceLogger traceLogger;
	private static boolean traceEnabled;
	
    /**
     * Set only through enable; because it is volatile, a write on one thread is seen by others
     * without locking.
     */
    public static volatile boolean enabled = false;
    
    // Enable/Disable aspect.
    public void enable(boolean enable)
    {
        enabled = enable;
    }

	private static CallbackPortalActionStd instance;
	
	static {		
		final Class thisClass = com.ibm.tivoli.itcam.wsportal.callbacks.captureportalaction.CallbackPortalActionStd.class;
		final String METHOD = "static initializer";
		try
		{
			// Assigned first, because the constructor called two steps later uses traceLogger
			// directly.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,new ITraceLoggerInitNotifyRecipient()
					{
						public void notifyTraceLoggerInitialized(
							ITraceLogger traceLogger) 
						{
							synchronized (CallbackPortalActionStd.class)
							{
								traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
							}
						}
					}	
				);					
			
			BcmBootstrap.registerProductClass(thisClass);
			
			instance = new CallbackPortalActionStd();
			
		}
		catch(Throwable tt)
		{
			// A failure inside this handler, including a null traceLogger, is caught and dropped
			// so that class loading still completes.
			try
			{
				BcmBootstrap.exceptionOccurred(thisClass, METHOD, tt);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR,thisClass,METHOD,tt);
			}
			catch( Throwable t ) {}
		}		
	}
	
	private CallbackPortalActionStd() {
		final String method = "CallbackPortalActionStd()";
		try
		{								
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
				traceLogger.entry(LogLevel.DEBUG_MAX, this, method);					

			// WASPORTAL is the same group name used in the definition below and in the non-turbo
			// startTransaction call.
			mgr.registerNewAspect("WASPORTAL",this);
			
			String[] nullStringArray = new String[0];
			mgr.createArmTransactionDefinition("WASPORTAL", 
					"PORTLETACTIONSTD", 
					IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRAN_ID, 
					nullStringArray,
					nullStringArray,
					new String[]{"CLASSNAME","METHODNAME"});
						
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
				traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
		catch(Throwable tt)
		{
			try
			{
				BcmBootstrap.exceptionOccurred(this.getClass(), method, tt);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR,this,method,tt);
			}
			catch( Throwable t ) {}
		}				
	}

	public static boolean beforePortletActionStd(int consumerMask, String className, String methodName){
		return instance.beforePortletActionStdInstance(consumerMask, className, methodName);				
	}

	private boolean beforePortletActionStdInstance(int consumerMask, String className, String methodName){
		final String method = "beforePortletActionStdInstance(int consumerMask, String className, String methodName)";
		try {
		
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object[] {new Integer(consumerMask), className, methodName});
			}
			
			
			// Push and get the current thread's context.
			IPerThreadContext context = tcs.pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONSTD);

			// A zero mask from the base class skips the transaction start, although the context
			// pushed above is left in place for the after callbacks.
			int interestedParties = getInterestedPartiesString(consumerMask, context);

	        if (interestedParties != 0) {
	        	// The turbo branch starts the transaction by its numeric id; the other branch
	        	// passes the group, the PORTLETACTIONSTD name, the className and methodName
	        	// values, blockedConsumers and the interested mask.
	        	if (turboMode) {
	        		startTurboTransaction(interestedParties, IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRAN_ID, context, className, methodName);
	        	} else { 
		            tcs.startTransaction("WASPORTAL", "PORTLETACTIONSTD", new String[] { className, methodName }, 
		                                 blockedConsumers, interestedParties);
	        	}
	        }
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, method, true);
			}
			return true;
		}
		catch(Throwable tt)
		{
			try
			{
				BcmBootstrap.exceptionOccurred(this.getClass(), method, tt);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR,this,method,tt);
			}
			catch( Throwable t ) {}
		}
		// Reached only after a caught failure; it returns the same true as the normal path, so
		// callers cannot tell the two apart.
		return true;
	}	
	
	public static void afterPortletActionStd(String className, String methodName){
		// The callback id matches the one pushed in the before method, which links this end to
		// that start.
		instance.afterWPSRequestInstance(className, methodName, IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONSTD);	        	
	}
	public static void afterPortletActionStdThrowing(String className, String methodName, Throwable t) {
		// Like afterPortletActionStd, but also hands the action's Throwable to the base class.
		instance.afterWPSRequestThrowingInstance(className, methodName, t, IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONSTD);
	}


}
