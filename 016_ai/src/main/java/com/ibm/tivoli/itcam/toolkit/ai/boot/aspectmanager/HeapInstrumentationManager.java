package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

public class HeapInstrumentationManager extends InstrumentationManager implements
		IAspect {
	/**
	 * The heap instrumentation controls the setting of the bits for field 
	 * delcared for heap instrumentation.  It's sole job is to provide bits
	 * that a Heap aspect, that actually implements the capturing, can monitor. 
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)20 1.2.2.5 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/HeapInstrumentationManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/08 12:53:13";
    public static final String MAINT = "@(#) 165187,180473,181028,183075,185130,189061,190669,190832,191225,193316";
    
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.boot.aspectmanager.HeapInstrumentationManager";

	private static boolean debugMinEnabled = false;

	private static boolean debugMidEnabled = false;

	private static boolean debugMaxEnabled = false;

	private static Class heapManagerClass;

	private static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER, 
					new ITraceLoggerInitNotifyRecipient() {
						public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
							Class c = heapManagerClass;
							if (c==null) {
								try {
									c = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.HeapInstrumentationManager");
								}
								catch(ClassNotFoundException ex) {
									throw new NoClassDefFoundError(ex.getMessage());
								}
								heapManagerClass = c;
							}
							// The debug flags are updated while holding this class's monitor, so
							// the three values change together.
							synchronized(c) {
								debugMinEnabled = traceLogger.isLogging(LogLevel.DEBUG_MIN);
								debugMidEnabled = traceLogger.isLogging(LogLevel.DEBUG_MID);
								debugMaxEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
							}
						}
				});
	static {
		//Waiting for TraceLogger to get initialized
		traceLogger.waitForLogToInitialize(100);
	}

	private boolean registeredWithAspectManager;
	
	/**
	 * The application class enabled fields array provides this aspect
	 * a hook into a specific set of bits of the enabled field of every 
	 * application class.
	 * 
	 * Marked volatile to ensure updates are seen by other threads immediately.
	 */
	public volatile static int[] appClassEnabledFields;
	
	private static Lock appClassEnabledFieldsLock;
	
	/**
	 * Initial size of the application class enabled fields array.
	 */
	private static int DEFAULT_INITIAL_NUM_CLASSES = 500;
	
	static {
		// This static block runs once per class load and decides the mode for the whole process.
		// appClassEnabledFields stays null when fields may be defined on classes, and every later
		// method tests that null.
		BcmBootstrap.registerProductClass(HeapInstrumentationManager.class);

		/*
		 * We use the appClassEnabled int array if the BCMAnchor reports that we
		 * are not allowed to define the field on the class (which we get a handle to
		 * through the anchor too.)
		 */
		if (!BcmBootstrap.getBcmBootstrap().getBcmAnchor()
				.allowedToDefineClassFields()) {
			/*
			 * This Aspect manager assumes that Aspects are going to be registered for
			 * ids ranging from 0 up to some limit, so we just initialize the
			 * array to some initial value here.
			 */
			appClassEnabledFields = new int[DEFAULT_INITIAL_NUM_CLASSES];
			
			/*
			 * We need a lock to manage updates of this persistent variable.
			 */
			appClassEnabledFieldsLock = new Lock("HeapInstrumentationManager.appClassEnabledFieldsLock");			
		}		
	}
	
	HeapInstrumentationManager(AspectManagerBoot aspectManager) {
		super(aspectManager);

		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"HeapInstrumentationManager(AspectManagerBoot aspectManager)",
					aspectManager);

			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"HeapInstrumentationManager(AspectManagerBoot aspectManager)");
		}
	}
	
	String getFamilyName() {
		return "Heap";
	}
	
	public void defineAppInstrumentationEnableField(Class theClass, String fieldName) {
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"defineAppInstrumentationEnableField(Class theClass, String fieldName)",
					theClass, fieldName);			
		}

		super.defineAppInstrumentationEnableField(theClass, fieldName);
		
		/*
		 * Use aspect manager to register aspect now, if this is the 
		 * first time it was called.
		 */
		if (!registeredWithAspectManager) {
			// Registration happens once per instance, on the first field definition or mask set.
			AspectManagerBoot.getInstance().registerNewAspect("Heap",this);
			registeredWithAspectManager = true;
		}
		
		if (debugMidEnabled)
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"defineAppInstrumentationEnableField(Class theClass, String fieldName)");
	}
	
	public void enable(boolean enable) {
		// no-op for this aspect instrumentation manager
	}
	
	/*
	 * (non-Javadoc)
	 * @see IAspect#setInterestedPartiesString(int, int)
	 */	
	public void setInterestedPartiesString(int edgeInterestedPartiesString,
			int nestedInterestedPartiesString) {
		// no-op for this aspect instrumentation manager
	}
	

	/*
	 * (non-Javadoc)
	 * @see IAspect#setIAspectHelpers(IAspectHelper[])
	 */
	public void setIAspectHelpers(IAspectHelper[] aspectHelpers) {
		// no-op for this aspect instrumentation manager

	}
	
	public void registerTurboListener(ITurboAspectEventListener listener) {
		// no-op for this aspect instrumentation manager
		
	}
	
	public void deregisterTurboListener(ITurboAspectEventListener listener) {
		// no-op for this aspect instrumentation manager
		
	}
	
	public void setBlockedConsumers(int[] blockedConsumerInterestedPartyStrings) {
		// no-op for this aspect instrumentation manager
		
	}
	
	public void registerClassId(int classId) {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"registerClassId(int classId)",
					new Integer(classId));
		}	
		if (appClassEnabledFields != null) {
			/*
			 * If the size of the enabled field array is not larger than the
			 * classId passed in, we resize it.
			 */
			try {
				appClassEnabledFieldsLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME,true);
				try {
					int arrayLength = appClassEnabledFields.length;
					/*
					 * Keep doubling size until larger than classId
					 */
					while (classId >= arrayLength) {
						arrayLength = arrayLength * 2;
					}
					
					/*
					 * If we needed to expand it, then create a new one,
					 * copy over the values, and set it as the current one.
					 */
					if (arrayLength > appClassEnabledFields.length) {
						int[] newAppClassEnabledFields = new int[arrayLength];
						
						// The existing masks are copied before the volatile reference is swapped,
						// so readers see either the old array or a fully populated new one.
						System.arraycopy(appClassEnabledFields, 0, newAppClassEnabledFields, 0, appClassEnabledFields.length);
						
						appClassEnabledFields = newAppClassEnabledFields;
					}
				} finally {
					appClassEnabledFieldsLock.release();
				}
			} catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"registerClassId(int classId)",t);		
				}
			}
		}	
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this,
					"registerClassId(int classId)");
		}
		
	}

	void setConsumerMaskForClassId(int classId,int consumerMask) {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"setConsumerMaskForClassId(int classId, int consumerMask)",
					new Integer(classId), new Integer(consumerMask));
		}

			if (appClassEnabledFields != null) {

				try {
					appClassEnabledFieldsLock
							.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME,true);
					try {

						/*
						 * Register the class id first, to ensure that the
						 * appClassEnabledFields buffer is large enough.
						 */
						registerClassId(classId);
						
						// The classId must be non-negative; a negative id skips growth and fails
						// on this store, and the failure is only logged.
						appClassEnabledFields[classId] = consumerMask;

					} finally {
						appClassEnabledFieldsLock.release();
					}
				} catch (Throwable t) {
					if (traceLogger.isLogging(LogLevel.ERROR)) {
						traceLogger
								.exception(
										LogLevel.ERROR,
										this,
										"setConsumerMaskForClassId(int classId, int consumerMask)",
										t);
					}
				}
			}

			/*
			 * Use aspect manager to register aspect now, if this is the first
			 * time it was called.
			 */
			if (!registeredWithAspectManager) {
				AspectManagerBoot.getInstance().registerNewAspect(
						"Heap", this);
				registeredWithAspectManager = true;
			}

			if (debugMaxEnabled) {
				traceLogger
						.exit(
								LogLevel.DEBUG_MAX,
								this,
								"setConsumerMaskForClassId(int classId, int consumerMask)");
			}		
	}

	boolean allowedToDefineFieldsInClasses() {
		
		/*
		 * If no buffer of enabled values is in use, fields may be defined
		 * on each class, so we return true.
		 */
		if (appClassEnabledFields == null) {
			return true;
		} else {
			return false;
		}	
	}	
}
