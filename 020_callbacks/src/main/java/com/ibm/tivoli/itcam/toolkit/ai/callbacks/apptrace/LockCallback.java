package com.ibm.tivoli.itcam.toolkit.ai.callbacks.apptrace;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAppInstrumentationConsumer;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot.IAspectFamilyInfo;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ILockAspect;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ILockConsumer;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.LockInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;

import java.util.List;

// BCI_EXCLUDE
public class LockCallback implements IAspectConstants {
	// BCI_EXCLUDE

	public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public final static String ID = "@(#)48 1.3.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/apptrace/LockCallback.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:14";

	public final static String MAINT = "@(#) 179065,183075,186199,190669,190832,197481";

	//	 Trace logger for this class
	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.apptrace.LockCallback";
	private static ITraceLogger logger;
	/**
	 * Cached once so the per-callback check is a plain field read; refreshed by the init notifier
	 * below.
	 */
	private static boolean traceEnabled;

	/**
	 * Written by LockAspectImpl.enable; volatile so the change is visible to all threads without
	 * locking.
	 */
	private static volatile boolean enabled = false;

	static {

		try {
			// BCI_EXCLUDE (start of trace logger initialization code block)
			// This operation provides the tracer with a reference to the correct trace logger as obtained from the
			// bootstrap manager.
			logger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
					// BCI_EXCLUDE
					new ITraceLoggerInitNotifyRecipient() {
						// BCI_EXCLUDE
						public void notifyTraceLoggerInitialized(
								ITraceLogger traceLogger) {
							// When notifyTraceLoggerInitialized is invoked by the bootstrap manager when a dynamic
							// initialization of a trace logger is completed, tracing status must be recaptured.
							// Synchronizing on the class ensures visibility of the value.
							synchronized (LockCallback.class) {
								// Written under the class lock because the logger may finish
								// initializing on another thread after the static block has run.
								traceEnabled = traceLogger
										.isLogging(LogLevel.DEBUG_MAX);
							}
						}

					}); // BCI_EXCLUDE
			// BCI_EXCLUDE (end of trace logger initialization code block)

			// BCI_EXCLUDE (start of product class registration code block)
			BcmBootstrap.registerProductClass(LockCallback.class);
			// BCI_EXCLUDE (end of product class registration code block)

			if (logger.isLogging(LogLevel.DEBUG_MIN))
				logger.entry(LogLevel.DEBUG_MIN,
						// BCI_EXCLUDE
						LockCallback.class, "static initializer");

			// BCI_EXCLUDE (start of product initialization code block)

			mgr = AspectManagerBoot.getInstance();

			// Static fields read here are declared after this block, which Java allows through
			// qualified names; their assignments in this block still win because the later
			// declarations have no initializers.
			IAspectFamilyInfo aspectInfo = LockCallback.mgr
					.getAspectDefinitionForClass(LockCallback.class
							.getName());
			if (aspectInfo != null)
				familyName = aspectInfo.getFamilyName();
			// Falls back to "Lock" when no aspect definition exists for this class or it names no
			// family.
			if (LockCallback.familyName == null)
				familyName = "Lock";

			lockAspectImpl = new LockAspectImpl();

			// The aspect must be registered with both the aspect manager and the lock
			// instrumentation manager; any failure in between leaves later fields such as tcs
			// unset.
			LockCallback.mgr.registerNewAspect(LockCallback.familyName, LockCallback.lockAspectImpl);

			lockInstrumentationMgr = LockCallback.mgr.getLockInstrumentationManager();
			LockCallback.lockInstrumentationMgr
					.registerAspect((LockCallback.lockAspectImpl));

			instance = new LockCallback();

			// Assigned last, so if an earlier step throws, tcs stays null and every callback fails
			// inside its own try and is swallowed.
			tcs = ThreadContextStore.getInstance();

			// BCI_EXCLUDE (end of product initialization code block)

			if (logger.isLogging(LogLevel.DEBUG_MIN))
				logger
						.exit(LogLevel.DEBUG_MIN,
								// BCI_EXCLUDE
								LockCallback.class, "static initializer");

		}
		catch (Throwable e) {
			// A failure while reporting is swallowed so that a class initializer error never
			// escapes and leaves the class unusable.
			try { // BCI_EXCLUDE In case exception processing fails in the companion class
				BcmBootstrap.exceptionOccurred(LockCallback.class, // BCI_EXCLUDE
						"static initializer", e);
				// Log the exception
				if (logger.isLogging(LogLevel.ERROR))
					logger.exception(LogLevel.ERROR,
							// BCI_EXCLUDE
							LockCallback.class, "static initializer", e);
			} catch (Throwable _t) {
				// Intentionally null
			} // BCI_EXCLUDE

		}
	} // end static block

	// Instance reference
	private static LockCallback instance;

	private static IThreadContextStore tcs;

	static IAppInstrumentationConsumer[] consumers;

	private static LockAspectImpl lockAspectImpl;
	private static IAspectManagerBoot mgr;
	private static String familyName;
	private static LockInstrumentationManager lockInstrumentationMgr;

	/**
	 * Adapter handed to the aspect manager; it only swaps the consumer array and the enabled flag.
	 */
	private static class LockAspectImpl extends AspectBase implements
			ILockAspect {

		LockAspectImpl() {
		}

		/**
		 * An empty list yields a zero-length array, which disables notification just as null does.
		 */
		public void defineConsumers(List listOfConsumers) {
			IAppInstrumentationConsumer[] newConsumers = new IAppInstrumentationConsumer[listOfConsumers
					.size()];
			listOfConsumers.toArray(newConsumers);
			// The full array is built before being assigned, so a caller reading consumers never
			// sees a partly filled array; callbacks iterate whatever array was current when they
			// read the field.
			consumers = newConsumers;
		};

		public void enable(boolean setEnabled) {
			enabled = setEnabled;
		};
	}

	/**
	 * This callback is invoked just before acquiring the lock.
	 * 
	 * @param obj
	 *            object monitor for which lock is acquired
	 * @param lockingClass
	 *            Class whose method has caused the acquisition of lock.
	 * @param method_id
	 *            type of methods id.
	 */

	public static void preLockAcquire(Object obj, Class lockingClass,
			int method_id) {
		// Every callback catches Throwable so instrumentation faults never propagate into the
		// application thread holding or requesting the monitor.
		try {

			// Checks the cached flag rather than calling isLogging so the disabled path stays
			// cheap on every lock event.
			if (traceEnabled)
				logger
						.entry(LogLevel.DEBUG_MAX,
								// BCI_EXCLUDE
								LockCallback.class,
								"preLockAcquire(Object objectLocked, Class lockingClass, int methodId)",
								new Object[] { obj, lockingClass,
										new Integer(method_id) });

			// Mark the pending lock acquisition on the thread's context stack
			tcs.push(CALLBACK_ID_LOCK_ACQUIRE);

			// consumers stays null until defineConsumers runs, so callbacks arriving before then
			// skip consumer notification but still push the marker.
			IAppInstrumentationConsumer[] current = consumers;
			if (enabled && current!=null) {
				// Every consumer is cast to ILockConsumer, so a registered consumer of any other
				// type throws ClassCastException, which the catch below absorbs and the remaining
				// consumers are skipped.
				for (int i = 0; i < current.length; i++)
					((ILockConsumer) current[i]).objectPreLock(
							lockingClass, method_id, obj);
			}

			if (traceEnabled)
				logger
						.exit(LogLevel.DEBUG_MAX,
								// BCI_EXCLUDE
								LockCallback.class,
								"preLockAcquire(Object objectLocked, Class lockingClass, int methodId)");

		}
		catch (Throwable e) {
			// Reporting is wrapped in its own try because the logger or bootstrap may itself be
			// unavailable.
			try { // BCI_EXCLUDE In case exception processing fails in the companion class
				BcmBootstrap.exceptionOccurred(
						LockCallback.class, // BCI_EXCLUDE
						"preLockAcquire(Object objectLocked, Class lockingClass, int methodId)",
						e);
				// Log the exception
				if (logger.isLogging(LogLevel.ERROR))
					logger
							.exception(
									LogLevel.ERROR,
									// BCI_EXCLUDE
									LockCallback.class,
									"preLockAcquire(Object objectLocked, Class lockingClass, int methodId)",
									e);
			} catch (Throwable _t) {
				// Intentionally null
			} // BCI_EXCLUDE

		}

	}

	/**
	 * postLockAcquire() - This callback is called when the thread has acquired
	 * the lock. Requests pending on the thread context stack are flushed down to
	 * the lock acquisition marker.
	 * 
	 * @param obj
	 *            object monitor for which lock is acquired
	 * @param lockingClass
	 *            Class whose method has caused the acquisition of lock.
	 * @param method_id
	 *            type of methods id.
	 */

	public static void postLockAcquire(Object obj, Class lockingClass,
			int method_id) {
		try {

			if (traceEnabled)
				logger
						.entry(LogLevel.DEBUG_MAX,
								// BCI_EXCLUDE
								LockCallback.class,
								"postLockAcquire(Object objectLocked, Class lockingClass, int methodId) ",
								new Object[] { obj, lockingClass,
										new Integer(method_id) });

			 // Assumes the thread already has a context; the push in the matching pre-callback is
			 // what creates one.
			 IPerThreadContext context = tcs
					.getContextForCurrentThread();

			// The flush runs down to the marker CALLBACK_ID_LOCK_ACQUIRE that preLockAcquire pushed; the marker
			// itself is popped only when the flush reports true, so each acquire must pair with
			// exactly one push of 11 on the same thread.
			if (context.flushRequestsOnStackTo(CALLBACK_ID_LOCK_ACQUIRE))
				context.pop(true);

			IAppInstrumentationConsumer[] current = consumers;
			if (enabled && current!=null) {
				for (int i = 0; i < current.length; i++)
					((ILockConsumer) current[i]).objectPostLock(
							lockingClass, method_id, obj);
			}

			if (traceEnabled)
				logger
						.exit(LogLevel.DEBUG_MAX,
								// BCI_EXCLUDE
								LockCallback.class,
								"postLockAcquire(Object objectLocked, Class lockingClass, int methodId) ");

		}
		catch (Throwable e) {
			try { // BCI_EXCLUDE In case exception processing fails in the companion class
				BcmBootstrap.exceptionOccurred(
						LockCallback.class, // BCI_EXCLUDE
						"postLockAcquire(Object objectLocked, Class lockingClass, int methodId) ",
						e);
				// Log the exception
				if (logger.isLogging(LogLevel.ERROR))
					logger
							.exception(
									LogLevel.ERROR,
									// BCI_EXCLUDE
									LockCallback.class,
									"postLockAcquire(Object objectLocked, Class lockingClass, int methodId) ",
									e);
			} catch (Throwable _t) {
				// Intentionally null
			} // BCI_EXCLUDE

		}

	}

	/**
	 * preLockRelease() - This callback is called before releasing the lock by
	 * a thread.
	 * 
	 * @param obj
	 *            object monitor whose lock is released
	 * @param lockingClass
	 *            Class whose method has caused the release of lock.
	 * @param method_id
	 *            type of methods id.
	 */

	public static void preLockRelease(Object obj, Class lockingClass,
			int method_id) {
		// Same structure as preLockAcquire, with marker 12 for a pending release instead of 11.
		try {

			if (traceEnabled)
				logger
						.entry(LogLevel.DEBUG_MAX,
								// BCI_EXCLUDE
								LockCallback.class,
								"preLockRelease(Object objectLocked, Class lockingClass, int methodId)",
								new Object[] { obj, lockingClass,
										new Integer(method_id) });

			// Mark the pending lock release on the thread's context stack
			 tcs.push(CALLBACK_ID_LOCK_RELEASE);

			IAppInstrumentationConsumer[] current = consumers;
			if (enabled && current!=null) {
				for (int i = 0; i < current.length; i++)
					((ILockConsumer) current[i]).objectPreUnlock(
							lockingClass, method_id, obj);
			}

			if (traceEnabled)
				logger
						.exit(LogLevel.DEBUG_MAX,
								// BCI_EXCLUDE
								LockCallback.class,
								"preLockRelease(Object objectLocked, Class lockingClass, int methodId)");

		}
		catch (Throwable e) {
			try { // BCI_EXCLUDE In case exception processing fails in the companion class
				BcmBootstrap.exceptionOccurred(
						LockCallback.class, // BCI_EXCLUDE
						"preLockRelease(Object objectLocked, Class lockingClass, int methodId)",
						e);
				// Log the exception
				if (logger.isLogging(LogLevel.ERROR))
					logger
							.exception(
									LogLevel.ERROR,
									// BCI_EXCLUDE
									LockCallback.class,
									"preLockRelease(Object objectLocked, Class lockingClass, int methodId)",
									e);
			} catch (Throwable _t) {
				// Intentionally null
			} // BCI_EXCLUDE

		}

	}

	/**
	 * postLockRelease() - This callback is invoked after the monitor for the
	 * given object has been released.
	 * 
	 * @param obj
	 *            object monitor whose lock is released
	 * @param lockingClass
	 *            Class whose method has caused the release of lock.
	 * @param method_id
	 *            type of methods id.
	 */

	public static void postLockRelease(Object obj, Class lockingClass,
			int method_id) {
		try {

			if (traceEnabled)
				logger
						.entry(LogLevel.DEBUG_MAX,
								// BCI_EXCLUDE
								LockCallback.class,
								"postLockRelease(Object objectLocked, Class lockingClass, int methodId)",
								new Object[] { obj, lockingClass,
										new Integer(method_id) });

			IPerThreadContext context = tcs
					.getContextForCurrentThread();

			// Mirrors postLockAcquire but matches marker CALLBACK_ID_LOCK_RELEASE from preLockRelease; mixing up
			// 11 and 12 here would flush down to the wrong entry on the stack.
			if (context.flushRequestsOnStackTo(CALLBACK_ID_LOCK_RELEASE))
				context.pop(true);

			IAppInstrumentationConsumer[] current = consumers;
			if (enabled && current!=null) {
				for (int i = 0; i < current.length; i++)
					((ILockConsumer) current[i]).objectPostUnlock(
							lockingClass, method_id, obj);
			}

			if (traceEnabled)
				logger
						.exit(LogLevel.DEBUG_MAX,
								// BCI_EXCLUDE
								LockCallback.class,
								"postLockRelease(Object objectLocked, Class lockingClass, int methodId)");

		}
		catch (Throwable e) {
			try { // BCI_EXCLUDE In case exception processing fails in the companion class
				BcmBootstrap.exceptionOccurred(
						LockCallback.class, // BCI_EXCLUDE
						"postLockRelease(Object objectLocked, Class lockingClass, int methodId)",
						e);
				// Log the exception
				if (logger.isLogging(LogLevel.ERROR))
					logger
							.exception(
									LogLevel.ERROR,
									// BCI_EXCLUDE
									LockCallback.class,
									"postLockRelease(Object objectLocked, Class lockingClass, int methodId)",
									e);
			} catch (Throwable _t) {
				// Intentionally null
			} // BCI_EXCLUDE

		}

	}

}
