/*
 * Instruments EJB method calls by keeping a per-thread context stack in step with each bean
 * invocation and turning business-method calls into monitored transactions. Static hooks delegate
 * to one shared instance, which the static initializer builds after it has set up tracing. The
 * before hook always pushes a context tagged with the EJB callback id. When some consumer is
 * interested and no helper vetoes the call, it starts either a turbo transaction, which fires
 * listener start events, or an ARM transaction. The returning and throwing hooks must run later on
 * the same thread: they unwind to that context, send turbo stop events with status 0 or 2, and
 * pop.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureEJB;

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
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot.IAspectFamilyInfo;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEJBEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;

public class EJBCallback extends AspectBase implements IAspectConstants, ITurboTransactionGenerator {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	public static final String ID = "@(#)79 1.3 itcam.toolkit/src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureEJB/EJBCallback.java, itcam.toolkit, itcam_wr_71 10/15/07 15:21:25";
	public static final String MAINT = "@(#) 179065,179793,180028,190669,190832,193125,197481";
	/**
	 * Name of the trace logger used by this class
	 */
	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureEJB.EJBCallback";

	/**
	 * Assigned at the start of the static initializer, before the instance is built; every catch
	 * block below calls it without a null check.
	 */
	private static ITraceLogger traceLogger;

	/**
	 * Singleton instance of this class
	 */
	private static EJBCallback instance;

	/**
	 * Enabled flag, set by enable(boolean)
	 */
	private static volatile boolean enabled = false;

	/**
	 * True when the trace logger logs at DEBUG_MAX; controls entry/exit tracing
	 */
	private static boolean traceEnabled = false;

	/**
	 * The Aspect Manager singleton
	 */
	private IAspectManagerBoot mgr;

	/**
	 * Cached aspect family name
	 */
	private String familyName;

	/**
	 * Cached definition of ARM transaction for this callback
	 */
	private volatile IArmTranDefinition tranDef;

	/**
	 * per thread context store instance used by this callback
	 */
	private IThreadContextStore tcs;

	/**
	 * Cached copy of turbo mode set
	 */
	private boolean turboMode;

	/**
	 * Creates the callback, registers it with the aspect manager and defines
	 * the ARM transaction for EJB business methods. The family name is taken
	 * from the aspect definition, defaulting to "EJB".
	 */
	private EJBCallback() {
		try {
			if (traceEnabled)
				traceLogger.entry(LogLevel.DEBUG_MID, this,
					"EJBCallback()");

			// The manager, thread context store and turbo flag are read once here and shared by
			// every hook on every thread.
			mgr = AspectManagerBoot.getInstance();
			tcs = mgr.getThreadContextStore();
			turboMode = mgr.turboModeEnabled();
			// The family is looked up by this class's runtime name; when there is no definition,
			// or it carries a null family name, the check below falls back to "EJB".
			IAspectFamilyInfo afi = mgr
					.getAspectDefinitionForClass(getClass().getName());
			if (afi != null) {
				familyName = afi.getFamilyName();
			}
			if (familyName == null)
				familyName = "EJB";

			// The same family name is later passed to the business-method helpers and used for the
			// ARM definition lookup.
			mgr.registerNewAspect(familyName, this);
			String[] emptyList = new String[0];
			// Declares three context slots in this order; startEJBTransaction fills them by index,
			// so 0 is class name, 1 is method name and 2 is the EJB key.
			tranDef = mgr.createArmTransactionDefinition(familyName,
					"EJBBusinessMethod", ASPECT_CONSTANT_EJB_TRAN_ID, emptyList,
					emptyList, new String[] {"ClassName", "MethodName", "EJBKey"});

			if (traceEnabled)
				traceLogger.exit(LogLevel.DEBUG_MID, this,
					"EJBCallback()");
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(getClass(), "EJBCallback()",
					t);

				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this,
						"EJBCallback()", t);
			} catch (Throwable t2) {
				// this is real bad.... Just eat it
			}
		}
	}

	/**
	 * Returns the object created in the static initializer; it is null if that initializer failed
	 * before the assignment.
	 */
	public static EJBCallback getInstance() {
		return instance;
	}

	/**
	 * Called before an EJB method runs; pushes a context and starts the EJB
	 * transaction if any consumer is interested.
	 * 
	 * @param classwatchMask
	 *            mask indicating which consumers want to capture this request
	 * @param className
	 *            String the Java class name for this call
	 * @param methodName
	 *            String the Java method name for this call
	 * @param methodSignature
	 *            String the Java method signature String for this call
	 * @param ejb
	 *            Object instance of the bean for this call.
	 * 
	 * @return always true
	 */
	public static boolean beforeEJBMethod(int classwatchMask, String className,
			String methodName, String methodSignature, Object ejb) {
		// The returned context is discarded here; it stays on the thread's stack until one of the
		// after hooks unwinds to it.
		instance.fastStartEJBMethodTransaction(classwatchMask, className,
				methodName, methodSignature, ejb);
		return true;
	}

	/**
	 * Called when an EJB method returns normally.
	 * 
	 * @param className
	 * @param methodName
	 * @param ejb
	 */
	public static void afterEJBMethodReturning(String className,
			String methodName, Object ejb) {
		instance.afterEJBMethodReturningInstance(className, methodName, ejb);

	}

	private void afterEJBMethodReturningInstance(String className,
			String methodName, Object ejb) {
		try {
			if (traceEnabled)
				traceLogger
						.entry(
								LogLevel.DEBUG_MAX,
								this,
								"afterEJBMethodReturningInstance(String className, String methodName, Object bean)",
								new Object[] { className, methodName, ejb });

			// find the context of the current thread to complete the
			// transaction
			IPerThreadContext contextManager = tcs
					.getContextForCurrentThread();
			// The transaction is completed only when this call reports a matching EJB context on
			// the thread's stack. Otherwise nothing is popped, and only a debug message records
			// the unmatched exit.
			if (contextManager.flushRequestsOnStackTo(CALLBACK_ID_EJB)) {
				// we found the correct context
				// so we can do all the transaction processing here
				short turboTranId = contextManager
						.getTurboTransactionId();
				// Stop events go out only in turbo mode and only when the context carries a
				// positive turbo id; status 0 marks a normal return.
				if (turboMode && turboTranId > 0)
					postTurboTransactionComplete(0, contextManager,
							turboTranId, className, methodName);
				// Pops after the stop events, because postTurboTransactionComplete reads the stack
				// levels and the slot 0 key from this context.
				contextManager.pop(true);

			} else if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger
						.log(
								LogLevel.DEBUG_MIN,
								this,
								"afterEJBMethodReturningInstance(String className, String methodName, Object bean)",
								"Unmatched EJBCallback");

			}

			if (traceEnabled)
				traceLogger
						.exit(
								LogLevel.DEBUG_MAX,
								this,
								"afterEJBMethodReturningInstance(String className, String methodName, Object bean)");
		} catch (Throwable t) {
			try {
				BcmBootstrap
						.exceptionOccurred(
							getClass(),
							"afterEJBMethodReturningInstance(String className, String methodName, Object bean)",
								t);

				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger
							.exception(
								LogLevel.ERROR,
								this,
								"afterEJBMethodReturningInstance(String className, String methodName, Object bean)",
									t);
			} catch (Throwable t2) {
				// this is real bad.... Just eat it
			}
		}
	}

	/**
	 * Called when an EJB method ends with an exception.
	 * 
	 * @param className
	 * @param methodName
	 * @param t
	 */
	public static void afterEJBMethodThrowing(String className,
			String methodName, Throwable t) {
		instance.afterEJBMethodThrowingInstance(className, methodName, t);
	}

	private void afterEJBMethodThrowingInstance(String className,
			String methodName, Throwable t) {
		try {
			if (traceEnabled) {
				traceLogger
						.entry(
								LogLevel.DEBUG_MAX,
								this,
								"afterEJBMethodThrowingInstance(String className, String methodName, Throwable t)",
								new Object[] { className, methodName, t });
			}

			IPerThreadContext contextManager = tcs
					.getContextForCurrentThread();
			// Uses the same matching rule as the returning path: no matching EJB context means
			// nothing is popped.
			if (contextManager.flushRequestsOnStackTo(CALLBACK_ID_EJB)) {
				// we found the correct context
				// so we can do all the transaction processing here
				short turboTranId = contextManager
						.getTurboTransactionId();

				// Records the exception on the context before the stop events fire and before the
				// pop, so the failure is stored with the transaction being ended.
				contextManager.setException(t);

				// Status 2 marks a call that ended by throwing, the same value
				// turboTransactionFailed sends.
				if (turboMode && turboTranId > 0)
					postTurboTransactionComplete(2, contextManager,
							turboTranId, className, methodName);

				// Pops with false where the returning path passes true, which separates failed
				// completions from normal ones.
				contextManager.pop(false);

			} else if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger
						.log(
								LogLevel.DEBUG_MIN,
								this,
								"afterEJBMethodThrowingInstance(String className, String methodName, Throwable t)",
								"Unmatched EJBCallback");

			}

			if (traceEnabled)
				traceLogger
						.exit(
								LogLevel.DEBUG_MAX,
								this,
								"afterEJBMethodThrowingInstance(String className, String methodName, Throwable t)");
		} catch (Throwable ex) {
			try {
				BcmBootstrap
						.exceptionOccurred(
							getClass(),
							"afterEJBMethodThrowingInstance(String className, String methodName, Throwable t)",
								ex);

				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger
							.exception(
								LogLevel.ERROR,
								this,
								"afterEJBMethodThrowingInstance(String className, String methodName, Throwable t)",
									ex);
			} catch (Throwable t2) {
				// this is real bad.... Just eat it
			}
		}
	}

	/**
	 * Pushes a context for this EJB call onto the current thread's context
	 * stack and starts an EJB transaction if any consumer is interested and
	 * the method is a business method.
	 */
	public IPerThreadContext fastStartEJBMethodTransaction(
			int interestedPartiesMask, String className, String methodName,
			String methodSignature, Object bean) {
		if (traceEnabled)
			traceLogger
					.entry(
							LogLevel.DEBUG_MAX,
							this,
							"fastStartEJBMethodTransaction(int consumerMask, String className, String methodName, String methodSignature, EnterpriseBean bean)",
							new Object[] { new Integer(interestedPartiesMask),
									className, methodName, methodSignature, bean });


		// Pushes even when no consumer turns out to be interested, so every before call leaves a
		// context that the matching after hook can unwind and pop.
		IPerThreadContext returnContext = tcs.pushReturningCurrentThread(
				CALLBACK_ID_EJB);

		// A result of zero means no consumer wants this request, so the whole start step is
		// skipped and only the pushed context is returned.
		int itpString = getInterestedPartiesString(interestedPartiesMask,
				returnContext);

		if (itpString != 0) {
			try {
				String ejbKey = "";
				boolean startBusinessProcessingTransaction = true;
				// Helpers are asked in array order. The first answer of 1 confirms a business
				// method and the first answer of 2 vetoes it; any other answer defers to the next
				// helper. If none decides, the transaction starts. Example: answers 0 then 2 give
				// false; answers 1 then 2 give true, because the loop stops at the 1.
				if (aspectHelpers != null) {
					try {
						// With a null bean the helpers are not consulted at all, so the flag keeps
						// its default and the transaction starts.
						if (bean != null) {
							int numHelpers = aspectHelpers.length;
							Class beanClass = bean.getClass();
							for (int i = 0; i < numHelpers; i++) {
								byte bizResponse = aspectHelpers[i]
										.isThisEJBBusinessMethod(familyName,
												className, methodName,
												methodSignature, beanClass);
								if (bizResponse == 1) // is business method
									break;
								if (bizResponse == 2) { // is not business
									// method
									startBusinessProcessingTransaction = false;
									break;
								}
							} // end-for
						} // end-if
					} catch (Throwable t) {
						BcmBootstrap
								.exceptionOccurred(
									getClass(),
									"fastStartEJBMethodTransaction(int consumerMask, String className, String methodName, String methodSignature, EnterpriseBean bean)",
										t);
						if (traceLogger.isLogging(LogLevel.ERROR))
							traceLogger
									.exception(
										LogLevel.ERROR,
										this,
										"fastStartEJBMethodTransaction(int consumerMask, String className, String methodName, String methodSignature, EnterpriseBean bean)",
											t);
					}
				} // endif.

				if (startBusinessProcessingTransaction) {
					startEJBTransaction(returnContext, className, methodName,
							methodSignature, ejbKey, bean, itpString);
				}
			} catch (Throwable t) {
				BcmBootstrap
						.exceptionOccurred(
							getClass(),
							"fastStartEJBMethodTransaction(int consumerMask, String className, String methodName, String methodSignature, EnterpriseBean bean)",
								t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger
							.exception(
								LogLevel.ERROR,
								this,
								"fastStartEJBMethodTransaction(int consumerMask, String className, String methodName, String methodSignature, EnterpriseBean bean)",
									t);
			}
		} // end-if;

		if (traceEnabled)
			traceLogger
					.exit(
							LogLevel.DEBUG_MAX,
							this,
							"fastStartEJBMethodTransaction(int consumerMask, String className, String methodName, String methodSignature, EnterpriseBean bean)",
							returnContext);

		return returnContext;
	}

	/**
	 * Starts a new instance of an EJB transaction, either as a turbo
	 * transaction with listener events or as an ARM transaction.
	 */
	public void startEJBTransaction(IPerThreadContext contextManager,
			String className, String methodName, String signature,
			String ejbKey, Object bean, int interestedPartiesNums) {
		if (traceEnabled)
			traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"startEJBTransaction(" + "IPerThreadContext currentThread, "
							+ "String className, " + "String methodName, "
							+ "String ejbKey, "
							+ "int interestedPartiesString)",
					new Object[] { contextManager, className, methodName,
							ejbKey, new Integer(interestedPartiesNums) });

		if (turboMode) {
			// 1 = edge request, 2 = nested request
			byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
			int topStack = contextManager.getTopTransactionStackLevel();
			if (topStack == -1)
				requestType = ITurboAspectEventListener.EDGE_REQUEST;
			// Listener start events fire only when the turbo start succeeds; on failure the
			// context simply has no turbo transaction.
			boolean startSucessful = contextManager.startTurboTransaction(
					ASPECT_CONSTANT_EJB_TRAN_ID, this, interestedPartiesNums);
			if (startSucessful) {
				// Slot 0 keeps the key so postTurboTransactionComplete can read it back and hand
				// it to the stop events.
				contextManager.setContextInfo(0, ejbKey);
				// Copies the array reference into a local, so the loop works on one consistent
				// array even if the field is replaced during the loop.
				ITurboAspectEventListener[] tempTurboListeners = turboListeners;
				if (tempTurboListeners != null && tempTurboListeners.length > 0) {
					int iNumListeners = tempTurboListeners.length;
					for (int i = 0; i < iNumListeners; i++) {
						// The cast depends on every registered listener being an EJB listener,
						// which is the condition isTurboModeSupported checks.
						ITurboEJBEventListener nextListener = (ITurboEJBEventListener)tempTurboListeners[i];
						boolean requestsVisible = false;
						if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
							requestsVisible = nextListener.edgeRequestsVisible(
									ASPECT_CONSTANT_EJB_TRAN_ID, "EJBBusinessMethod");
						} else {
							requestsVisible = nextListener
									.nestedRequestsVisible(ASPECT_CONSTANT_EJB_TRAN_ID,
											"EJBBusinessMethod");
						}
						// Each listener is first asked whether it wants edge or nested requests of
						// this transaction type; only those that answer true get the start event.
						if (requestsVisible)
							nextListener.ejbMethodStartEvent(requestType,
									ASPECT_CONSTANT_EJB_TRAN_ID, contextManager,
									className, methodName, ejbKey, null, null);
					}
				}
			}
		} else { // no turbo
			// Retries the definition lookup by family and transaction name when construction left
			// tranDef null; if it is still null, no ARM transaction is started.
			if (tranDef == null) {
				tranDef = mgr.getArmTransactionDefinition(familyName,
						"EJBBusinessMethod");
			}
			if (tranDef != null) {
				IArmTranWrapper retTran = tranDef.getTransaction(null);

				// These indices match the slot order declared when the definition was created in
				// the constructor.
				retTran.setContextValue(0, className);
				retTran.setContextValue(1, methodName);
				retTran.setContextValue(2, ejbKey);
				contextManager.startTransaction(retTran, blockedConsumers,
						interestedPartiesNums);
			}
		} // end-if

		if (traceEnabled)
			traceLogger.exit(LogLevel.DEBUG_MAX, this,
					"startEJBTransaction(" + "IPerThreadContext currentThread, "
							+ "String className, " + "String methodName, "
							+ "String ejbKey, "
							+ "int interestedPartiesString)");
	}

	
	public void postTurboTransactionComplete(int transactionStatus,
			IPerThreadContext currentContext, short turboTransactionID,
			String className, String methodName) {

		if (traceEnabled)
			traceLogger
					.entry(
							LogLevel.DEBUG_MAX,
							this,
							"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)",
							new Object[] { new Integer(transactionStatus),
									currentContext,
									new Short(turboTransactionID), className,
									methodName });

		try {
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			if (tempTurboListeners != null && tempTurboListeners.length > 0) {
				int iNumListeners = tempTurboListeners.length;
				// The request counts as an edge request when this context's stack level equals the
				// top transaction stack level; any other level makes it nested.
				byte requestType = ITurboAspectEventListener.EDGE_REQUEST;
				if (currentContext.getTopTransactionStackLevel() != currentContext
						.getStackLevel())
					requestType = ITurboAspectEventListener.NESTED_REQUEST;

				currentContext.getTurboConsumerMask();

				// Reads back the key stored in slot 0 by startEJBTransaction; the cast relies on
				// that slot holding a String.
				String ejbKey = (String) currentContext.getContextInfo(0);

				// Walks the listeners from last to first, the reverse of the start loop, so stop
				// events arrive in the opposite order to start events.
				for (int i = iNumListeners - 1; i >= 0; i--) {
					ITurboEJBEventListener nextListener = (ITurboEJBEventListener)tempTurboListeners[i];
					boolean requestsVisible = false;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
						requestsVisible = nextListener.edgeRequestsVisible(
								ASPECT_CONSTANT_EJB_TRAN_ID, "EJBBusinessMethod");
					} else {
						requestsVisible = nextListener.nestedRequestsVisible(
								ASPECT_CONSTANT_EJB_TRAN_ID, "EJBBusinessMethod");
					}
					if (requestsVisible) {
						nextListener
								.ejbMethodStopEvent(requestType,
										ASPECT_CONSTANT_EJB_TRAN_ID, currentContext,
										className, methodName, ejbKey,
										transactionStatus, null, null);
					}
				}
			}
		} catch (Throwable t) {
			BcmBootstrap
					.exceptionOccurred(
						getClass(),
						"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)",
							t);
			if (traceLogger.isLogging(LogLevel.ERROR))
				traceLogger
						.exception(
							LogLevel.ERROR,
							this,
							"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)",
								t);
		}

		if (traceEnabled)
			traceLogger
					.exit(
							LogLevel.DEBUG_MAX,
							this,
							"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)");
	}

	/**
	 * Returns true only in turbo mode and only for EJB listeners, the same type that the start and
	 * stop loops cast to.
	 */
	public boolean isTurboModeSupported(ITurboAspectEventListener listener) {
		boolean bReturn = false;

		if (turboMode && (listener instanceof com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEJBEventListener)) {

			bReturn = true;
		}

		return bReturn;
	}


	/**
	 * Ends the transaction as a failure with status 2, passing empty class and method names to the
	 * stop events.
	 */
	public void turboTransactionFailed(short turboTransactionID, IPerThreadContext currentContext)
	{
		postTurboTransactionComplete(2, currentContext,
									turboTransactionID, "", "");
	}

	/**
	 * Filled from Class.forName the first time the initializer, the logger notification or the
	 * error path needs it; later uses reuse the cached value.
	 */
	static Class ownClass; // cached Class object of this class

	static {
		try
		{
			// The notification can come after this initializer has finished; each time it arrives
			// it recomputes traceEnabled from the new logger, under this class's monitor.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
				public void notifyTraceLoggerInitialized(ITraceLogger traceLoggerNotify)
				{
					Class setClass = ownClass;
					if (setClass == null) {
						try
						{
							setClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureEJB.EJBCallback");
						} catch (ClassNotFoundException cnf)
						{
							throw new NoClassDefFoundError(cnf.getMessage());
						}
						ownClass = setClass;
					}
					synchronized (setClass)
					{
						traceEnabled = traceLoggerNotify.isLogging(LogLevel.DEBUG_MAX);
					}
				}
			});

			Class registerClass = ownClass;
			if (registerClass == null)
			{
				try
				{
					registerClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureEJB.EJBCallback");
				}
				catch (ClassNotFoundException cnf)
				{
					throw new NoClassDefFoundError(cnf.getMessage());
				}
				ownClass = registerClass;
			}
			// Registration happens before the instance is built; if it throws, the constructor
			// never runs and the instance stays null.
			BcmBootstrap.registerProductClass(registerClass);

			// Runs after traceLogger is assigned, so both the constructor's tracing checks and its
			// error path can use the logger.
			instance = new EJBCallback();
		} catch (Throwable t)
		{
			try
			{
				// Uses the same lazy lookup as above, so the failure can be reported against this
				// class even if no earlier step cached it.
				Class errClass = ownClass;
				if (errClass == null) {
					try
					{
						errClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureEJB.EJBCallback");
					} catch (ClassNotFoundException cnf)
					{
						throw new NoClassDefFoundError(cnf.getMessage());
					}
					ownClass = errClass;
				}

				// Reports the failure to the bootstrap first; the trace below is written only when
				// error logging is on, and any further failure is swallowed.
				BcmBootstrap.exceptionOccurred(errClass, "static initializer", t);
				if (traceLogger.isLogging(LogLevel.ERROR))
				{
					Class traceClass = ownClass;
					if (traceClass == null) {
						try
						{
							traceClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureEJB.EJBCallback");
						} catch (ClassNotFoundException cnf)
						{
							throw new NoClassDefFoundError(cnf.getMessage());
						}
						ownClass = traceClass;
					}
					traceLogger.exception(LogLevel.ERROR, traceClass, "static initializer", t);
				}
			} catch (Throwable throwLast)
			{
				// nothing to do here
			}
		}
	}

	/*
	 * Sets the enabled flag.
	 */
	public void enable(boolean enable) {
		// Writes the shared static volatile flag, so the value applies to the single instance and
		// other threads see it.
		this.enabled = enable;
	}


}
