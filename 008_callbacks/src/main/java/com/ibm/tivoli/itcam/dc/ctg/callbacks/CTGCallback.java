/*
 * Receives calls from aspect hooks woven into Gateway code and turns each trapped call into a
 * transaction on a per-thread context store. Static initialization obtains a trace logger,
 * registers the class and builds one shared instance, whose constructor registers an aspect family
 * and defines seven transaction types. Each public static before-hook delegates to that instance,
 * which pushes a thread context, writes the call's objects into numbered context slots and starts
 * a transaction when any consumer is interested. The afterReturning or afterThrowing hook then
 * flushes and pops that context.
 */
package com.ibm.tivoli.itcam.dc.ctg.callbacks;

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
 * Utility class with static methods to be called by the aspect hooks installed
 * in Gateway.
 */
public class CTGCallback extends AspectBase implements IAspectConstants{ 
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n"; //$NON-NLS-1$
	public final static String ID = "@(#)73 1.1 itcam.dc/ppe.probe/src/java/com/ibm/tivoli/itcam/dc/ctg/callbacks/CTGCallback.java, am_ppe.probe, itcam_wr_71 8/29/07 11:38:02"; //$NON-NLS-1$
	public final static String MAINT = "@(#) 179297,184117,191845,PK76197,197481"; //$NON-NLS-1$
	/**
	 * Name under which the static initializer obtains the trace logger.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.dc.ctg.callbacks.CTGCallback";			   //$NON-NLS-1$

	/**
	 * Set once by the static initializer; if obtaining it fails it stays null, and the logging
	 * call in that initializer's catch then throws into the inner catch, which swallows it.
	 */
	private static ITraceLogger traceLogger = null;
	/**
	 * Cached result of the DEBUG_MAX logging check, refreshed by the logger's init notification;
	 * every entry and exit trace call is guarded by it, so disabled tracing costs one field read.
	 */
	private static boolean traceEnabled = false;
	/**
	 * Lazily cached Class object for this class, filled by whichever of the notification callback
	 * or the static initializer needs it first; it also serves as the lock when traceEnabled is
	 * updated.
	 */
	static Class callbackClass = null;
	
	
	/**
	 * This is a Java static field that contains "true" if aspects should be
	 * enabled, or "false" otherwise.
	 */
	public static volatile boolean enabled = false;
	

	/**
	 * Aspect manager obtained once in the constructor and used to register the aspect family and
	 * its transaction definitions.
	 */
	private IAspectManagerBoot mgr;
	/**
	 * Context store that every hook pushes onto, writes slots into, starts transactions on and
	 * pops from.
	 */
	private IThreadContextStore tcs;
	/**
	 * Family name from the manager's aspect definition for this class, or CTGASPECTS when none is
	 * found; registration, every transaction definition and every transaction start use it, so
	 * they all agree.
	 */
	private String familyName;
	/**
	 * Single instance created in the static initializer; every public static hook delegates to it.
	 */
	private static CTGCallback instance;
	
	static{
		// Any failure below is reported to BcmBootstrap and, if ERROR logging is on, traced; both
		// catches take Throwable, so loading this class does not fail because of it.
		try{
			// Get a logger which registers for notification when trace enablement
			// changes.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
					new ITraceLoggerInitNotifyRecipient()
					{
						public void notifyTraceLoggerInitialized(
								ITraceLogger traceLogger)
						{
							Class classObj;
							// callbackClass may still be null when this notification runs, so the
							// class is resolved and cached on first use.
							if(callbackClass==null){
								classObj = classForName("com.ibm.tivoli.itcam.dc.ctg.callbacks.CTGCallback"); //$NON-NLS-1$
								callbackClass=classObj;
							}else{
								classObj=callbackClass;
							}
							
							// Locks on the class object so updates to traceEnabled from repeated
							// notifications do not interleave.
							synchronized(classObj)
							{
								traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
							}
						}
					});
			
			// Runs only after the logger is obtained, and the shared instance is built only after
			// this registration succeeds.
			BcmBootstrap.registerProductClass(callbackClass==null?(callbackClass=classForName("com.ibm.tivoli.itcam.dc.ctg.callbacks.CTGCallback")):callbackClass); //$NON-NLS-1$
			
			// Building the instance here means each hook finds its manager, store and transaction
			// definitions ready before its first call.
			instance = new CTGCallback();
		}catch(Throwable t){
			try {
				final String METHOD = "static initializer"; //$NON-NLS-1$
				
				// classForName turns a missing class into NoClassDefFoundError; the inner catch
				// absorbs that as well as any logging failure.
				BcmBootstrap.exceptionOccurred(callbackClass==null?(callbackClass=classForName("com.ibm.tivoli.itcam.dc.ctg.callbacks.CTGCallback")):callbackClass, METHOD, t); //$NON-NLS-1$
				
				if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, callbackClass==null?(callbackClass=classForName("com.ibm.tivoli.itcam.dc.ctg.callbacks.CTGCallback")):callbackClass, METHOD, t); //$NON-NLS-1$
			} catch (Throwable e){
				// It's got nowhere to go
			}
		}
	}

	/**
	 * Looks up the aspect manager and context store, settles the family name, registers this
	 * object as an aspect, then defines the transactions the hooks start. Any throwable is
	 * reported and logged rather than rethrown, so the object can exist with some of these fields
	 * still null.
	 */
	CTGCallback(){
		final String METHOD = "CTGCallback()"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MID, this,	METHOD);
			
			mgr = AspectManagerBoot.getInstance();
			tcs = mgr.getThreadContextStore();

			// Looks up by the runtime class name; a null info and a null family name both fall
			// back to CTGASPECTS.
			IAspectManagerBoot.IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(this.getClass().getName());
			if (info != null) {
				familyName = info.getFamilyName();
			}
			if (familyName == null) {
				familyName = "CTGASPECTS"; //$NON-NLS-1$
			}
				
			mgr.registerNewAspect(familyName, this);
			
			String params[] = new String[0];
			// Two context parameter names, matching the two-element {className, methodName} array
			// each hook passes to startTransaction.
			String contextParms[] = { "ClassName", "MethodName" };//$NON-NLS-1$ //$NON-NLS-2$
			
			// operations and transactionIds are paired by index, so the arrays must keep the same
			// length and order; for example index 4 defines EXECUTEECI with id 1204.
			String[] operations = new String[] { "WRITEOBJECT","READOBJECT", "GETRC", "REALINSTANCE",
					"EXECUTEECI","SETCONTENTSFROMPARTNER","GATEWAYFLOW" };
			short[] transactionIds = new short[] {1200, 1201, 1202, 1203, 1204, 1205, 1206};
			
			// The bound comes from operations, so an operation added without a matching id throws
			// ArrayIndexOutOfBoundsException, which the catch below reports and which stops the
			// remaining definitions.
			for (int i = 0; i < operations.length; i++) {
				mgr.createArmTransactionDefinition(familyName, operations[i],transactionIds[i], params,params, contextParms);
			}

			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MID, this, METHOD);
		}catch(Throwable t){
			try {

				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// it's got nowhere to go
			}
		}
	}

	/**
	 * This method traps the call to write ECI request data.
	 */
	public static boolean beforeECIRequestWriteObject(int consumerMask,	String className, String methodName, Object eciRequest) {
		// Delegates to the shared instance; the value handed back to the hook is always true.
		return instance.beforeECIRequestWriteObjectInstance(consumerMask,className,methodName, eciRequest);
	}
	
	private boolean beforeECIRequestWriteObjectInstance(int consumerMask,String className, String methodName, Object eciRequest){
		final String METHOD = "beforeECIRequestWriteObjectInstance(int consumerMask, String className, String methodName, Object eciRequest)"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD, new Object[]{new Integer(consumerMask), className, methodName, eciRequest});
			
			// The context is pushed on every call, even when no consumer is interested, with the
			// same level 100 that afterReturningInstance and afterThrowingInstance flush down to
			// before popping.
			IPerThreadContext context = tcs.pushReturningCurrentThread((short) 100);
			
			// A zero result means no consumer wants this call, so no slot is written and no
			// transaction starts.
			int interestedConsumers = this.getInterestedPartiesString(consumerMask, context);
			
			if(interestedConsumers!=0){
				// Slot 0 holds the ECI request; the READOBJECT, GETRC and SETCONTENTSFROMPARTNER
				// hooks write the same slot, so the request sits in one place whichever of them
				// fired.
				tcs.setContextInfo(0, eciRequest);
				// blockedConsumers is inherited; the string array supplies the ClassName and
				// MethodName values named in the constructor's context parameters.
				tcs.startTransaction(familyName, "WRITEOBJECT", new String[]{className, methodName},blockedConsumers, interestedConsumers);
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
		}catch(Throwable t){
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}
	
		// Returned even when starting the transaction failed, so the hook receives the same value
		// whether or not the call was recorded.
		return true;
	}

	/**
	 * This method traps the call to read ECI request data.
	 */
	public static boolean beforeECIRequestReadObject(int consumerMask, String className, String methodName, Object eciRequest) {
			return instance.beforeECIRequestReadObjectInstance(consumerMask,className,methodName, eciRequest);		
	}
	
	/**
	 * Same steps as the WRITEOBJECT hook, differing only in the operation name.
	 */
	private boolean beforeECIRequestReadObjectInstance(int consumerMask, String className, String methodName, Object eciRequest){
		final String METHOD = "beforeECIRequestReadObjectInstance(int consumerMask, String className, String methodName, Object eciRequest)"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD, new Object[]{new Integer(consumerMask), className, methodName, eciRequest});

			IPerThreadContext context = tcs.pushReturningCurrentThread((short) 100);
			
			int interestedConsumers = this.getInterestedPartiesString(consumerMask, context);
			
			if(interestedConsumers!=0){
				tcs.setContextInfo(0, eciRequest);
				tcs.startTransaction(familyName, "READOBJECT", new String[]{className, methodName},blockedConsumers, interestedConsumers);
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);

		}catch(Throwable t){
			try {

				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}

		return true;
	}

	
	
	
	/**
	 * This method traps the call to get gateway return code.
	 */
	public static boolean beforeECIRequestGetRC(int consumerMask, String className, String methodName, Object eciRequest) {
		return instance.beforeECIRequestGetRCInstance(consumerMask,className,methodName,eciRequest);
	}
	
	
	private boolean beforeECIRequestGetRCInstance(int consumerMask, String className, String methodName, Object eciRequest){
		final String METHOD = "beforeECIRequestGetRCInstance(int consumerMask, String className, String methodName, Object eciRequest)"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD, new Object[]{new Integer(consumerMask), className, methodName, eciRequest});
			
			IPerThreadContext context = tcs.pushReturningCurrentThread((short) 100);
			
			int interestedConsumers = this.getInterestedPartiesString(consumerMask, context);
			
			if(interestedConsumers!=0){
				tcs.setContextInfo(0, eciRequest);
				// GETRC is started before the return code is fetched, with the request again in
				// slot 0.
				tcs.startTransaction(familyName, "GETRC", new String[]{className, methodName},blockedConsumers, interestedConsumers);				
			}

			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);

		}catch(Throwable t){
			try{

				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}

		return true;
	}
	
	
	/**
	 * This method traps the call to create the real Gateway instance.
	 */
	public static boolean beforeGatewayInterfaceRealInstance(int consumerMask, String className, String methodName, Object gatewayInterface, String url, int port) {
		return instance.beforeGatewayInterfaceRealInstanceInstance(consumerMask,className,methodName,gatewayInterface, url, port);
	}

	private boolean beforeGatewayInterfaceRealInstanceInstance(int consumerMask, String className, String methodName, Object gatewayInterface, String url, int port) {
		final String METHOD = "beforeGatewayInterfaceRealInstanceInstance(int consumerMask, String className, String methodName, Object gatewayInterface, String url, int port)"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD, new Object[]{
					new Integer(consumerMask), className, methodName, gatewayInterface, url,new Integer(port)});

			IPerThreadContext context = tcs.pushReturningCurrentThread((short) 100);
			

			int interestedConsumers = this.getInterestedPartiesString(consumerMask, context);
			
			if(interestedConsumers!=0){
				// Slots 1 to 3 carry the gateway object, URL and port; the port is boxed because
				// the slots take objects.
				tcs.setContextInfo(1, gatewayInterface); // 1 is the index for this in the context array
				tcs.setContextInfo(2, url); // 2 is the index for this in the context array
				tcs.setContextInfo(3, new Integer(port)); // 3 is the index for this in the context array
				tcs.startTransaction(familyName, "REALINSTANCE", new String[]{className, methodName},blockedConsumers, interestedConsumers);
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
		}catch(Throwable t){
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}

		return true;
	}

	/**
	 * This method traps the Java gateway flow call.
	 */
	public static boolean beforeJavaGatewayFlow(int consumerMask, String className, String methodName, Object javaGateway) {
		return instance.beforeJavaGatewayFlowInstance(consumerMask,className,methodName, javaGateway);
	}
	
	private boolean beforeJavaGatewayFlowInstance(int consumerMask, String className, String methodName, Object javaGateway){
		final String METHOD = "beforeGatewayFlowInstance(int consumerMask, String className, String methodName, Object javaGateway)"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD, new Object[]{new Integer(consumerMask), className, methodName, javaGateway});
			
			IPerThreadContext context = tcs.pushReturningCurrentThread((short) 100);
			
			int interestedConsumers = this.getInterestedPartiesString(consumerMask, context);
			
			if(interestedConsumers!=0){
				// Slot 6 is written only by this hook.
				tcs.setContextInfo(6, javaGateway);
				tcs.startTransaction(familyName, "GATEWAYFLOW", new String[]{className, methodName},blockedConsumers, interestedConsumers);
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
		}catch(Throwable t){
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}
	
		return true;
	}
	
	/**
	 * This method traps the call executeECI process.
	 */
	public static boolean beforeServerECIRequestExecuteECI(int consumerMask, String className, String methodName, Object serverEciRequest) {
		return instance.beforeServerECIRequestExecuteECIInstance(consumerMask,className,methodName, serverEciRequest);
	}
	
	private boolean beforeServerECIRequestExecuteECIInstance(int consumerMask, String className, String methodName, Object serverEciRequest){
		final String METHOD = "beforeServerECIRequestExecuteECIInstance(int consumerMask, String className, String methodName, Object serverEciRequest)"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD, new Object[]{new Integer(consumerMask), className, methodName, serverEciRequest});
			
			IPerThreadContext context = tcs.pushReturningCurrentThread((short) 100);
			
			int interestedConsumers = this.getInterestedPartiesString(consumerMask, context);
			
			if(interestedConsumers!=0){
				tcs.setContextInfo(4, serverEciRequest); // 4 is the index for this in the context array
				tcs.startTransaction(familyName, "EXECUTEECI", new String[]{className, methodName},blockedConsumers, interestedConsumers);
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
		}catch(Throwable t){
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}
	
		return true;
	}
	
	/**
	 * This method traps the call to set contents from gateway request.
	 */
	public static boolean beforeECIRequestSetContentsFromPartner(int consumerMask, String className, String methodName, Object eciRequest, Object gatewayRequest) {
		return instance.beforeECIRequestSetContentsFromPartnerInstance(consumerMask,className,methodName, eciRequest,gatewayRequest);
	}
	
	private boolean beforeECIRequestSetContentsFromPartnerInstance(int consumerMask, String className, String methodName, Object eciRequest, Object gatewayRequest){
		final String METHOD = "beforeECIRequestSetContentsFromPartnerInstance(int consumerMask, String className, String methodName, Object eciRequest, Object gatewayRequest)"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD, new Object[]{new Integer(consumerMask), className, methodName, eciRequest, gatewayRequest});
			
			IPerThreadContext context = tcs.pushReturningCurrentThread((short) 100);
			
			int interestedConsumers = this.getInterestedPartiesString(consumerMask, context);
			
			// Writes both the ECI request, into slot 0 as the other request hooks do, and the
			// partner request, into slot 5, before starting the transaction.
			if(interestedConsumers!=0){
				tcs.setContextInfo(0, eciRequest); // 0 is the index for this in the context array
				tcs.setContextInfo(5, gatewayRequest); // 5 is the index for this in the context array
				tcs.startTransaction(familyName, "SETCONTENTSFROMPARTNER", new String[]{className, methodName},blockedConsumers, interestedConsumers);
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
		}catch(Throwable t){
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}
	
		return true;
	}
	
	
	
	/**
	 * This method is to be called by the aspect hooks whenever a method to
	 * be tracked is about to successfully return.
	 */
	public static void afterReturning() {
		// Delegates to the shared instance; it must run on the thread that ran the matching
		// before-hook, since it pops the context that hook pushed.
		instance.afterReturningInstance();
	}
	private void afterReturningInstance() {
		final String METHOD = "afterReturningInstance()"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD);
			
			// Pop the thread context only if the requests on the stack were
			// flushed down to it.
			if(tcs.flushRequestsOnStackTo((short) 100)){
				// Balances the push that every before-hook makes, whether or not a transaction was
				// started.
				tcs.pop();
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}catch(Throwable t){
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}
	}
	
	/**
	 * This method is to be called by the aspect hooks whenever a method to
	 * be tracked terminates with an exception.
	 */
	public static void afterThrowing(Throwable t) {
		instance.afterThrowingInstance(t);
	}

	
	private void afterThrowingInstance(Throwable t) {
		final String METHOD = "afterThrowingInstance(Throwable t)"; //$NON-NLS-1$
		
		try{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD, t);
			
			// As in afterReturningInstance, nothing is popped unless the flush to level 100
			// returns true.
			if(tcs.flushRequestsOnStackTo((short) 100)){
				// The exception is attached before the pop; this path calls pop(false) where the
				// normal-return path calls pop().
				tcs.setException(t);
				tcs.pop(false);
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this,METHOD);
		}catch(Throwable innerT){
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), METHOD, innerT);
				if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, METHOD, innerT);
			} catch (Throwable e){
				// nowhere to go with it
			}
		}
	}

	/**
	 * Writes the static volatile flag, so the setting applies to every caller of this class and
	 * later reads on other threads see it.
	 */
	public void enable(boolean setEnabled) {
		enabled = setEnabled;
	}
	
	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so
	 * initializer expressions and the notification callback can call it without a throws clause;
	 * the message is kept, the cause is not.
	 */
	static Class classForName(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
