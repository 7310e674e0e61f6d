package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

/**
 * Lock aspect manager that keeps consumer masks either in per-class fields or, when fields cannot
 * be defined, in a shared array indexed by class id.
 */
public class LockInstrumentationManager extends InstrumentationManager implements IAspect{
	public static final String COPYRIGHT = 
	    "Licensed Materials - Property of IBM\n\n" +
	    "5724-L62\n\n" +
	    "(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\n" +
	    "US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID =
	    "@(#)80 1.2.2.5 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/LockInstrumentationManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/08 12:53:15"; //$NON-NLS-1$
	
	public static final String MAINT = 
		"@(#) 154203,165187,181666,183075,185130,189061,190669,190832,191225,193316";			

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.boot.aspectmanager.LockInstrumentationManager";
	private static ITraceLogger traceLogger;
	/**
	 * Cached debug levels of the trace logger, refreshed once the logger has initialized.
	 */
	private static boolean debugMinEnabled = false;
	private static boolean debugMidEnabled = false;
	private static boolean debugMaxEnabled = false;

	// Keep track of whether this aspect has registered itself with
	// the Aspect Manager yet.
	private boolean registeredWithAspectManager;

	/**
	 * Consumer masks for the Lock aspect, indexed by the unique integer id
	 * of each application class.
	 */
	public static volatile int [] appClassEnabledFields;
	
	private static Lock appClassEnabledFieldsLock;

	private static int DEFAULT_INITIAL_NUM_CLASSES = 500;

	static Class thisClass;
	static {
		// The debug flags are updated when the trace logger reports that it has initialized.
		traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.boot.aspectmanager.LockInstrumentationManager", 
		        new ITraceLoggerInitNotifyRecipient() {
			public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)
			{
				Class productClass = thisClass;
				if (productClass == null)
				{
					try {
						productClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.LockInstrumentationManager");
					}
					catch (ClassNotFoundException e) {
						// This should never happen!
						throw new NoClassDefFoundError(e.getMessage());
					}
					thisClass = productClass;
				}
				// Synchronizes on the class object so all three debug flags are written together
				// under one monitor.
				synchronized (productClass) {
					debugMinEnabled = traceLogger.isLogging(LogLevel.DEBUG_MIN);
					debugMidEnabled = traceLogger.isLogging(LogLevel.DEBUG_MID);
					debugMaxEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
				}
			}
		});
		// Waits for the logger to initialize before the rest of class setup, so the debug flags
		// may already be set when the first instances are built.
		traceLogger.waitForLogToInitialize(100);		
		
		Class productClass = thisClass;
		if (productClass == null)
		{
			try {
				productClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.LockInstrumentationManager");
			}
			catch (ClassNotFoundException e) {
				// This should never happen!
				throw new NoClassDefFoundError(e.getMessage());
			}
			thisClass = productClass;		
		}
		//register this class as a product class
		BcmBootstrap.registerProductClass(productClass);
		
		// The array and its lock are created only when fields cannot be added to classes;
		// allowedToDefineFieldsInClasses relies on the array staying null otherwise.
		if (!BcmBootstrap.getBcmBootstrap().getBcmAnchor().allowedToDefineClassFields()) 
		{
			appClassEnabledFields = new int[DEFAULT_INITIAL_NUM_CLASSES];
		
			appClassEnabledFieldsLock=
			    new Lock("LockInstrumentationManager.appClassEnabledFieldsLock"); 
		}
	}
	
	LockInstrumentationManager(AspectManagerBoot aspectManager)
	{
		super(aspectManager);

		// Trace Entry
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "LockInstrumentationManager(AspectManagerBoot aspectManager)", aspectManager);
			// Trace Exit
			traceLogger.exit(LogLevel.DEBUG_MID, this, "LockInstrumentationManager(AspectManagerBoot aspectManager)");
		}
	}
	
	String getFamilyName()
	{
		return  "Lock";
	}
	
	public void defineAppInstrumentationEnableField(Class theClass, String fieldName) {
		// Trace Entry
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "defineAppInstrumentationEnableField(Class theClass, String fieldName)", theClass, fieldName);
		}
	    
		super.defineAppInstrumentationEnableField(theClass, fieldName);		
		// Register ourselves with the Aspect Manager, if we haven't already.
		if (!registeredWithAspectManager)
		{
			AspectManagerBoot.getInstance().registerNewAspect("Lock", this);
			registeredWithAspectManager = true;
		}
		
		// Trace Exit
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "defineAppInstrumentationEnableField(Class theClass, String fieldName)");
		}
	}
	

	public void enable(boolean enabled)
	{
	}

	public void setInterestedPartiesString(int edgeInterestedPartiesString, int nestedInterestedPartiesString){
	}
	
	
	public void setIAspectHelpers(IAspectHelper[] aspectHelpers)
	{
	}

	public void registerTurboListener(ITurboAspectEventListener listener)
	{
		
	}
	
	public void deregisterTurboListener(ITurboAspectEventListener listener)
	{
		
	}

	

	public void setBlockedConsumers(int[] blockedConsumers) {
	}
	
    /**
     * Makes sure that appClassEnabledFields has room for the given class id,
     * doubling its capacity as often as needed.
     * @param classId
     */
	public void registerClassId(int classId)
	{
		// Trace Entry
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "registerClassId(int classId)", new Integer(classId));
		}		
		
		if ( appClassEnabledFields != null )
		{
		    // Must protect the data structures that store definition array elements
		    try {
			appClassEnabledFieldsLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
		
			try {
			    int arrayLength = appClassEnabledFields.length;

			/* Double array capacity size until it is 
			 * large enough to support the new entry
			 */
			while ( classId >= arrayLength ){
				arrayLength *= 2;
			}

			// Copies into a larger array and publishes it through the volatile field, so readers
			// see either the old array or a fully copied new one.
			if(arrayLength > appClassEnabledFields.length){
				int[] newAppClassEnabledFields = new int[arrayLength];
				System.arraycopy(appClassEnabledFields, 0, newAppClassEnabledFields, 0, appClassEnabledFields.length);

				appClassEnabledFields = newAppClassEnabledFields;
			}
			} finally {
			appClassEnabledFieldsLock.release();
		    }
		} catch (Throwable t) {
		    if (traceLogger.isLogging(LogLevel.ERROR)) {
			traceLogger.exception(LogLevel.ERROR, this, "registerClassId(int classId)", t);
		    }
		}
		}
		
		// Trace Exit
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "registerClassId(int classId)");
		}		
	}
	

	/**
	 * Stores the mask for the class id, growing the array first. It relies on the exclusive lock
	 * being reentrant, because registerClassId obtains it again while it is held here.
	 */
	void setConsumerMaskForClassId(int classId, int consumerMask )
	{
		// Trace Entry
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "setConsumerMaskForClassId(int classId, int consumerMask)", new Integer(classId), new Integer(consumerMask));
		}				
		
		if ( appClassEnabledFields != null )
		{	
		    // Must protect the data structures that store definition array elements
		    try {
			appClassEnabledFieldsLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
		
			try {
			    // Make sure that there is room for information about this classId
			    registerClassId(classId);
		    
			
			    // Indexes the array field only after the nested registerClassId call has finished,
			    // so the store goes into the grown array.
			    appClassEnabledFields[classId] = consumerMask;
			} finally {
			appClassEnabledFieldsLock.release();
		    }
		} catch (Throwable t) {
		    if (traceLogger.isLogging(LogLevel.ERROR)) {
			traceLogger.exception(LogLevel.ERROR, this, "setConsumerMaskForClassId(int classId, int consumerMask)", t);
		    }
		}}
	
		// Runs even when the array is null and no mask was stored.
		if (!registeredWithAspectManager)
		{
			AspectManagerBoot.getInstance().registerNewAspect("Lock", this);
			registeredWithAspectManager = true;
		}
		
		// Trace Exit
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "setConsumerMaskForClassId(int classId, int consumerMask)");
		}	
	}
	
	/**
	 * @return Returns true if it is allowed to add new fields to classes.
	 */
	boolean allowedToDefineFieldsInClasses() {
		return appClassEnabledFields == null;
	}


} // end of class
