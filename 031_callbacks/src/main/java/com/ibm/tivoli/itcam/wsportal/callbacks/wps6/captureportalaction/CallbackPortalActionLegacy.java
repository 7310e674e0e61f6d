/*
 * Captures standard-less, legacy portlet actions as monitored transactions for the WASPORTAL
 * aspect. Loading the class first obtains the trace logger, then registers the class with the
 * bootstrap, then builds the one shared instance. Building that instance registers the aspect and
 * a PORTLETACTIONLEGACY transaction definition with two named values, class name and method name.
 * Instrumented code calls the static before and after methods, which forward to that shared
 * instance. The before call pushes this callback's ID on the per-thread context and may start a
 * transaction; the after calls hand the same ID to base-class handlers.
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

public class CallbackPortalActionLegacy extends WPSCallbacksBase {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	public static final String ID = "@(#)55 1.6 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/wps6/captureportalaction/CallbackPortalActionLegacy.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:58:29";

	public static final String MAINT = "@(#) 179605,184117,184067,191538,191790,197481";

	public static final String TRACE_LOGGER = "CYN.trc.wsportal.callbacks.wps6.captureportalaction.CallbackPortalActionLegacy";

	/**
	 * Set once in the static initializer before the instance is built, so the constructor can
	 * already use it.
	 */
	private static ITraceLogger traceLogger;
	/**
	 * Written only by the logger's init notification, under the class lock. The before method
	 * reads this cached flag instead of asking the logger on every call, and it stays false until
	 * that notification arrives.
	 */
	private static boolean traceEnabled;

	public static volatile boolean enabled = false;

	/**
	 * Every static entry point forwards to this object; it stays null if the initializer fails
	 * before assigning it.
	 */
	private static CallbackPortalActionLegacy instance;

	static {
		Class thisClass = null;

		try {
			thisClass = CallbackPortalActionLegacy.class;

			// The recipient refreshes traceEnabled when the logger reports itself initialized, so
			// the flag follows the logger's DEBUG_MAX setting.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
					new ITraceLoggerInitNotifyRecipient() {

						public void notifyTraceLoggerInitialized(
								ITraceLogger traceLogger) {
							synchronized (CallbackPortalActionLegacy.class) {
								traceEnabled = traceLogger
										.isLogging(LogLevel.DEBUG_MAX);
							}
						}
					});

			// Registration comes before construction, so the class is known to the bootstrap
			// before the constructor registers the aspect.
			BcmBootstrap.registerProductClass(thisClass);

			// instantiate to perform registrations
			instance = new CallbackPortalActionLegacy();
		} catch (Throwable t) {
			// The nested try also covers traceLogger being null when getTraceLogger itself failed,
			// so class loading completes after any error.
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
	 * Run once from the static initializer; any failure while registering is reported and
	 * swallowed, leaving the object built.
	 */
	public CallbackPortalActionLegacy() {
		final String METHOD = "CallbackPortalActionLegacy()";

		try {

			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
			}

			// register this callback with the aspect manager
			mgr.registerNewAspect("WASPORTAL", this);
			
			String[]nullStringArray = new String[0];
			// The last array names the values in the order the before method supplies them,
			// {className, methodName}, so the two must stay in step.
			mgr.createArmTransactionDefinition("WASPORTAL", "PORTLETACTIONLEGACY", IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONLEGACY_TRAN_ID, nullStringArray, nullStringArray, 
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
	 * Called before a legacy portlet action.
	 */
	public static boolean beforePortletActionLegacy(int consumerMask, 
													String className, String methodName){
		// Forwards to the shared instance; the result is always true because the instance method
		// returns true on every path.
		return instance.beforePortletActionLegacyInstance(consumerMask, className, methodName);

	}

	/**
	 * Pushes this callback's ID on the thread's context, asks the base class which consumers care
	 * given the mask, and starts a transaction only when that answer is nonzero. Any Throwable is
	 * reported and swallowed, and the method still returns true.
	 */
	private boolean beforePortletActionLegacyInstance(int consumerMask, 
												String className, String methodName) {
		final String METHOD = "beforePortletActionLegacyInstance(int consumerMask, String className, String methodName)";

		try {

			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, 
						new Object[] { Integer.valueOf(consumerMask), className, methodName });
			}

			// The push happens before the interest check, so it occurs even when no transaction
			// starts.
			IPerThreadContext ptc = tcs.pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONLEGACY);
			
			int interestedParties = getInterestedPartiesString(consumerMask, ptc);
			
			// if there is something to interest 
			if (interestedParties != 0) {
				// turboMode picks the base-class path keyed by the numeric transaction ID;
				// otherwise the transaction is started by name on the per-thread context with
				// blockedConsumers and the interested mask.
				if (turboMode){
					startTurboTransaction(interestedParties, IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONLEGACY_TRAN_ID, ptc, 
							className,
							methodName);
				} else { // not turbo mode
					ptc.startTransaction("WASPORTAL", "PORTLETACTIONLEGACY", 
										 new String[]{className, methodName}, blockedConsumers, interestedParties);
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
	 * Called after a legacy portlet action.
	 */
	public static void afterPortletActionLegacy(String className, String methodName){
		// Passes the same callback ID that the before method pushed.
		instance.afterWPSRequestInstance(className, methodName, IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONLEGACY);	
	}
	
	/**
	 * Called after a legacy portlet action that ended with an exception.
	 */
	public static void afterPortletActionLegacyThrowing(String className, String methodName,
			Throwable throwable) {
		// Like the normal after path, but also passes the thrown object to the base-class handler.
		instance.afterWPSRequestThrowingInstance(className, methodName, throwable, IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTALACTIONLEGACY);
	}

	

	/**
	 * Enables or disables the callback.
	 * 
	 * @param setEnabled
	 *            whether we need the callback to be enabled or disabled
	 */
	public void enable(boolean setEnabled) {
		// The flag is static, so this setting applies to every caller, not just this instance.
		enabled = setEnabled;
	}

}
