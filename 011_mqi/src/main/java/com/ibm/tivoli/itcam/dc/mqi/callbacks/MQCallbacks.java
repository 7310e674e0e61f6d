/*
 * Static callbacks run around MQ client calls and record each call as a transaction in the aspect
 * manager's per-thread context store. The static initializer builds a single instance, which
 * registers the aspect family and fourteen transaction definitions, and every static entry point
 * delegates to that instance. Each callback that can start a transaction first pushes a context
 * frame tagged 101. When the consumer mask from getInterestedPartiesString is non-zero, it reads
 * queue and queue manager names by reflection and starts the transaction. afterReturning,
 * afterThrowing or afterMQSessionGet must then run on the same thread to flush and pop that frame,
 * and a blank queue manager name falls back to a configured or cached default that all threads
 * share.
 */
package com.ibm.tivoli.itcam.dc.mqi.callbacks;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class MQCallbacks extends AspectBase implements IAspectConstants
{
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n"
		+ "5724-L62\n\n"
		+ "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"; //$NON-NLS-1$
	
	public static final String ID = "@(#)01 1.4.1.5 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/mqi/callbacks/MQCallbacks.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 5/11/10 11:48:39"; //$NON-NLS-1$
	public static final String MAINT = "@(#) 179297,180800,182290,184117,189886,191845,PK82763,197481,PM13018"; //$NON-NLS-1$

	/**
	 * Logger name passed to ProxyLogger in the static initializer; the logger it returns is held
	 * in the static field below and shared by every method.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.dc.mqi.callbacks.MQCallbacks"; //$NON-NLS-1$
	private static ITraceLogger traceLogger;
	/**
	 * Gates all entry and exit tracing; it stays false until the logger-initialized callback sets
	 * it from isLogging(DEBUG_MAX), and that write happens while holding the lock on the class
	 * object.
	 */
	private static boolean traceEnabled;
	
	/**
	 * Changed only through enable(); volatile so a value set on one thread is seen by the others.
	 */
	public static volatile boolean enabled = false;
	
	private IAspectManagerBoot mgr;
	/**
	 * Per-thread context store from the aspect manager; every callback pushes, annotates and pops
	 * frames through it, so it must be set before any callback runs.
	 */
	private IThreadContextStore tcs;
	private IArmTranWrapper wrp;
	/**
	 * Family under which this aspect and all its transaction definitions are registered and under
	 * which every transaction is started.
	 */
	private String familyName;
	
	/**
	 * Created by the static initializer; every static callback dereferences it, so the callbacks
	 * depend on that initializer having completed without error.
	 */
	private static MQCallbacks instance;
	
	/**
	 * Holds, per thread, a WeakReference to the last queue passed to beforeMQSPIQueueConstructor;
	 * the weak reference lets that queue be collected, and beforeMqSessionGet reads it on the same
	 * thread to get a queue name.
	 */
	private ThreadLocal queueAssociatedWithThread;

	/**
	 * True only when the am.dc.mqi.default.qmgr.name property gave a non-empty name; that name
	 * then wins over any cached or looked-up one.
	 */
	private boolean isDefaultQmgrNameSet = false;
	/**
	 * Whether getDefaultQMgrName keeps its result in defaultQmgrName; only the property value
	 * false, in any letter case, turns this off.
	 */
	private boolean shouldCacheDefaultQmgrName = true;
	/**
	 * Holds either the configured name or the first result cached by getDefaultQMgrName; once it
	 * is non-null, that method returns it trimmed without any reflection.
	 */
	private String defaultQmgrName = null;
	
	// used by getDefaultQMgrName():
	private Class clazz_mqmo = null;
	/**
	 * Guards the one-time loading of clazz_mqmo and of the getAttributeString Method.
	 */
	private Object mqmoLock = new Object();
	/**
	 * Volatile so that a Method assigned inside mqmoLock is fully visible to threads that read it
	 * without taking the lock.
	 */
	private volatile Method method_mqmo_getAttributeString = null;
	private int QMGR_NAME_ATTRIBUTE_SELECTOR = 2015; // queue manager name attribute selector
	private int QMGR_NAME_LENGTH = 256;
	/**
	 * One shared, read-only argument array for every getAttributeString call: the selector 2015
	 * and the length 256, boxed once.
	 */
	private Object[] method_mqmo_getAttributeString_parameters = { new Integer(QMGR_NAME_ATTRIBUTE_SELECTOR), new Integer(QMGR_NAME_LENGTH) };

	// lazily loaded class object of this class
	static Class mqCallbacksClass;

	static {
		// Gets the logger with a callback that updates traceEnabled once the logger is ready,
		// registers this class with the bootstrap, then builds the single instance; any failure is
		// reported and swallowed, which leaves instance null.
		try {
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
				public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {		        
					// Each mqCallbacksClass reference uses the same inline pattern: load the class
					// through loadClass on first use and reuse it afterwards; here the class
					// object also serves as the lock for the traceEnabled write.
					synchronized(mqCallbacksClass == null ? mqCallbacksClass = loadClass("com.ibm.tivoli.itcam.dc.mqi.callbacks.MQCallbacks") : mqCallbacksClass){ traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX); }} 
			});
		BcmBootstrap.registerProductClass(mqCallbacksClass == null ? mqCallbacksClass = loadClass("com.ibm.tivoli.itcam.dc.mqi.callbacks.MQCallbacks") : mqCallbacksClass);				
		instance = new MQCallbacks();
		} catch (Throwable t) {
			// Reporting errors are swallowed as well, so the static initializer never propagates
			// an exception, even if loadClass or the logger fails here.
			try {
				final String METHOD = "static initializer"; //$NON-NLS-1$
				BcmBootstrap.exceptionOccurred(mqCallbacksClass == null ? mqCallbacksClass = loadClass("com.ibm.tivoli.itcam.dc.mqi.callbacks.MQCallbacks") : mqCallbacksClass, METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, mqCallbacksClass == null ? mqCallbacksClass = loadClass("com.ibm.tivoli.itcam.dc.mqi.callbacks.MQCallbacks") : mqCallbacksClass, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
	}

	/**
	 * Package-private and called once, from the static initializer. It registers this object under
	 * its family, defines the transactions the callbacks start and reads the default queue manager
	 * settings; any failure is reported and swallowed, and fields not yet reached keep their
	 * defaults.
	 */
	MQCallbacks() {
		final String METHOD = "MQCallbacks()"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(
					LogLevel.DEBUG_MID,
					this,
					METHOD);
			}		
			mgr = AspectManagerBoot.getInstance();
			// tcs is taken from the manager here, and every callback relies on it being set.
			tcs = mgr.getThreadContextStore();
			queueAssociatedWithThread = new ThreadLocal();
			// The family is looked up by this class's own name; a missing definition or a null
			// family name falls back to MQASPECTS.
			IAspectManagerBoot.IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(this.getClass().getName());
			if (info != null) {
				familyName = info.getFamilyName();
			}
			if (familyName == null) {
				familyName = "MQASPECTS"; //$NON-NLS-1$
			}
			mgr.registerNewAspect(familyName, this);
		
			// The same empty array is passed for the two list arguments that precede the
			// context-parameter names in each definition.
			String[] nullStringArray = new String[0];
			// Context names in the order the session callbacks pass their values to
			// startTransaction: class, method, queue manager.
			String[] QueueManagerOnlyContextParms = { "ClassName", //$NON-NLS-1$
													  "MethodName", //$NON-NLS-1$
													  "MQQueueManagerName", //$NON-NLS-1$
			};
			String[] QueueManagerOnlyTransactionNames = { "MQCONN", //$NON-NLS-1$
														  "MQCONNX", //$NON-NLS-1$
														  "MQDISC", //$NON-NLS-1$
														  "MQBACK", //$NON-NLS-1$
														  "MQBEGIN", //$NON-NLS-1$
														  "MQCLOSE", //$NON-NLS-1$
														  "MQCMIT", //$NON-NLS-1$
														  "MQINQ", //$NON-NLS-1$
														  "MQOPEN", //$NON-NLS-1$
														  "MQSET", //$NON-NLS-1$
			};
			// Ids pair with the names by index, so MQCONN gets 1001 and MQSET gets 1010; both
			// arrays must keep the same length and order.
			short[] QueueManagerOnlyTransactionIds = { 1001,
													   1002, 
													   1003, 
													   1004, 
													   1005, 
													   1006, 
													   1007, 
													   1008, 
													   1009, 
													   1010, 
			};

			// Defines one transaction for each queue-manager-only MQ call, all with the three-name
			// context.
			for (int i = 0; i < QueueManagerOnlyTransactionNames.length; ++i) {
				mgr.createArmTransactionDefinition(
						familyName,
						QueueManagerOnlyTransactionNames[i],
						QueueManagerOnlyTransactionIds[i],
						nullStringArray,
						nullStringArray,
						QueueManagerOnlyContextParms);
			}		
			
			// Adds the queue name as a fourth context value, matching the four-element arrays that
			// the get and put callbacks pass.
			String[] QueueManagerAndQueueContextParms = { "ClassName", //$NON-NLS-1$
														  "MethodName", //$NON-NLS-1$
														  "MQQueueManagerName", //$NON-NLS-1$
														  "MQQueueName", //$NON-NLS-1$
			};
			String[] QueueManagerAndQueueTransactionNames = { "MQGET", //$NON-NLS-1$
															  "MQPUT", //$NON-NLS-1$
															  "MQPUT1", //$NON-NLS-1$
															  "MQGETBROWSE", //$NON-NLS-1$
			};
			// Paired by index with the names above: MQGET 1011, MQPUT 1012, MQPUT1 1013,
			// MQGETBROWSE 1014.
			short[] QueueManagerAndQueueTransactionIds = { 1011,
														   1012,
														   1013,
														   1014,
			};
			
			// The bound is the length of the context array, four, which equals the name and id
			// counts; all three arrays must stay in step when a transaction is added.
			for (int i = 0; i < QueueManagerAndQueueContextParms.length; ++i) {
				mgr.createArmTransactionDefinition(
						familyName,
						QueueManagerAndQueueTransactionNames[i],
						QueueManagerAndQueueTransactionIds[i],
						nullStringArray,
						nullStringArray,
						QueueManagerAndQueueContextParms);
			}

			// The system properties are read inside doPrivileged, so the lookup runs with this
			// code's own permissions when a security manager is active.
			String defaultQgmr = (String)AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return System.getProperty("am.dc.mqi.default.qmgr.name");
				}
			});
			
			// A non-empty configured name fixes defaultQmgrName for the life of the instance, and
			// the cache property is then never read.
			if ((defaultQgmr != null) && (defaultQgmr.length() > 0)) {
				isDefaultQmgrNameSet = true;
				defaultQmgrName = defaultQgmr;
				traceLogger.log(
                            LogLevel.INFO,
                            this,
                            METHOD,
                            "default qmgr name is set as "
                                + defaultQmgrName);
			}
			
			// Without a configured name, caching stays on unless the cache property equals false
			// ignoring case; for example, FALSE turns it off, while no or an empty value leaves it
			// on.
			if (!isDefaultQmgrNameSet) {
				String cacheDefaultQgmr = (String)AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return System.getProperty("am.dc.mqi.cache.default.qmgr.name");
					}
				});

				if ((cacheDefaultQgmr != null) && (cacheDefaultQgmr.length() > 0)) {
					if (cacheDefaultQgmr.equalsIgnoreCase("false")) {
						shouldCacheDefaultQmgrName = false;
					}
				}
				
	            traceLogger.log(
	   	                LogLevel.INFO,
	   	                this,
	   	                METHOD,
	   	                "cache default qmgr name flag "
	   	                    + shouldCacheDefaultQmgrName);
			}
			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MID,
					this,
					METHOD);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
	}
	
	
	// *******************************************************************
	// ****                      EXPOSED METHODS                      ****
	// *******************************************************************
	
	public static boolean beforeSessionMQCONN(int consumerMask, String className, String methodName, Object mqSession)
	{
		// Each session callback starts the transaction named by its constant and returns true
		// whatever happens inside.
		instance.startMQSessionMethod("MQCONN", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQCONNX(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQCONNX", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQDISC(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQDISC", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQBACK(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQBACK", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQBEGIN(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQBEGIN", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQCLOSE(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQCLOSE", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQCMIT(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQCMIT", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQINQ(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQINQ", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQOPEN(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQOPEN", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}

	public static boolean beforeSessionMQSET(int consumerMask, String className, String methodName, Object mqSession)
	{
		instance.startMQSessionMethod("MQSET", mqSession, consumerMask, className, methodName); //$NON-NLS-1$
		return true;
	}
	
	
	/**
	 * Not exposed. Called by real exposed methods. Starts transaction for the method on MQSession object.
	 * @param tranName name of a transaction.
	 * @param session session object.
	 * @param consumerMask consumer which called exposed method.
	 * @param className class name.
	 * @param methodName method name.
	 */
	private void startMQSessionMethod(String tranName, Object session, int consumerMask, String className, String methodName) {
		
		final String METHOD = "startMQSessionMethod(String tranName, Object session, int consumerMask, String className, String methodName)"; //$NON-NLS-1$
		
		if (traceEnabled) {
			traceLogger.entry(
				LogLevel.DEBUG_MAX,
				this,
				METHOD,
                new Object[] {tranName, session, new Integer(consumerMask), className, methodName});
		}
		
		// The frame is pushed even when no consumer is interested, so the matching after-callback
		// always finds a frame tagged 101 to flush and pop.
		IPerThreadContext currentThread = tcs.pushReturningCurrentThread((short) 101);
		// A zero mask means no consumer wants this call, and then no context value or transaction
		// is recorded.
		int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
	
		if (interestedPartiesString != 0) {
			try {
				// Slot 0 holds the MQ object the call ran on; afterMQSessionGet later fills slots
				// 1 and 2.
				tcs.setContextInfo(0, session);
				
				// exposes manCon.qmgr:
				Object manCon = getInterTypeFieldValue(session, "exposedmqManCon");
				String qmgrName = "";
				if (manCon != null)
				{
					qmgrName = (String)getInterTypeFieldValue(manCon, "exposedQMgrName"); 
				}
				// A blank name is resolved in order: the configured name wins, then the cached
				// name if caching is on and something was cached, else an empty string. For
				// example, with no property set, caching on and QM1 cached by an earlier put, a
				// session with no name reports QM1.
				if ((qmgrName == null) || (qmgrName.length() == 0)) {
					if (isDefaultQmgrNameSet) {
						qmgrName = defaultQmgrName;
					} else if ((!shouldCacheDefaultQmgrName) || (defaultQmgrName == null)){
						qmgrName = "";
					} else {
						qmgrName = defaultQmgrName;
					}
				}
				
				tcs.startTransaction(familyName, tranName, new String[] { className, methodName, qmgrName }, blockedConsumers, interestedPartiesString);
			} catch (Throwable t) {
				// Errors are reported but not rethrown, so the callback returns normally and the
				// pushed frame stays for the after-callback.
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			}
		}
		if (traceEnabled) {
			traceLogger.exit(
				LogLevel.DEBUG_MAX,
				this,
				METHOD);
		}
    }
	
	
	/**
	 * Gets the value of the field from the Object. Returns null if the field cannot be found, or if the value is null.
	 * @param obj object to get the value from.
	 * @param fieldName name of a field.
	 * @return value of the field described.
	 */
	private Object getInterTypeFieldValue(Object obj, String fieldName) {
		final String METHOD = "getInterTypeFieldValue(Object obj, String fieldName)"; //$NON-NLS-1$
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, obj, fieldName);
		}
		
		Object returnValue = null;
		
		try {
			// getField finds only public fields, inherited ones included; the lookup runs
			// privileged and returns any Throwable as its result, so it can be rethrown and
			// reported outside.
			Object returnObject = AccessController.doPrivileged(
				new PrivilegedAction() {
					public Object run() {
						Object returnObject = null;
						try
						{
							returnObject = obj.getClass().getField(fieldName); 
						}
						catch(Throwable t)
						{
							returnObject = t;
						}
						return returnObject;
					}
				});

			if (returnObject != null)
			{
				if (returnObject instanceof Throwable)
				{
					throw (Throwable)returnObject;
				}

				Field theField = (Field) returnObject;
				// setAccessible lets the read succeed even when the class declaring the public
				// field is not itself public.
				theField.setAccessible(true);
			    returnValue = theField.get(obj);
			}
		} catch (Throwable t) {
			// Any failure, including a missing field or a null obj, is reported here, and the
			// method then returns null.
			BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			}
		}
		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, returnValue);
		}
		return returnValue;
	}
	
	
	public static boolean beforeMqqueueGet(int consumerMask, String className, String methodName, Object mqQueue, Object mqObject, Object getMessageOptions) {
		return instance.beforeMqqueueGetInstance(consumerMask, className, methodName, mqQueue, mqObject, getMessageOptions);
	}
	
	private boolean beforeMqqueueGetInstance(int consumerMask, String className, String methodName, Object mqQueue, Object mqObject, Object getMessageOptions) {
		final String METHOD = "beforeMqqueueGetInstance(int consumerMask, String className, String methodName, Object mqQueue, Object mqObject, Object getMessageOptions)"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX,
						this,
						METHOD,
						new Object[] {
							new Integer(consumerMask),
							className,
							methodName,
							mqQueue,
							mqObject,
							getMessageOptions,
					});
			}
			// Pushes the frame before the interest check, in the same order as
			// startMQSessionMethod.
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread((short) 101);
			int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
			
			if (interestedPartiesString != 0) {
				// The transaction starts as MQGET and becomes MQGETBROWSE when any bit of the
				// 0x830 mask is set in options; options with none of those bits set stay MQGET.
				String tranName = "MQGET"; //$NON-NLS-1$
				// Reads the public int field options; if that field is missing, the exception
				// reaches the catch below, no transaction starts, and the frame stays pushed.
				int subType = getMessageOptions.getClass().getField("options").getInt(getMessageOptions);
				// browse get options
				if ((subType & 0x830) > 0) {
					tranName = "MQGETBROWSE"; //$NON-NLS-1$
				}
				tcs.setContextInfo(0, mqObject);

				// qname retrieved from Queue object:
				String queueName = (String)mqQueue.getClass().getField("name").get(mqQueue);
				// A null queue name is recorded as an empty string.
				if (queueName == null) { queueName = ""; }

				// qmgr retrieved from ConnectionReference of Queue object:
				String qmgrName = "";
				// The queue manager name comes from the public name field of the connection
				// reference. A blank value falls back to getDefaultQMgrName on that reference,
				// which can also fill the shared cache, and without a connection reference the
				// name stays empty.
				Object connectionRef = mqQueue.getClass().getField("connectionReference").get(mqQueue);
				if (connectionRef != null) {
					qmgrName = (String)connectionRef.getClass().getField("name").get(connectionRef);
					
					// try harder to find the qmgr name:
					if ((qmgrName == null) || (qmgrName.trim().length() == 0)) {
						qmgrName = getDefaultQMgrName(connectionRef);
					}

					if (qmgrName == null) { qmgrName = ""; }
				}
				
				// An exception anywhere above skips this start, but the method still returns true.
				tcs.startTransaction(familyName, tranName, new String[] { className, methodName, qmgrName, queueName }, blockedConsumers, interestedPartiesString);
			}
			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					true);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
		return true;
	}
	
	public static void beforeMQSPIQueueConstructor(Object spiQueue) {
		instance.beforeMQSPIQueueConstructorInstance(spiQueue);
	}
	
	private void beforeMQSPIQueueConstructorInstance(Object spiQueue) {
		final String METHOD = "beforeMQSPIQueueConstructorInstance(Object spiQueue)"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, spiQueue);
			}
			
			// Replaces any earlier queue stored for this thread. Nothing clears it after a session
			// get, so the next session get on this thread reuses it unless another queue is
			// constructed first.
			queueAssociatedWithThread.set(new WeakReference(spiQueue));

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
	}
	
	
	public static boolean beforeMqSessionGet(int consumerMask, String className, String methodName, Object mqsession, Object mqObject, Object getMessageOptions) {
		return instance.beforeMqSessionGetInstance(consumerMask, className, methodName, mqsession, mqObject, getMessageOptions);
	}
	
	private boolean beforeMqSessionGetInstance(int consumerMask, String className, String methodName, Object mqsession, Object mqObject, Object getMessageOptions) {
		final String METHOD = "beforeMqSessionGetInstance(int consumerMask, String className, String methodName, Object mqsession, Object mqObject, Object getMessageOptions)"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX,
						this,
						METHOD,
						new Object[] {
							new Integer(consumerMask),
							className,
							methodName,
							mqsession,
							mqObject,
							getMessageOptions,
					});
			}
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread((short) 101);
			int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
			
			if (interestedPartiesString != 0) {
				String tranName = "MQGET"; //$NON-NLS-1$
				int subType = getMessageOptions.getClass().getField("options").getInt(getMessageOptions);
				// browse get options
				if ((subType & 0x830) > 0) {
					tranName = "MQGETBROWSE"; //$NON-NLS-1$
				}

				tcs.setContextInfo(0, mqObject);

				String qmgrName = "";
				String queueName = "";

				// qname retrieved from Queue object set by beforeMQSPIQueueConstructor:
				WeakReference refToQueue = (WeakReference)queueAssociatedWithThread.get();
				if (refToQueue != null) {
					Object mqQueue = refToQueue.get();	
					if (mqQueue != null) {
						queueName = (String)mqQueue.getClass().getField("name").get(mqQueue);
						if (queueName == null) { queueName = ""; }
					}					
				}
				
				// exposes manCon.qmgr:
				Object manCon = getInterTypeFieldValue(mqsession, "exposedmqManCon");
				if (manCon != null)
				{
					qmgrName = (String)getInterTypeFieldValue(manCon, "exposedQMgrName"); 
					if (qmgrName == null) { qmgrName = ""; }
				} else {
					if (traceLogger.isLogging(LogLevel.WARN)) {
						traceLogger.log(
							LogLevel.WARN,
							this,
							METHOD,
							"Unable to obtain qmgr name because exposedmqManCon is null"
							);
					}
				}
				
				tcs.startTransaction(familyName, tranName, new String[] { className, methodName, qmgrName, queueName }, blockedConsumers, interestedPartiesString);
			}
			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					true);
			}
			// Both the normal path and the error path return true.
			return true;
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
		return true;
	}
	
	public static void afterMQSessionGet(Object rc, Object reason) {
		instance.afterMQSessionGetInstance(rc, reason);
	}
	
	private void afterMQSessionGetInstance(Object rc, Object reason) {
		final String METHOD = "afterMQSessionGetInstance(Object rc, Object reason)"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX,
						this,
						METHOD, rc, reason);
			}
			// flushRequestsOnStackTo is called with the same tag the before-callbacks push; only
			// when it returns true are the return code and reason stored in slots 1 and 2 and the
			// frame popped.
			if (tcs.flushRequestsOnStackTo((short) 101)) {
				tcs.setContextInfo(1, rc);
				tcs.setContextInfo(2, reason);
				tcs.pop();
			}
			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					METHOD);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
	}
	
	
	public static boolean beforeMqqueuePut(int consumerMask, String className, String methodName, Object mqQueue, Object mqObject) {
		return instance.beforeMqqueuePutInstance(consumerMask, className, methodName, mqQueue, mqObject);
	}
	
	private boolean beforeMqqueuePutInstance(int consumerMask, String className, String methodName, Object mqQueue, Object mqObject) {
		final String METHOD = "beforeMqqueuePutInstance(int consumerMask, String className, String methodName, Object mqQueue, Object mqObject)"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX,
						this,
						METHOD,
						new Object[] {
							new Integer(consumerMask),
							className,
							methodName,
							mqQueue,
							mqObject,
					});
			}
			
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread((short) 101);
			int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
			
			if (interestedPartiesString != 0) {
				tcs.setContextInfo(0, mqObject);

				// qname retrieved from Queue object:
				String queueName = (String)mqQueue.getClass().getField("name").get(mqQueue);

				// qmgr retrieved from ConnectionReference of Queue object:
				String qmgrName = "";
				// Same queue manager lookup as for gets, including the fallback through
				// getDefaultQMgrName when the name is blank.
				Object connectionRef = mqQueue.getClass().getField("connectionReference").get(mqQueue);
				if (connectionRef != null) {
					qmgrName = (String)connectionRef.getClass().getField("name").get(connectionRef);
					
					// try harder to find the qmgr name:
					if ((qmgrName == null) || (qmgrName.trim().length() == 0)) {
						qmgrName = getDefaultQMgrName(connectionRef);
					}

					if (qmgrName == null) { qmgrName = ""; }
				}
				
				if (queueName == null) { queueName = ""; }

				tcs.startTransaction(familyName, "MQPUT", new String[] { className, methodName, qmgrName, queueName }, blockedConsumers, interestedPartiesString);
			}
			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					true);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
		return true;
	}
	
	
	public static boolean beforeMqqueueMgrPutA(int consumerMask, String className, String methodName, Object mqQueueMgr, Object mqObject, String qname, String qmgrName) {
		return instance.beforeMqqueueMgrPutAInstance(consumerMask, className, methodName, mqQueueMgr, mqObject, qname, qmgrName);
	}
	
	private boolean beforeMqqueueMgrPutAInstance(int consumerMask, String className, String methodName, Object mqQueueMgr, Object mqObject, String qname, String qmgrName) {
		final String METHOD = "beforeMqqueueMgrPutAInstance(int consumerMask, String className, String methodName, Object mqQueueMgr, Object mqObject, String qname, String qmgrName)"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX,
						this,
						METHOD,
						new Object[] {
							new Integer(consumerMask),
							className,
							methodName,
							mqQueueMgr,
							mqObject,
							qname,
							qmgrName
					});
			}
			
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread((short) 101);
			int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
			
			if (interestedPartiesString != 0) {
				tcs.setContextInfo(0, mqObject);

				// qmgr retrieved from Qmgr object:
				if ((qmgrName == null) || (qmgrName.trim().length() == 0)) {
					// Only a blank name argument, for example one of spaces, triggers a lookup on
					// the queue manager object, and that lookup returns a configured or cached
					// name first if one exists.
					qmgrName = getDefaultQMgrName(mqQueueMgr);
				}
				
				if (qmgrName == null) { qmgrName = ""; }
				if (qname == null) { qname = ""; }

				// Both put-to-manager variants record the transaction as MQPUT1.
				tcs.startTransaction(familyName, "MQPUT1", new String[] { className, methodName, qmgrName, qname }, blockedConsumers, interestedPartiesString);
			}
			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					true);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
		return true;
	}
	

	public static boolean beforeMqqueueMgrPutB(int consumerMask, String className, String methodName, Object mqQueueMgr, Object mqObject, String qname) {
		return instance.beforeMqqueueMgrPutBInstance(consumerMask, className, methodName, mqQueueMgr, mqObject, qname);
	}
	
	private boolean beforeMqqueueMgrPutBInstance(int consumerMask, String className, String methodName, Object mqQueueMgr, Object mqObject, String qname) {
		final String METHOD = "beforeMqqueueMgrPutBInstance(int consumerMask, String className, String methodName, Object mqQueueMgr, Object mqObject, String qname)"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX,
						this,
						METHOD,
						new Object[] {
							new Integer(consumerMask),
							className,
							methodName,
							mqQueueMgr,
							mqObject,
							qname,
					});
			}
			
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread((short) 101);
			int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
			
			if (interestedPartiesString != 0)
			{
				tcs.setContextInfo(0, mqObject);

				// qmgr retrieved from Qmgr object:
				String qmgrName = (String)mqQueueMgr.getClass().getField("name").get(mqQueueMgr);

				// try harder to find the qmgr name:
				if ((qmgrName == null) || (qmgrName.trim().length() == 0)) {
					// Here the name is first read from the manager's public name field, and only a
					// blank value falls back to getDefaultQMgrName.
					qmgrName = getDefaultQMgrName(mqQueueMgr);
				}
				
				if (qmgrName == null) { qmgrName = ""; }
				if (qname == null) { qname = ""; }

				tcs.startTransaction(familyName, "MQPUT1", new String[] { className, methodName, qmgrName, qname }, blockedConsumers, interestedPartiesString);
			}
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
		return true;
	}

	
	public static void afterReturning() {
		instance.afterReturningInstance();
	}
	
	private void afterReturningInstance() {
		final String METHOD = "afterMQRequestReturning()"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
			}
			// Same flush check as afterMQSessionGet, but no return code or reason is recorded
			// before the pop.
			if (tcs.flushRequestsOnStackTo((short) 101)) {
				tcs.pop();
			}
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {}				
		}
	}
	
	public static void afterThrowing(Throwable t) {
		instance.afterThrowingInstance(t);
	}
	
	private void afterThrowingInstance(Throwable t) {
		final String METHOD = "afterMQRequestReturning()"; //$NON-NLS-1$
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
			}
			if (tcs.flushRequestsOnStackTo((short) 101)) {
				// The thrown exception is attached to the frame before it is popped with
				// pop(false).
				tcs.setException(t);
				tcs.pop(false);
			}
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}
		} catch (Throwable t1) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t1);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t1);
				}
			} catch (Throwable t2) {}				
		}
	}
	
	
	// *******************************************************************
	// ****                     SUPPORT METHODS                       ****
	// *******************************************************************
	
	/**
     * Enables aspect methods
     * @param setEnabled true to set enabled
     */	
	public void enable(boolean setEnabled)
	{
		enabled = setEnabled;
	}
	
	/**
	 * Try to figure out the name of the default queue manager.
	 */
	private String getDefaultQMgrName(Object mqmo)
	{
		final String METHOD = "getDefaultQMgrName(Object mqmo)"; //$NON-NLS-1$

		String QMgrName = "";

		// A configured or previously cached name skips the lookup entirely, and even an empty
		// cached string counts because only null is tested.
		if (defaultQmgrName != null) {
			return defaultQmgrName.trim();
		}
		try
		{
	        // The unsynchronized null check can let two threads enter the lock, but inside it the
	        // class is loaded and the method is set at most once, before either is used.
	        Method method = method_mqmo_getAttributeString;
	        if (method==null)
	        {
	        	synchronized (mqmoLock)
	            {
	        		if (clazz_mqmo==null)
	        			clazz_mqmo=Class.forName("com.ibm.mq.MQManagedObject");
					if (method_mqmo_getAttributeString==null)
						method_mqmo_getAttributeString=
						getMethod(clazz_mqmo,"getAttributeString", new Class[]{int.class,int.class});
					method = method_mqmo_getAttributeString;
	            }
	        }
	        if (method!=null)
	        {
				// Calls getAttributeString(2015, 256) on the given object; if the object is not an
				// MQManagedObject or the call fails, the catch leaves the name empty.
				QMgrName=(String)method.invoke(mqmo,method_mqmo_getAttributeString_parameters);
	        }
	        
			if (QMgrName==null) QMgrName=""; //$NON-NLS-1$
		}
		catch (Throwable t)
		{
			// Failures here are traced only when DEBUG_MAX tracing is on, and unlike other methods
			// they are not reported to BcmBootstrap.
			if (traceEnabled) {
				traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			}
		}

		// With caching on, the result is stored even when it is empty after a failure, so every
		// later call returns it without another lookup; with caching off, each call repeats the
		// reflective lookup.
		if (shouldCacheDefaultQmgrName && (QMgrName != null)) {
			defaultQmgrName = QMgrName.trim();
			        traceLogger.log(
	   	                LogLevel.INFO,
	   	                this,
	   	                METHOD,
	   	                "cached default qmgr name is "
	   	                    + defaultQmgrName);
		}
		
		return QMgrName.trim();
	}
	
	/*
	 * Gets the method from class. If the method does not exist, or the method cannot be accessed, the reflecting exception is thrown.
	 */
	private Method getMethod(Class clazz, String methodName, Class[] methodParms) throws Throwable {
		// getMethod finds only public methods. The lookup and setAccessible run privileged, and
		// any Throwable is returned as the result and then rethrown to the caller.
		Object returnObject = AccessController.doPrivileged(
				new PrivilegedAction() {
					public Object run() {
						Object returnObject = null;
						try
						{
							Method method = clazz.getMethod(methodName,methodParms);
							method.setAccessible(true);
							returnObject = method;
						}
						catch(Throwable t)
						{
							returnObject = t;
						}
						return returnObject;
					}
				});
		if (returnObject!=null && returnObject instanceof Throwable)
		{
			throw (Throwable)returnObject;
		}
		return (Method) returnObject;
	}
	
	
	static Class loadClass(String className)
	{
		try
		{
			// Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy
			// class-loading expressions can be written inline in the static initializer and in the
			// logger callback.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
