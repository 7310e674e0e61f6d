package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.LockException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A class of type InstrumentationManager is created for each "Application Instrumentation Family"
 * (i.e. group of consumers that are enabled or disabled as a group) that we need to support.
 */

public abstract class InstrumentationManager {
    /** Static copyright string. */
    public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor\n\n5724-L62\n\n(C) Copyright Sample Vendor 2004, 2008 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor\n";
    /** Static version string. */
    public static final String ID = "@(#)25 1.5.2.5 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/InstrumentationManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/08 12:53:14";
    /** Static maintenance string. */
    public static final String MAINT = "@(#) 153182,169178,169578,180473,180473,182926,183075,184174,185130,186199,189061,190669,190832,191225,193316";
    /** Static trace logger name. */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.boot.aspectmanager.InstrumentationManager";
    
    /** Trace logger field. */
    private static ITraceLogger traceLogger;
    /** Flag set when DEBUG_MIN tracing enabled. */
    private static boolean debugMinEnabled = false;
    /** Flag set when DEBUG_MID tracing enabled. */
    private static boolean debugMidEnabled = false;
    /** Flag set when DEBUG_MAX tracing enabled. */
    private static boolean debugMaxEnabled = false;
    
    /** 
     * protected field giving access to AspectManager singleton
     */
    protected AspectManagerBoot aspectManager;
    
    /**
     * list of all IAppInstrumentationConsumers that are registered with us
     */
    protected List registeredConsumers;
    /**
     * list of all IAppInstrumentationAspects that are registered with us
     */
    protected List registeredAspects;
    /**
     * count of how many times reconfigurationInProgress has been called without a corresponding
     * call to reconfigurationComplete.  While this is not 0, enablement changes are not passed on.
     */
    private int reconfigurationCount;
    /**
     * This hash map contains a mapping from classes to the names of the field in each class that
     * "enables" instrumentation for that class.  This is normally a bitmask.
     */ 
    protected WeakHashMap classEnablementFieldNames;
    /**
     * When true, the effective consumer mask of this family is always 0.
     */
    private boolean disabledForAllConsumers;
    /**
     * initial size of enabledConsumerIds array
     */
    private static final short INITIAL_ENABLED_CONSUMER_ARRAY_SIZE = 5;
    /**
     * array of IDs of consumers that are currently enabled
     */
    private int[] enabledConsumerIds;
    /**
     * index of the last used entry in the enabledConsumerIds array.  Value is -1 when array is empty.
     */
    private int consumerIdIndex;
    static boolean allowedToCreateNewFields;
    
    /**
     * reference to EntryExitInstrumentationManager, looked up lazily from the AspectManagerBoot singleton.
     * It is used to walk the instrumented classes and to define new instrumented classes.
     */
    private static EntryExitInstrumentationManager entryExitManager;
    
    /**
     * list of all InstrumentationManagers created so far; guarded by classLock.
     */
    static List listOfAllInstrumentationManagers = new ArrayList();
    
    /**
     * lock guarding listOfAllInstrumentationManagers and the walk over the instrumented classes.
     */
    static Lock classLock  = new Lock("InstrumentationManager class lock");
    /**
     * lock guarding this manager's consumers, aspects, enabled consumer ids and reconfiguration state.
     */
    Lock objectLock;
    
    /**
     * The default initial size of the classId array.
     */
    private static final int DEFAULT_INITIAL_CLASSID_ARRAY_SIZE = 500;

// beginCodeCoverageExclude
    static
    {     
        // The debug flags start as false and are updated by the callback once the real logger is
        // ready. Until then, entry and exit tracing is skipped.
        traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient(){
            public void notifyTraceLoggerInitialized(ITraceLogger logger) {
                synchronized (InstrumentationManager.class) {
                    debugMinEnabled = logger.isLogging(LogLevel.DEBUG_MIN);
                    debugMidEnabled = logger.isLogging(LogLevel.DEBUG_MID);
                    debugMaxEnabled = logger.isLogging(LogLevel.DEBUG_MAX);
                }
            }
        });
        // This waits at most 100 ms for the logger, so the debug flags are more likely to be set
        // before first use. The wait does not block class initialization for longer than that.
        traceLogger.waitForLogToInitialize(100L);
        BcmBootstrap.registerProductClass(InstrumentationManager.class);
        // This is read once, at class load, from the bootstrap anchor.
        allowedToCreateNewFields = BcmBootstrap.getBcmBootstrap().getBcmAnchor().
                                            allowedToDefineClassFields();
    }
// endCodeCoverageExclude

    /**
     * Constructor.  Adds the new manager to the list of all InstrumentationManagers.
     */
    InstrumentationManager(AspectManagerBoot aspectManager)
    {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "InstrumentationManager(AspectManager aspectManager)",aspectManager);
        }
        
        this.aspectManager = aspectManager;
        registeredConsumers = new ArrayList();
        registeredAspects = new ArrayList();
        // getFamilyName() is abstract and is called from the constructor, so subclass fields are
        // not yet initialized when it runs.
        objectLock = new Lock("InstrumentationManager lock for family " + 
                    getFamilyName());
        enabledConsumerIds = new int[INITIAL_ENABLED_CONSUMER_ARRAY_SIZE];
        consumerIdIndex = -1;
        classEnablementFieldNames = new WeakHashMap();
        
        // Registration in the global list is best effort. If classLock fails, the manager still
        // exists but is skipped by notifyAllIMsOfNewInstrumentedClass.
        try {
            classLock.obtainExclusive();
            try {
                listOfAllInstrumentationManagers.add(this);
            } finally {
                classLock.release();
            }
        } catch (Throwable t) {
            if(traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"InstrumentationManager(AspectManager aspectManager)",t);
            }
        }
        
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "InstrumentationManager(AspectManager aspectManager)");
        }
        
    }
    
    /**
     * register an instance of an AppInstrumentationConsumer (aka instrumentation consumer) with us.  We define the consumers to any aspects that we currently know about
     */
    void registerConsumer(IAppInstrumentationConsumer newConsumer) {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,"registerConsumer(IAppInstrumentationConsumer newConsumer)",newConsumer);
        }
        
        try {
            objectLock.obtainExclusive();
            try {
                registeredConsumers.add(newConsumer);
                
                // tell anybody who needs to know about the consumers about all of the consumers
                for (Iterator iter = registeredAspects.iterator(); iter.hasNext();) {
                    IAppInstrumentationAspect nextAspect = (IAppInstrumentationAspect)iter.next();
                    // Every aspect receives the whole list again, not just the new consumer, and
                    // it receives the live list object.
                    nextAspect.defineConsumers(registeredConsumers);
                }
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"registerConsumer(IAppInstrumentationConsumer newConsumer)",t);
            }
        }
        
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,"registerConsumer(IAppInstrumentationConsumer newConsumer)");
        }
    }
    
    /**
     * Method to enable tracing for a given consumer.  If it's not already enabled, add it to our
     * list of enabled consumers.  Finally, notify our subclass about the change.
     */
    void enableTrace(int consumerId)
    {
        if (debugMinEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MIN,this,"enableTrace(int consumerId)",new Integer(consumerId));
        }
        
        try {
            objectLock.obtainExclusive();
            try {
                int i = 0;
                
                // see if we're currently in our enabled list.  If not, add us
                while (i <= consumerIdIndex && enabledConsumerIds[i] != consumerId) {
                    ++i;
                }
                
                if (i > consumerIdIndex) {
                    // not found, so add us
                    if (consumerIdIndex == enabledConsumerIds.length-1) {
                        // out of room, make the array bigger
                        int[] newConsumerIds = new int[enabledConsumerIds.length*2];
                        System.arraycopy(enabledConsumerIds,0,newConsumerIds,0,consumerIdIndex+1);
                        enabledConsumerIds = newConsumerIds;
                    }
                    
                    // now we've got room, so increment index and put us in the array
                    enabledConsumerIds[++consumerIdIndex] = consumerId;
                }
                
                // While a reconfiguration is outstanding, only the enabled list is updated.
                // reconfigurationComplete() later re-enables the family for every id in the list
                // and resets the masks, so this change is not lost.
                if (reconfigurationCount == 0) {
                    // enable the family for this consumer
                    aspectManager.enableForFamily(true, getFamilyName(), consumerId);
                    
                    // now reset the defined-classes enablement masks
                    resetClassEnablementMasks();
                }
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if(traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"enableTrace(int consumerId)",t);
            }
        }
        
        if (debugMinEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MIN,this,"enableTrace(int consumerId)");
        }
        
    }

    /**
     * reset the class enablement masks for the classes we've already enabled
     */
    private void resetClassEnablementMasks()
    {
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX,this," resetClassEnablementMasks()");
        }
        
        try {
            objectLock.obtainShared();
            try {
                
                // There are two ways to publish the mask. Either a static field named per class is
                // written, or the mask is pushed to every instrumented class id when fields cannot
                // be added to classes.
                if (allowedToDefineFieldsInClasses()) {
                    for (Iterator iter = classEnablementFieldNames.entrySet().iterator(); iter.hasNext();) {
                        Map.Entry mapEntry = (Map.Entry)iter.next();
                        Class theClass = (Class)mapEntry.getKey();
                        String fieldName = (String)mapEntry.getValue();
                        setClassEnabledField(theClass,fieldName);
                    }
                } else {
                    // we're not allowed to put fields in classes, so do this the hard way...walk through
                    // all classes we know about and update them with our new effective consumer mask
                    
                    int finalConsumerMask;

                    // The mask is computed once, before classLock is taken, so that every class in
                    // the walk gets the same value.
                    finalConsumerMask = getInstrumentedClassConsumerMask();                    
                
                    // Lock order here is objectLock, then classLock. Code that takes them in the
                    // opposite order could deadlock against this.
                    classLock.obtainShared();
                    try {
                        
                        // The lookup is lazy and unsynchronized. Concurrent callers may each
                        // perform it, which only repeats the same assignment.
                        if (entryExitManager == null) {
                            entryExitManager = AspectManagerBoot.getInstance().getEntryExitManager();
                        }
                        
                        for (Iterator iter = entryExitManager.getInstrumentedClassIterator(); iter.hasNext();) {
                            IInstrumentedApplicationClass next = (IInstrumentedApplicationClass)iter.next();
                            setConsumerMaskForClassId(next.getClassId(),finalConsumerMask);
                        }
                    } finally {
                        classLock.release();
                    }
                }
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this," resetClassEnablementMasks()",t);
            }
        }
        
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX,this," resetClassEnablementMasks()");
        }
        
    }

    /**
     * Method to disable tracing for a given consumer.  If it's currently enabled, remove it from our
     * list of enabled consumers.  Finally, notify our subclass about the change.
     */
    void disableTrace(int consumerId)
    {
        if (debugMinEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MIN,this,"disableTrace(int consumerId)",new Integer(consumerId));
        }
        
        try {
            objectLock.obtainExclusive();
            try {
                int i = 0;
                
                // see if we're currently in our enabled list.  If so, remove us
                while (i <= consumerIdIndex) {
                    if (enabledConsumerIds[i] != consumerId) {
                        ++i;
                    } else {
                        // found it, remove it
                        if (i < consumerIdIndex) {
                            // shift elements above down one each
                            System.arraycopy(enabledConsumerIds,i+1,enabledConsumerIds,i,consumerIdIndex-i);
                        }
                        consumerIdIndex--;
                        break;  // get out of loop
                    }
                }
                
                // Same rule as in enableTrace. During a reconfiguration the id is only removed
                // from the list, and it will not be re-enabled when the reconfiguration completes.
                if (reconfigurationCount == 0) {
                    // disable the family for this consumer
                    aspectManager.enableForFamily(false, getFamilyName(), consumerId);
                    
                    // now reset the defined-classes enablement masks
                    resetClassEnablementMasks();
                }
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if(traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"disableTrace(int consumerId)",t);
            }
        }
        
        if (debugMinEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MIN,this,"disableTrace(int consumerId)");
        }
        
    }
    
    
    /**
     * Gets a string value that contains the family name for this instrumentation manager.
     */
    abstract String getFamilyName();
    
    /**
     * Registers an aspect with us and gives it the current list of registered consumers.  Returns
     * true if the aspect was registered.
     */
    public boolean registerAspect(IAppInstrumentationAspect newAspect) {
        if (debugMinEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MIN,this,"registerAspect(IAppInstrumentationAspect newAspect)",newAspect);
        }
        
        boolean bReturn = false;
        
        try {
            objectLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME,true);
            try {
                registeredAspects.add(newAspect);
                
                // give the aspect the current list of consumers
                newAspect.defineConsumers(registeredConsumers);
                
                bReturn = true;
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if(traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"registerAspect(IAppInstrumentationAspect newAspect)",t);
            }
        }
        
        if (debugMinEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MIN,this,"registerAspect(IAppInstrumentationAspect newAspect)",bReturn);
        }
        
        return(bReturn);
    }
    
    
    /**
     * notification that a reconfiguration has started.  On the first of nested calls the family is
     * disabled for all enabled consumers and every registered consumer is notified.
     * Each call must be matched by a reconfigurationComplete() call.
     */
    public void reconfigurationInProgress()
    {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,"reconfigurationInProgress()");
        }   
        
        try {
            objectLock.obtainExclusive();
            try {
                reconfigurationCount++;
                // Only the first of nested calls disables and notifies. Later calls just raise the
                // count, so consumers see a single reconfigurationInProgress for each matching
                // outermost pair.
                if (reconfigurationCount == 1) {
                    // disable the family for every enabled consumer
                    for (int i = 0; i <= consumerIdIndex; i++) {
                        aspectManager.enableForFamily(false, getFamilyName(), enabledConsumerIds[i]);
                    }
                    // and notify all of the consumers that they should reconfigure
                    for (Iterator iter = registeredConsumers.iterator(); iter.hasNext();) {
                        IAppInstrumentationConsumer nextConsumer = (IAppInstrumentationConsumer)iter.next();
                        nextConsumer.reconfigurationInProgress();
                    }
                }
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if(traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"reconfigurationInProgress()",t);
            }
        }
        
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,"reconfigurationInProgress()");
        }    
    }
    
    /**
     * reverse of reconfigurationInProgress.  When the last outstanding reconfiguration completes,
     * the consumers are notified, the family is re-enabled for the enabled consumers and the
     * class enablement masks are reset.
     */
    public void reconfigurationComplete()
    {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,"reconfigurationComplete()");
        }   
        
        try {
            objectLock.obtainExclusive();
            try {
                // Calls must be balanced. An extra call makes the count negative. After that, no
                // later count reaches 0 through this path, and enableTrace/disableTrace stop
                // passing changes on.
                --reconfigurationCount;
                if (reconfigurationCount == 0) {
                    // Consumers are told to finish before the family is re-enabled. This is the
                    // reverse of the order used in reconfigurationInProgress(), where the family
                    // is disabled first.
                    for (Iterator iter = registeredConsumers.iterator(); iter.hasNext();) {
                        IAppInstrumentationConsumer nextConsumer = (IAppInstrumentationConsumer)iter.next();
                        nextConsumer.reconfigurationComplete();
                    }
                    
                    for (int i = 0; i <= consumerIdIndex; i++) {
                        aspectManager.enableForFamily(true, getFamilyName(), enabledConsumerIds[i]);
                    }
                    
                    resetClassEnablementMasks();
                }
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if(traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"reconfigurationComplete()",t);
            }
        }
 
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,"reconfigurationComplete()");
        }       
    }
    
    /**
     * define the name of a static field in the given class to be dynamically updated with the
     * consumer enablement mask.
     */
    public void defineAppInstrumentationEnableField(Class theClass, String fieldName)
    {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,"defineAppInstrumentationEnableField(Class theClass, String fieldName)",theClass,fieldName);
        }
        
        try {
            objectLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME,true);
            try {
                // The WeakHashMap holds the class key weakly, so an unloaded class drops out of
                // later mask resets. Redefining a class replaces its field name.
                classEnablementFieldNames.put(theClass,fieldName);
                // The field is written right away, so the class sees the current mask without
                // waiting for the next enablement change.
                setClassEnabledField(theClass,fieldName);
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if(traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"defineAppInstrumentationEnableField(Class theClass, String fieldName)",t);
            }
        }
        
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,"defineAppInstrumentationEnableField(Class theClass, String fieldName)");
        }    
    }

    /**
     * return the effective consumer mask for the family as a whole
     */
    protected int getInstrumentedClassConsumerMask()
    {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,"getInstrumentedClassConsumerMask()");       
        }
        
        int consumerMask = 0;
        
        // A family disabled for all consumers always reports 0, whatever consumers are enabled.
        if (!disabledForAllConsumers) {        
            
            try {
                // This is a timed, shared acquisition. Other methods call this while already
                // holding objectLock exclusively (enableTrace through resetClassEnablementMasks),
                // so the lock has to allow that re-entry, or the timeout leads to the unlocked
                // path below.
                objectLock.obtainShared(AspectManagerBoot.WAIT_FOR_LOCK_TIME,true);
                try                     
                {
                    for(int i = 0; i <= consumerIdIndex;i++) {
                        // The effective mask is the bitwise OR of all enabled consumer ids, so
                        // each id is expected to be a distinct bit. For example, ids 1, 4 and 8
                        // give a mask of 13, and an empty list (consumerIdIndex of -1) gives 0.
                        consumerMask = consumerMask | enabledConsumerIds[i];
                    }
                } finally {
                    objectLock.release();
                }
            } catch (LockException le) {
                // lock not available in time, so compute the mask without locking
                if (debugMinEnabled) {
                     traceLogger.log(LogLevel.DEBUG_MIN,this,"getInstrumentedClassConsumerMask()","Unable to acquire lock: " +
                                      objectLock.toString() + " because " + le.toString() +
                                                ".  Will obtain consumerMask without locking");
                }
                
                // Restart from 0 so that a partial result from the locked attempt is not reused.
                // This read is unlocked, so it may see the array while enableTrace or disableTrace
                // is changing it. A stale or partly updated mask is accepted here rather than
                // blocking the caller.
                consumerMask = 0;
                try {
                    for(int i = 0; i <= consumerIdIndex;i++) {
                        consumerMask = consumerMask | enabledConsumerIds[i];
                    }
                } catch (Throwable t) {
                    if(traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR,this,"getInstrumentedClassConsumerMask()",t);
                    }
                }
            }catch (Throwable t) {
                if(traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR,this,"getInstrumentedClassConsumerMask()",t);
                }
            } 
        }
        
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,"getInstrumentedClassConsumerMask()",consumerMask);
        }    
        
        return(consumerMask);
    }
    
    /**
     * update a static int field found in the class specified in the defineAppInstrumentationEnableField()
     * call with the consumer enablement mask.  This allows a rewritten class to do a fast bit-test
     * for enablement
     */
    protected void setClassEnabledField(Class theClass, String fieldName)
    {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,"setClassEnabledField(Class theClass, String fieldName)",theClass,fieldName);
        }
        
            // The mask is read before the field write. A write failure is reported to BcmBootstrap
            // as well as the trace log, and it is not rethrown.
            int finalConsumerMask = getInstrumentedClassConsumerMask();
            
            try {
                aspectManager.setClassIntField(theClass,fieldName,finalConsumerMask);
            } catch (Throwable t) {
                BcmBootstrap.exceptionOccurred(this.getClass(), "setClassEnabledField(Class theClass, String fieldName)", t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR,this,"setClassEnabledField(Class theClass, String fieldName)",t);
                }
            }

        
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,"setClassEnabledField(Class theClass, String fieldName)");
        }    
    }
    
    /**
     * register the given class id with this instrumentation manager.
     */
    public abstract void registerClassId(int classId);
    
    /**
     * tell our aspect to reset the application instrumentation mask for the specified class.
     */
    abstract void setConsumerMaskForClassId(int classId, int consumerMask);

    /**
     * tells whether enablement fields may be defined in classes; if not, masks are set per class id.
     */
    abstract boolean allowedToDefineFieldsInClasses();
    
    /**
     * define a class as being instrumented by passing its id, name, method definitions and class loader
     * on to the EntryExitInstrumentationManager.
     */
    public static void defineInstrumentedClass(int classId, String className, EntryExitInstrumentationManager.AppMethodDef[] methodDefs, ClassLoader classLoader) {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID, InstrumentationManager.class, "defineInstrumentedClass(int classId, String className, EntryExitInstrumentationManager.AppMethodDef[] methodDefs, ClassLoader classLoader)",new Object[]{new Integer(classId),className,methodDefs,classLoader});       
        }
      try {
          if (entryExitManager == null) {
              entryExitManager = AspectManagerBoot.getInstance().getEntryExitManager();
          }
          
          // The manager can still be null this early, for example before AspectManagerBoot has
          // created it. In that case the definition is silently dropped.
          if (entryExitManager != null){
              entryExitManager.defineInstrumentedClass(classId, className, classLoader, methodDefs);
          }
      } catch (Throwable t) {
          if (traceLogger.isLogging(LogLevel.ERROR)) {
              traceLogger.exception(LogLevel.ERROR, InstrumentationManager.class, "defineInstrumentedClass(int classId, String className, EntryExitInstrumentationManager.AppMethodDef[] methodDefs, ClassLoader classLoader)", t);
          }
      }
      
      if (debugMidEnabled) {
          traceLogger.exit(LogLevel.DEBUG_MID, InstrumentationManager.class, "defineInstrumentedClass(int classId, String className, EntryExitInstrumentationManager.AppMethodDef[] methodDefs, ClassLoader classLoader)");
      }    
  }

    /**
     * when a new class id is defined, we need to make sure all of the IMs set the correct
     * instrumentation mask for the class.  The list of IMs is copied under the classLock.
     */
    static void notifyAllIMsOfNewInstrumentedClass(int classId) throws Exception
    { 
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, InstrumentationManager.class, "notifyAllIMsOfNewInstrumentedClass(int classId)",new Integer(classId));
        }
        
        // The list is copied under classLock, and the per-manager work runs after release. This
        // way, setConsumerMaskForClassId and the objectLock taken in
        // getInstrumentedClassConsumerMask are never held together with classLock in this order.
        InstrumentationManager[] arrayOfIMs = null;
        
        // Unlike most methods here, a lock failure is thrown to the caller instead of being
        // logged.
        classLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME,true);
        try {
            arrayOfIMs = new InstrumentationManager[listOfAllInstrumentationManagers.size()];
            listOfAllInstrumentationManagers.toArray(arrayOfIMs);
        } finally {
            classLock.release();
        }
        
        // now have every IM set its effective consumer mask for the new class ID
        for (int i = 0; i < arrayOfIMs.length; i++) {
            // Each manager's own mask is applied to the new class id, so a class defined after an
            // enable or disable still gets the current state.
            int finalConsumerMask = arrayOfIMs[i].getInstrumentedClassConsumerMask();
            arrayOfIMs[i].setConsumerMaskForClassId(classId,finalConsumerMask);
        }
        
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, InstrumentationManager.class, "notifyAllIMsOfNewInstrumentedClass(int classId)");
        }
    }
}
