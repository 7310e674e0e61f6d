/*
 * Tracks EJB method calls as per-thread transactions for an AspectJ singleton aspect. The before
 * advice pushes an EJB marker onto the current thread's context and asks the inherited consumer
 * check whether anyone is interested. If so, it asks the aspect helpers whether the method is a
 * business method, and for a business method it starts either a turbo transaction that notifies
 * EJB listeners or a transaction built from a shared definition. The after-returning and
 * after-throwing advice flush the thread's stack back to that marker, post a stop event to
 * listeners in turbo mode, then pop. The static initializer creates the single instance; any
 * failure there is kept and reported later by aspectOf.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureEJB;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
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

import javax.ejb.EnterpriseBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * The turbo listener array, aspect helpers, blocked consumers and the interested-parties check
 * used below are inherited rather than declared here.
 */
public class CaptureEJBMethods extends AspectBase implements IAspectConstants,
		ITurboTransactionGenerator {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n"
			+ "5724-L62\n\n"
			+ "(C) Copyright Examplesoft Corp. 2004, 2008 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n";

	public static final String ID = "@(#)80 1.15 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureEJB/CaptureEJBMethods.aj, gpe, camtoolkit 10/4/06 13:01:13";
	public static final String MAINT = "@(#) 150689,151044,151612,155425,158280,159654,160441,162863,165386,165779,165187,167413,169178,193125,197481";
	/**
	 * Logger name used by the static initializer to obtain the trace logger that every method
	 * writes to.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.captureEJB.CaptureEJBMethods";

	private static ITraceLogger traceLogger;

	/**
	 * Read once during class initialization. Entry and exit tracing therefore keeps the DEBUG_MAX
	 * setting seen at load time, while the error paths query the logger on each call.
	 */
	private static boolean traceEnabled;

	/**
	 * Shared by all instances and returned by the ajc$if_ methods. It starts false, so those tests
	 * report false until enable(true) is called; volatile makes a change visible to threads
	 * already running advice.
	 */
	private static volatile boolean enabled = false;

	private IAspectManagerBoot mgr;

	private IThreadContextStore tcs;

	private String familyName;

	/**
	 * Created in the constructor. If it is still null, the non-turbo start looks it up again from
	 * the manager.
	 */
	private volatile IArmTranDefinition tranDef;

	private static CaptureEJBMethods instance;

	private boolean turboMode;

	/**
	 * Holds whatever the static initializer failed with, so that aspectOf can attach it to the
	 * exception it throws.
	 */
	private static Throwable ajc$initFailureCause;

	public static CaptureEJBMethods ajc$perSingletonInstance;

	static {
		// The outer catch keeps a failure to build the singleton from failing class loading; the
		// cause is stored instead, and aspectOf reports it.
		try {
			try {
				// A logging or registration failure is only reported here, and ajc$postClinit
				// still runs afterwards.
				traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
				traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
				BcmBootstrap.registerProductClass(CaptureEJBMethods.class);
			} catch (Throwable t) {
				try {
					BcmBootstrap.exceptionOccurred(CaptureEJBMethods.class,
							"static initializer", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) {
						traceLogger.exception(LogLevel.ERROR,
								CaptureEJBMethods.class, "static initializer",
								t);
					}
				} catch (Throwable internal) {
					// nothing
				}
			}
			// Runs after the logger fields are set, because the constructor reads traceEnabled and
			// traceLogger.
			ajc$postClinit();
		} catch (Throwable t) {
			ajc$initFailureCause = t;
		}
	}

	public CaptureEJBMethods() // constructor
	{
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MID, this,
						"CaptureEJBMethods()");
			}

			instance = this;

			// The manager, the thread store and the turbo flag are captured once. Turbo mode
			// therefore stays fixed for the life of this aspect.
			mgr = AspectManagerBoot.getInstance();
			tcs = mgr.getThreadContextStore();
			turboMode = mgr.turboModeEnabled();
			IAspectManagerBoot.IAspectFamilyInfo info = mgr
					.getAspectDefinitionForClass(this.getClass().getName());
			if (info != null) {
				familyName = info.getFamilyName();
			}
			// Falls back to the EJB family constant when the manager has no definition for this
			// class, or when that definition gives no name.
			if (familyName == null)
				familyName = ASPECT_CONSTANT_EJB_FAMILY_NAME;

			mgr.registerNewAspect(familyName, this);

			// The empty array fills two parameter lists. The three context names line up with
			// setContextValue indexes 0, 1 and 2 in startEJBTransaction.
			String[] nullStringArray = new String[0]; // used where we need a
			// String[] for a null parameter
			tranDef = mgr.createArmTransactionDefinition(familyName,
					ASPECT_CONSTANT_EJB_TRANSACTION_NAME,
					ASPECT_CONSTANT_EJB_TRAN_ID, nullStringArray, nullStringArray,
					new String[] { ASPECT_CONSTANT_CLASS_NAME, ASPECT_CONSTANT_METHOD_NAME, ASPECT_CONSTANT_EJB_KEY });

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MID, this,
						"CaptureEJBMethods()");
			}
		} catch (Throwable t) {
			// The constructor never propagates a failure, so the singleton is still created; any
			// field after the failing step keeps its default value.
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"CaptureEJBMethods()", t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"CaptureEJBMethods()", t);
				}
			} catch (Throwable internal) {
				// nothing
			}
		}
	}

	/**
	 * Advice run before an EJB method
	 */
	public void ajc$before$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureEJB_CaptureEJBMethods$1$da0cbc08(
			EnterpriseBean bean, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this,
						"beforeEJBMethod()", bean);
			}

			// The context returned by the fast path is not needed here; the after advice fetches
			// it again from the thread store.
			fastStartEJBMethodTransaction(bean, thisJoinPointStaticPart);

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, "beforeEJBMethod()");
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforeEJBMethod()", t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforeEJBMethod()", t);
				}
			} catch (Throwable internal) {
				// nothing
			}
		}
	}

	/**
	 * Advice run after an EJB method returns normally
	 */
	public void ajc$afterReturning$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureEJB_CaptureEJBMethods$2$da0cbc08(
			EnterpriseBean bean, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this,
						"afterEJBMethodReturning(EnterpriseBean bean)", bean);
			}

			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			// A true result means an EJB marker pushed by the before advice was found; a false
			// result is only traced as unmatched.
			if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_EJB)) {
				short turboTranId = currentThread.getTurboTransactionId();
				// A stop is posted only in turbo mode with a positive turbo id. Status 0 is used
				// here for a normal return, and the throwing path uses 2.
				if (turboMode && turboTranId > 0) {
					String className = thisJoinPointStaticPart
							.getSignature().getDeclaringTypeName();
					String methodName = thisJoinPointStaticPart
							.getSignature().getName();
					postTurboTransactionComplete(
							0,
							currentThread,
							turboTranId,
							className,
							methodName);
				}
				// The pop comes after the listeners are notified, because
				// postTurboTransactionComplete compares the current stack level with the top
				// transaction level to pick edge or nested.
				currentThread.pop(true);
			} else if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger
						.log(LogLevel.DEBUG_MIN, this,
								"afterEJBMethodReturning(EnterpriseBean bean)",
								"Unmatched CaptureEJBMethods advice");
			}
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this,
						"afterEJBMethodReturning(EnterpriseBean bean)");
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"afterEJBMethodReturning(EnterpriseBean bean)", t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"afterEJBMethodReturning(EnterpriseBean bean)", t);
				}
			} catch (Throwable internal) {
				// nothing
			}
		}
	}

	/**
	 * Advice run after an EJB method throws
	 */
	public void ajc$afterThrowing$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureEJB_CaptureEJBMethods$3$f1a7de47(
			Throwable t, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this,
						"afterejbMethodExecuteThrowing()",
						new Object[] { t });
			}

			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_EJB)) {
				short turboTranId = currentThread.getTurboTransactionId();
				// The exception is recorded on the context before listeners are told and before
				// pop(false) closes the entry as failed.
				currentThread.setException(t);
				if (turboMode && turboTranId > 0) {
					String className = thisJoinPointStaticPart
							.getSignature().getDeclaringTypeName();
					String methodName = thisJoinPointStaticPart
							.getSignature().getName();
					postTurboTransactionComplete(
							2,
							currentThread,
							turboTranId,
							className,
							methodName);
				}

				currentThread.pop(false);
			} else if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.log(LogLevel.DEBUG_MIN, this,
						"afterejbMethodExecuteThrowing()",
						"Unmatched CaptureEJBMethods advice");
			}

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this,
						"afterejbMethodExecuteThrowing()");
			}
		} catch (Throwable internal) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"afterejbMethodExecuteThrowing()", internal);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"afterejbMethodExecuteThrowing()", internal);
				}
			} catch (Throwable internal2) {
				// nothing
			}
		}
	}

	/**
	 * Sends the end of an EJB turbo transaction to each listener that accepts this request type.
	 * The ejbKey comes from context slot 0, which startEJBTransaction filled. The failure path of
	 * this method is not wrapped in its own catch, unlike the advice.
	 */
	public void postTurboTransactionComplete(int txnStatus,
			IPerThreadContext currentThread, short turboTranId,
			String className, String methodName) {
		if (traceEnabled) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MAX,
							this,
							"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)",
							new Object[] {
									new Integer(txnStatus),
									currentThread,
									new Short(turboTranId), className,
									methodName });
		}
		try {
			// Post stop to turbo listeners
			ITurboEJBEventListener nextListener;
			// Copies the array reference so the loop sees one consistent array, even if the
			// inherited field is replaced during the loop.
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			boolean shouldPass;
			if (tempTurboListeners != null && tempTurboListeners.length > 0) {
				int iNumListeners = tempTurboListeners.length;
				byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
				// For example, with a stack level of 1 and a top transaction level of 1, the
				// transaction being ended is the outermost one, so it is reported as an edge
				// request; any other pair counts as nested.
				if (currentThread.getTopTransactionStackLevel() == currentThread
						.getStackLevel())
					requestType = ITurboAspectEventListener.EDGE_REQUEST;
				// Slot 0 holds the key stored by startEJBTransaction; this aspect's own start path
				// stores an empty string.
				String ejbKey = (String) currentThread
						.getContextInfo(0);
				for (int i = 0; i < iNumListeners; i++) {
					// A listener that is not an ITurboEJBEventListener causes a ClassCastException
					// here. That ends the loop in the catch below, so later listeners are not
					// notified.
					nextListener = (ITurboEJBEventListener) tempTurboListeners[i];
					shouldPass = false;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
						shouldPass = nextListener.edgeRequestsVisible(
								ASPECT_CONSTANT_EJB_TRAN_ID,
								ASPECT_CONSTANT_EJB_TRANSACTION_NAME);
					else
						shouldPass = nextListener.nestedRequestsVisible(
								ASPECT_CONSTANT_EJB_TRAN_ID,
								ASPECT_CONSTANT_EJB_TRANSACTION_NAME);
					if (shouldPass)
						nextListener.ejbMethodStopEvent(requestType,
								ASPECT_CONSTANT_EJB_TRAN_ID, currentThread,
								className, methodName, ejbKey, txnStatus,
								null, null);
				}
			}

		} catch (Throwable t) {
			BcmBootstrap
					.exceptionOccurred(
							this.getClass(),
							"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)",
							t);
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)",
								t);
			}
		}
		if (traceEnabled) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MAX,
							this,
							"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, String className, String methodName)");
		}
	}

	/**
	 * Turns the advice of this aspect on or off.
	 */
	public void enable(boolean setEnabled) {
		// Writes the static flag, so it affects every instance.
		enabled = setEnabled;
	}

	/**
	 * Public entry point that only forwards to the fast path and discards the returned context.
	 */
	public void startEJBMethodTransaction(EnterpriseBean bean,
			JoinPoint.StaticPart staticJoinPart) {
		fastStartEJBMethodTransaction(bean, staticJoinPart);
	}

	/**
	 * Starts an EJB transaction with an empty key if any consumer is
	 * interested.
	 */
	public void startEJBTransaction(IPerThreadContext currentThread,
			String className, String methodName) {

		// A value of 0 means no consumer wants the transaction, so nothing is started.
		int interestedPartiesString = getInterestedPartiesString(currentThread);
		if (interestedPartiesString != 0) {
			startEJBTransaction(currentThread, className, methodName, "",
					interestedPartiesString);
		}
	}

	public void startEJBTransaction(IPerThreadContext currentThread,
			String className, String methodName, String ejbKey,
			int interestedPartiesString) {

		if (traceEnabled) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MAX,
							this,
							"startEJBTransaction(IPerThreadContext currentThread, String className, String methodName, String ejbKey, int interestedPartiesString)",
							new Object[] {
									currentThread,
									className,
									methodName,
									ejbKey,
									new Integer(
											interestedPartiesString) });
		}

		if (turboMode) {
			byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
			// In the start path, a top transaction level of -1 means no transaction is open yet,
			// so this one is an edge request. The stop path instead compares the top level with
			// the current level.
			if (currentThread.getTopTransactionStackLevel() == -1)
				requestType = ITurboAspectEventListener.EDGE_REQUEST;
			// When no turbo transaction is created, neither the key nor any start event is set.
			boolean created = currentThread.startTurboTransaction(
					ASPECT_CONSTANT_EJB_TRAN_ID, this);
			if (created) {
				// Stored so that postTurboTransactionComplete can read the same key back from slot
				// 0 when the method ends.
				currentThread.setContextInfo(0, ejbKey);
				ITurboEJBEventListener nextListener;
				ITurboAspectEventListener[] tempTurboListeners = turboListeners;
				boolean shouldPass;
				if (tempTurboListeners != null
						&& tempTurboListeners.length > 0) {
					int iNumListeners = tempTurboListeners.length;
					for (int i = 0; i < iNumListeners; i++) {
						nextListener = (ITurboEJBEventListener) tempTurboListeners[i];
						shouldPass = false;
						if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
							shouldPass = nextListener
									.edgeRequestsVisible(
											ASPECT_CONSTANT_EJB_TRAN_ID,
											ASPECT_CONSTANT_EJB_TRANSACTION_NAME);
						else
							shouldPass = nextListener
									.nestedRequestsVisible(
											ASPECT_CONSTANT_EJB_TRAN_ID,
											ASPECT_CONSTANT_EJB_TRANSACTION_NAME);
						if (shouldPass)
							nextListener.ejbMethodStartEvent(requestType,
									ASPECT_CONSTANT_EJB_TRAN_ID, currentThread,
									className, methodName, ejbKey, null,
									null);
					}
				}
			}
		} else // non-turbo mode
		{
			// A lazy lookup through the manager, covering the case where the constructor left the
			// definition unset.
			if (tranDef == null)
				tranDef = mgr.getArmTransactionDefinition(familyName,
						ASPECT_CONSTANT_EJB_TRANSACTION_NAME);
			if (tranDef != null) {
				// Context values 0 to 2 follow the order of the names given to
				// createArmTransactionDefinition: class, method, key.
				IArmTranWrapper tran = tranDef.getTransaction(null);
				tran.setContextValue(0, className);
				tran.setContextValue(1, methodName);
				tran.setContextValue(2, ejbKey);
				currentThread.startTransaction(tran, blockedConsumers,
						interestedPartiesString);
			}
		}
		if (traceEnabled) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MAX,
							this,
							"startEJBTransaction(IPerThreadContext currentThread, String className, String methodName, String ejbKey, int interestedPartiesString)");
		}
	}

	/*
	 * This workhorse method doesn't build strings for class and method names
	 * until after the interested parties check is made. This reduces the
	 * allocation overhead when there is no consumer.
	 */
	public IPerThreadContext fastStartEJBMethodTransaction(
			EnterpriseBean bean, JoinPoint.StaticPart staticJoinPart) {
		if (traceEnabled) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MAX,
							this,
							"fastStartEJBMethodTransaction(EnterpriseBean bean, JoinPoint.StaticPart staticJoinPart)",
							bean, staticJoinPart);
		}

		// The push happens before the interest check, so every before advice leaves a marker for
		// the after advice to flush, even when no transaction is started.
		IPerThreadContext currentThread = tcs
				.pushReturningCurrentThread(CALLBACK_ID_EJB);

		// don't bother with any more processing if there are no consumers
		int interestedPartiesString = getInterestedPartiesString(currentThread);

		if (interestedPartiesString != 0) {
			try {
				// Class and method names are fetched only after the interest check has passed.
				Signature sig = staticJoinPart.getSignature();
				String className = sig.getDeclaringTypeName();
				String methodName = sig.getName();
				boolean isBusinessMethod = true; // assume this unless we're
				// told otherwise
				// all wrapped in Throwable trap so family processing isn't
				// going to cause a problem.
				if ((aspectHelpers != null)) {
					// Each helper votes in order. 1 confirms a business method and stops, 2
					// rejects it and stops, and any other value passes to the next helper. For
					// example, helper votes of 0 then 2 give false; if no helper decides, the
					// method stays a business method.
					try {
						int length = aspectHelpers.length;
						String signature = sig.toShortString();
						Class callingClass = sig.getDeclaringType();
						byte result;
						for (int i = 0; i < length; i++) {
							result = aspectHelpers[i].isThisEJBBusinessMethod(
									familyName, className, methodName,
									signature, callingClass);
							if (result == 1) {
								break;
							} else if (result == 2) {
								isBusinessMethod = false;
								break;
							}
						}
					} catch (Throwable t) {
						// A helper failure is logged, and the result reached so far is kept. If
						// the failure came before any decision, the method is still treated as a
						// business method.
						BcmBootstrap
								.exceptionOccurred(
										this.getClass(),
										"fastStartEJBMethodTransaction(EnterpriseBean bean, JoinPoint.StaticPart staticJoinPart)",
										t);
						if (traceLogger.isLogging(LogLevel.ERROR)) {
							traceLogger
									.exception(
											LogLevel.ERROR,
											this,
											"fastStartEJBMethodTransaction(EnterpriseBean bean, JoinPoint.StaticPart staticJoinPart)",
											t);
						}
					}
				}
				// Only business methods start a transaction; the pushed marker stays in place
				// either way.
				if (isBusinessMethod) {
					startEJBTransaction(currentThread, className, methodName,
							"", interestedPartiesString);
				}
			} catch (Throwable t) {
				BcmBootstrap
						.exceptionOccurred(
								this.getClass(),
								"fastStartEJBMethodTransaction(EnterpriseBean bean, JoinPoint.StaticPart staticJoinPart)",
								t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									this,
									"fastStartEJBMethodTransaction(EnterpriseBean bean, JoinPoint.StaticPart staticJoinPart)",
									t);
				}
			}
		}

		if (traceEnabled) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MAX,
							this,
							"fastStartEJBMethodTransaction(EnterpriseBean bean, JoinPoint.StaticPart staticJoinPart)",
							currentThread);
		}

		// Returns the context whether or not a transaction was started.
		return currentThread;
	}

	public boolean isTurboModeSupported(ITurboAspectEventListener listener) {
		boolean bReturn = false;
		// Turbo support requires turbo mode and an EJB listener, the same type that both
		// notification loops cast to.
		if (turboMode && (listener instanceof ITurboEJBEventListener)) {
			bReturn = true;
		}

		return bReturn;
	}

	public void turboTransactionFailed(short tranId,
			IPerThreadContext currentThread) {
		// A failed turbo transaction is reported with status 2, as in the throwing path, but with
		// empty class and method names.
		postTurboTransactionComplete(2, currentThread,
				tranId, "", "");
	}

	/*
	 * The following methods allow for dynamic enabling and disabling of the
	 * advice.
	 */
	public static final boolean ajc$if_5(EnterpriseBean bean) {
		// All three ajc$if_ methods ignore the bean and return the same shared flag.
		return enabled;
	}

	public static final boolean ajc$if_6(EnterpriseBean bean) {
		return enabled;
	}

	public static final boolean ajc$if_7(EnterpriseBean bean) {
		return enabled;
	}

	public static CaptureEJBMethods aspectOf() {
		// The singleton is missing only when the static initializer failed, so the stored cause is
		// attached to the exception.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureEJB_CaptureEJBMethods",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void ajc$postClinit() {
		// Runs once from the static initializer; the constructor also assigns the static instance
		// field.
		ajc$perSingletonInstance = new CaptureEJBMethods();
	}

}
