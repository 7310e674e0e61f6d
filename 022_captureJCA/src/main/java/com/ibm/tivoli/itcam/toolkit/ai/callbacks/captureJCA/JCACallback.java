/*
 * Tracks Java Connector Architecture (CCI) objects and turns each Interaction execute call into a
 * monitored transaction. Code woven into connection factories, connections and interactions calls
 * the static hooks: afterGetConnectionFromFactory and afterGetInteractionFromConnection chain a
 * remembered factory to a remembered connection and then to a remembered interaction, kept on the
 * object itself, in a reflected field or in a shared RememberedObjectSet. beforeInteractionExecute
 * pushes a JCA frame on the per-thread context and, when consumers are interested, starts either a
 * turbo transaction with listener start events or an ARM transaction carrying class, method,
 * lookup name and product details. afterInteractionExecute or afterInteractionExecuteThrowing must
 * then run on the same thread to flush that frame, send turbo end events and pop it. The static
 * hooks delegate to one singleton built in the static initializer.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJCA;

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
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObjectAccessor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJCAEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectSet;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJ2CConnection;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJ2CInteraction;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * Callback class with static methods called from code inserted during JCA call processing.
 * 
 * This class captures information identifying target resource and the user transaction structure
 * associated with a JCA method invocation.  Turbo mode is supported.  If enabled, information
 * required to create turbo transaction start and stop events is collected and returned to the
 * interested parties for processing.  If turbo mode is not enabled, an ARM transaction is
 * started instead.
 */
public class JCACallback  extends AspectBase implements IAspectConstants,
		ITurboTransactionGenerator {

	/* Class constants section */
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM\n\n" + 
        "5724-L62\n\n" +
        "(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\n" +     
        "US Government Users Restricted Rights - Use, duplication or\n" +      
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; 
	
    public static final String ID = 
    	"@(#)59 1.4.1.5 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJCA/JCACallback.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:18";

     public static final String MAINT = "@(#) 179065,183141,184117,185130,190669,190832,191329,197481";

	 /**
	  * Logger name under which all trace output of this class is requested from ProxyLogger in the
	  * static initializer.
	  */
	 public static final String TRACE_LOGGER =
			 "CYN.trc.toolkit.ai.callbacks.captureJCA" +
			 ".JCACallback";
		
	    /**
	     * Shared by the static hooks and the singleton; assigned in the static initializer and
	     * then read without null checks everywhere else.
	     */
	    private static ITraceLogger traceLogger;
	    
	    /**
	     * Cached answer to whether DEBUG_MAX tracing is on. It changes only when the logger
	     * reports that it has been initialized, and the static hooks and turbo methods test it
	     * instead of asking the logger on every call.
	     */
	    private static boolean traceEnabled = false;

	    // Name of the field that holds the remembered object on instrumented classes.
	    private static final String REMEMBERED_FIELD_NAME = "_rememberedObject";
	    
	    // Register with the logging service to get notified about log level changes.
	    static
	    {
	        try {
	            // The anonymous recipient is called back when the real logger is initialized, so
	            // traceEnabled keeps its false start value until that notification arrives.
	            traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
	                                                     new ITraceLoggerInitNotifyRecipient()
	                                                     {
	                                                         public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)
	                                                         {
	                                                             // The flag is written while holding the lock of this
	                                                             // class's Class object, obtained through
	                                                             // jcaCallbackClass() because no instance exists yet
	                                                             // at this point.
	                                                             synchronized(jcaCallbackClass())
	                                                             {
	                                                                 traceEnabled = traceLogger.
	                                                                                isLogging(LogLevel.DEBUG_MAX);
	                                                             }
	                                                         }
	                                                     });
	            // The class is registered with the bootstrap before the singleton is built; if
	            // registration throws, the constructor never runs and instance stays null.
	            BcmBootstrap.registerProductClass(jcaCallbackClass());
	            // Building the singleton runs the constructor, which registers this aspect with
	            // the manager and creates the transaction definition.
	            instance = new JCACallback();  
	        } 
	        catch (Throwable t)
	        {
	            try 
	            {
	                BcmBootstrap.exceptionOccurred(jcaCallbackClass(),
	                                               "static initializer", t);
	                // traceLogger may itself be null here if ProxyLogger failed; the inner catch
	                // absorbs any such error so class initialization still completes.
	                if (traceLogger.isLogging(LogLevel.ERROR))
	                {
	                    traceLogger.exception(LogLevel.ERROR, 
	                                          jcaCallbackClass(),
	                                          "static initializer", t);
	                }
	            }
	            catch(Throwable t2)
	            {
	                // Not much we can do here
	            }
	        }
	    }
		
	/* Instance variables section */
	/**
	 * Boolean that, if false, indicates the callback is inactive. No initializer: the static
	 * block above already set it through the registration of the instance.
	 */
	public static volatile boolean enabled;
	
	// Singleton instance that is used for calls to the non-static versions of
	// the callback methods.
	private static JCACallback instance;

	// Cached reference to the Class object for this class.
	static Class jcaCallbackClass;
	
	/**
	 * Aspect manager taken in the constructor; it is used again to fetch the ARM transaction
	 * definition when tranDef is still null.
	 */
	private IAspectManagerBoot mgr;
	/**
	 * Thread context store; each before-hook pushes a frame on it and each after-hook reads the
	 * current thread's context from it.
	 */
	private IThreadContextStore tcs;

	// Affiliation family name for this aspect.
	private String familyName;
	
	// definition of arm transaction
	private volatile IArmTranDefinition tranDef;
	
	/**
	 * Fixed at construction from the manager; it chooses between turbo events and an ARM
	 * transaction in beforeInteractionExecuteInstance and gates end events in the after-hooks and
	 * in isTurboModeSupported.
	 */
	private boolean turboMode; //true = turbo monitoring active

	/**
	 * Builds the aspect state in order: manager, thread store, mode, family name, registration and
	 * the J2Cexecute transaction definition. Any failure is reported and swallowed, leaving the
	 * later fields unset; tranDef alone is fetched again before use.
	 */
	public JCACallback() {
		try {
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this,
						"JCACallback()");
			}

			mgr = AspectManagerBoot.getInstance();
			tcs = mgr.getThreadContextStore();
			// The mode is read once here and is not refreshed, so a later change in the manager
			// does not reach this instance.
			turboMode = mgr.turboModeEnabled(); /* turbo mode or arm */
			// Family name must be set in member variable
			IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(getClass().getName());
			// The family name comes from the aspect definition registered under this class's name.
			// When there is no definition, or it has no name, "J2C" is used, so registration and
			// the transaction definition always get a non-null family.
			if (info != null) {
				familyName = info.getFamilyName();
			}
			if (familyName == null) {
				familyName = "J2C"; // should not be null but just in case...
			}
			
			// Registration uses the same family name that beforeInteractionExecuteInstance later
			// passes to getArmTransactionDefinition when tranDef is null.
			mgr.registerNewAspect(familyName, this);

			// The two empty arrays fill the definition's other name lists. The five context names
			// after them line up by index with the setContextValue calls 0 to 4 in
			// beforeInteractionExecuteInstance.
			String[] nullStringArray = new String[] {};
			// create transaction definition for client
			tranDef = mgr
					.createArmTransactionDefinition(
							familyName,
							"J2Cexecute",
							ASPECT_CONSTANT_J2C_TRAN_ID,
							nullStringArray,
							nullStringArray,
							new String[]{"ClassName", "MethodName",
									"LookupString", "ProductName",
									"ProductVersion"});
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this,
						"JCACallback()");
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(getClass(),
						"JCACallback()", t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"JCACallback()", t);
				}
			} catch (Throwable t2) {
				// Not much we can do here
			}
		}

	}


	/**
	 * Writes the static volatile flag, so a value set from one thread is seen by isEnabled on
	 * others, and calling this on any instance changes it for the whole class.
	 */
	public void enable(boolean setEnabled) {
		enabled = setEnabled;
	}

	/**
	 * Finds the remembered object for a connection by trying, in order, the accessor interface
	 * woven into the object, the reflected _rememberedObject field when the inherited
	 * gotRememberedFields flag is set, and finally the shared "RememberedJ2CConnection" set.
	 * Returns null when no source holds a value.
	 */
	public static IRememberedJ2CConnection getRememberedConnection(Connection connection) {
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"getRememberedConnection(Connection connection)", connection);

		}



		IRememberedJ2CConnection returnObject = null;
		boolean foundIntertypeField = false;

		// A hit on the accessor ends the search even if the stored value is null, because
		// foundIntertypeField is set whatever the accessor returns.
		if (connection instanceof IRememberedObjectAccessor) {
			returnObject = (IRememberedJ2CConnection) ((IRememberedObjectAccessor) connection)
					._cyn_getRememberedObject();
			foundIntertypeField = true;
		}
		// A reflection failure leaves foundIntertypeField false, so the lookup falls through to
		// the shared set instead of failing; the failure is reported only while tracing is on.
		if (gotRememberedFields && !foundIntertypeField) {
			try {
				returnObject = (IRememberedJ2CConnection) getReflectedFieldValue(
						connection,
						REMEMBERED_FIELD_NAME);
				foundIntertypeField = true;
			} catch (Throwable t) {
				if (traceEnabled) {
					BcmBootstrap.exceptionOccurred(jcaCallbackClass(),
							"getRememberedConnection(Connection connection)",
							t);
					traceLogger.exception(LogLevel.DEBUG_MAX, jcaCallbackClass(),
							"getRememberedConnection(Connection connection)", t);
				}
			}
		}
		// Reached only when neither kind of per-object storage worked; if the named set has not
		// been created, the result stays null.
		if (!foundIntertypeField) {
			RememberedObjectSet ros = RememberedObjectSet
					.getRememberedObjectSet("RememberedJ2CConnection");
			if (ros != null) {
				returnObject = (IRememberedJ2CConnection) ros.locate(connection);
			}
		}
		 

		/* return stored value */

		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"getRememberedConnection(Connection connection)", returnObject);
		}
		return returnObject;
	}

	/**
	 * Stores a remembered connection in the same three-step order that getRememberedConnection
	 * reads, so a value written here is found there: accessor interface, then reflected field,
	 * then the shared set.
	 */
	public static void setRememberedConnection(Connection connection, IRememberedJ2CConnection rememberedObject) {
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"setRememberedConnection(Connection connection, IRememberedJ2CConnection rememberedObject)", connection, rememberedObject);
		}

		/* set value */

		boolean foundIntertypeField = false;
		if (connection instanceof IRememberedObjectAccessor) {
			((IRememberedObjectAccessor) connection)
					._cyn_setRememberedObject(rememberedObject);
			foundIntertypeField = true;
		}
		// Tried only for objects without the accessor interface; a thrown error falls through to
		// the shared set below.
		if (gotRememberedFields && !foundIntertypeField) {
			try {
				setReflectedFieldValue(connection,
						REMEMBERED_FIELD_NAME, rememberedObject);
				foundIntertypeField = true;
			} catch (Throwable t) {
				if (traceEnabled) {
					BcmBootstrap
							.exceptionOccurred(jcaCallbackClass(),
									"setRememberedConnection(Connection connection, IRememberedJ2CConnection rememberedObject)",
									t);
					traceLogger.exception(LogLevel.DEBUG_MAX, jcaCallbackClass(),
							"setRememberedConnection(Connection connection, IRememberedJ2CConnection rememberedObject)", t);
				}
			}
		}
		// Uses the shared set only when no per-object storage took the value; if that set does not
		// exist, the value is dropped without any report.
		if (!foundIntertypeField) {
			RememberedObjectSet ros = RememberedObjectSet
					.getRememberedObjectSet("RememberedJ2CConnection");
			if (ros != null) {
				ros.rememberThis(connection, rememberedObject);
			}
		}



		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"setRememberedConnection(Connection connection, IRememberedJ2CConnection rememberedObject)");
		}
	}

	/**
	 * Same three-step lookup as getRememberedConnection, but for interactions and the
	 * "RememberedJ2CInteraction" set; beforeInteractionExecuteInstance and
	 * afterGetInteractionFromConnectionInstance both rely on it.
	 */
	public static IRememberedJ2CInteraction getRememberedInteraction(Interaction interaction) {
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"getRememberedInteraction(Interaction interaction)", interaction);
		}


		IRememberedJ2CInteraction returnObject = null;
		boolean foundIntertypeField = false;

		// The result is cast to IRememberedJ2CInteraction, so a different type stored on the
		// object would raise ClassCastException in the caller's handler.
		if (interaction instanceof IRememberedObjectAccessor) {
			returnObject = (IRememberedJ2CInteraction) ((IRememberedObjectAccessor) interaction)
					._cyn_getRememberedObject();
			foundIntertypeField = true;
		}
		if (gotRememberedFields && !foundIntertypeField) {
			try {
				returnObject = (IRememberedJ2CInteraction) getReflectedFieldValue(
						interaction,
						REMEMBERED_FIELD_NAME);
				foundIntertypeField = true;
			} catch (Throwable t) {
				if (traceEnabled) {
					BcmBootstrap.exceptionOccurred(jcaCallbackClass(),
							"getRememberedInteraction(Interaction interaction)",
							t);
					traceLogger.exception(LogLevel.DEBUG_MAX, jcaCallbackClass(),
							"getRememberedInteraction(Interaction interaction)", t);
				}
			}
		}
		if (!foundIntertypeField) {
			RememberedObjectSet ros = RememberedObjectSet
					.getRememberedObjectSet("RememberedJ2CInteraction");
			if (ros != null) {
				returnObject = (IRememberedJ2CInteraction) ros.locate(interaction);
			}
		}
		 


		/* return stored value */
		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"getRememberedInteraction(Interaction interaction)", returnObject);
		}
		return returnObject;
	}

	/**
	 * Writer matching getRememberedInteraction, with the same storage order;
	 * afterGetInteractionFromConnectionInstance calls it right after building a new
	 * RememberedJ2CInteraction.
	 */
	public static void setRememberedInteraction(Interaction interaction, IRememberedJ2CInteraction rememberedObject) {
		if (traceEnabled) {
		traceLogger.entry(LogLevel.DEBUG_MAX, jcaCallbackClass(),
				"setRememberedInteraction(Interaction interaction, IRememberedJ2CInteraction rememberedObject)", interaction, rememberedObject);
		}

		/* set value */


		boolean foundIntertypeField = false;
		// An interaction that carries the accessor keeps its value on the object itself, so no
		// shared set entry is made for it.
		if (interaction instanceof IRememberedObjectAccessor) {
			((IRememberedObjectAccessor) interaction)
					._cyn_setRememberedObject(rememberedObject);
			foundIntertypeField = true;
		}
		if (gotRememberedFields && !foundIntertypeField) {
			try {
				setReflectedFieldValue(interaction,
						REMEMBERED_FIELD_NAME, rememberedObject);
				foundIntertypeField = true;
			} catch (Throwable t) {
				if (traceEnabled) {
					BcmBootstrap
							.exceptionOccurred(jcaCallbackClass(),
									"setRememberedInteraction(Interaction interaction, IRememberedJ2CInteraction rememberedObject)",
									t);
					traceLogger.exception(LogLevel.DEBUG_MAX, jcaCallbackClass(),
							"setRememberedInteraction(Interaction interaction, IRememberedJ2CInteraction rememberedObject)", t);
				}
			}
		}
		if (!foundIntertypeField) {
			RememberedObjectSet ros = RememberedObjectSet
					.getRememberedObjectSet("RememberedJ2CInteraction");
			if (ros != null) {
				ros.rememberThis(interaction, rememberedObject);
			}
		}


		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"setRememberedInteraction(Interaction interaction, IRememberedJ2CInteraction rememberedObject)");
		}

	}

	/**
	 * Reader for factories, returning a plain IRememberedObject without any cast on the accessor
	 * path. This class only reads the factory value; afterGetConnectionFromFactory calls it when
	 * its own rcf argument is null.
	 */
	public static IRememberedObject getRememberedConnectionFactory(ConnectionFactory factory) {

		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"getRememberedConnectionFactory(ConnectionFactory factory)", factory);
		}

		IRememberedObject returnObject = null;
		boolean foundIntertypeField = false;
		if (factory instanceof IRememberedObjectAccessor) {

			returnObject = ((IRememberedObjectAccessor) factory)
					._cyn_getRememberedObject();
			foundIntertypeField = true;
		}
		if (gotRememberedFields && !foundIntertypeField) {
			try {
				returnObject = (IRememberedObject) getReflectedFieldValue(
						factory,
						REMEMBERED_FIELD_NAME);
				foundIntertypeField = true;
			} catch (Throwable t) {
				if (traceEnabled) {
					BcmBootstrap.exceptionOccurred(jcaCallbackClass(),
							"getRememberedConnectionFactory(ConnectionFactory factory)",
							t);
					traceLogger.exception(LogLevel.DEBUG_MAX, jcaCallbackClass(),
							"getRememberedConnectionFactory(ConnectionFactory factory)", t);
				}
			}
		}

		// Falls back to the "RememberedJ2CConnectionFactory" set, which holds factory entries
		// apart from connections and interactions.
		if (!foundIntertypeField) {
			RememberedObjectSet ros = RememberedObjectSet
					.getRememberedObjectSet("RememberedJ2CConnectionFactory");
			if (ros != null) {
				returnObject = ros.locate(factory);
			}
		}


		/* return stored value */

		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, jcaCallbackClass(),
					"getRememberedConnectionFactory(ConnectionFactory factory)", returnObject);
		}
		return returnObject;
	}



	/**
	 * Starts a turbo transaction for one J2Cexecute request and notifies listeners. The request
	 * counts as an edge request when the thread has no open transaction and as nested otherwise,
	 * and each listener sees the start event only if it reports the matching kind as visible.
	 */
	public void sendStartTurboTransaction(int interestedPartiesString,
			IPerThreadContext currentThread,
			String className, String methodName,
			String jndiLookupString, String productName, String productVersion) {

		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"sendStartTurboTransaction(int interestedPartiesString, IPerThreadContext currentThread,  JoinPoint.StaticPart joinPointStaticPart, String jndiLookupString, String productName, String productVersion)",
					new Object[] {new Integer(interestedPartiesString),
							currentThread, 
							className, methodName,
							jndiLookupString, productName, productVersion});
		}
		
		byte requestType = ITurboAspectEventListener.NESTED_REQUEST; // nested request
		// A top transaction stack level of -1 means no transaction is open on this thread, so this
		// J2C call is the outermost request.
		if (currentThread.getTopTransactionStackLevel() == -1){
			requestType = ITurboAspectEventListener.EDGE_REQUEST; // edge request
		}

		// Context and events are produced only when the thread context accepts the turbo
		// transaction. The slots set here are read back by postTurboTransactionComplete for the
		// end event, so both methods must use the same slot numbers.
		if (currentThread.startTurboTransaction(ASPECT_CONSTANT_J2C_TRAN_ID,
				this, interestedPartiesString)) {
			// Context slots 2-4 hold lookup name, product name and product version
			currentThread.setContextInfo(2,
					jndiLookupString);
			currentThread.setContextInfo(3,
					productName);
			currentThread.setContextInfo(4,
					productVersion);
			
			// Reads the inherited listener array once, so the loop works on one array even if the
			// field is replaced during it.
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			if ((tempTurboListeners != null) && (tempTurboListeners.length > 0)) {
				// Give event to interested parties
				int size = tempTurboListeners.length;
				for (int i = 0; i < size; ++i) {
					// The cast expects every listener to be an ITurboJCAEventListener, the only
					// type isTurboModeSupported accepts; any other type raises ClassCastException,
					// caught by the handler in beforeInteractionExecuteInstance.
					ITurboJCAEventListener nextListener = (ITurboJCAEventListener) tempTurboListeners[i];
					boolean shouldPass = false;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST){
						shouldPass = nextListener.edgeRequestsVisible(
								ASPECT_CONSTANT_J2C_TRAN_ID, "J2Cexecute");
					} else {
						shouldPass = nextListener.nestedRequestsVisible(
								ASPECT_CONSTANT_J2C_TRAN_ID, "J2Cexecute");
					}
					if (shouldPass) {
						nextListener.jcaStartEvent(requestType,
								ASPECT_CONSTANT_J2C_TRAN_ID, currentThread,
								className, methodName, jndiLookupString,
								productName, productVersion, null, null);
					}
				}
			}
		}
		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this,
					"sendStartTurboTransaction(int interestedPartiesString, IPerThreadContext currentThread,  JoinPoint.StaticPart joinPointStaticPart, String jndiLookupString, String productName, String productVersion)");
		}
	}


	/**
	 * Callback  generate appropriate event if turbo mode active.
	 * 
	 * @param txnStatus
	 *            - Completion status of enclosing transaction
	 * @param currentThread
	 *            - Context data associated with this thread
	 */
	public void postTurboTransactionComplete(int txnStatus,
			IPerThreadContext currentThread) {
		// Status 0 arrives from afterInteractionExecuteInstance and 2 from the throwing path and
		// turboTransactionFailed; the value is handed on unchanged to each listener's end event.
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread)",
					new Object[] { new Integer(txnStatus), currentThread });
		}

		// --- specific section ---
		try {
			// Generate appropriate event if turbo mode active.

			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			// With no listeners, nothing is computed or sent and the method returns after tracing.
			if ((tempTurboListeners != null) && (tempTurboListeners.length > 0)) {
				// Give event to interested parties

				int iNumListeners = tempTurboListeners.length;

				byte requestType = ITurboAspectEventListener.NESTED_REQUEST; // nested request
				// The request counts as an edge request when the top transaction sits at the
				// current stack level, so the frame being closed is the outermost transaction,
				// matching the -1 test made at start.
				if (currentThread.getTopTransactionStackLevel() == currentThread
						.getStackLevel()) {
					// end of edge transaction
					requestType = ITurboAspectEventListener.EDGE_REQUEST;
				}

				currentThread.getTurboConsumerMask();

				// Pass turbo event onto any active consumers attached to this
				// thread,
				// in reverse order that events were obtained

				for (int i = iNumListeners - 1; i >= 0; i--) {
					// Listeners are walked from last to first, the reverse of the start loop, so
					// end events arrive in the opposite order to start events.
					ITurboJCAEventListener nextListener = (ITurboJCAEventListener) tempTurboListeners[i];
					boolean shouldPass = false;
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST){
						shouldPass = nextListener.edgeRequestsVisible(
								ASPECT_CONSTANT_J2C_TRAN_ID, "J2Cexecute");
					} else {
						shouldPass = nextListener.nestedRequestsVisible(
								ASPECT_CONSTANT_J2C_TRAN_ID, "J2Cexecute");
					}
					if (shouldPass) {
						// Lookup name, product name and version come from context slots 2 to 4
						// filled by sendStartTurboTransaction, since this method receives no such
						// arguments.
						nextListener.jcaEndEvent(requestType,
								ASPECT_CONSTANT_J2C_TRAN_ID, currentThread,
								(String) currentThread
										.getContextInfo(2),
								(String) currentThread
										.getContextInfo(3),
								(String) currentThread
										.getContextInfo(4),
								txnStatus, null, null);
					}
				}
			}
		} // end try
		catch (Throwable t) {
			// Failures are reported and logged but not rethrown, so the after-hooks that call this
			// method still go on to pop their frame.
			BcmBootstrap.exceptionOccurred(getClass(),
					"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread)",
					t);
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread)",
								t);
			}
		} // end catch

		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this,
					"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread)");
		}
	}

	/**
	 * Callback on registration to verify that this registering listener
	 * supports turbo mode.
	 * 
	 * @return true if turbo mode is active and this listener is a
	 *         JCA turbo listener.
	 */
	public boolean isTurboModeSupported(ITurboAspectEventListener listener) {
		// A listener is accepted only in turbo mode and only when it implements the JCA listener
		// interface; with turboMode false every listener is refused.
		boolean bReturn = false;
		if (turboMode && listener instanceof ITurboJCAEventListener) {
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Callback to generate event indicating failure of a turbo request
	 * 
	 * @param tranId
	 *            -- arm id of the transaction
	 * @param currentThread
	 *            - Context data associated with this thread
	 */
	public void turboTransactionFailed(short tranId, IPerThreadContext currentThread) {
		// Reuses the end-event path with status 2, the same code
		// afterInteractionExecuteThrowingInstance passes.
		postTurboTransactionComplete(2, currentThread);
	}

	/**
	 * Initial transaction set-up before an interaction is handed to the
	 * target resource.
	 */
	public static boolean beforeInteractionExecute(int consumerMask,
			String className, String methodName, Interaction i, InteractionSpec is,
			Record r, IRememberedJ2CInteraction rememberedInteraction) {

		// The instance method's result is ignored, and this hook returns true whatever happened
		// inside it.
		instance.beforeInteractionExecuteInstance(consumerMask, className,
				methodName, i, is, r, rememberedInteraction);

		return true;
	}
	
	private boolean beforeInteractionExecuteInstance(int consumerMask,
			String className, String methodName, Interaction interaction,
			InteractionSpec interactionSpec, Record record,
			IRememberedJ2CInteraction rememberedInteraction) {

		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this,
						"beforeInteractionExecuteInstance(int consumerMask, String className, String methodName, Interaction interaction, InteractionSpec interactionSpec, Record record, IRememberedJ2CInteraction rememberedInteraction)",
						new Object[] {
							new Integer(consumerMask),
							className, methodName,
							interaction, interactionSpec,
							record, rememberedInteraction
						});
			}

			// The JCA frame is pushed on every call, before any other check, so the matching
			// after-hook can flush to it even when no transaction is started.
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_JCA);

			// Check if turbo/arm monitoring required, if so we join the chain
			int interestedPartiesString = getInterestedPartiesString(
				consumerMask, currentThread);

			// Zero means no consumer wants this request, so nothing but the pushed frame is left.
			// Otherwise a J2C call already running inside another J2C transaction on this thread
			// is skipped and logged at DEBUG_MAX.
			if (interestedPartiesString != 0) {
				// Ensure not nested inside another J2C transaction
				if (currentThread.getLowestTransactionId() != ASPECT_CONSTANT_J2C_TRAN_ID) {

					// tranDef is null if the constructor failed before creating it. It is fetched
					// again by family name and kept, and being volatile, the value is seen by
					// other threads; if it is still null, the call goes unmonitored.
					if (tranDef == null) {
						tranDef = mgr.getArmTransactionDefinition(familyName,
							"J2Cexecute");
					}

					if (tranDef != null) {

						// Empty strings rather than null are reported for any detail that cannot
						// be found.
						String lookupName = "";
						String productName = "";
						String productVersion = "";

						// The woven code may pass the remembered interaction in; otherwise it is
						// looked up. If neither gives one, no turbo start and no ARM transaction
						// happen for this call.
						if (rememberedInteraction == null) {
							rememberedInteraction = getRememberedInteraction(interaction);
						}
						// Slot 0 holds the remembered interaction and slot 1 the remembered
						// connection; both are set before the turbo/ARM split, so either mode
						// finds them.
						if (rememberedInteraction != null) {
							currentThread.setContextInfo(
								0,
								rememberedInteraction);

							lookupName = rememberedInteraction
								.getConnectionFactoryLookupName();
							IRememberedJ2CConnection rc = rememberedInteraction
								.getRememberedConnection();
							// Without a remembered connection the request is still monitored, with
							// the interaction's lookup name and empty product name and version.
							if (rc != null) {
								productName = rc.getProductName();
								productVersion = rc.getProductVersion();
								currentThread.setContextInfo(1, rc);
							}

                            					// Turbo mode fills context slots 2 to 4 and sends
                            					// listener events; otherwise an ARM transaction is
                            					// started whose context values match the five names
                            					// given to createArmTransactionDefinition.
                            					if (turboMode) { // Turbo mode supported
                                                    sendStartTurboTransaction(interestedPartiesString,
									currentThread, className, methodName,
									lookupName, productName, productVersion);
                        					}
                        					else {
                            						// Value indices follow the definition's name order:
                            						// 0 ClassName, 1 MethodName, 2 LookupString, 3
                            						// ProductName, 4 ProductVersion. For example, with
                            						// no remembered connection, 3 and 4 are both "".
                            						IArmTranWrapper tran = tranDef.getTransaction(null);
								tran.setContextValue(
									0,
									className);
								tran.setContextValue(
									1,
									methodName);
								tran.setContextValue(
									2,
									lookupName);
								tran.setContextValue(
									3,
									productName);
								// All five values are set before startTransaction, which receives
								// the inherited blockedConsumers together with the
								// interested-parties value computed above.
								tran.setContextValue(
									4,
									productVersion);

                                                            // Start ARM transaction
								currentThread.startTransaction(tran, blockedConsumers,
									interestedPartiesString);
							}
						}
					}
				} else {
					if (traceEnabled) {
						traceLogger.log(
							LogLevel.DEBUG_MAX,
							this,
							"beforeInteractionExecuteInstance(int consumerMask, String className, String methodName, Interaction interaction, InteractionSpec interactionSpec, Record record, IRememberedJ2CInteraction rememberedInteraction)",
							new StringBuffer("Class ").append(className)
								.append("  Method ").append(methodName)
								.append(" will not create J2Cexecute")
								.append(" transaction - nested within")
								.append(" duplicate transaction")
								.toString());
					}
				}
			}
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this,
						"beforeInteractionExecuteInstance(int consumerMask, String className, String methodName, Interaction interaction, InteractionSpec interactionSpec, Record record, IRememberedJ2CInteraction rememberedInteraction)");
			}
		} // end try
		catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(getClass(),
						"beforeInteractionExecuteInstance(int consumerMask, String className, String methodName, Interaction interaction, InteractionSpec interactionSpec, Record record, IRememberedJ2CInteraction rememberedInteraction)",
						t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforeInteractionExecuteInstance(int consumerMask, String className, String methodName, Interaction interaction, InteractionSpec interactionSpec, Record record, IRememberedJ2CInteraction rememberedInteraction)",
							t);
				}
			} catch (Throwable t2) {
				// Not much we can do here
			}
		} // end catch

		return true; // if we get here, we're always going to execute
		// the wrapped call (if it doesn't fall over)
	}

	/**
	 * Record the relationship between the interaction returned from the
	 * connection and the resource to which it is connected
	 * 
	 * @param c
	 *            - connection used to create the interaction
	 * @param is
	 *            - target interaction
	 * @param rc
	 *            - remembered connection for this request, may be null
	 */
	public static void afterGetInteractionFromConnection(Connection c,
			Interaction is, IRememberedJ2CConnection rc) {
		// Delegate to the singleton instance
		instance.afterGetInteractionFromConnectionInstance(c, is, rc);
	}

	/**
	 * Links a new interaction to the connection that made it, and only when the interaction has no
	 * remembered object yet, so repeated calls keep the first link. If no remembered connection is
	 * given or found, the interaction stays unremembered and beforeInteractionExecuteInstance
	 * later starts nothing for it.
	 */
	private void afterGetInteractionFromConnectionInstance(
			Connection connection, Interaction interaction,
			IRememberedJ2CConnection rc) {

		try {
			if (traceEnabled) {
				traceLogger
						.entry(LogLevel.DEBUG_MAX, this,
								"afterGetInteractionFromConnectionInstance(Connection connection, Interaction interaction, IRememberedJ2CConnection rc)",
								new Object[] { connection, interaction, rc });
			}

			// Checked first so an interaction already linked is not replaced by a second
			// RememberedJ2CInteraction.
			IRememberedJ2CInteraction rememberedInteraction = getRememberedInteraction(interaction);
			if (rememberedInteraction == null) {
				if (rc == null) {
					rc = getRememberedConnection(connection);
				}
				if (rc != null) {
					rememberedInteraction = new RememberedJ2CInteraction(
							interaction, rc);
					setRememberedInteraction(interaction, rememberedInteraction);
				}
			}

			if (traceEnabled) {
				traceLogger
						.exit(LogLevel.DEBUG_MAX, this,
								"afterGetInteractionFromConnectionInstance(Connection connection, Interaction interaction, IRememberedJ2CConnection rc)");
			}
		} // end try
		catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(getClass(),
						"afterGetInteractionFromConnectionInstance(Connection connection, Interaction interaction, IRememberedJ2CConnection rc)",
						t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									this,
									"afterGetInteractionFromConnectionInstance(Connection connection, Interaction interaction, IRememberedJ2CConnection rc)",
									t);
				}
			} catch (Throwable t2) {
				// Not much we can do here
			}
		} // end catch
	}

	/**
	 * Record the relationship between the connection returned from an
	 * Connectionfactory and the factory that created it.
	 * 
	 * @param factory
	 *            - Factory used to obtain connection
	 * @param connection
	 *            - initial connection obtained from factory
	 * @param rcf
	 *            - The remembered object for the factory.
	 */
	public static void afterGetConnectionFromFactory(ConnectionFactory factory,
			Connection connection, IRememberedObject rcf) {

		// Static and handled here directly rather than through the singleton, so it does not
		// depend on instance state.
		try
		{
			if (traceEnabled) {
				traceLogger
						.entry(LogLevel.DEBUG_MAX, jcaCallbackClass(),
								"afterGetConnectionFromFactory(ConnectionFactory factory, Connection connection, IRememberedObject rcf)",
								new Object[] { factory, connection, rcf });
			}
			// An existing remembered connection is kept; the factory is looked up only when a new
			// one has to be built.
			IRememberedJ2CConnection rememberedConnection = getRememberedConnection(connection);
			if (rememberedConnection == null) {
				if (rcf == null) {
					rcf = JCACallback.getRememberedConnectionFactory(factory);
				}

				// Unlike the interaction path, a RememberedJ2CConnection is created even when no
				// factory object is found, so rcf may be null here.
				rememberedConnection = new RememberedJ2CConnection(connection,
						rcf);
				setRememberedConnection(connection, rememberedConnection);
			}
			if (traceEnabled) {
				traceLogger
						.exit(LogLevel.DEBUG_MAX, jcaCallbackClass(),
								"afterGetConnectionFromFactory(ConnectionFactory factory, Connection connection, IRememberedObject rcf)");
			}
		} // end try
		catch (Throwable t) {
			try {
				BcmBootstrap
						.exceptionOccurred(jcaCallbackClass(),
								"afterGetConnectionFromFactory(ConnectionFactory factory, Connection connection, IRememberedObject rcf)",
								t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									jcaCallbackClass(),
									"afterGetConnectionFromFactory(ConnectionFactory factory, Connection connection, IRememberedObject rcf)",
									t);
				}
			} catch (Throwable t2) {
				// Not much we can do here
			}
		} // end catch
	}

	/**
	 * Stops the transaction started in beforeInteractionExecute
	 */
	public static void afterInteractionExecute(Interaction interaction,
			InteractionSpec interactionSpec, Record record
		) {

		instance.afterInteractionExecuteInstance(
				interaction, interactionSpec, record
			);
	}
	
	/**
	 * Closes what beforeInteractionExecuteInstance opened on the same thread; it works from the
	 * thread context alone and does not use its three arguments.
	 */
	private void afterInteractionExecuteInstance (Interaction interaction,
			InteractionSpec interactionSpec, Record record
		) {

		try {
			if (traceEnabled) {
				traceLogger
						.entry(LogLevel.DEBUG_MAX, this,
								"afterInteractionExecuteInstance(Interaction interaction, InteractionSpec interactionSpec, Record record)",
								new Object[] { interaction, interactionSpec,
										record });
			}

			// flushRequestsOnStackTo(CALLBACK_ID_JCA) flushes to the frame the before-hook pushed;
			// the turbo end event and the pop happen only when it returns true.
			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			// Flush requests on stack
			if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_JCA)) {
				short turboTranId = currentThread.getTurboTransactionId();
				// A turbo id above zero marks a turbo transaction on this thread; its end event is
				// sent with status 0 before the frame is popped.
				if (turboMode && turboTranId > 0) {
					postTurboTransactionComplete(0, currentThread);
				}
				// Remove top frame, updating supplementary stacks
				currentThread.pop(true);
			}
			if (traceEnabled) {
				traceLogger
						.exit(LogLevel.DEBUG_MAX,
								this,
								"afterInteractionExecuteInstance(Interaction interaction, InteractionSpec interactionSpec, Record record)");
			}
		} // end try
		catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(getClass(),
						"afterInteractionExecuteInstance(Interaction interaction, InteractionSpec interactionSpec, Record record)",
						t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"afterInteractionExecuteInstance(Interaction interaction, InteractionSpec interactionSpec, Record record)",
							t);
				}
			} catch (Throwable t2) {
				// Not much we can do here
			}
		} // end catch
	}

	/** 
	 * Flags the ARM transaction as aborted before stopping it
	 * 
	 */
	public static void afterInteractionExecuteThrowing(Interaction i,
			InteractionSpec is, Record r, Throwable t) {
		instance.afterInteractionExecuteThrowingInstance(i, is, r, t);
	}

	
	/**
	 * Failure counterpart of afterInteractionExecuteInstance: it records the thrown exception on
	 * the context, sends the turbo end event with status 2 and pops with false instead of true.
	 */
	private void afterInteractionExecuteThrowingInstance(Interaction interaction,
			InteractionSpec interactionSpec, Record record, Throwable t) {

		try {
			if (traceEnabled) {
				traceLogger
						.entry(LogLevel.DEBUG_MAX, this,
								"afterInteractionExecuteThrowing(Interaction interaction, InteractionSpec interactionSpec, Record record, Throwable t)",
								new Object[] { interaction, interactionSpec,
										record, t });
			}

			IPerThreadContext currentThread = tcs.getContextForCurrentThread();
			// Flush requests on stack - here we are guaranteed to throw an
			// exception, so we set the
			// error status of all necessary transactions
			if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_JCA)) {
				// The exception is stored before the end event and the pop, so both happen after
				// the context holds the failure.
				currentThread.setException(t);

				short turboTranId = currentThread.getTurboTransactionId();
				if (turboMode && turboTranId > 0) {
					postTurboTransactionComplete(2, currentThread);
				}

				// Remove top frame, updating supplementary stacks
				currentThread.pop(false);
			}
			if (traceEnabled) {
				traceLogger
						.exit(LogLevel.DEBUG_MAX, this,
								"afterInteractionExecuteThrowing(Interaction interaction, InteractionSpec interactionSpec, Record record, Throwable t)");
			}
		} // end try
		catch (Throwable t3) {
			try {
				BcmBootstrap.exceptionOccurred(getClass(),
						"afterInteractionExecuteThrowing(Interaction interaction, InteractionSpec interactionSpec, Record record, Throwable t)",
						t3);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"afterInteractionExecuteThrowing(Interaction interaction, InteractionSpec interactionSpec, Record record, Throwable t)",
							t3);
				}
			} catch (Throwable t4) {
				// Not much we can do here
			}
		} // end catch
	}

	/** 
	 * Check if the JCA callback is currently enabled.
	 */
	public static boolean isEnabled() {
		// Returns the static flag last written through enable; it starts false because the field
		// has no initializer.
		return enabled;
	}
	
	/**
	 * Lazily caches this class's Class object, used as lock and log source where no instance
	 * exists, as in the static initializer. It loads the class by a literal name through
	 * Class.forName and turns ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class jcaCallbackClass()
	{
	    Class cl = jcaCallbackClass;
	    // A cached value is returned at once, so the class is looked up by name only until the
	    // first successful call stores it.
	    if (cl != null)
	    {
	        return cl;
	    }
	    try
	    {
	        cl = Class.forName("com.ibm.tivoli.itcam." +
	                "toolkit.ai.callbacks.captureJCA.JCACallback");
	    }
	    catch (ClassNotFoundException ex)
	    {
	        throw new NoClassDefFoundError(ex.getMessage());
	    }
	    jcaCallbackClass = cl;
	    return cl;
	}
	
}
