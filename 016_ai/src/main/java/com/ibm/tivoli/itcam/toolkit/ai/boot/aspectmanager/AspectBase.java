/*
 * Provides a shared base for aspect classes. It holds per-aspect consumer masks and picks the edge
 * or the nested one depending on whether the current thread already has a transaction. It keeps a
 * copy-on-write array of turbo listeners guarded by a static lock. It also offers static helpers
 * that attach an IRememberedObject to an instrumented object. The constructor fetches a request
 * mapper from bootstrap configuration by runtime class name. The remembered-object helpers try an
 * accessor interface or a reflectively set field first, then fall back to a named
 * RememberedObjectSet; a system property read once at class load can switch the field route off.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;
import com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config.IRequestMapper;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

public abstract class AspectBase implements IAspect {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

	public static final String ID = "@(#)94 1.9.2.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/AspectBase.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/13/10 15:41:14";

	public static final String MAINT = "@(#) 151044,154203,158280,159654,160441,162863,165942,165187,166975,180473,180800,182926,184117,192360,192360.1,201676,206687";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.boot.aspectmanager.ArmTranDefinition";

	/**
	 * Shared by every aspect subclass because the logger is static.
	 */
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * Evaluated once at class load, so a later change of the DEBUG_MAX level does not switch
	 * tracing of the reflective and remembered-object helpers on or off.
	 */
	private static boolean traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);

	private static final String REMEMBERED_FIELDS_ENABLED_PROP_KEY = "com.ibm.tivoli.itcam.toolkit.ai.createRememberedObjectField";

	/**
	 * Set only by the static initializer; when false, saveRememberedObject and getRememberedObject
	 * go straight to the RememberedObjectSet.
	 */
	protected static boolean gotRememberedFields;

	/**
	 * Returned by the no-argument and context-taking getInterestedPartiesString overloads when the
	 * thread has no open transaction; the nested value below is returned otherwise.
	 */
	protected volatile int edgeInterestedPartiesString;
	protected volatile int nestedInterestedPartiesString;
	protected volatile int[] blockedConsumers = null;

	protected volatile IAspectHelper[] aspectHelpers;
	
	/**
	 * Replaced as a whole, never changed in place: register and deregister build a new array under
	 * turboListenersLock and then assign it, so a reader holding the old reference keeps a
	 * complete array.
	 */
	protected volatile ITurboAspectEventListener[] turboListeners;

	/**
	 * Stays null if there is no BCM anchor, no callback class entry for this class, or the
	 * configuration is not available.
	 */
	protected IRequestMapper requestMapper;

	/*
	 * This lock is used to synchronize all access to the turboListeners
	 * array.
	 */
	private static Lock turboListenersLock = new Lock("AspectBase.turboListenersLock"); //$NON-NLS-1$

	/**
	 * Indexed from 1 to 16; index 0 is never assigned and stays null.
	 */
	public static final String[] transactionNames = new String[17];

	static {

		Class c = AspectBase.class;

		// Runs before any other static setup, so the class is registered before the property
		// lookup below.
		BcmBootstrap.registerProductClass(c);

		transactionNames[1]  = "ServletMethod";
		transactionNames[2]  = "EJBBusinessMethod";
		transactionNames[4]  = "J2Cexecute";
		transactionNames[3]  = "JNDIlookup";
		transactionNames[5]  = "JDBCgetConnection";
		transactionNames[6]  = "JDBCcreateStatement";
		transactionNames[7]  = "JDBCexecute";
		transactionNames[8]  = "JDBCexecuteQuery";
		transactionNames[9]  = "JDBCexecuteUpdate";
		transactionNames[10] = "JDBCprepareStatement";
		transactionNames[11] = "JMSreceive";
		transactionNames[12] = "JMSsend";
		transactionNames[13] = "JMSbrowse";
		transactionNames[14] = "JMSpublish";
		transactionNames[16] = "JMSonmessage";
		transactionNames[15] = "CUSTOMrequest";

		// Read inside doPrivileged so the lookup runs with this class's own permissions even when
		// less-privileged code is on the stack.
		String gotRememberedFieldsString = (String)AccessController.doPrivileged(new PrivilegedAction(){

			public Object run(){
				return System.getProperty(REMEMBERED_FIELDS_ENABLED_PROP_KEY);}});

		gotRememberedFields = true;

		// Only a case-insensitive "false" disables the field route; for example "False" gives
		// false, while a missing value or "no" leaves it true.
		if (gotRememberedFieldsString != null && gotRememberedFieldsString.equalsIgnoreCase("FALSE")){

			gotRememberedFields = false;
		}
	}

	public AspectBase(){

		BcmAnchorIntf bcmAnchor = BcmBootstrap.getBcmBootstrap().getBcmAnchor();

		if (bcmAnchor != null){

			try {

				IGPEConfigInfoRoot configRoot = bcmAnchor.getConfigInfoRoot();

				// getClass() gives the concrete subclass, so each aspect finds the callback class
				// entry registered under its own name.
				ICallbackClass callbackClass = configRoot.getBCMConfigRoot().getCallbackClass(getClass().getName());

				if (callbackClass != null){

					requestMapper = callbackClass.locateRequestMapper();
				}

			} catch (ConfigurationNotAvailable cna){

				if (traceLogger.isLogging(LogLevel.ERROR)){

					traceLogger.log(LogLevel.ERROR, this, "AspectBase()", new StringBuffer("Unable to locate request mapper because ").append(cna.toString()).toString());
				}
			}
		}
	}

	public void setInterestedPartiesString(int edgeInterestedPartiesString, int nestedInterestedPartiesString) {

		this.edgeInterestedPartiesString = edgeInterestedPartiesString;
		this.nestedInterestedPartiesString = nestedInterestedPartiesString;
	}

	public void setBlockedConsumers(int[] blockedConsumers) {

		this.blockedConsumers = blockedConsumers;
	}

	public int[] getBlockedConsumers() {

		return blockedConsumers;
	}

	/**
	 * Returns 0 when the aspect manager has no thread context store.
	 */
	public int getInterestedPartiesString() {

		int interestedPartiesString = 0;

		IThreadContextStore tcs = AspectManagerBoot.getInstance().getThreadContextStore();

		if (tcs != null){

			// If the stack pointer is still negative we do not have a transaction. This is
			// an edge request.

			if (tcs.getTopTransactionStackDepth() == -1){

				interestedPartiesString = edgeInterestedPartiesString;

			} else {

				interestedPartiesString = nestedInterestedPartiesString;
			}
		}

		return interestedPartiesString;
	}

	/**
	 * Uses the caller's context instead of looking up the store, so unlike the no-argument form
	 * there is no store-missing case that yields 0.
	 */
	public int getInterestedPartiesString(IPerThreadContext currentThread) {

		int interestedPartiesString = 0;

		// If the stack pointer is still negative we do not have a transaction. This is
		// an edge request.

		if (currentThread.getTopTransactionStackLevel() == -1){

			interestedPartiesString = edgeInterestedPartiesString;

		} else {

			interestedPartiesString = nestedInterestedPartiesString;
		}

		return interestedPartiesString;
	}

	public void setIAspectHelpers(IAspectHelper[] aspectHelpers) {

		this.aspectHelpers = aspectHelpers;
	}

	public IAspectHelper[] getAspectHelpers() {

		return aspectHelpers;
	}

	/**
	 *  Tells whether this aspect supports turbo mode for the given listener.
	 *
	 *  The default implementation in AspectBase returns false.
	 *  Subclasses that support turbo mode should override this
	 *  method to return true.
	 *
	 *  @param listener The listener a turbo mode registration is requested for.
	 *
	 *  @return  Whether this aspect supports turbo mode.
	 */
	public boolean isTurboModeSupported(ITurboAspectEventListener listener){

		// With this default, registerTurboListener and deregisterTurboListener do nothing unless a
		// subclass overrides it.
		return false;
	}

	/**
	 *  Registers a turbo mode listener object with this aspect.
	 *
	 *  The listener is only added if isTurboModeSupported returns true
	 *  for it. Failures are logged and not passed on to the caller.
	 *  
	 *  @param newListener The listener to be registered with this aspect.
	 */
	public void registerTurboListener(ITurboAspectEventListener newListener){

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)){

			traceLogger.entry(LogLevel.DEBUG_MID, this, "registerTurboListener(ITurboAspectEventListener newListener)", newListener);
		}

		if (isTurboModeSupported(newListener)){

			try{

				// Held across the whole copy and assignment so two concurrent registrations cannot
				// both copy the same old array and lose one listener.
				turboListenersLock.obtainExclusive();

				try{

					ITurboAspectEventListener[] newTurboListeners = null;

					// Duplicates are not checked, so registering the same listener twice leaves
					// two entries in the array.
					if (turboListeners == null){

						newTurboListeners = new ITurboAspectEventListener[1];

					} else {

						newTurboListeners = new ITurboAspectEventListener[turboListeners.length + 1];
						System.arraycopy(turboListeners, 0, newTurboListeners, 0, turboListeners.length);
					}

					// The new listener always goes in the last slot, after the copied ones, so
					// registration order is kept.
					newTurboListeners[newTurboListeners.length - 1] = newListener;

					turboListeners = newTurboListeners;

				} finally {

					// Released in finally so an exception during the copy cannot leave the lock
					// held; the exception then reaches the outer catch and is logged.
					turboListenersLock.release();
				}

			} catch (Throwable t){

				if (traceLogger.isLogging(LogLevel.ERROR)){

					traceLogger.exception(LogLevel.ERROR, this, "registerTurboListener(ITurboAspectEventListener newListener)", t);
				}
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)){

			traceLogger.exit(LogLevel.DEBUG_MID, this, "registerTurboListener(ITurboAspectEventListener newListener)");
		}
	}

	/**
	 *  Deregisters a turbo mode listener object from this aspect.
	 *
	 *  This method will make no change if the listener is not
	 *  already registered with the aspect.
	 *  
	 *  @param listener The listener to be deregistered from this aspect.
	 */
	public void deregisterTurboListener(ITurboAspectEventListener listener){

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)){

			traceLogger.entry(LogLevel.DEBUG_MID, this, "deregisterTurboListener(ITurboAspectEventListener listener)", listener);
		}

		if (isTurboModeSupported(listener)){

			try{

				turboListenersLock.obtainExclusive();

				try {

					int idxToRemove = -1;

					// Compares by identity, not equals, and stops at the first match, so with
					// duplicates only one entry goes per call.
					for (int i = 0; i < turboListeners.length; i++){

						if (turboListeners[i] == listener){

							idxToRemove = i;
							break;
						}
					}

					if (idxToRemove >= 0){

						ITurboAspectEventListener[] newTurboListeners = null;

						// If the removed listener was the only entry, newTurboListeners stays null
						// and turboListeners becomes null, the same state as before any
						// registration.
						if (turboListeners.length > 1){

							newTurboListeners = new ITurboAspectEventListener[turboListeners.length - 1];

							// Copies the part before the match and then the part after it, shifted
							// left by one. For example, removing index 1 from [A,B,C] copies A
							// into slot 0 and C into slot 1, giving [A,C].
							if (idxToRemove > 0){

								System.arraycopy(turboListeners, 0, newTurboListeners, 0, idxToRemove);}

							if (idxToRemove < turboListeners.length -1){

								System.arraycopy(turboListeners, idxToRemove + 1, newTurboListeners, idxToRemove, turboListeners.length - idxToRemove - 1);}
						}

						turboListeners = newTurboListeners;
					}

				} finally {

					turboListenersLock.release();
				}
			} catch (Throwable t){

				if (traceLogger.isLogging(LogLevel.ERROR)){

					traceLogger.exception(LogLevel.ERROR, this, "deregisterTurboListener(ITurboAspectEventListener listener)", t);
				}
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)){

			traceLogger.exit(LogLevel.DEBUG_MID, this, "deregisterTurboListener(ITurboAspectEventListener listener)");
		}
	}

	/**
	 * Packs both masks into one int: the low 16 bits are the edge value and the bits from 16 up
	 * are the nested value. For example, 0x00050003 gives 3 with no transaction on the thread and
	 * 5 inside one; returns 0 when there is no thread context store.
	 */
	public int getInterestedPartiesString(int consumerMask) {

		int interestedPartiesString = 0;

		IThreadContextStore tcs = AspectManagerBoot.getInstance().getThreadContextStore();

		if (tcs != null){

			// If the stack pointer is still negative we do not have a transaction. This is
			// an edge request.

			if (tcs.getTopTransactionStackDepth() == -1){

				interestedPartiesString = consumerMask & 0xffff;

			} else {

				// Shifting right by 16 drops the edge half and moves the nested half down to bit
				// 0.
				interestedPartiesString = consumerMask >> 16;
			}
		}

		return interestedPartiesString;
	}

	/**
	 * Same split as the single-argument overload, but decides by the given thread context, so
	 * there is no store-missing case.
	 */
	public int getInterestedPartiesString(int consumerMask, IPerThreadContext currentThread) {

		int interestedPartiesString = 0;

		// If the stack pointer is still negative we do not have a transaction. This is
		// an edge request.

		if (currentThread.getTopTransactionStackLevel() == -1){

			interestedPartiesString = consumerMask & 0xffff;

		} else {

			interestedPartiesString = consumerMask >> 16;
		}

		return interestedPartiesString;
	}

	/**
	 * Chooses the half by the given request type instead of the thread's transaction stack.
	 */
	public int getInterestedPartiesString(int consumerMask, byte requestType) {

		int interestedPartiesString = 0;

		// Any request type other than an edge request counts as a nested one.

		if (requestType == ITurboAspectEventListener.EDGE_REQUEST){

			interestedPartiesString = consumerMask & 0xffff;

		} else {

			interestedPartiesString = consumerMask >> 16;
		}

		return interestedPartiesString;
	}

	/**
	 * Walks from the object's runtime class up through its superclasses and reads the first
	 * declared field with this name, private ones included. Any failure is returned from the
	 * privileged block as a value and thrown here, so the checked exception types come through
	 * unchanged.
	 */
	protected static Object getReflectedFieldValue(final Object fromObject, final String fieldName) throws Throwable {

		if (traceEnabled){

			traceLogger.entry(LogLevel.DEBUG_MAX, AspectBase.class, "getReflectedFieldValue(Object fromObject, String fieldName)", fromObject, fieldName);
		}

		Object returnObject = AccessController.doPrivileged(new PrivilegedAction(){

			public Object run(){

				Object returnObject = null;

				// Starts from the runtime class because getDeclaredField does not see inherited
				// fields; a field in a superclass is found only by the walk below.
				Class currentClass = fromObject.getClass();

				do{	

					try{

						Field theField = currentClass.getDeclaredField(fieldName);
						theField.setAccessible(true);

						// The break ends the loop even when the field holds null, so a null value
						// is returned instead of searching further up.
						returnObject = theField.get(fromObject);
						break;

					}catch (NoSuchFieldException nsfe){

						currentClass = currentClass.getSuperclass();

						// Only after Object has been checked with no match is the
						// NoSuchFieldException kept, and the loop condition then ends the walk.
						if (currentClass == null){

							returnObject = nsfe;
						}

					}catch (Throwable t){

						// Any other failure, such as an access or type error, stops the walk at
						// once and is rethrown to the caller.
						returnObject = t;
					}

				} while (returnObject == null && currentClass != null);

				return returnObject;
			}
		});

		if (returnObject instanceof Throwable){

			throw (Throwable)returnObject;
		}

		if (traceEnabled){

			traceLogger.exit(LogLevel.DEBUG_MAX, AspectBase.class, "getReflectedFieldValue(Object fromObject, String fieldName)", returnObject);
		}

		return returnObject;
	}

	/**
	 * Uses the same superclass walk as getReflectedFieldValue, but the privileged block returns
	 * null on success and the failure otherwise.
	 */
	protected static void setReflectedFieldValue(final Object fromObject, final String fieldName, final Object value) throws Throwable {

		if (traceEnabled){

			traceLogger.entry(LogLevel.DEBUG_MAX, AspectBase.class, "setReflectedFieldValue(Object fromObject, String fieldName, Object value)", new Object[] {fromObject, fieldName, value});
		}

		Throwable thrownObject = (Throwable)AccessController.doPrivileged(new PrivilegedAction(){

			public Object run(){

				Object returnObject = null;

				Class currentClass = fromObject.getClass();

				do{		
					try{

						Field theField = currentClass.getDeclaredField(fieldName);
						theField.setAccessible(true);
						// A value whose type does not fit the field fails here and is rethrown to
						// the caller, not retried on a superclass.
						theField.set(fromObject, value);

						break;

					}catch (NoSuchFieldException nsfe){

						currentClass = currentClass.getSuperclass();

						if (currentClass == null){

							returnObject = nsfe;
						}

					}catch (Throwable t){

						returnObject = t;
					}

				} while (returnObject == null && currentClass != null);

				return returnObject;
			}

		});

		if (thrownObject != null){

			throw thrownObject;
		}

		if (traceEnabled){

			traceLogger.exit(LogLevel.DEBUG_MAX, AspectBase.class, "setReflectedFieldValue(Object fromObject, String fieldName, Object value)");
		}
	}

	/**
	 * Stores rememberedObject where getRememberedObject will look for it, so both calls must get
	 * the same fieldName and set name.
	 */
	protected static void saveRememberedObject(Object realObject, IRememberedObject rememberedObject, String fieldName, String rememberedObjectSetName){

		if (traceEnabled){

			traceLogger.entry(LogLevel.DEBUG_MAX, AspectBase.class, "saveRememberedObject(Object realObject, IRememberedObject rememberedObject, String fieldName, String rememberedObjectSetName)", new Object[] {realObject, rememberedObject, fieldName, rememberedObjectSetName});
		}

		boolean fieldExists = false;

		// When the field route is off, fieldExists stays false and the object is always kept in
		// the named set.
		if (gotRememberedFields){

			// The accessor interface is preferred because it needs no reflection and no privileged
			// lookup.
			if (realObject instanceof IRememberedObjectAccessor){
				
				((IRememberedObjectAccessor)realObject)._cyn_setRememberedObject(rememberedObject);
				
				fieldExists = true;

			} else {

				try {

					// If no field of that name exists on the class chain, or the set fails, the
					// error is logged and the named set is used instead.
					setReflectedFieldValue(realObject, fieldName, rememberedObject);
					fieldExists = true;

				} catch (Throwable t){

					if (traceLogger.isLogging(LogLevel.ERROR)){

						traceLogger.exception(LogLevel.ERROR, AspectBase.class, "saveRememberedObject(Object realObject, IRememberedObject rememberedObject, String fieldName, String rememberedObjectSetName)", t);
					}
				}
			}
		}

		if (!fieldExists){

			// Fallback path: the set is looked up by name and maps the real object to its
			// remembered object.
			RememberedObjectSet set =  RememberedObjectSet.getRememberedObjectSet(rememberedObjectSetName);
			set.rememberThis(realObject, rememberedObject);
		}

		if (traceEnabled){

			traceLogger.exit(LogLevel.DEBUG_MAX, AspectBase.class, "saveRememberedObject(Object realObject, IRememberedObject rememberedObject, String fieldName, String rememberedObjectSetName)");
		}
	}

	/**
	 * Looks in the same places as saveRememberedObject and in the same order, so a value saved on
	 * one path is found on that path.
	 */
	protected static IRememberedObject getRememberedObject(Object realObject, String fieldName, String rememberedObjectSetName){

		if (traceEnabled){

			traceLogger.entry(LogLevel.DEBUG_MAX, AspectBase.class, "getRememberedObject(Object realObject, String fieldName, String rememberedObjectSetName)", new Object[] {realObject, fieldName, rememberedObjectSetName});
		}

		IRememberedObject returnObject = null;

		boolean fieldExists = false;

		if (gotRememberedFields){

			if (realObject instanceof IRememberedObjectAccessor){
				
				returnObject = ((IRememberedObjectAccessor)realObject)._cyn_getRememberedObject();
				
				fieldExists = true;

			}else{

				try {

					// A field that exists but holds null still sets fieldExists, so null is
					// returned without checking the named set.
					returnObject = (IRememberedObject)getReflectedFieldValue(realObject, fieldName);
					fieldExists =  true;

				} catch (Throwable t){

					if (traceLogger.isLogging(LogLevel.ERROR)){

						traceLogger.exception(LogLevel.ERROR, AspectBase.class, "getRememberedObject(Object realObject, String fieldName, String rememberedObjectSetName)", t);
					}
				}
			}
		}

		// Reached when the field route is off or the reflective read failed; returns whatever the
		// named set holds for this object.
		if (!fieldExists){

			RememberedObjectSet set = RememberedObjectSet.getRememberedObjectSet(rememberedObjectSetName);
			returnObject = set.locate(realObject);
		}

		if (traceEnabled){

			traceLogger.exit(LogLevel.DEBUG_MAX, AspectBase.class, "getRememberedObject(Object realObject, String fieldName, String rememberedObjectSetName)", returnObject);
		}

		return returnObject;
	}
}
