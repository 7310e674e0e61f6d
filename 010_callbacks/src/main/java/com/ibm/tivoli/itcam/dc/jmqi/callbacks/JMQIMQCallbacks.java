/*
 * Receives probe callbacks placed before and after message-queue calls at two API layers (the
 * MQ-style MQOPEN/MQGET/MQPUT/MQPUT1/MQCLOSE entry points and the JMQI spi/jmqi variants) and
 * turns get, put and put1 calls into measured transactions. Every static entry point forwards to a
 * singleton built in the static initializer, so open and get calls from either layer run the same
 * instance logic. Opens record each queue name under a key of connection hash and object handle in
 * JMQIObjectManager, closes remove it, and get and put calls look the name up there. Each
 * before-get/put/put1 pushes a per-thread context frame with the MQMD in slot 0 and may start a
 * transaction; the matching after stores MQMD, completion code and reason in slots 0 to 2 and pops
 * with true, while afterThrowing stores the exception and pops with false. Pushes and pops stay
 * balanced only if each such before is followed by exactly one after or afterThrowing on the same
 * thread.
 */
package com.ibm.tivoli.itcam.dc.jmqi.callbacks;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;

/**
 * Registered as an aspect with the toolkit's aspect manager; its instance state (mgr, tcs,
 * familyName) is filled once by the constructor and read by every callback afterwards.
 */
public class JMQIMQCallbacks extends AspectBase implements IAspectConstants{

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n" +
			"5724-L62\n\n" +
			"(C) Copyright Examplesoft Corp. 2010 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n" +
			"@(#)72 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jmqi/callbacks/JMQIMQCallbacks.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 2/17/10 17:38:12\n\n";

	public static final String ID = "@(#)72 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jmqi/callbacks/JMQIMQCallbacks.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 2/17/10 17:38:12";

	public static final String MAINT = "205696, 205756";

	/**
	 * Name under which ProxyLogger hands out the trace logger for this class in the static
	 * initializer.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.dc.jmqi.callbacks.JMQIMQCallbacks";

	//-------------------------------------------------------------------------
	// Trace logger.
	//-------------------------------------------------------------------------
	private static ITraceLogger traceLogger;

	/**
	 * Cached copy of whether DEBUG_MAX tracing is on, refreshed only when the logger reports that
	 * it is initialized; it gates entry/exit tracing and also processException, so errors caught
	 * in callbacks reach the trace only when this flag is true.
	 */
	private static boolean traceEnabled;

	/**
	 * This may be set at any time to control whether this product aspector is enabled.
	 */
	public static volatile boolean enabled = false;

	/**
	 * The AspectManagerBoot object which is the main Toolkit Bootstrap interface.
	 */
	private IAspectManagerBoot mgr;

	/**
	 * The thread context store.
	 */
	private IThreadContextStore tcs;



	/**
	 * The aspect family name for transactions managed by this class.
	 */
	private String familyName;

	//-------------------------------------------------------------------------
	// Static variables.
	//-------------------------------------------------------------------------
	/**
	 * The singleton instance of this class.
	 */
	private static JMQIMQCallbacks instance;

	/**
	 * Lazily resolved class object of this class.
	 */
	static Class callbacksClass;

	//-------------------------------------------------------------------------
	// Trace logger setup and product registration.
	//-------------------------------------------------------------------------
	static {
		// Runs once at class load: logger first, then product registration, then the singleton, so
		// the constructor can already use traceLogger and traceEnabled.
		try {
			// The anonymous recipient is called back when the real logger becomes available, which
			// is the only place traceEnabled is recomputed.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
					new ITraceLoggerInitNotifyRecipient() {
				public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
					// Resolves callbacksClass lazily through classForName and locks on that class
					// object while updating the flag.
					synchronized(callbacksClass == null ? (callbacksClass = classForName("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIMQCallbacks")) : callbacksClass)
					{
						traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
					}
				}
			}
			);
			// Same lazy resolve-and-cache idiom as above; whichever expression runs first stores
			// the Class in callbacksClass and the later ones reuse it.
			BcmBootstrap.registerProductClass(callbacksClass == null ? (callbacksClass = classForName("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIMQCallbacks")) : callbacksClass);
			// All static before/after methods dereference instance, so it must be assigned here
			// before any probe callback arrives; if an earlier step throws, this line is skipped
			// and instance stays null.
			instance = new JMQIMQCallbacks();
		} catch(Throwable t) {
			// Reports the failure to the bootstrap and, when ERROR logging is on, to the trace;
			// anything thrown while reporting is swallowed so class initialization itself
			// completes.
			try {
				final String METHOD = "static initializer";
				BcmBootstrap.exceptionOccurred(callbacksClass == null ? (callbacksClass = classForName("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIMQCallbacks")) : callbacksClass, METHOD, t);
				if(traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, callbacksClass == null ? (callbacksClass = classForName("com.ibm.tivoli.itcam.dc.jmqi.callbacks.JMQIMQCallbacks")) : callbacksClass, METHOD, t);
				}
			} catch(Throwable t1) {
			}
		}
	}



	/**
	 * Constructor.
	 */
	JMQIMQCallbacks() {
		// Trace label used in entry, exit and exception records for the constructor.
		final String METHOD = "JMQIMQCallbacks()";
		try {
			if(traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MID, this, METHOD);
			}
			// The manager and its thread context store are fetched once and kept for the life of
			// the singleton; every callback reads per-thread state through tcs.
			mgr = AspectManagerBoot.getInstance();
			tcs = mgr.getThreadContextStore();

			// Looks up the aspect definition by this class's name; when there is none, or it
			// carries no family name, the next check falls back to "MQASPECTS".
			IAspectManagerBoot.IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(getClass().getName());
			if(info != null) {
				familyName = info.getFamilyName();
			}
			if(familyName == null) {
				familyName = "MQASPECTS";
			}

			// Register this aspector class instance with the aspect manager.
			mgr.registerNewAspect(familyName, this);

			// One empty array is passed for both of the definition's first two string-array
			// arguments.
			String[] nullStringArray = new String[0];
			// Add Queue Manager and queue arm transaction definitions
			String[] QueueManagerAndQueueContextParms = {"ClassName", "MethodName", "MQQueueManagerName", "MQQueueName"};
			// The three arrays are read in parallel by index, so they must stay the same length
			// and in matching order: for example index 2 defines JMQI_MQPUT with id 2003.
			String[] QueueManagerAndQueueTransactionNames = {"JMQI_MQGETBROWSE", "JMQI_MQGET", "JMQI_MQPUT", "JMQI_MQPUT1" };
			short[] QueueManagerAndQueueTransactionIds = {2001, 2002, 2003, 2004 };
			// The loop bound comes from the context-parameter array, which happens to hold four
			// entries like the name and id arrays; each of the four definitions gets the same four
			// context parameter names, matching the order of the String[] that the before methods
			// pass to startTransaction (class, method, queue manager, queue).
			for (int i = 0; i < QueueManagerAndQueueContextParms.length; i++) {
			    mgr.createArmTransactionDefinition(
			    		familyName,QueueManagerAndQueueTransactionNames[i],
			    		QueueManagerAndQueueTransactionIds[i],
			    		nullStringArray, nullStringArray, QueueManagerAndQueueContextParms
			            );
			}
			
			if(traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
		} catch(Throwable t) {
			// Failures are reported and swallowed, so the object is still returned, possibly with
			// mgr, tcs or familyName unset.
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if(traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch(Throwable tt) {
			}
		}
	}

	//-----------------------------------------------------------------------------
	// Static before-/after- MQ method implementation.  This is the entry point
	// for probe.
	//-----------------------------------------------------------------------------
	/**
	 * Static before MQOPEN method.
	 */
	public static boolean beforeMQOPEN(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objMQOD,
			int options,
			Object objPhobj
	)
	{
		// Entry for MQOPEN; thisObject and options are not forwarded, and the instance method only
		// traces, so the queue is recorded later in afterMQOPEN.
		return instance.beforeOPENInstance(consumerMask, className, methodName, objHconn, objMQOD, objPhobj);
	}

	/**
	 * Static after MQOPEN method.
	 */
	public static void afterMQOPEN(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objMQOD,
			int options,
			Object objPhobj
	)
	{
		// Records the queue name of a successful open under the handle now held in objPhobj.
		instance.afterOPENInstance(consumerMask, className, methodName, objHconn, objMQOD, objPhobj);
	}

	/**
	 * Static before MQGET method.
	 */
	public static boolean beforeMQGET(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQGMO
	)
	{
		// Entry for MQGET; may start a JMQI_MQGET or JMQI_MQGETBROWSE transaction and always
		// pushes a context frame.
		return instance.beforeGETInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objMQGMO);
	}

	/**
	 * Static after MQGET method.
	 */
	public static void afterMQGET(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQGMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		// Stores the MQMD, completion code and reason into the frame pushed by beforeMQGET and
		// pops it.
		instance.afterGETInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objMQGMO, objPintCompCode, objPintReason);
	}

	/**
	 * Static before MQPUT method.
	 */
	public static boolean beforeMQPUT(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQPMO
	)
	{
		// Entry for MQPUT; the put-message options are not forwarded because the put logic does
		// not inspect them.
		return instance.beforePUTInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD);
	}

	/**
	 * Static after MQPUT method.
	 */
	public static void afterMQPUT(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQPMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		// Closes the frame pushed by beforeMQPUT, passing on completion code and reason.
		instance.afterPUTInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objPintCompCode, objPintReason);
	}

	/**
	 * Static before MQPUT1 method.
	 */
	public static boolean beforeMQPUT1(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objMQOD,
			Object objMQMD,
			Object objMQPMO
	)
	{
		// Entry for MQPUT1, which carries an object descriptor instead of an open handle, so the
		// queue name is read from objMQOD.
		return instance.beforePUTONEInstance(consumerMask, className, methodName, objHconn, objMQOD, objMQMD, objMQPMO);
	}

	/**
	 * Static after MQPUT1 method.
	 */
	public static void afterMQPUT1(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objMQOD,
			Object objMQMD,
			Object objMQPMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		// Closes the frame pushed by beforeMQPUT1.
		instance.afterPUTONEInstance(consumerMask, className, methodName, objHconn, objMQOD, objMQMD, objMQPMO, objPintCompCode, objPintReason);
	}

	/**
	 * Static before MQCLOSE method.
	 */
	public static boolean beforeMQCLOSE(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objPhobj
	)
	{
		// Entry for MQCLOSE; the queue-name mapping is removed here, before the close runs.
		return instance.beforeCLOSEInstance(consumerMask, className, methodName, objHconn, objPhobj);
	}

	/**
	 * Static after MQCLOSE method.
	 */
	public static void afterMQCLOSE(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objPhobj
	)
	{
		// Only traces; all close bookkeeping happened in beforeMQCLOSE.
		instance.afterCLOSEInstance(consumerMask, className, methodName, objHconn, objPhobj);
	}

	//-----------------------------------------------------------------------------
	// Static before-/after- JMQI method implementation.  This is the entry point
	// for probe.
	//-----------------------------------------------------------------------------
	/**
	 * Static before spiOpen method.
	 */
	public static boolean beforeSpiOpen(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objMQOD,
			Object objSpiOpenOptions,
			Object objPhobj
	)
	{
		// Shares the open logic with MQOPEN; the spi open options are not forwarded.
		return instance.beforeOPENInstance(consumerMask, className, methodName, objHconn, objMQOD, objPhobj);
	}

	/**
	 * Static after spiOpen method.
	 */
	public static void afterSpiOpen(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objMQOD,
			Object objSpiOpenOptions,
			Object objPhobj
	)
	{
		// Same recording step as afterMQOPEN, keyed by connection hash and the handle in objPhobj.
		instance.afterOPENInstance(consumerMask, className, methodName, objHconn, objMQOD, objPhobj);
	}



	/**
	 * Static before JMQI get method.
	 */
	public static boolean beforeJmqiGet(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQGMO
	)
	{
		// Same get logic as beforeMQGET; if an outer callback on this thread already pushed the
		// same MQMD, no second transaction is started.
		return instance.beforeGETInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objMQGMO);
	}

	/**
	 * Static after JMQI get method.
	 */
	public static void afterJmqiGet(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQGMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		// Pops the frame pushed by beforeJmqiGet.
		instance.afterGETInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objMQGMO, objPintCompCode, objPintReason);
	}

	/**
	 * Static before spiGet method.
	 */
	public static boolean beforeSpiGet(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQPMO
	)
	{
		// Routes spiGet into the shared get logic with its fourth object in the options position.
		return instance.beforeGETInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objMQPMO);
	}

	/**
	 * Static after spiGet method.
	 */
	public static void afterSpiGet(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQPMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		// Pops the frame pushed by beforeSpiGet.
		instance.afterGETInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objMQPMO, objPintCompCode, objPintReason);
	}

	/**
	 * Static before spiPut method.
	 */
	public static boolean beforeSpiPut(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQPMO
	)
	{
		// Shares the put logic; the put-message options are dropped as in beforeMQPUT.
		return instance.beforePUTInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD);
	}

	/**
	 * Static after spiPut method.
	 */
	public static void afterSpiPut(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQPMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		// Pops the frame pushed by beforeSpiPut.
		instance.afterPUTInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objPintCompCode, objPintReason);
	}

	/**
	 * Static before JMQI put method.
	 */
	public static boolean beforeJmqiPut(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQPMO
	)
	{
		// Shares the put logic used by MQPUT and spiPut.
		return instance.beforePUTInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD);
	}

	/**
	 * Static after JMQI put method.
	 */
	public static void afterJmqiPut(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQPMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		// Pops the frame pushed by beforeJmqiPut.
		instance.afterPUTInstance(consumerMask, className, methodName, objHconn, objHobj, objMQMD, objPintCompCode, objPintReason);
	}

	/**
	 * Static before JMQI put1 method.
	 */
	public static boolean beforeJmqiPut1(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objMQOD,
			Object objMQMD,
			Object objMQPMO
	)
	{
		// Shares the put1 logic; the queue name again comes from objMQOD rather than from the
		// handle map.
		return instance.beforePUTONEInstance(consumerMask, className, methodName, objHconn, objMQOD, objMQMD, objMQPMO);
	}

	/**
	 * Static after JMQI put1 method.
	 */
	public static void afterJmqiPut1(
			int consumerMask,
			String className,
			String methodName,
			Object thisObject,
			Object objHconn,
			Object objMQOD,
			Object objMQMD,
			Object objMQPMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		// Pops the frame pushed by beforeJmqiPut1.
		instance.afterPUTONEInstance(consumerMask, className, methodName, objHconn,
				objMQOD, objMQMD, objMQPMO, objPintCompCode, objPintReason);
	}



	/**
	 * Static after throwing exception method.
	 *
	 * @param t - the thrown exception.
	 */
	public static void afterThrowing(Throwable t) {
		// Called in place of an after method when the instrumented call throws, so it must still
		// pop the frame the before method pushed.
		instance.afterThrowingInstance(t);
	}

	/**
	 * After throwing exception method implementation.
	 *
	 * @param t - the thrown exception.
	 */
	private void afterThrowingInstance(Throwable t) {
		// Trace label for this method's entry, exit and exception records.
		final String METHOD = "afterMQRequestReturning()";
		try {
			if(traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
			}
			// Remember the exception in the thread context and pop.
			tcs.setException(t);
			tcs.pop(false);

			if(traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}
		} catch(Throwable t1) {
			processException(METHOD, t1);
		}
	}

	/**
	 * Process exception by writing it to trace.
	 *
	 * @param METHOD - the method in which the exception occurred.
	 * @param t - the exception.
	 */
	private void processException(String METHOD, Throwable t) {
		// Tracing happens only when traceEnabled is true, and any failure while tracing is
		// swallowed so a callback never propagates an error into the instrumented call.
		try {
			if(traceEnabled) {
				traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			}
		} catch(Throwable t2) {
		}
	}


	/**
	 * Only traces and returns true; nothing can be recorded yet because the object handle is read
	 * from objPhobj only after the open has run.
	 */
	private boolean beforeOPENInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objMQOD,
			Object objPhobj
	)
	{		
		final String METHOD = "beforeOPENInstance(int consumerMask, String className, String methodName, Object objHconn, Object objMQOD, Object objPhobj)";
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName, objHconn, objMQOD, objPhobj });
		}
		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD, "true");
		}
		return true;
	}

	private void afterOPENInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objMQOD,
			Object objPhobj
	)
	{
		final String METHOD = "afterOPENInstance(int consumerMask, String className, String methodName, Object objHconn, Object objMQOD, Object objPhobj) ";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName, objHconn, objMQOD, objPhobj });
			}
			// A null or blank object name leaves the map untouched, so later gets and puts on that
			// handle report an empty queue name.
			String queueName = JMQIHelper.getInstance().invokeMQODGetObjectName(objMQOD);
			if( queueName != null )
			{
				// The name is trimmed before storing, so padded names such as "Q1   " are stored
				// as "Q1".
				queueName = queueName.trim();
				if ( queueName.length() > 0 ) {
					Object hobj  = JMQIHelper.getInstance().invokePhobjGetHobj(objPhobj);
					int hobjHandler = JMQIHelper.getInstance().invokeHobjGetIntegerHandle(hobj);
					// Key is the connection's hashCode plus the integer object handle; for example
					// connection hash 12345 with handle 7 maps to "Q1", and a later get with the
					// same connection and handle 7 reports queue "Q1". Any exception here, such as
					// a null objHconn, is caught below and the open simply goes unrecorded.
					JMQIObjectManager.add( new JMQIObjectKey( objHconn.hashCode(), hobjHandler ), queueName );
				}
			}
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD);
			}
		} catch(Throwable t) {
			processException(METHOD, t);
		}
	}

	/**
	 * Returns true whether or not the removal succeeded; failures are only traced.
	 */
	private boolean beforeCLOSEInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objPhobj
	)
	{
		final String METHOD = "beforeCLOSEInstance(int consumerMask, String className, String methodName, Object objHconn, Object objPhobj)";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName, objHconn, objPhobj });
			}
			// Resolves the same connection-hash/handle key that afterOPENInstance used, so the
			// entry recorded at open time is the one removed.
			Object hobj  = JMQIHelper.getInstance().invokePhobjGetHobj(objPhobj);
			int hobjHandler = JMQIHelper.getInstance().invokeHobjGetIntegerHandle(hobj);
			// Removal happens before the close call executes, so the mapping is gone even if the
			// close itself later fails.
			JMQIObjectManager.remove( new JMQIObjectKey( objHconn.hashCode(), hobjHandler ) );
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD, "true");
			}
		} catch(Throwable t) {
			processException(METHOD, t);
		}
		return true;
	}


	/**
	 * Only traces; close bookkeeping was done beforehand.
	 */
	private void afterCLOSEInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objPhobj
	)
	{
		final String METHOD = "afterCLOSEInstance(int consumerMask, String className, String methodName, Object objHconn, Object objPhobj)";
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName, objHconn, objPhobj });
		}
		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD, "true");
		}
	}


	/**
	 * Shared by MQGET, jmqiGet and spiGet; always returns true, and all failures are routed to
	 * processException.
	 */
	private boolean beforeGETInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQGMO
	)
	{
		final String METHOD = "beforeGETInstance(int consumerMask, String className, String methodName, Object objHconn, Object objHobj, Object objMQMD, Object objMQGMO)";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this, 
						METHOD, new Object[] { new Integer(consumerMask), className, methodName,  objHconn, objHobj, objMQMD, objMQGMO });
			}
			// Null by default, which means "no enclosing call" and lets a transaction be started.
			Object lastMQMD = null;
			boolean createTransaction = true;
			IPerThreadContext currentThread = tcs.getContextForCurrentThread();

			// Context slot 0 holds the MQMD of the enclosing call, if any.
			try {
				// Reads slot 0 of the thread's current frame, which an enclosing before method on
				// this thread filled with its MQMD; a failure is only traced and leaves lastMQMD
				// null.
				lastMQMD = currentThread.getContextInfo(0);
			} catch (Throwable e) {
				if (traceEnabled) {
					traceLogger.exception(LogLevel.DEBUG_MAX,this, METHOD, e);
				}
			}

			// An MQMD stored by the MQ-style layer is mapped to its JMQI-layer counterpart so the
			// identity test below compares like with like.
			if( JMQIHelper.getInstance().isMQILayerMQMD(lastMQMD)) {
				lastMQMD = JMQIHelper.getInstance().getJMQILayerMQMD(lastMQMD);
			}

			// Identity, not equals: the inner call is skipped only when it receives the very same
			// MQMD object as the enclosing call; a null objMQMD never suppresses the transaction.
			if (objMQMD != null && lastMQMD == objMQMD) {
				createTransaction = false;
			}

			// The frame is pushed even when no transaction is started, because afterGETInstance
			// and afterThrowingInstance always pop one frame.
			currentThread.push();
			// Storing this MQMD in the new frame lets a nested inner get on this thread recognise
			// it and not measure itself twice.
			currentThread.setContextInfo(0, objMQMD);

			if (createTransaction) {
				// Derived from the consumer mask and the thread context; zero means no party wants
				// the data, so no transaction is started and the frame is only pushed.
				int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
				if (interestedPartiesString != 0) {
					String tranName = "JMQI_MQGET";
					String qMgrName = null;
					String queueName = null;

					JMQIHelper helper = JMQIHelper.getInstance();

					// The queue manager name comes from the connection, while the queue name comes
					// from the map filled at open time with the same connection-hash/handle key.
					qMgrName = helper.invokeHconnGetName(objHconn);
					int hobjHandler = helper.invokeHobjGetIntegerHandle(objHobj);
					JMQIObjectKey key = new JMQIObjectKey( objHconn.hashCode(), hobjHandler );
					queueName = JMQIObjectManager.get(key);
					// Missing names become empty strings and present ones are trimmed, so the
					// context array never holds null.
					if( qMgrName == null )
						qMgrName = "";
					else
						qMgrName = qMgrName.trim();
					if( queueName == null )
						queueName = "";
					else
						queueName = queueName.trim();


					// A get whose options ask for browsing is reported under the separate
					// JMQI_MQGETBROWSE definition instead of JMQI_MQGET.
					if( JMQIHelper.getInstance().isBrowsingGet( objMQGMO ) )
						tranName = "JMQI_MQGETBROWSE";
					// The four values follow the context parameter order defined in the
					// constructor: class, method, queue manager, queue.
					currentThread.startTransaction(
							familyName,
							tranName,
							new String[]{className, methodName, qMgrName, queueName},
							blockedConsumers,
							interestedPartiesString
					);
				}

			}

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD, true);
			}

		} catch(Throwable t) {
			processException(METHOD, t);
		}
		return true;
	}

	private void afterGETInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objMQGMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		final String METHOD = "afterGETInstance(int consumerMask, String className, String methodName, Object objHconn, Object objHobj, Object objMQMD, Object objMQGMO, Object objPintCompCode, Object objPintReason)";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName,  objHconn, objHobj, objMQMD, objMQGMO, objPintCompCode, objPintReason });
			}
			// Works on the frame that beforeGETInstance pushed on this same thread.
			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			// Context slots: 0 = MQMD, 1 = completion code, 2 = reason.
			currentThread.setContextInfo(0, objMQMD);
			currentThread.setContextInfo(1, objPintCompCode);
			currentThread.setContextInfo(2, objPintReason);
			currentThread.pop(true);
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD);
			}
		} catch(Throwable t) {
			processException(METHOD, t);
		}

	}

	/**
	 * Shared by MQPUT, spiPut and jmqiPut; same nesting and push rules as the get path, without
	 * the browse check, and always returns true.
	 */
	private boolean beforePUTInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objHobj,
			Object objMQMD
	)
	{
		final String METHOD = "beforePUTInstance(int consumerMask, String className, String methodName, Object objHconn, Object objHobj, Object objMQMD)";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName,  objHconn, objHobj, objMQMD });
			}

			Object lastMQMD = null;
			boolean createTransaction = true;
			IPerThreadContext currentThread = tcs.getContextForCurrentThread();

			try {
				// Slot 0 of the enclosing frame holds the MQMD of an outer put on this thread, if
				// any; a read failure is only traced.
				lastMQMD = currentThread.getContextInfo(0);
			} catch (Throwable e) {
				if (traceEnabled) {
					traceLogger.exception(LogLevel.DEBUG_MAX,this, METHOD, e);
				}
			}

			if( JMQIHelper.getInstance().isMQILayerMQMD(lastMQMD)) {
				lastMQMD = JMQIHelper.getInstance().getJMQILayerMQMD(lastMQMD);
			}

			// Same identity test as the get path: the same non-null MQMD already in slot 0 means
			// this put is nested and is not measured again.
			if (objMQMD != null && lastMQMD == objMQMD) {
				createTransaction = false;
			}

			// Pushed unconditionally so that the pop in afterPUTInstance or afterThrowingInstance
			// always has a frame to remove.
			currentThread.push();
			currentThread.setContextInfo(0, objMQMD);

			if (createTransaction) {
				// Zero means no interested party, in which case the put is not recorded as a
				// transaction.
				int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
				if (interestedPartiesString != 0) {
					String qMgrName = null;
					String queueName = null;

					JMQIHelper helper = JMQIHelper.getInstance();

					qMgrName = helper.invokeHconnGetName(objHconn);
					int hobjHandler = helper.invokeHobjGetIntegerHandle(objHobj);
					// The handle-keyed lookup depends on the open having been seen by
					// afterOPENInstance; otherwise queueName is null and becomes "".
					JMQIObjectKey key = new JMQIObjectKey( objHconn.hashCode(), hobjHandler );
					queueName = JMQIObjectManager.get(key);
					if( qMgrName == null )
						qMgrName = "";
					else
						qMgrName = qMgrName.trim();
					if( queueName == null )
						queueName = "";
					else
						queueName = queueName.trim();


					// Always the JMQI_MQPUT definition; the context values follow the
					// constructor's parameter order.
					currentThread.startTransaction(
							familyName,
							"JMQI_MQPUT",
							new String[]{className, methodName, qMgrName, queueName},
							blockedConsumers,
							interestedPartiesString
					);
				}

			}

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD, true);
			}

		} catch(Throwable t) {
			processException(METHOD, t);
		}
		return true;
	}

	private void afterPUTInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objHobj,
			Object objMQMD,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		final String METHOD = "afterPUTInstance(int consumerMask, String className, String methodName, Object objHconn, Object objHobj, Object objMQMD, Object objPintCompCode, Object objPintReason)";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName,  objHconn, objHobj, objMQMD, objPintCompCode, objPintReason });
			}
			// Completes the frame pushed by beforePUTInstance with the final MQMD, completion code
			// and reason before popping it normally.
			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			currentThread.setContextInfo(0, objMQMD);
			currentThread.setContextInfo(1, objPintCompCode);
			currentThread.setContextInfo(2, objPintReason);
			currentThread.pop(true);
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD);
			}
		} catch(Throwable t) {
			processException(METHOD, t);
		}

	}

	/**
	 * Put1 variant of the put path; the queue name comes straight from the object descriptor, and
	 * no handle-map entry is read or written.
	 */
	private boolean beforePUTONEInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objMQOD,
			Object objMQMD,
			Object objMQPMO
	)
	{
		final String METHOD = "beforePUTONEInstance(int consumerMask, String className, String methodName, Object objHconn, Object objMQOD, Object objMQMD, Object objMQPMO)";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName,  objHconn, objMQOD, objMQMD, objMQPMO });
			}

			Object lastMQMD = null;
			boolean createTransaction = true;
			IPerThreadContext currentThread = tcs.getContextForCurrentThread();

			try {
				// Slot 0 of the enclosing frame is compared against this call's MQMD to detect a
				// nested put1 from the other API layer.
				lastMQMD = currentThread.getContextInfo(0);
			} catch (Throwable e) {
				if (traceEnabled) {
					traceLogger.exception(LogLevel.DEBUG_MAX,this, METHOD, e);
				}
			}

			if( JMQIHelper.getInstance().isMQILayerMQMD(lastMQMD)) {
				lastMQMD = JMQIHelper.getInstance().getJMQILayerMQMD(lastMQMD);
			}

			// A match means an outer callback on this thread already started the transaction for
			// this message.
			if (objMQMD != null && lastMQMD == objMQMD) {
				createTransaction = false;
			}

			// Pushed regardless of the outcome above, matching the unconditional pop in the after
			// methods.
			currentThread.push();
			currentThread.setContextInfo(0, objMQMD);

			if (createTransaction) {
				int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
				if (interestedPartiesString != 0) {
					String qMgrName = null;
					String queueName = null;

					JMQIHelper helper = JMQIHelper.getInstance();

					qMgrName = helper.invokeHconnGetName(objHconn);
					// Read from the descriptor because a put1 carries no handle recorded by an
					// earlier open.
					queueName = helper.invokeMQODGetObjectName(objMQOD);

					if( qMgrName == null )
						qMgrName = "";
					else
						qMgrName = qMgrName.trim();
					if( queueName == null )
						queueName = "";
					else
						queueName = queueName.trim();

					// Started under the JMQI_MQPUT1 definition with the same four-value context
					// order as the others.
					currentThread.startTransaction(
							familyName,
							"JMQI_MQPUT1",
							new String[]{className, methodName, qMgrName, queueName},
							blockedConsumers,
							interestedPartiesString
					);
				}

			}

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD, true);
			}

		} catch(Throwable t) {
			processException(METHOD, t);
		}
		return true;
	}

	private void afterPUTONEInstance(
			int consumerMask,
			String className,
			String methodName,
			Object objHconn,
			Object objMQOD,
			Object objMQMD,
			Object objMQPMO,
			Object objPintCompCode,
			Object objPintReason
	)
	{
		final String METHOD = "afterPUTONEInstance(int consumerMask, String className, String methodName, Object objHconn, Object objMQOD, Object objMQMD, Object objMQPMO, Object objPintCompCode, Object objPintReason)";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this, METHOD, new Object[] { new Integer(consumerMask), className, methodName,  objHconn, objMQOD, objMQMD, objMQPMO, objPintCompCode, objPintReason });
			}
			// Finishes the frame pushed by beforePUTONEInstance and pops it normally.
			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			currentThread.setContextInfo(0, objMQMD);
			currentThread.setContextInfo(1, objPintCompCode);
			currentThread.setContextInfo(2, objPintReason);
			currentThread.pop(true);
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this, METHOD);
			}
		} catch(Throwable t) {
			processException(METHOD, t);
		}

	}

	public void enable(boolean setEnabled)
	{
		// Writes the shared static flag, so the setting applies class-wide rather than to this one
		// instance.
		enabled = setEnabled;
	}
	static Class classForName(String className)
	{
		try {
			// A ClassNotFoundException is rethrown as NoClassDefFoundError, an Error, so the
			// caching ternaries that call this need no checked-exception handling.
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
