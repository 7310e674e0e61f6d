/*
 * Instruments EJB business methods by creating one CallbackWASEJB in the static initializer and
 * sending the static hooks to it. That initializer also gets the trace logger and registers with
 * the bootstrap. beforeEJBMethod acts only when slot 0 of the thread context holds the
 * "$WASEJBContext" marker. It then pushes a context level and starts a turbo transaction, which
 * notifies EJB listeners, or otherwise an ARM transaction. afterEJBMethodReturning and
 * afterEJBMethodThrowing notify turbo listeners that the method has stopped, then pop one level.
 * Because they pop without checking, they balance a beforeEJBMethod call that returned true.
 */
package com.ibm.tivoli.itcam.was.ejb.callbacks;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEJBEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;

/**
 * Aspect that turns marked EJB calls into transactions and serves as the turbo transaction
 * generator that the thread context calls back on failure.
 */
public class CallbackWASEJB extends AspectBase 
implements IAspectConstants, ITurboTransactionGenerator {

	public static final String COPYRIGHT = 
			"Licensed Materials - Property of IBM"
			+ "\n\n" 
			+ "5724-L62"
			+ "\n\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved." 
			+ "\n\n" 
			+ "US Government Users Restricted Rights - Use, duplication or"
			+ "\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp."
			+ "\n";

	public static final String ID = 
			"@(#)12 1.3.1.1 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/was/ejb/callbacks/CallbackWASEJB.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 11/6/08 13:44:20";
	public static final String MAINT = "@(#) 180028,181876,192056";

	/**
	 * Name passed to ProxyLogger.getTraceLogger when the logger for this class is obtained.
	 */
	public static final String TRACE_LOGGER = 
							"CYN.trc." + "was.ejb.callbacks.CallbackWASEJB";

	private static ITraceLogger traceLogger = null;
	/**
	 * Cached result of isLogging(DEBUG_MAX), so each hot-path hook tests one boolean instead of
	 * asking the logger; the init callback refreshes it.
	 */
	private static boolean traceEnabled = false;
	/**
	 * Filled lazily by classForName on first use; it serves as the registration key, the lock
	 * object and the class given to error reports.
	 */
	static Class classRef;
	static {
		// The logger is fetched before anything else so that the catch below can still trace a
		// failure from registration or construction.
		try {
			traceLogger = ProxyLogger
					.getTraceLogger(CallbackWASEJB.TRACE_LOGGER,
							new ITraceLoggerInitNotifyRecipient() {
								public void notifyTraceLoggerInitialized(
										ITraceLogger traceLogger) {
									// The ternary assigns classRef on first use, so the lock is
									// always the same Class object whichever path set it first.
									synchronized (classRef == null ? (classRef = classForName("com.ibm.tivoli.itcam.was.ejb.callbacks.CallbackWASEJB"))
											: classRef) {
										traceEnabled = traceLogger
												.isLogging(LogLevel.DEBUG_MAX);
									}
								}
							});
			// Register bootstrap product version
			BcmBootstrap
					.registerProductClass(classRef == null ? (classRef = classForName("com.ibm.tivoli.itcam.was.ejb.callbacks.CallbackWASEJB"))
							: classRef);

			// Instantiate the outermost level of this class
			instance = new CallbackWASEJB();
		} catch (Throwable t) {
			try {
				String METHOD = "static initializer";
				BcmBootstrap.exceptionOccurred(classRef == null ? (classRef = classForName("com.ibm.tivoli.itcam.was.ejb.callbacks.CallbackWASEJB"))
						: classRef, METHOD, t);
				// The inner try swallows anything thrown while reporting, so a failure in this
				// block never escapes class initialization.
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(LogLevel.ERROR,
									classRef == null ? (classRef = classForName("com.ibm.tivoli.itcam.was.ejb.callbacks.CallbackWASEJB"))
											: classRef, METHOD, t);
				}
			} catch (Throwable t1) {
			}
		}
	}

	private static volatile boolean enabled = false;
	/**
	 * Single instance that every static entry point delegates to; it is assigned only if the
	 * constructor completes.
	 */
	private static CallbackWASEJB instance;

	private IAspectManagerBoot mgr;
	private IThreadContextStore tcs;
	/**
	 * Read once at construction, so a change to turbo mode after this class loads has no effect
	 * here.
	 */
	private boolean turboMode;

	private String familyName; // family that we are to register under
	/**
	 * Volatile because startEJBTransaction may replace it lazily on any thread when the
	 * constructor got null from the manager.
	 */
	private volatile IArmTranDefinition tranDef;

	/**
	 * Order matters: the family name must be settled before registering and before creating the
	 * ARM definition, since both use it.
	 */
	CallbackWASEJB() {
		super();
		String METHOD = "CallbackWASEJB()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}
		// Get the Aspect Manager and register ourselves
		mgr = AspectManagerBoot.getInstance();
		tcs = mgr.getThreadContextStore();

		// Is it OK to enable Turbo mode exploitation
		turboMode = mgr.turboModeEnabled();

		// Look up the family name that we are to register under
		IAspectManagerBoot.IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(getClass()
				.getName());
		if (info != null) {
			familyName = info.getFamilyName();
		}
		// Falls back to "EJB" when the manager has no definition for this class or the definition
		// has no family name.
		if (familyName == null) {
			familyName = "EJB";
		}

		// Register ourselves
		mgr.registerNewAspect(familyName, this);

		// One empty array is shared by the two name lists that this definition leaves empty; only
		// the three context names are given.
		String[] nullStringArray = new String[0];
		// Create the ARM transaction definition
		tranDef = mgr.createArmTransactionDefinition(familyName,
				"EJBBusinessMethod", ASPECT_CONSTANT_EJB_TRAN_ID, 
				nullStringArray, nullStringArray, new String[] {
						"ClassName", "MethodName",
						"EJBKey" });

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}

	/**
	 * Returns true only when the marker was found and a context level was pushed, even if no
	 * transaction was started.
	 */
	public static boolean beforeEJBMethod(int consumerMask, String className,
			String methodName, String methodSignature, Object bean) {
		return instance.beforeEJBMethodInstance(consumerMask, className,
				methodName, methodSignature, bean);
	}

	/**
	 * The className and methodName arguments are replaced by values read from the thread context
	 * whenever the marker matches.
	 */
	private boolean beforeEJBMethodInstance(int consumerMask,
			String className, String methodName, String methodSignature,
			Object bean) {
		String METHOD = "beforeEJBMethodInstance(int consumerMask, String className, String methodName, String methodSignature, Object bean)";
		boolean bReturn = false;
		
		try {
			if (traceEnabled)
				traceLogger
						.entry(
								LogLevel.DEBUG_MAX,
								this,
								METHOD,
								new Object[] { new Integer(consumerMask),
										className, methodName, 
										methodSignature, bean });

			// Only act when the top context slot (index 0) holds the
			// "$WASEJBContext" marker string; then take the class and method
			// names from context slots 1 and 2 and set bReturn to "true".

			IPerThreadContext currentThread = tcs
					.getContextForCurrentThread();

			Object topContextObject = currentThread
					.getContextInfo(0);

			if ((topContextObject != null)
					&& (topContextObject instanceof String)) {

				String ejbContextString = (String) topContextObject;

				if (ejbContextString.equals("$WASEJBContext")) {
					methodName = (String) currentThread
							.getContextInfo(2);
					className = (String) currentThread
							.getContextInfo(1);
					// Clean up the stack
					currentThread
							.setContextInfo(
									0,
									null);
					// Slot 0 is cleared before the push so the marker is consumed once and a later
					// call on this thread will not match it again.
					tcs.push();
					// Set right after the push, so the caller runs an after hook even when no
					// party is interested and no transaction starts.
					bReturn = true;

					// Check once and bail if there are no interested parties
					int interestedParties = getInterestedPartiesString(
							consumerMask, currentThread);
					// Zero means no consumer wants this call; the pushed level stays, but no turbo
					// or ARM transaction is created.
					if (interestedParties != 0) {

						String ejbKeyString = "";

						// Start a new turbo or ARM transaction.
						startEJBTransaction(currentThread, className,
								methodName, methodSignature, ejbKeyString, 
								bean, interestedParties);
					}
				}
			}
			if (traceEnabled)
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, bReturn);
		} catch (Throwable t) {
			// Errors are swallowed, and bReturn keeps its value at the throw: for example true if
			// the push succeeded and startEJBTransaction then threw.
			try {
				// Log whatever information is available regarding the exception
				// (t) that occurred
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {
				// Absolutely nothing to be done about it here
			}
		}
		return bReturn;
	}

	public static void afterEJBMethodReturning(String className,
			String methodName, Object bean) {
		instance.afterEJBMethodReturningInstance(className, methodName, bean);
	}

	/**
	 * The completion is reported before pop(true), so listeners still see the context level that
	 * the transaction ran in.
	 */
	private void afterEJBMethodReturningInstance(String className,
			String methodName, Object bean) {
		String METHOD = "afterEJBMethodReturningInstance(String className, String methodName, Object bean)";
		try {
			if (traceEnabled)
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, 
						new Object[] { className, methodName, bean });
			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			short turboTranId = currentThread.getTurboTransactionId();
			// A turbo id of 0 or less means no turbo transaction was started for this level, so
			// only the pop runs.
			if (turboMode && turboTranId > 0) {
				// status 0: normal completion
				postTurboTransactionComplete(0,
						currentThread, turboTranId, className, methodName);
			}
			currentThread.pop(true); // success
			if (traceEnabled)
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		} catch (Throwable t) {
			try {
				// Log whatever information is available regarding the exception
				// (t) that occurred
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {
				// Absolutely nothing to be done about it here
			}
		}
	}

	public static void afterEJBMethodThrowing(String className,
			String methodName, Throwable t) {
		instance.afterEJBMethodThrowingInstance(className, methodName, t);
	}

	/**
	 * Records the exception on the context, reports status 2 to turbo listeners, then pops with
	 * false; the pop runs even when turbo is off.
	 */
	private void afterEJBMethodThrowingInstance(String className,
			String methodName, Throwable t) {
		String METHOD = "afterEJBMethodThrowingInstance(String className, String methodName, Throwable t)";
		try {
			if (traceEnabled)
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, 
						new Object[] { className, methodName, t });

			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			short turboTranId = currentThread.getTurboTransactionId();
			currentThread.setException(t);
			if (turboMode && turboTranId > 0) {
				// status 2: completed with an exception
				postTurboTransactionComplete(2,
						currentThread, turboTranId, className, methodName);
			}

			currentThread.pop(false);
			if (traceEnabled)
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		} catch (Throwable t1) {
			try {
				// Log whatever information is available regarding the exception
				// (t1) that occurred
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t1);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t1);
				}
			} catch (Throwable t2) {
				// Absolutely nothing to be done about it here
			}
		}
	}

	/**
	 * Chooses one of two paths. Turbo mode starts a turbo transaction and sends a start event to
	 * each listener that wants this request type. Otherwise a pooled ARM transaction is filled in
	 * and started.
	 */
	public void startEJBTransaction(IPerThreadContext currentThread,
			String className, String methodName, String signature,
			String ejbKey, Object bean, int interestedPartiesString) {
		String METHOD = "startEJBTransaction(IPerThreadContext currentThread, String className, String methodName, String ejbKey, int interestedPartiesString)";
		if (traceEnabled)
			traceLogger
					.entry(
							LogLevel.DEBUG_MAX,
							this,
							METHOD,
							new Object[] { currentThread, className,
									methodName, ejbKey,
									new Integer(interestedPartiesString) });

		if (turboMode) {
			// 1 = edge request, 2 = nested request
			byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
			// A top transaction level of -1 means no transaction is open on this thread yet, so
			// this call is an edge request; any other value makes it nested.
			if (currentThread.getTopTransactionStackLevel() == -1) {
				requestType = ITurboAspectEventListener.EDGE_REQUEST;
			}
			// Slot 0 is set and listeners are notified only when the thread context accepts the
			// turbo transaction.
			if (currentThread.startTurboTransaction(
					ASPECT_CONSTANT_EJB_TRAN_ID, this,
					interestedPartiesString)) {
				// The EJB key is stored in slot 0 so postTurboTransactionComplete can read it back
				// for the stop event.
				currentThread
						.setContextInfo(
								0,
								ejbKey);
				// The listener array is copied to a local, so replacing the field during the loop
				// does not change what this loop walks.
				ITurboAspectEventListener[] tempTurboListeners = turboListeners;
				if (tempTurboListeners != null && tempTurboListeners.length > 0) {
					int iNumListeners = tempTurboListeners.length;
					for (int i = 0; i < iNumListeners; i++) {
						// The cast needs every registered listener to be an
						// ITurboEJBEventListener; a ClassCastException here reaches the catch in
						// beforeEJBMethodInstance.
						ITurboEJBEventListener nextListener = (ITurboEJBEventListener) tempTurboListeners[i];
						boolean shouldPass;
						if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
							shouldPass = nextListener
									.edgeRequestsVisible(
											ASPECT_CONSTANT_EJB_TRAN_ID,
											"EJBBusinessMethod");
						} else {
							shouldPass = nextListener
									.nestedRequestsVisible(
											ASPECT_CONSTANT_EJB_TRAN_ID,
											"EJBBusinessMethod");
						}
						if (shouldPass) {
							if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
								nextListener
										.ejbMethodStartEvent(
												(byte) 1,
												ASPECT_CONSTANT_EJB_TRAN_ID,
												currentThread, className,
												methodName,
												ejbKey,
												null, null);
							} else {
								nextListener
										.ejbMethodStartEvent(
												(byte) 2,
												ASPECT_CONSTANT_EJB_TRAN_ID,
												currentThread, className,
												methodName,
												ejbKey, null, null);
							}
						}
					}
				}
			}
		} else {
			// Retries the lookup when the constructor's creation returned null; if the lookup is
			// still null, no ARM transaction is started for this call.
			if (tranDef == null) {
				tranDef = mgr.getArmTransactionDefinition(familyName,
						"EJBBusinessMethod");
			}
			if (tranDef != null) {
				IArmTranWrapper tran = tranDef.getTransaction(null);
				// The order of these three statements matches the context
				// names given to the ARM definition in the constructor.
				tran.setContextValue(0, className);
				tran.setContextValue(1, methodName);
				tran.setContextValue(2, ejbKey);
				// blockedConsumers is inherited from AspectBase and passed with the
				// interested-party mask, so the context knows which consumers to include.
				currentThread.startTransaction(tran, blockedConsumers,
						interestedPartiesString);
			}
		}
		if (traceEnabled)
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}

	/**
	 * Sends a stop event with txnStatus to each listener that wants this request type. Errors are
	 * logged, not rethrown, so the caller still pops its context level.
	 */
	public void postTurboTransactionComplete(int txnStatus,
			IPerThreadContext currentThread, short turboTranId,
			String className, String methodName) {
		String METHOD = "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)";
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, 
					new Object[] { new Integer(txnStatus), currentThread,
							new Short(turboTranId), className, methodName });
		}
		try {
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			if (tempTurboListeners != null && tempTurboListeners.length > 0) {
				int iNumListeners = tempTurboListeners.length;
				// 1 = edge request, 2 = nested request
				byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
				// The request is an edge when the thread's top transaction sits at the current
				// stack level, meaning no outer transaction encloses this one.
				if (currentThread.getTopTransactionStackLevel() == currentThread
						.getStackLevel()) {
					requestType = ITurboAspectEventListener.EDGE_REQUEST;
				}
				currentThread.getTurboConsumerMask();

				// Reads the key that startEJBTransaction stored in slot 0 when the turbo
				// transaction began.
				String ejbKey = (String) currentThread
						.getContextInfo(0);

				for (int i = 0; i < iNumListeners; i++) {
					ITurboEJBEventListener nextListener = (ITurboEJBEventListener) tempTurboListeners[i];
					boolean shouldPass;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
						shouldPass = nextListener.edgeRequestsVisible(
								ASPECT_CONSTANT_EJB_TRAN_ID,
								"EJBBusinessMethod");
					} else {
						shouldPass = nextListener.nestedRequestsVisible(
								ASPECT_CONSTANT_EJB_TRAN_ID,
								"EJBBusinessMethod");
					}

					if (shouldPass) {
						nextListener.ejbMethodStopEvent(requestType,
								ASPECT_CONSTANT_EJB_TRAN_ID,
								currentThread, className, methodName, ejbKey,
								txnStatus, null,
								null);
					}
				}
			}
		} catch (Throwable t) {
			// Log whatever information is available regarding the exception (t)
			// that occurred:
			BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			}
		}
		if (traceEnabled)
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}
	/**
	 * TurboTransactionFailed(...)
	 * 	Clean-up transaction, by ending it with the exception status (2)
	 * @param tranId
	 * @param currentThread
	 */
	public void turboTransactionFailed(short tranId, 
			IPerThreadContext currentThread) {
		// Class and method names are not known on this path, so empty strings are passed to the
		// listeners.
		postTurboTransactionComplete(2,
                currentThread, tranId, "", "");
	}

	/**
	 * Writes the static volatile flag, which every thread reads without locking.
	 */
	public void enable(boolean setEnabled) {
		enabled = setEnabled;
	}

	/**
	 * Turbo support needs both turbo mode on this instance and a listener that can receive EJB
	 * start and stop events; anything else gets false.
	 */
	public boolean isTurboModeSupported(ITurboAspectEventListener listener) {
		boolean bReturn = false;
		if ( turboMode && (listener instanceof ITurboEJBEventListener)) {
			bReturn = true;
		}
		return bReturn;
	}
	
	// **************************************************************************
	// Name: classForName
	//
	// Description: Returns a Class object from the classname. Converts the
	// checked "ClassNotFoundException" into a NoClassDefFoundError.
	static Class classForName (String className) {
		try {
			// Class.forName(String) resolves the name with the loader of the class that calls it,
			// here the one that loaded CallbackWASEJB.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
	// **************************************************************************
}
