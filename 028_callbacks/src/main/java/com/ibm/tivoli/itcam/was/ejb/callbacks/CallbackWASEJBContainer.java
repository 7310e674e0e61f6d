package com.ibm.tivoli.itcam.was.ejb.callbacks;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.container.EJSWrapperBase;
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

public class CallbackWASEJBContainer extends AspectBase implements IAspectConstants, ITurboTransactionGenerator
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
			"\n" +
			"5724-L62\n" +
			"\n" +
			"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID = "@(#)13 1.4.1.4 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/was/ejb/callbacks/CallbackWASEJBContainer.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:56:17";

	public static final String MAINT = "@(#) 179605,180028,182037,182460,184117,192056,191920,192768,197481";

	public static final String TRACE_LOGGER = "CYN.trc.was.ejb.callbacks.CallbackWASEJBContainer";

	// The trace logger for this entry point class
	private static ITraceLogger traceLogger;

	// True when the trace logger logs at DEBUG_MAX.
	private static boolean traceEnabled;

	// Cached class object of this class
	private static Class callbackClass;

	// static initialization
	static
	{
		try
		{
			// traceLogger must be assigned before line 70, because the constructor calls
			// traceLogger.isLogging unguarded.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
					new ITraceLoggerInitNotifyRecipient()
					{

						public void notifyTraceLoggerInitialized(ITraceLogger logger)
						{
							// The listener may run before line 69 has cached the class, so it
							// resolves the class here. The write to traceEnabled is made while
							// holding this class object's monitor.
							synchronized (callbackClass != null ? callbackClass : (callbackClass = classForName("com.ibm.tivoli.itcam.was.ejb.callbacks.CallbackWASEJBContainer")))
							{
								traceEnabled = logger.isLogging(LogLevel.DEBUG_MAX);
							}
						}

					});

			com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap
					.registerProductClass(callbackClass != null ? callbackClass : (callbackClass = classForName("com.ibm.tivoli.itcam.was.ejb.callbacks.CallbackWASEJBContainer")));
			// Static members run in textual order, so this creates the singleton before any static
			// callback can use it. The constructor also stores itself in instance, so both
			// assignments refer to the same object.
			instance = new CallbackWASEJBContainer();
		}
		catch (Throwable e)
		{
			// minimal error handler
			try
			{
				final String METHOD = "static initializer";
				// registers exception with bootstrap logger
				com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap
						.exceptionOccurred(
								callbackClass != null ? callbackClass : (callbackClass = classForName("com.ibm.tivoli.itcam.was.ejb.callbacks.CallbackWASEJBContainer")),
								METHOD, e);
				// tracing to the TRACE_LOGGER if possible
				if (traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(
							LogLevel.ERROR,
							callbackClass != null ? callbackClass : (callbackClass = classForName("com.ibm.tivoli.itcam.was.ejb.callbacks.CallbackWASEJBContainer")),
							METHOD, e);
				}
			}
			catch (Throwable t)
			{
			}
		}
	}

	// Singleton instance
	private static CallbackWASEJBContainer instance;

	// TurboEnabled flag - tells if we are ready to support turbo enabled requests
	private boolean turboMode;

	// OSAM related objects
	private IAspectManagerBoot mgr;
	private IThreadContextStore tcs;

	// Aspect Family Name for this class
	private String familyName;

	// ARM definition for WASEJB
	private volatile IArmTranDefinition tranDef;
	public static final String EJB_CONTEXT_KEY = "$WASEJBContext";

	/**
	 * A callback method invoked just before bean pool activates bean in the
	 * EJBContainer to allow Probe to record the start of an inbound EJB
	 * business method invocation.
	 */
	public static void beforePreInvokeActivate(int consumerMask, EJBMethodInfoImpl ejbInfo, EJSWrapperBase ejb)
	{
		// Delegates to the singleton. Exceptions inside the instance method are caught there and
		// never reach the container.
		instance.beforePreInvokeActivateInstance(consumerMask, ejbInfo, ejb);
	}

	/**
	 * A callback method invoked just after postInvoke is called by EJB
	 * container to allow Probe to record the end of an inbound EJB business
	 * method invocation.
	 */
	public static void afterPostInvoke()
	{
		instance.afterPostInvokeInstance();
	}

	/**
	 * A callback method invoked just after postInvoke is called by EJB
	 * container to allow Probe to record the end of an inbound EJB business
	 * method invocation that ended with an exception.
	 */
	public static void afterPostInvokeThrowing(String className, String methodName, Throwable ex)
	{
		instance.afterPostInvokeThrowingInstance(className, methodName, ex);
	}

	/**
	 * Sets the static field, so one call affects every caller, not just this instance.
	 */
	public void enable(boolean enabled)
	{
		CallbackWASEJBContainer.enabled = enabled;
	}
	
	/**
	 * Default constructor.
	 */
	CallbackWASEJBContainer()
	{
		super();
		final String METHOD = "CallbackWASEJBContainer()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}

		CallbackWASEJBContainer.instance = this;
		mgr = AspectManagerBoot.getInstance();
		tcs = mgr.getThreadContextStore();

		turboMode = mgr.turboModeEnabled();
		// Falls back to the family name "EJB" when there is no aspect definition or it has no
		// name.
		IAspectManagerBoot.IAspectFamilyInfo familyInfo = mgr.getAspectDefinitionForClass(getClass().getName());
		if (familyInfo != null)
		{
			familyName = familyInfo.getFamilyName();
		}
		if (familyName == null)
		{
			familyName = "EJB";
		}

		mgr.registerNewAspect(familyName, this);

		// Empty arrays rather than null are passed for the two unused property lists.
		String[] nullStringArray = new String[] {};
		String[] ejbBusinessMethodPropertyNames = new String[] { "ClassName", "MethodName", "EJBKey" };
		// If this returns null, non-turbo calls retry the lookup at line 468.
		tranDef = mgr.createArmTransactionDefinition(familyName, "EJBBusinessMethod", ASPECT_CONSTANT_EJB_TRAN_ID, nullStringArray,
				nullStringArray, ejbBusinessMethodPropertyNames);

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}

	/**
	 * Instance method corresponding to static beforePreInvokeActivate.
	 * 
	 * @see #beforePreInvokeActivate(int, EJBMethodInfoImpl, EJSWrapperBase)
	 */
	private void beforePreInvokeActivateInstance(int consumerMask, EJBMethodInfoImpl ejbInfo, EJSWrapperBase ejb)
	{
		final String METHOD = "beforePreInvokeActivateInstance(int consumerMask, EJBMethodInfoImpl methodInfo, EJSWrapperBase wrapperBase)";

		try
		{
			// traceEnabled stays false until the logger notifies initialization, so DEBUG_MAX
			// entry tracing is skipped before then.
			if (traceEnabled)
			{
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { new Integer(consumerMask), ejbInfo, ejb });
			}

			// Pushes a stack level of 1 on every callback, even when no consumer is interested.
			// The afterPostInvoke callbacks flush back to level 1 and pop it, so every call here
			// needs exactly one matching after-callback on the same thread.
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_EJB);

			// Check whether there are any interested parties
			int interestedParties = getInterestedPartiesString(consumerMask, currentThread);

			// See if our monitoring consumers are interested in this request
			if (interestedParties != 0)
			{
				String className = ejbInfo.getBeanClassName();
				String methodName = ejbInfo.getMethodName();
				// An empty bean id and an empty EJB key are passed, so the EJBKey property is
				// always "" for this callback.
				String beanId = "";
				String ejbKey = "";
				startEJBTransaction(currentThread, className, methodName, beanId, ejbKey, interestedParties);
			}

		}
		catch (Throwable t)
		{
			try
			{
				// registers caught exception with bootstrap
				com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
				// tracing to the trace log if possible
				if (traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			}
			catch (Throwable ex)
			{
				// however if we get an exception in the tooling - there is nothing useful we can do about it.  just blow it off.
			}
		}
	}

	/**
	 * Instance body method corresponding to static afterPostInvoke.
	 * 
	 * @see #afterPostInvoke()
	 */
	private void afterPostInvokeInstance()
	{
		final String METHOD = "afterPostInvokeInstance()";

		try
		{
			if (traceEnabled)
			{
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
			}

			IPerThreadContext currentThread = tcs.getContextForCurrentThread();

			// Find our transaction on the stack - flush and pop the inner stack
			if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_EJB, false, true))
			{
				// Read after the flush, so this is the id of the transaction now on top at level
				// 1.
				short topTranId = currentThread.getTurboTransactionId();

				// Determine if we have a turbo transaction
				boolean poppedContext = true;
				if (turboMode)
				{
					// 2 is the turbo transaction id that startEJBTransaction starts, so only our
					// own transaction is reported here as completed with status 0.
					if (topTranId == ASPECT_CONSTANT_EJB_TRAN_ID)
					{
						postTurboTransactionComplete(0, currentThread, topTranId);
					}
					else if (topTranId != 0)
					{
						if (traceLogger.isLogging(LogLevel.WARN))
						{
							traceLogger.log(LogLevel.WARN, this, METHOD, "Unbalanced calls to " + "CallbackWASEJBContainer.afterPostInvokeInstance().  Current top tran id is "
									+ Integer.toString(topTranId));
						}

						// turbo trans popped must have been popped already so do not pop
						// top of stack for this request
						poppedContext = false;
					}
				}
				// Pops the level-1 entry pushed in beforePreInvokeActivateInstance.
				if (poppedContext)
				{
					currentThread.pop(true);
				}
			}
			else
			{
				if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
				{
					traceLogger.log(LogLevel.DEBUG_MIN, this, METHOD, "Unmatched CallbackWASEJBContainer callback");
				}
			}

			if (traceEnabled)
			{
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}
		}
		catch (Throwable t)
		{
			try
			{
				// registers caught exception with bootstrap
				com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
				// tracing to the trace log if possible
				if (traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			}
			catch (Throwable ex)
			{
				// however if we get an exception in the tooling - there is nothing useful we can do about it.  just blow it off.
			}
		}
	}

	/**
	 * Instance body method corresponding to static afterPostInvokeThrowing
	 * to a specified exception.
	 * 
	 * @see #afterPostInvokeThrowing(String, String, Throwable)
	 */
	private void afterPostInvokeThrowingInstance(String className, String methodName, Throwable ex)
	{
		final String METHOD = "afterPostInvokeThrowingInstance()";

		try
		{
			if (traceEnabled)
			{
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { className, methodName, ex });
			}

			IPerThreadContext currentThread = tcs.getContextForCurrentThread();

			// Unlike afterPostInvokeInstance, this method writes no trace when the flush finds no
			// matching level.
			if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_EJB, false, true))
			{
				// set exception on request location table entry
				currentThread.setException(ex);

				short topTranId = currentThread.getTurboTransactionId();

				// Determine if we have a turbo transaction
				boolean poppedContext = true;
				if (turboMode)
				{
					if (topTranId == ASPECT_CONSTANT_EJB_TRAN_ID)
					{
						postTurboTransactionComplete(2, currentThread, topTranId);
					}
					else if (topTranId != 0)
					{
						if (traceLogger.isLogging(LogLevel.WARN))
						{
							traceLogger.log(LogLevel.WARN, this, METHOD, "Unbalanced calls to " + "CallbackWASEJBContainer.afterPostInvokeInstance().  Current top tran id is "
									+ Integer.toString(topTranId));
						}

						// turbo trans popped must have been popped already so do not pop
						// top of stack for this request
						poppedContext = false;
					}
				}
				if (poppedContext)
				{
					currentThread.pop(false);
				}
			}

			if (traceEnabled)
			{
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}
		}
		catch (Throwable t)
		{
			try
			{
				// registers caught exception with bootstrap
				com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
				// tracing to the trace log if possible
				if (traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			}
			catch (Throwable exc)
			{
				// however if we get an exception in the tooling - there is nothing useful we can do about it.  just blow it off.
			}
		}
	}

	/**
	 * Starts an EJB business method transaction.
	 * 
	 * @param currentThread
	 * @param className
	 * @param methodName
	 * @param beanID
	 * @param ejbKey
	 * @param interestedParties
	 */
	public void startEJBTransaction(IPerThreadContext currentThread, String className, String methodName, String beanID, String ejbKey,
			int interestedParties)
	{

		final String METHOD = "startEJBTransaction(IPerThreadContext currentThread, String className, String methodName, String ejbKey, int interestedPartiesString)";
		if (traceEnabled)
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { currentThread, className, methodName, ejbKey, new Integer(interestedParties) });
		}
		
		if (turboMode)
		{
			// 2 = nested request (default), 1 = edge request
			byte ejbRequestType = ITurboAspectEventListener.NESTED_REQUEST;
			// -1 means no transaction was on this thread's stack, so this EJB call is the edge
			// (outermost) request rather than a nested one.
			if (currentThread.getTopTransactionStackLevel() == -1)
			{
				ejbRequestType = ITurboAspectEventListener.EDGE_REQUEST;
			}
			
			// Start the turbo transaction
			if (currentThread.startTurboTransaction(ASPECT_CONSTANT_EJB_TRAN_ID, this, interestedParties))
			{
				// set up the 3 context properties of an EJB request
				currentThread.setContextInfo(0, className);
				currentThread.setContextInfo(1, methodName);
				currentThread.setContextInfo(2, ejbKey);

				// Fire callback to listeners since transaction begins here
				ITurboAspectEventListener[] listeners = turboListeners;

				if (listeners != null && listeners.length > 0)
				{
					int iNumListeners = listeners.length;
					for (int i = 0; i < iNumListeners; i++)
					{
						// The cast assumes every turbo listener implements ITurboEJBEventListener,
						// the type isTurboModeSupported accepts. Any other type throws
						// ClassCastException, which reaches the caller's catch.
						ITurboEJBEventListener listener = (ITurboEJBEventListener) listeners[i];

						// Check whether we should generate an event on the entry or exit
						// edge of this transaction
						boolean fireRequest = true;
						// Each listener decides on its own whether it sees edge requests, nested
						// requests or both. The same test is repeated at stop time so start and
						// stop events stay paired.
						if (ejbRequestType == ITurboAspectEventListener.EDGE_REQUEST)
						{
							fireRequest = listener.edgeRequestsVisible(ASPECT_CONSTANT_EJB_TRAN_ID, "EJBBusinessMethod");
						}
						else
						{
							fireRequest = listener.nestedRequestsVisible(ASPECT_CONSTANT_EJB_TRAN_ID, "EJBBusinessMethod");
						}
						if (fireRequest)
						{
							listener.ejbMethodStartEvent(ejbRequestType, ASPECT_CONSTANT_EJB_TRAN_ID, currentThread, className, methodName, ejbKey, null, null);
						}
					}
				}
			}
		}
		else 
		{/* Not turboMode */
			// Retried on each non-turbo call while null, in case the definition created in the
			// constructor was not available then.
			if (tranDef == null)
			{
				tranDef = mgr.getArmTransactionDefinition(familyName, "EJBBusinessMethod");
			}
			if (tranDef != null)
			{
				IArmTranWrapper tran = tranDef.getTransaction(null);
				tran.setContextValue(0, className);
				tran.setContextValue(1, methodName);
				tran.setContextValue(2, ejbKey);
				// blockedConsumers and turboListeners come from AspectBase.
				currentThread.startTransaction(tran, blockedConsumers, interestedParties);
			}
		}

		if (traceEnabled)
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	/**
	 * Ends this transaction and notifies the listeners.
	 * 
	 * @param txnStatus
	 *            - the completion status of the transaction
	 * @param currentThread
	 *            - the per thread context data for this thread
	 * @param turboTranId
	 *            - the current turbo transaction id
	 */
	public void postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId)
	{
		final String METHOD = "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId)";
		if (traceEnabled)
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { new Integer(txnStatus), currentThread, new Short(turboTranId) });
		}

		try
		{
			// Fire callback to listeners since transaction ends here
			ITurboAspectEventListener[] listeners = turboListeners;
			if (listeners != null && listeners.length > 0)
			{
				int iNumListeners = listeners.length;
				// Determine whether this is an edge (1) or nested (2) request
				byte ejbRequestType = ITurboAspectEventListener.NESTED_REQUEST;
				// The request is an edge request when the top transaction's level equals the
				// current stack level. This mirrors the -1 test used at start time.
				if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel())
				{
					ejbRequestType = ITurboAspectEventListener.EDGE_REQUEST;
				}

				currentThread.getTurboConsumerMask();

				String className = (String) currentThread.getContextInfo(0);
				String methodName = (String) currentThread.getContextInfo(1);
				String ejbKey = (String) currentThread.getContextInfo(2);

				for (int i = 0; i < iNumListeners; i++)
				{
					ITurboEJBEventListener listener = (ITurboEJBEventListener) listeners[i];

					boolean fireRequest = true;
					if (ejbRequestType == ITurboAspectEventListener.EDGE_REQUEST)
					{
						fireRequest = listener.edgeRequestsVisible(ASPECT_CONSTANT_EJB_TRAN_ID, "EJBBusinessMethod");
					}
					else
					{
						fireRequest = listener.nestedRequestsVisible(ASPECT_CONSTANT_EJB_TRAN_ID, "EJBBusinessMethod");
					}
					if (fireRequest)
					{
						listener.ejbMethodStopEvent(ejbRequestType, ASPECT_CONSTANT_EJB_TRAN_ID, currentThread, className, methodName, ejbKey, txnStatus, null, null);
					}
				}
			}
		}
		catch (Throwable t)
		{
			// Unlike the callback methods, this catch is not itself guarded, so a failure while
			// reporting propagates to the caller.
			BcmBootstrap.exceptionOccurred(getClass(), METHOD, t);
			if (traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			}
		}

		if (traceEnabled)
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	/**
	 * Tells the transaction generator that the turbo tran specified has
	 * failed.
	 * 
	 * @param tranId
	 *            - the ID of the Turbo Transaction that failed
	 * @param tc
	 *            - the per thread context data for this thread
	 */
	public void turboTransactionFailed(short tranId, IPerThreadContext tc)
	{
		// Status 2 marks a failed transaction. Normal completion from the after-callbacks passes
		// 0.
		postTurboTransactionComplete(2, tc, tranId);
	}

	
	/**
	 * Check if the ITurboAspectEventListener can be supported
	 * @param listener
	 * 		the target listener
	 * @return
	 * 		true if the listener is supported
	 */
	public boolean isTurboModeSupported(ITurboAspectEventListener listener)
	{
		boolean bReturn = false;
		// Listeners are accepted only in turbo mode and only when they are EJB listeners, which
		// the casts in this class depend on.
		if (turboMode && listener instanceof ITurboEJBEventListener)
		{
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Wraps the checked ClassNotFoundException in an Error so this can be used inline inside
	 * ternary expressions in the static initializer and listener.
	 */
	private static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// The message of the original exception is kept, but its cause is not attached.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// Enabled flag, set through enable(boolean)
	public static volatile boolean enabled;
}
