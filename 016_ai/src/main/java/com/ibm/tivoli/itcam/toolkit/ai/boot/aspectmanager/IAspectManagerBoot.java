package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.List;

/**
 * Interface for the AspectManager. This interface defines methods for obtaining Arm tran data.
 */
public interface IAspectManagerBoot
{
	/**
	 * Interface used for retrieving aspect family info
	 */
	public interface IAspectFamilyInfo {
		/** The name of this aspect family */
		public String getFamilyName();
		/** The name of the application which defined this family */
		public String getDefiningApplication();
	}

   /** The RCS ID string */
   public static final String ID = "@(#)03 1.8.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAspectManagerBoot.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/9/08 19:07:44";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 151044,151612,159654,160441,162863,169178,183075,186199";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   // Constants -----------------------------------------------------------------------------------
   /**
    * Use this to signify interest in a aspect regardless of the grouping style of that aspect
    */
   public static final byte INTERESTED_TRAN_TYPE_DONTCARE    = -1;

   /**
    * Use this to signify interest *ONLY* in a non-nested aspect, NOT nested aspects
    */
   public static final byte INTERESTED_TRAN_TYPE_EDGE        = 1;

   /**
    * Use this to signify interest *ONLY* in nested aspects, NOT non-nested
    */
   public static final byte INTERESTED_TRAN_TYPE_NESTED      = 2;

   /**
    * Use this to signify interest in BOTH a nested and a non-nested aspect
    */
   public static final byte INTERESTED_TRAN_TYPE_BOTH        = 3;

   // Public --------------------------------------------------------------------------------------

   /**
    * Create an ARM transaction definition.
    *
    * @param tranId Transaction ID
    * @param tranName The human readable Transaction name
    * @param transactionID The callback ID
    * @param keyNameArrayStr A String array of key names
    * @param keyValueArrayStr A String array of key values
    * @param optionsArrayStr A String array of options
    */
   public IArmTranDefinition createArmTransactionDefinition(String tranId, String tranName, short transactionID,
                                                                 String keyNameArrayStr[], String keyValueArrayStr[],
                                                                 String optionsArrayStr[]);

   /**
    * Allows an interested party to block another consumer from getting notifications.
    */
   public void defineBlockedConsumer(int consumer);

   /**
    * Returns true when at least one aspect is registered in the named family, for example "JDBC".
    */
   public boolean isAspectRegisteredInFamily(String familyName);

   /**
    * Uses INTERESTED_TRAN_TYPE_DONTCARE when no tranType is given.
    */
   public void enableForFamily(boolean enable, String familyName, int consumerID);
   /**
    * consumerID is the bitmap ID returned by registerListener. tranType is one of the
    * INTERESTED_TRAN_TYPE constants, where BOTH (3) is EDGE (1) together with NESTED (2).
    */
   public void enableForFamily(boolean enable, String familyName, int consumerID, byte tranType);

   /**
    * Store that keeps per-thread transaction context across entry and exit.
    */
   public IThreadContextStore getThreadContextStore();


   /**
    * The boot layer holds no manager until these registrations run, so call them before using the
    * manager.
    */
   public void registerAspectManager(IAspectManager aspectManager);
   public void registerAspectManagerInterface(IAspectManagerInterface aspectManagerInterface);

   /**
    * Object names of the aspect MBeans, in the form returned by getObjectNameAsString.
    */
   public String[] getAspectObjectNames();


   /**
    * Looks up the transaction for the given method and class. Options are passed as a String
    * array, like optionsArrayStr in createArmTransactionDefinition.
    */
   public IArmTranWrapper getTransaction(String methodName, String className,
         String[] options);

   /**
    * Builds an instrumented application class for the given class
    * @param clazz - the class of the application class
    * @return An instrumented application class
    */
   public IInstrumentedApplicationClass defineInstrumentedClass(Class clazz);

   /**
    * Builds an instrumented application class with a specific class id
    * @param classId The client supplied class id
    * @param clazz - the class of the application class
    * @param instrumentedMethods  List of instrumented methods.
    * @return An instrumented application class
    */
   public IInstrumentedApplicationClass defineInstrumentedClass(int classId, Class clazz, EntryExitInstrumentationManager.AppMethodDef[] instrumentedMethods);

   /**
    * Builds an instrumented application class with a specific class id
    * @param classId The client supplied class id
    * @param className name of application class
    * @param instrumentedMethods  List of instrumented methods.
    * @return An instrumented application class
    */
   public IInstrumentedApplicationClass defineInstrumentedClass(int classId, String className, EntryExitInstrumentationManager.AppMethodDef[] instrumentedMethods);

   /**
    * Entry/exit tracing is switched on for each class ID, and events are sent to consumers
    * registered here.
    */
   public EntryExitInstrumentationManager getEntryExitManager();
   public void registerEntryExitConsumer(IEntryExitConsumer consumer);

   /**
    * Heap tracing follows the same pattern: enable it for each class ID, and register consumers to
    * receive the allocation events.
    */
   public HeapInstrumentationManager getHeapInstrumentationManager();
   public void registerHeapConsumer(IHeapConsumer consumer);

   /**
    * Count all entry/exits for for this class.
    */
   void enableEntryExitTrace(int classId);

   /**
    * Counterpart of enableEntryExitTrace, taking the same class ID.
    */
   void disableEntryExitTrace(int classId);

   /**
    * Count calls to new for this class.
    */
   void enableHeapTrace(int classId);

   /**
    * Counterpart of enableHeapTrace.
    */
   void disableHeapTrace(int classId);

	/**
	 * Gets the IAspectFamilyInfo for a class of the specified name.
	 */
	public IAspectFamilyInfo getAspectDefinitionForClass(String className);
	
	
	/**
	 * Gets a List of IAspectFamilyInfo objects.
	 */
	public List getAllAspectFamilyDefinitions();

   /**
    * Lock tracing follows the same pattern as entry/exit and heap tracing.
    */
   public LockInstrumentationManager getLockInstrumentationManager();
   public void enableLockTrace(int classId);
   public void disableLockTrace(int classId);
   public void registerLockConsumer(ILockConsumer consumer);

   /**
    * Each helper votes with a DECISION constant on whether a method should be instrumented.
    */
   public IAspectHelper[] getAspectHelpers();
   /**
    * Note that the parameter order is methodName first, then className, the same as
    * getTransaction.
    */
   public IArmTranDefinition getArmTransactionDefinition(String methodName, String className);

   /**
	 * Registers an aspect event listener that wants to perform a custom action when an aspect is
	 * configured using the turbo methodology
	 */
	public void registerTurboListener(ITurboAspectEventListener listener);

	/**
	 *  Deregister the turbo listener
	 */
	public void deregisterTurboListener(ITurboAspectEventListener listener);

    /**
     * Returns whether Turbo is enabled
     */
    public boolean turboModeEnabled();


    /**
     * Signals the start of a reconfiguration of aspects
     */
    public void startReconfiguration(ITransactionListener tranListener);

    /**
     * Signals that a reconfiguration of aspects has finished
     */
    public void reconfigurationFinished(ITransactionListener tranListener);

    /**
     * Notifies all listeners that the current transaction state cannot be trusted
     */
    public void notifyListenersTransactionCorrupt();

    /**
     * Notifies all listeners that the transaction state is OK
     */
    public void notifyListenersTransactionOK();

    /**
     * Records which class was instrumented for which family
     */
    public void registerInstrumentedClassForFamily(Class javaClass, String familyName);

    /**
     * Returns the ID for the given family name
     */
    public int getIdForFamily(String familyName);

    /**
     * Registers an aspect (a callback) of the named family with the aspect manager
     */
    public void registerNewAspect(String familyName, IAspect aspect);
}
