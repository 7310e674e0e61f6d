/*
 * Captures standard portlet actions as monitored transactions for the WASPORTAL aspect. Class
 * loading obtains the trace logger, registers the class with the bootstrap, then creates the
 * single shared instance. That instance's constructor registers the aspect and a PORTLETACTIONSTD
 * transaction definition carrying class and method name. The static before and after entry points
 * forward to the shared instance. The before method pushes this callback's ID and may start a
 * transaction, and the after methods pass the same ID to base-class handlers.
 */
package com.ibm.tivoli.itcam.wsportal.callbacks.wps6.captureportalaction;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSCallbacksBase;

public class CallbackPortalActionStd extends WPSCallbacksBase {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	public static final String ID = "@(#)56 1.6 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/wps6/captureportalaction/CallbackPortalActionStd.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:58:30";

	public static final String MAINT = "@(#) 179605,184117,184067,191538,191790,197481";

	public static final String TRACE_LOGGER = "CYN.trc.wsportal.callbacks.wps6.captureportalaction.CallbackPortalActionStd";

	/**
	 * Assigned in the static initializer ahead of the constructor, which depends on it.
	 */
	private static ITraceLogger traceLogger;
	/**
	 * Updated only from the logger's init notification while holding the class lock. Until then it
	 * is false, so the before method skips its entry and exit trace.
	 */
	private static boolean traceEnabled;

	public static volatile boolean enabled = false;

	/**
	 * Shared target of all static entry points; null if the initializer throws before this
	 * assignment.
	 */
	private static CallbackPortalActionStd instance;

	static {
		Class thisClass = null;

		try {
			thisClass = CallbackPortalActionStd.class;

			// The recipient recomputes traceEnabled from the logger's DEBUG_MAX level once the
			// logger is ready.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
					new ITraceLoggerInitNotifyRecipient() {

						public void notifyTraceLoggerInitialized(
								ITraceLogger traceLogger) {
							synchronized (CallbackPortalActionStd.class) {
								traceEnabled = traceLogger
										.isLogging(LogLevel.DEBUG_MAX);
							}
						}
					});

			// Done before building the instance so the bootstrap knows the class when the
			// constructor registers.
			BcmBootstrap.registerProductClass(thisClass);

			// instantiate to perform registrations
			instance = new CallbackPortalActionStd();
		} catch (Throwable t) {
			// Guarded by its own try so a null traceLogger or a failing report cannot escape class
			// loading.
			try {
				String METHOD = "static initializer";
				// make sure the exception is reported
				BcmBootstrap.exceptionOccurred(thisClass, METHOD, t);

				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, thisClass, METHOD, t);
				}
			} catch (Throwable t1) {
				// just a precaution. We don't want to throw something from
				// static initializer
			}
		}
	}

	/**
	 * Called once by the static initializer to create the shared instance; errors are reported and
	 * not rethrown.
	 */
	public CallbackPortalActionStd() {
		final String METHOD = "CallbackPortalActionStd()";

		try {

			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
			}

			// register this callback with the aspect manager
			mgr.registerNewAspect("WASPORTAL", this);
			
            // PortletAction_Std
			String[]nullStringArray = new String[0];
			// The final array fixes the value order, class name then method name, matching the
			// array built in the before method.
			mgr.createArmTransactionDefinition("WASPORTAL", "PORTLETACTIONSTD", IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRAN_ID, nullStringArray, nullStringArray, 
					new String[]{"CLASSNAME", "METHODNAME"});

			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}

		} catch (Throwable tt) {
			try {
				// make sure the exception is reported
				BcmBootstrap.exceptionOccurred(getClass(),
						METHOD, tt);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, tt);
				}
			} catch (Throwable t) {
				// just a precaution. We don't want to throw something from
				// constructor
			}
		}
	}

	/**
	 * Called before a standard portlet action.
	 */
	public static boolean beforePortletActionStd(int consumerMask, 
												 String className, String methodName){
		// Delegates to the shared instance, which returns true on every path.
		return instance.beforePortletActionStdInstance(consumerMask, className, methodName);

	}

	/**
	 * Pushes the callback ID, derives the interested consumers from the mask and the context, and
	 * starts a transaction only for a nonzero result. Errors are reported and swallowed, and the
	 * method always returns true.
	 */
	private boolean beforePortletActionStdInstance(int consumerMask, 
												   String className, String methodName) {
		final String METHOD = "beforePortletActionStdInstance(int consumerMask, String className, String methodName)";

		try {

			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, 
						new Object[] { Integer.valueOf(consumerMask), className, methodName });

			}
			
			// This push takes place even when no consumer is interested and no transaction is
			// started.
			IPerThreadContext ptc = tcs.pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONSTD);
			
			int interestedParties = getInterestedPartiesString(consumerMask, ptc);
			// if there is something to interest 
			if (interestedParties != 0) {
				// In turbo mode the base class starts the transaction by numeric ID. Otherwise tcs
				// starts it by aspect and transaction name with the blocked and interested
				// consumers.
				if (turboMode){
					startTurboTransaction(interestedParties, IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRAN_ID, ptc, className,
																			   methodName);
				} else { // not turbo mode
					
					tcs.startTransaction("WASPORTAL", "PORTLETACTIONSTD", new String[]{className, methodName}, blockedConsumers, interestedParties);						
				}
			}
			
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
			}
		} catch (Throwable tt) {
			try {
				// make sure the exception is reported
				BcmBootstrap.exceptionOccurred(getClass(),
						METHOD, tt);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, tt);
				}
			} catch (Throwable t) {
				// just a precaution. We don't want to throw something from
				// this callback
			}
		}

		return true;
	}

	/**
	 * Called after a standard portlet action.
	 */
	public static void afterPortletActionStd(String className, String methodName){
		// Hands the base-class completion handler the same callback ID pushed by the before
		// method.
		instance.afterWPSRequestInstance(className, methodName, IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONSTD);	
	}
	
	/**
	 * Called after a standard portlet action that ended with an exception.
	 */
	public static void afterPortletActionStdThrowing(String className, String methodName,
			Throwable throwable) {
		// Same completion path, with the thrown object also passed along.
		instance.afterWPSRequestThrowingInstance(className, methodName, throwable, IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONSTD);
	}

	
	/**
	 * Enables or disables the callback.
	 * 
	 * @param setEnabled
	 *            whether we need the callback to be enabled or disabled
	 */
	public void enable(boolean setEnabled) {
		// Stores into the static volatile field, so every thread and caller sees the new setting.
		enabled = setEnabled;
	}

}
