package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instrumentation manager for the entry/exit family of consumers.
 */
public class EntryExitInstrumentationManager extends InstrumentationManager {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + "5724-L62\n\n" + "(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)97 1.5.2.9 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/EntryExitInstrumentationManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/08 12:53:12";
    public static final String MAINT = "@(#) 151044,165187,169134,180473,183075,185130,186199,186551,186762,F188543,189061,190669,190832,191225,191497,191579,192412,193316";

    public static final String TRACE_LOGGER="CYN.trc.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager";
    static ITraceLogger traceLogger;
    static boolean debugMinEnabled = false;
    static boolean debugMidEnabled = false;
    static boolean debugMaxEnabled = false;
    private static int DEFAULT_INITIAL_NUM_CLASSES = 500;

    static {
        traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
            public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
                // The flags are set from the logger's callback thread, so they are updated under
                // the class monitor. Readers elsewhere read them without synchronization and may
                // briefly see the old values.
                synchronized (EntryExitInstrumentationManager.class) {
                    debugMinEnabled = traceLogger.isLogging(LogLevel.DEBUG_MIN);
                    debugMidEnabled = traceLogger.isLogging(LogLevel.DEBUG_MID);
                    debugMaxEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
                }
            }
        });
        //  Give trace logger a chance to initialize.
        traceLogger.waitForLogToInitialize(100);
        BcmBootstrap.registerProductClass(EntryExitInstrumentationManager.class);
        // The shared enabled-fields array and its lock are created only when classes may not be
        // given their own fields. Elsewhere a null array means "fields allowed", so
        // allowedToDefineFieldsInClasses, registerClassId and setConsumerMaskForClassId all depend
        // on this null/non-null state.
        if (!BcmBootstrap.getBcmBootstrap().getBcmAnchor().allowedToDefineClassFields()) {
            appClassEnabledFields = new int[DEFAULT_INITIAL_NUM_CLASSES];
            appClassEnabledFieldsLock = new Lock("EntryExitInstrumentationManager.appClassEnabledFieldsLock");
        }
    }

    /**
     * Iterates over a copy of the monitored classes taken at construction, so the caller can
     * iterate without holding objectLock. Classes defined or unloaded afterwards are not
     * reflected. An index of -1 marks an iterator with no elements.
     */
    private class InstrumentedClassIterator implements Iterator {

        private IInstrumentedApplicationClass[] classRefArray;
        private int index;

        InstrumentedClassIterator() {
            if (classUnloadMonitor != null) {
                try {
                    //  Take a snapshot of the monitored classes so that we do not keep a lock on the
                    //  main AI data structures when user iterates over the instrumented objects.
                    objectLock.obtainShared();
                    try {
                        classRefArray = new IInstrumentedApplicationClass[classUnloadMonitor.instrumentedClassHashSet.size()];
                        classUnloadMonitor.instrumentedClassHashSet.toArray(classRefArray);
                        index = 0;
                    } finally {
                        objectLock.release();
                    }
                } catch (Throwable t) {
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this, "InstrumentedClassIterator()", t);
                    }
                    //  Mark iterator exhausted
                    index = -1;
                }
            } else {
                //  Mark iterator exhausted
                index = -1;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            // index -1 also guards the case where classRefArray was never assigned, so
            // classRefArray.length is never reached while it is null.
            if ((index >= 0) && (index < classRefArray.length)) {
                return true;
            }
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Iterator#next()
         */
        public Object next() {
            // next returns null when exhausted, rather than throwing NoSuchElementException as the
            // Iterator contract specifies.
            Object returnObject = null;
            if (hasNext()) {
                returnObject = classRefArray[index++];
            }
            return returnObject;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    public static class AppMethodDef {

        public int methodId;
        public String methodName;
        public String methodSignature;

        public AppMethodDef(int methodId, String methodName, String methodSignature) {
            this.methodId = methodId;
            this.methodName = methodName;
            this.methodSignature = methodSignature;
        }

    }

    /**
     * Holds a class definition that could not be completed yet, so it can be retried when the next
     * consumer registers. When theClass is set, className and classLoader are unused; when it is
     * null, the retry goes through the name and loader path.
     */
    private class PendingAppClassDef {

        int classId;
        Class theClass;
        String className;
        AppMethodDef[] methodDefs;
        ClassLoader classLoader;

        PendingAppClassDef(int classId, String className, ClassLoader classLoader, AppMethodDef[] methodDefs) {
            this.classId = classId;
            this.className = className;
            this.methodDefs = methodDefs;
            this.classLoader = classLoader;
        }

        PendingAppClassDef(int classId, Class theClass, AppMethodDef[] methodDefs) {
            this.classId = classId;
            this.theClass = theClass;
            this.methodDefs = methodDefs;
        }

    }

    /**
     * Finishes a name-and-loader class definition on the background request thread. process always
     * returns true, including after a failure that has been logged.
     */
    private class DefineInstrumentedClassRequest extends AspectManagerBoot.BackgroundRequest {

        private int classId;
        private String className;
        private AppMethodDef[] methodDefs;
        private ClassLoader classLoader;

        DefineInstrumentedClassRequest(int classId, String className, ClassLoader classLoader, AppMethodDef[] methodDefs) {
            if (debugMaxEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "DefineInstrumentedClassRequest(int classId, String className, ClassLoader classLoader, AppMethodDef[] methodDefs)", new Object[] {
                        new Integer(classId), className, classLoader, methodDefs });
            }
            this.classId = classId;
            this.className = className;
            this.classLoader = classLoader;
            this.methodDefs = methodDefs;
            if (debugMaxEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "DefineInstrumentedClassRequest(int classId, String className, ClassLoader classLoader, AppMethodDef[] methodDefs)");
            }
        }

        /*
         * @see AspectManagerBoot.BackgroundRequest#process()
         */
        boolean process() {
            if (debugMaxEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "DefineInstrumentedClassRequest.process()");
            }
            IInstrumentedApplicationClass newClass = null;
            try {
                objectLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
                try {
                    newClass = aspectManager.defineInstrumentedClass(classId, className, this.methodDefs);
                    if (newClass != null) {
                        //  If the class has any instrumented methods, monitor it for unload if possible.  If
                        //  unable to monitor for some reason, don't notify any consumers about the class and
                        //  log a message.
                        if (newClass.getMethods().size() > 0) {
                            // Consumers are notified only for classes with at least one
                            // instrumented method that are now monitored for unload, so each
                            // registerClass can later be paired with a classUnload.
                            boolean monitorOK = monitorClassForUnload(this.classLoader, newClass);
                            if (monitorOK) {
                                notifyRegisteredConsumersAboutClass(newClass);
                            } else {
                                if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                                    traceLogger.log(LogLevel.DEBUG_MIN, this, "DefineInstrumentedClassRequest.process()", "Entry/exit consumers were not notified about instrumented class " + newClass.getClassName()
                                            + " because class could not be monitored for unload");
                                }
                            }
                        }
                    } else {
                        //  Class could not be defined yet.  Queue to try again when the next
                        //  consumer registers.
                        pendingClasses.add(new PendingAppClassDef(classId, this.className, this.classLoader, this.methodDefs));
                    }
                } finally {
                    objectLock.release();
                }
            } catch (OutOfMemoryError oome) {
                //  Report the memory shortage and carry on.
                if (memoryMonitor != null) {
                    memoryMonitor.notifyMemoryShortage();
                }
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "DefineInstrumentedClassRequest.process()", oome);
                }
            } catch (Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "DefineInstrumentedClassRequest.process()", t);
                }
            }
            if (debugMaxEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "DefineInstrumentedClassRequest.process()", true);
            }
            return true;
        }

    }

    private ClassUnloadMonitor classUnloadMonitor;
    private ArrayList pendingClasses;
    public static volatile int[] appClassEnabledFields;
    private static Lock appClassEnabledFieldsLock;
    private IMemoryMonitor memoryMonitor;

    EntryExitInstrumentationManager(AspectManagerBoot aspectManager) {
        super(aspectManager);
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "EntryExitInstrumentationManager(AspectManagerBoot aspectManager)", aspectManager);
        }
        this.pendingClasses = new ArrayList();

        //  Get handle to the memory monitor service
        BcmBootstrap bcmBootstrap = BcmBootstrap.getBcmBootstrap();
        memoryMonitor = (IMemoryMonitor) bcmBootstrap.obtainServiceProvider(IMemoryMonitor.class.getName());

        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "EntryExitInstrumentationManager(AspectManagerBoot aspectManager)");
        }
    }

    /*
     * @see InstrumentationManager#registerConsumer(IAppInstrumentationConsumer)
     */
    void registerConsumer(IAppInstrumentationConsumer newConsumer) {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "registerConsumer(IEntryExitConsumer newConsumer)", newConsumer);
        }
        try {
            objectLock.obtainExclusive();
            try {
                // Do all the pending calls to defineInstrumentedClass
                if (pendingClasses.size() > 0) {
                    // The list is swapped before replay because each replay may add the class back
                    // to pendingClasses if it still cannot be defined. Iterating the old list
                    // avoids a concurrent modification and keeps the retry to a single pass.
                    ArrayList oldPendingClasses = pendingClasses;
                    pendingClasses = new ArrayList();
                    for (Iterator iter = oldPendingClasses.iterator(); iter.hasNext();) {
                        Object queueObject = iter.next();
                        // WeakReference entries come from defineInstrumentedClass(Class), where
                        // only a weak reference is held so that a pending entry does not keep the
                        // class from unloading.
                        if (queueObject instanceof WeakReference) {
                            //  Queued by defineInstrumentedClass(Class)
                            WeakReference refToClass = (WeakReference) queueObject;
                            Class actualClass = (Class) refToClass.get();
                            if (actualClass != null) {
                                defineInstrumentedClass(actualClass);
                                //  If class was already gone, pending definition is skipped
                            }
                        } else {
                            //  Queued by one of the class ID based definitions
                            PendingAppClassDef pendingClassDef = (PendingAppClassDef) queueObject;
                            if (pendingClassDef.theClass != null) {
                                //  Pending from defineInstrumentedClass(int, Class, AppMethodDef[])
                                defineInstrumentedClass(pendingClassDef.classId, pendingClassDef.theClass, pendingClassDef.methodDefs);
                            } else {
                                //  Pending from the background class definition request
                                defineInstrumentedClass(pendingClassDef.classId, pendingClassDef.className, pendingClassDef.classLoader, pendingClassDef.methodDefs);
                            }
                        }
                    }
                }
                //  Register the consumer
                super.registerConsumer(newConsumer);
                // The cast assumes this manager only ever receives entry/exit consumers. Any other
                // type throws ClassCastException, which is logged by the outer catch after
                // super.registerConsumer has already run.
                IEntryExitConsumer eeConsumer = (IEntryExitConsumer) newConsumer;

                //  Send the consumer all classes that are being monitored
                if (classUnloadMonitor != null) {
                    // Every class that is already monitored for unload is sent to the new
                    // consumer, so a consumer that registers late still sees classes loaded
                    // earlier.
                    for (Iterator iter = classUnloadMonitor.getIteratorForMonitoredClasses(); iter.hasNext();) {
                        IInstrumentedApplicationClass nextClass = (IInstrumentedApplicationClass) iter.next();
                        if (debugMidEnabled) {
                            traceLogger.log(LogLevel.DEBUG_MID, this, "registerConsumer(IEntryExitConsumer newConsumer)", getAppClassRegistrationLogMessage(eeConsumer, nextClass, "class load"));
                        }
                        eeConsumer.registerClass(nextClass);
                    }
                }
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "registerConsumer(IEntryExitConsumer newConsumer)", t);
            }
        }
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "registerConsumer(IEntryExitConsumer newConsumer)");
        }
    }

    public void defineInstrumentedClass(final Class actualClass) {
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "defineInstrumentedClass(final Class actualClass)", actualClass);
        }

        try {
            objectLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
            try {
                IInstrumentedApplicationClass newClass = aspectManager.defineInstrumentedClass(actualClass);
                if (newClass != null) {
                    //  If the class has any instrumented methods, monitor it for unload if possible.  If
                    //  unable to monitor for some reason, don't notify any consumers about the class and
                    //  log a message.
                    if (newClass.getMethods().size() > 0) {
                        boolean monitorOK = monitorClassForUnload(actualClass, newClass);
                        if (monitorOK) {
                            //  Notify any registered consumers about the new class
                            for (Iterator iter = registeredConsumers.iterator(); iter.hasNext();) {
                                IEntryExitConsumer nextConsumer = (IEntryExitConsumer) iter.next();
                                if (debugMidEnabled) {
                                    traceLogger.log(LogLevel.DEBUG_MID, this, "defineInstrumentedClass(final Class actualClass)", getAppClassRegistrationLogMessage(nextConsumer, newClass, "class load"));
                                }
                                nextConsumer.registerClass(newClass);
                            }
                        } else {
                            if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                                traceLogger.log(LogLevel.DEBUG_MIN, this, "defineInstrumentedClass(final Class actualClass)", "Entry/exit consumers were not notified about instrumented class " + newClass.getClassName()
                                        + " because class could not be monitored for unload");
                            }
                        }
                    }
                } else {
                    //  Class could not be defined yet.  Queue to try again when the next
                    //  consumer registers.
                    pendingClasses.add(new WeakReference(actualClass));
                }
            } finally {
                objectLock.release();
            }
        } catch (OutOfMemoryError oome) {
            //  Report the memory shortage and carry on.
            if (memoryMonitor != null) {
                memoryMonitor.notifyMemoryShortage();
            }
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "defineInstrumentedClass(final Class actualClass)", oome);
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "defineInstrumentedClass(final Class actualClass)", t);
            }
        }
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "defineInstrumentedClass(final Class actualClass)");
        }
    }

    String getFamilyName() {
        return "EntryExit";
    }

    void notifyClassUnloaded(IInstrumentedApplicationClass theClass) {
        if (debugMidEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "notifyClassUnloaded(IInstrumentedApplicationClass theClass)", theClass);
        }
        try {
            // The shared lock lets unload notification run concurrently with other readers while
            // still excluding definitions and registrations.
            objectLock.obtainShared();
            try {
                for (Iterator iter = registeredConsumers.iterator(); iter.hasNext();) {
                    IEntryExitConsumer nextConsumer = (IEntryExitConsumer) iter.next();
                    if (debugMidEnabled) {
                        traceLogger.log(LogLevel.DEBUG_MID, this, "notifyClassUnloaded(IInstrumentedApplicationClass theClass)", getAppClassRegistrationLogMessage(nextConsumer, theClass, "class unload"));
                    }
                    nextConsumer.classUnload(theClass);
                }
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "notifyClassUnloaded(IInstrumentedApplicationClass theClass)", t);
            }
        }
        if (debugMidEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "notifyClassUnloaded(IInstrumentedApplicationClass theClass)");
        }
    }

    /**
     * Returns an <code>Iterator</code> object which, when used, will iterate over all instrumented classes currently monitored. Note that iterator should not be kept for longer than necessary since it will implicitly have a
     * reference to all instrumented classes in its snapshot.
     * 
     * @return an <code>Iterator</code> object whose <code>next()</code> method return <code>IInstrumentedApplicationClass</code>
     */
    public Iterator getInstrumentedClassIterator() {
        return new InstrumentedClassIterator();
    }

    /**
     * Defines an application class which is loading, given its name and class loader instead of a Class object.
     * The definition is finished by a background request.
     * 
     * @param classId ID of this class, passed on to the consumers.  A value zero or greater first gets space
     * reserved in all instrumentation managers.
     * @param className Name of the class being defined
     * @param classLoader Class loader that loaded the class
     * @param methodDefs Array of AppMethodDef objects containing information about methods that should be instrumented.
     */
    void defineInstrumentedClass(int classId, String className, ClassLoader classLoader, AppMethodDef[] methodDefs) {
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "defineInstrumentedClass(int classId, String className, ClassLoader classLoader, AppMethodDef[] methodDefs)", new Object[] {
                    new Integer(classId), className, classLoader, methodDefs });
        }
        try {
            // A negative classId skips reserving a slot and is still queued for background
            // definition.
            if (classId >= 0) {
                //  First allow space for the ID in the instrumentation managers' data structures,
                //  then queue up a background request to finish processing definition of the class.
                notifyAllIMsOfNewInstrumentedClass(classId);
            }
            aspectManager.startBackgroundRequestProcessor();
            // If no background processor could be started, the definition is dropped without any
            // log message.
            if (aspectManager.backgroundRequestProcessor != null) {
                //  Pass class and method instance data to background request processor
                //  for later processing on separate thread
                aspectManager.backgroundRequestProcessor.queueRequest(new DefineInstrumentedClassRequest(classId, className, classLoader, methodDefs));
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "defineInstrumentedClass(int classId, String className, ClassLoader classLoader, AppMethodDef[] methodDefs)", t);
            }
        }
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "defineInstrumentedClass(int classId, String className, ClassLoader classLoader, AppMethodDef[] methodDefs)");
        }
    }

    /**
     * Notifies registered consumers about an application class.  Object lock
     * held while notifying consumers.
     * 
     * @param newClass This new instrumented class
     * @throws Exception Unable to obtain lock
     */
    private void notifyRegisteredConsumersAboutClass(IInstrumentedApplicationClass newClass) throws Exception {
        // This is called from within exclusive sections. It assumes objectLock lets the exclusive
        // holder also take it shared.
        this.objectLock.obtainShared(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
        try {
            for (Iterator iter = registeredConsumers.iterator(); iter.hasNext();) {
                IEntryExitConsumer nextConsumer = (IEntryExitConsumer) iter.next();
                if (debugMidEnabled) {
                    traceLogger.log(LogLevel.DEBUG_MID, this, "notifyRegisteredConsumersAboutClass(IInstrumentedApplicationClass newClass)", getAppClassRegistrationLogMessage(nextConsumer, newClass,
                            "class load"));
                }
                nextConsumer.registerClass(newClass);
            }
        } finally {
            objectLock.release();
        }
    }

    /**
     * Defines an application class with a Class reference.
     * 
     * @param classId ID of this class
     * @param theClass Class to define.
     * @param methodDefs Array of AppMethodDef objects containing information about methods that should be instrumented.
     */
    public void defineInstrumentedClass(int classId, Class theClass, AppMethodDef[] methodDefs) {
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "defineInstrumentedClass(final Class actualClass, Class theClass, AppMethodDef[] methodDefs)", new Object[] { new Integer(classId), theClass,
                    methodDefs });
        }
        IInstrumentedApplicationClass newClass = null;
        try {
            // When classes may carry their own fields, no ID slot is reserved in the shared
            // arrays.
            if (!InstrumentationManager.allowedToCreateNewFields) {
                if (classId >= 0) {
                    //  First allow space for the ID in the instrumentation managers' data structures.
                    notifyAllIMsOfNewInstrumentedClass(classId);
                }
            }
            objectLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
            try {
                newClass = aspectManager.defineInstrumentedClass(classId, theClass, methodDefs);
                if (newClass != null) {
                    //  If the class has any instrumented methods, monitor it for unload if possible.  If
                    //  unable to monitor for some reason, don't notify any consumers about the class and
                    //  log a message.
                    if (newClass.getMethods().size() > 0) {
                        boolean monitorOK = monitorClassForUnload(theClass, newClass);
                        if (monitorOK) {
                            //  Notify any registered consumers about the new class
                            notifyRegisteredConsumersAboutClass(newClass);
                        } else {
                            if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                                traceLogger.log(LogLevel.DEBUG_MIN, this, "defineInstrumentedClass(final Class actualClass, Class theClass, AppMethodDef[] methodDefs)", "Entry/exit consumers were not notified about instrumented class " + newClass.getClassName()
                                        + " because class could not be monitored for unload");
                            }
                        }
                    }
                } else {
                    //  Class could not be defined yet.  Queue to try again when the next
                    //  consumer registers.
                    pendingClasses.add(new PendingAppClassDef(classId, theClass, methodDefs));
                }
            } finally {
                objectLock.release();
            }
        } catch (OutOfMemoryError oome) {
            //  Report the memory shortage and carry on.
            if (memoryMonitor != null) {
                memoryMonitor.notifyMemoryShortage();
            }
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "defineInstrumentedClass(final Class actualClass, Class theClass, AppMethodDef[] methodDefs)", oome);
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "defineInstrumentedClass(final Class actualClass, Class theClass, AppMethodDef[] methodDefs)", t);
            }
        }
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "defineInstrumentedClass(final Class actualClass, Class theClass, AppMethodDef[] methodDefs)");
        }
    }

    /**
     * Attempts to monitor the specified class for unload.  Returns true if class was successfully
     * monitored.
     * 
     * @param clazz This application class
     * @param iAppClass IInstrumentedApplicationClass for the specified class.
     */
    boolean monitorClassForUnload(Class clazz, IInstrumentedApplicationClass iAppClass) {
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "monitorClassForUnload(Class clazz, IInstrumentedApplicationClass iAppClass)", clazz, iAppClass);
        }
        boolean bReturn = false;
        try {
            //  Put new class in the class unload monitor.
            objectLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
            try {
                //  If class unload monitor has not been created yet, create it.
                if (classUnloadMonitor == null) {
                    // The monitor is created lazily, on the first class that needs monitoring, and
                    // shares objectLock with this manager.
                    classUnloadMonitor = new ClassUnloadMonitor(this, this.objectLock);
                }
                bReturn = this.classUnloadMonitor.monitorClass(clazz, iAppClass);
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "monitorClassForUnload(Class clazz, IInstrumentedApplicationClass iAppClass)", t);
            }
        }
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "monitorClassForUnload(Class clazz, IInstrumentedApplicationClass iAppClass)", bReturn);
        }
        return bReturn;
    }

    /**
     * Attempts to monitor the specified class for unload.  Returns true if class was successfully
     * monitored.
     * 
     * @param classLoader Class loader that loaded the class
     * @param iAppClass IInstrumentedApplicationClass for the specified class.
     */
    boolean monitorClassForUnload(ClassLoader classLoader, IInstrumentedApplicationClass iAppClass) {
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "monitorClassForUnload(ClassLoader classLoader, IInstrumentedApplicationClass iAppClass)", classLoader, iAppClass);
        }
        boolean bReturn = false;
        try {
            //  Put new class in the class unload monitor.
            objectLock.obtainExclusive();
            try {
                //  If class unload monitor has not been created yet, create it.
                if (classUnloadMonitor == null) {
                    classUnloadMonitor = new ClassUnloadMonitor(this, this.objectLock);
                }
                bReturn = this.classUnloadMonitor.monitorClass(iAppClass, classLoader);
            } finally {
                objectLock.release();
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "monitorClassForUnload(ClassLoader classLoader, IInstrumentedApplicationClass iAppClass)", t);
            }
        }
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "monitorClassForUnload(ClassLoader classLoader, IInstrumentedApplicationClass iAppClass)", bReturn);
        }
        return bReturn;
    }

    /**
     * Makes sure the class enabled fields array is large enough to hold the specified class ID.
     * 
     * @param classId Class ID specified for this class
     */
    public void registerClassId(int classId) {
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "registerClassId(int classId)", new Integer(classId));
        }
        if (appClassEnabledFields != null) {
            try {
                appClassEnabledFieldsLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
                try {
                    int arrayLength = appClassEnabledFields.length;
                    // Doubling until the length exceeds classId keeps growth logarithmic; with the
                    // initial 500 slots, classId 1200 grows 500 -> 1000 -> 2000 in one copy. A
                    // zero-length array would never grow and this loop would not end, so the array
                    // must start non-empty.
                    while (classId >= arrayLength) {
                        arrayLength = arrayLength * 2;
                    }
                    // The array is replaced only when it actually grew, so a classId that already
                    // fits costs no allocation or copy.
                    if (arrayLength > appClassEnabledFields.length) {
                        int[] newAppClassEnabledFields = new int[arrayLength];
                        System.arraycopy(appClassEnabledFields, 0, newAppClassEnabledFields, 0, appClassEnabledFields.length);
                        // The new array is fully populated before this assignment, and the field
                        // is volatile, so threads reading it without the lock see either the old
                        // array or the complete new one. A write made to the old array by a thread
                        // that read it just before the swap can be lost, which is why writers hold
                        // appClassEnabledFieldsLock.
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
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "registerClassId(int classId)");
        }
    }

    /**
     * Stores the consumer mask for the specified class ID.
     * 
     * @param classId Class ID
     * @param consumerMask Integer value of correct bit set for this consumer
     */
    void setConsumerMaskForClassId(int classId, int consumerMask) {
        if (debugMaxEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "setConsumerMaskForClassId(int classId, int consumerMask)", new Integer(classId), new Integer(consumerMask));
        }
        if (appClassEnabledFields != null) {
            try {
                appClassEnabledFieldsLock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME, true);
                try {
                    //  Make sure classes array is large enough
                    registerClassId(classId);
                    // appClassEnabledFields is read again after the grow, so the store goes to the
                    // current array rather than to a stale copy. A negative classId throws here
                    // and is only logged by the catch below.
                    appClassEnabledFields[classId] = consumerMask;
                } finally {
                    appClassEnabledFieldsLock.release();
                }
            } catch (Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "setConsumerMaskForClassId(int classId, int consumerMask)", t);
                }
            }
        }
        if (debugMaxEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "setConsumerMaskForClassId(int classId, int consumerMask)");
        }
    }

    /**
     * True exactly when the static array was never created, that is, when the bootstrap anchor
     * allowed class fields at class initialization.
     */
    boolean allowedToDefineFieldsInClasses() {
        if (appClassEnabledFields == null) {
            return true;
        }
        return false;
    }

    private String getAppClassRegistrationLogMessage(IEntryExitConsumer nextConsumer, IInstrumentedApplicationClass newClass, String eventType) {
        StringBuffer logString = new StringBuffer();
        logString.append("Sending IInstrumentedApplicationClass ").append(eventType).append(" to consumer ").append(nextConsumer.toString());
        logString.append("\n").append(newClass.toString());
        return logString.toString();
    }

}
