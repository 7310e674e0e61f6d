/*
 * Forwards method entry and exit events from instrumented application code to the registered
 * entry/exit consumers. The static initializer sets up diagnostic tracing, registers the class and
 * looks up its aspect family, using "EntryExit" when none is found. It then registers a nested
 * aspect with the aspect manager and the entry/exit manager, and that aspect is the only code here
 * that sets the consumer array and the enabled flag. methodEntry and methodExit call the consumers
 * in array order only while both are set, and methodException reports an exit. Every callback
 * catches any Throwable and reports it, so tracing errors never reach the instrumented code.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.apptrace;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAppInstrumentationConsumer;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IEntryExitAspect;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IEntryExitConsumer;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;

import java.util.List;

public class AppTraceCallback implements IAspectConstants {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			+ "\n" + "5724-L62\n"
			+ "\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/**
	 * Name under which ProxyLogger supplies this class's diagnostic logger.
	 */
	public static final String TRACE_LOGGER = "CYN.trc."
			+ "toolkit."
			+ "ai."
			+ "callbacks."
			+ "apptrace."
			+ "AppTraceCallback";

	private static ITraceLogger traceLogger; /* For diagnostic tracing */
	/**
	 * Stays false until the logger's init notification reports that DEBUG_MAX is being logged. It
	 * is written under a lock on the class object but read without one in the callbacks.
	 */
	private static boolean traceEnabled; /*
										 * Whether debug level MAX is being
										 * traced
										 */

	/**
	 * Flag which indicates whether the application tracing framework is enabled
	 * or not.
	 */
	private static volatile boolean enabled = false;

	// Aspect manager members
	private static IAspectManagerBoot mgr;
	private static IThreadContextStore tcs;
	private static EntryExitInstrumentationManager entryExitMgr;
	/**
	 * Null until defineConsumers first runs, and the callbacks skip forwarding while it is null.
	 * Each update replaces the whole array rather than changing its elements.
	 */
	static volatile IAppInstrumentationConsumer[] consumers;

	/**
	 * Local, minimal implementation of the Aspect family interface:
	 * <ul>
	 * <li>sets the list of consumers registered with this family</li>
	 * <li>enables it</li>
	 * </ul>
	 */
	private static class EntryExitAspectImpl extends AspectBase implements
			IEntryExitAspect {
		/**
		 * Stores the elements of the given list as the array of
		 * <code>IAppInstrumentationConsumer</code> used by the callbacks.
		 * 
		 * @param listOfConsumers
		 *            list of consumers
		 */
		public void defineConsumers(List listOfConsumers) {
			// The array is sized from the list so toArray fills it in place. An element that is
			// not an IAppInstrumentationConsumer makes toArray throw ArrayStoreException. An empty
			// list gives a zero-length array, so the callbacks loop zero times.
			IAppInstrumentationConsumer[] newConsumers = new IAppInstrumentationConsumer[listOfConsumers
					.size()];
			listOfConsumers.toArray(newConsumers);
			// The array is fully filled before it is assigned to the volatile field, so callback
			// threads see either the old array or the complete new one.
			AppTraceCallback.consumers = newConsumers;
		}

		/**
		 * Sets the enabled flag.
		 */
		public void enable(boolean setEnabled) {
			// This gates forwarding separately from the consumer list: false keeps the consumers
			// but stops every callback from calling them.
			AppTraceCallback.enabled = setEnabled;
		}
	}

	private static EntryExitAspectImpl entryExitAspectImpl;
	private static String familyName;
	private static AppTraceCallback instance;

	// Lazily cached class object used for tracing and registration
	static Class cachedClass;

	static { /* Static initializer */
		try {
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
					new ITraceLoggerInitNotifyRecipient() {
						public void notifyTraceLoggerInitialized(
								ITraceLogger logger) {
							// This expression yields AppTraceCallback.class in every case and
							// caches it in cachedClass on first use. The same idiom is repeated
							// wherever the class object is needed.
							synchronized (cachedClass != null ? cachedClass
									: (cachedClass = AppTraceCallback.class)) {
								traceEnabled = logger
										.isLogging(LogLevel.DEBUG_MAX);
							}
						}
					});
			// Registration comes right after the logger is obtained and before any aspect setup,
			// so a failure later in the initializer still happens after it.
			BcmBootstrap.registerProductClass(cachedClass != null ? cachedClass
					: (cachedClass = AppTraceCallback.class));
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger
						.entry(
								LogLevel.DEBUG_MIN,
								cachedClass != null ? cachedClass : (cachedClass = AppTraceCallback.class),
								"static initializer");
			}

			// ---------------
			// Basic setup:
			// ---------------
			mgr = AspectManagerBoot.getInstance();
			// The family definition is looked up by this class's fully qualified name.
			IAspectManagerBoot.IAspectFamilyInfo family = mgr
					.getAspectDefinitionForClass((cachedClass != null ? cachedClass : (cachedClass = AppTraceCallback.class)).getName());
			if (family != null) {
				familyName = family.getFamilyName();
			}
			// Covers both a missing definition and a definition with no family name. For example,
			// family == null leads to familyName "EntryExit".
			if (familyName == null) {
				familyName = "EntryExit";
			}
			entryExitAspectImpl = new EntryExitAspectImpl();
			// The same aspect object is registered under the family name and then with the
			// entry/exit manager.
			mgr.registerNewAspect(familyName, entryExitAspectImpl);
			tcs = mgr.getThreadContextStore();
			entryExitMgr = mgr.getEntryExitManager();
			entryExitMgr.registerAspect(entryExitAspectImpl);

			instance = new AppTraceCallback();

			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger
						.exit(
								LogLevel.DEBUG_MIN,
								cachedClass != null ? cachedClass
										: (cachedClass = AppTraceCallback.class),
								"static initializer");
			}
		} catch (Throwable t) {
			// The nested try keeps a failure while reporting, such as a null traceLogger, from
			// escaping the static initializer and leaving the class unusable.
			try {
				BcmBootstrap
						.exceptionOccurred(cachedClass != null ? cachedClass
								: (cachedClass = AppTraceCallback.class),
								"static initializer", t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									cachedClass != null ? cachedClass
											: (cachedClass = AppTraceCallback.class),
									"static initializer", t);
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Returns true in every case, including after an error was caught and reported.
	 */
	public static boolean methodEntry(Class appClass, int methodId) {
		try { // Catch any errors that might occur.
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,
						cachedClass != null ? cachedClass
								: (cachedClass = AppTraceCallback.class),
						"methodEntry(Class appClass, int methodId)", appClass,
						new Integer(methodId));
			}

			// consumers is read once into a local, so a concurrent defineConsumers cannot swap
			// the array between the null check and the loop; each
			// published array is never modified after assignment.
			IAppInstrumentationConsumer[] current = consumers;
			// Each element is cast to IEntryExitConsumer. A consumer of another type throws
			// ClassCastException, which the catch below reports, and no later consumer in the
			// array is called for this event.
			if (enabled && current != null) {
				for (int i = 0; i < current.length; i++) {
					((IEntryExitConsumer) current[i]).methodEntry(appClass,
							methodId);
				}
			}

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,
						cachedClass != null ? cachedClass
								: (cachedClass = AppTraceCallback.class),
						"methodEntry(Class appClass, int methodId)", true);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap
						.exceptionOccurred(cachedClass != null ? cachedClass
								: (cachedClass = AppTraceCallback.class),
								"methodEntry(Class appClass, int methodId)", t);

				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									cachedClass != null ? cachedClass
											: (cachedClass = AppTraceCallback.class),
									"methodEntry(Class appClass, int methodId)",
									t);
				}
			} catch (Throwable e) {
			}
		}
		return true;
	}

	/**
	 * Same flow as methodEntry, but it forwards methodExit and returns nothing.
	 */
	public static void methodExit(Class appClass, int methodId) {
		try { // Catch any errors that might occur.
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,
						cachedClass != null ? cachedClass
								: (cachedClass = AppTraceCallback.class),
						"methodExit(Class appClass, int methodId)", appClass,
						new Integer(methodId));
			}

			// Read once into a local for the same reason as in methodEntry.
			IAppInstrumentationConsumer[] current = consumers;
			if (enabled && current != null) {
				for (int i = 0; i < current.length; i++) {
					((IEntryExitConsumer) current[i]).methodExit(appClass,
							methodId);
				}
			}

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,
						cachedClass != null ? cachedClass
								: (cachedClass = AppTraceCallback.class),
						"methodExit(Class appClass, int methodId)");
			}
		} catch (Throwable t) {
			// Errors are reported here and not rethrown, so the instrumented method's own exit
			// path is unaffected.
			try {
				BcmBootstrap
						.exceptionOccurred(cachedClass != null ? cachedClass
								: (cachedClass = AppTraceCallback.class),
								"methodExit(Class appClass, int methodId)", t);

				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									cachedClass != null ? cachedClass
											: (cachedClass = AppTraceCallback.class),
									"methodExit(Class appClass, int methodId)",
									t);
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * The thrown value is ignored, so consumers see an exceptional exit as an ordinary methodExit
	 * with the same class and id.
	 */
	public static void methodException(Class appClass, int methodId,
			Throwable t) {
		methodExit(appClass, methodId);
	}

	public static final String ID = "@(#)47 1.3.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/apptrace/AppTraceCallback.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/19/08 18:21:17";

	public static final String MAINT = "@(#) 179065,183075,186199,190669,190832";
} // AppTraceCallback
