/*
 * Forwards each reported object allocation to a set of heap consumers, but only while an enabled
 * flag is set. The static initializer gets the trace logger and looks up the aspect family name,
 * using "Heap" if none is found. It then registers one HeapAspectImpl with both the aspect manager
 * and its heap instrumentation manager. That aspect object makes the only writes to the shared
 * static fields consumers and enabled, through defineConsumers and enable. objectAllocated reads
 * those fields on every allocation without locking and forwards nothing until a consumer array
 * exists and enable(true) has been called.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.apptrace;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.HeapInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;

import java.util.List;

public class ObjectAllocationCallback implements com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants {

	public static final String ID = 
        "@(#)70 1.1 itcam.toolkit/src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/apptrace/ObjectAllocationCallback.java, itcam.toolkit, itcam_wr_71 8/23/07 22:35:29"; //$NON-NLS-1$
    public static final String MAINT = 
        "@(#) 179065,190669,190832"; //$NON-NLS-1$
    
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n\n" + //$NON-NLS-1$
        "5724-L62\n\n" + //$NON-NLS-1$
        "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
        "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"; //$NON-NLS-1$
    
    
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.callbacks.apptrace.ObjectAllocationCallback"; //$NON-NLS-1$
    private static com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger traceLogger;
    
    static {
        // Every failure in the initializer is caught here, so loading the class does not fail.
        // Steps after the failing one are skipped: a failure before registerNewAspect leaves no
        // aspect registered, consumers stays null, and objectAllocated forwards nothing.
        try {
            // The logger is fetched first because the later trace calls and the catch block both
            // use it. The callback refreshes traceEnabled from the DEBUG_MAX level each time the
            // logger is initialized.
            traceLogger =
                    com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger.getTraceLogger(
                            TRACE_LOGGER,
                            new com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient() {
                        // Refreshes traceEnabled whenever the trace logger is initialized.
                        public void notifyTraceLoggerInitialized(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger traceLogger) {
                            synchronized(ObjectAllocationCallback.class) {
                                traceEnabled = traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX);
                            }
                        }
                    });
            com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.registerProductClass(ObjectAllocationCallback.class);
            if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MIN)) {
                traceLogger.entry(
                        com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MIN,
                        ObjectAllocationCallback.class, "static initializer"); //$NON-NLS-1$
            }
            
            // afi is null when the manager has no definition for this class name; familyName then
            // stays null and the check below supplies the default.
            mgr = AspectManagerBoot.getInstance();
            heapAspectImpl = new HeapAspectImpl();
            com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot.IAspectFamilyInfo afi = 
            	ObjectAllocationCallback.mgr.getAspectDefinitionForClass(ObjectAllocationCallback.class.getName());
            if (afi != null) {
                familyName = afi.getFamilyName();
            }
            // Covers both a missing definition and a definition whose family name is null; either
            // way the call below becomes registerNewAspect("Heap", heapAspectImpl).
            if (ObjectAllocationCallback.familyName == null) {
            	familyName = "Heap"; //$NON-NLS-1$
            }
            // The same HeapAspectImpl is registered under the family name and then with the heap
            // instrumentation manager, so both hold the one object whose defineConsumers and
            // enable set this class's static fields.
            ObjectAllocationCallback.mgr.registerNewAspect(ObjectAllocationCallback.familyName, ObjectAllocationCallback.heapAspectImpl);
            heapInstrumentationMgr = ObjectAllocationCallback.mgr.getHeapInstrumentationManager();
            ObjectAllocationCallback.heapInstrumentationMgr.registerAspect(ObjectAllocationCallback.heapAspectImpl);
            instance = new ObjectAllocationCallback();
            if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MIN)) {
                traceLogger.exit(
                        com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MIN,
                        ObjectAllocationCallback.class, "static initializer"); //$NON-NLS-1$
            }
        } catch (Throwable t) {
            try {
                com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(ObjectAllocationCallback.class, "static initializer", t); //$NON-NLS-1$
                // If getTraceLogger itself failed, traceLogger is null and this call throws; the
                // inner catch swallows that so nothing escapes the initializer.
                if (traceLogger.isLogging(
                        com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
                    traceLogger.exception(
                            com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR,
                            ObjectAllocationCallback.class, "static initializer", t); //$NON-NLS-1$
                }
            } catch (Throwable t2) {
                // Do nothing
            }
        }
    }
    
    
    // ============================================================
    // Heap Aspect implementation
    // ============================================================
    private static class HeapAspectImpl
        extends AspectBase
        implements com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IHeapAspect
        {

        HeapAspectImpl(){
        }
        /**
         * Builds a new array sized to the list and publishes it with a single reference
         * assignment, so an objectAllocated call that already copied the old reference keeps
         * iterating an unchanged array. An empty list gives a zero-length array and forwarding
         * does nothing. objectAllocated casts each element to IHeapConsumer.
         */
        public void defineConsumers(List listOfConsumers) {

            com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAppInstrumentationConsumer[] newConsumers =
                new com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAppInstrumentationConsumer[listOfConsumers.size()];
            listOfConsumers.toArray(newConsumers);
            consumers = newConsumers;
            
        }
        
        /**
         * Stores the flag; objectAllocated forwards allocations only while it is set.
         */
        public void enable(boolean setEnabled) {
            enabled = setEnabled;
        }
        
    }
    
    /**
     * Volatile so that enable, called on one thread, is seen by allocation callbacks running on
     * other threads.
     */
    private static volatile boolean enabled;
    
    /**
     * Null until defineConsumers runs, and objectAllocated checks for that null.
     */
    static com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAppInstrumentationConsumer[] consumers;
    
    private static HeapAspectImpl heapAspectImpl;
    private static IAspectManagerBoot mgr;
    private static HeapInstrumentationManager heapInstrumentationMgr;
    private static String familyName;
    private static ObjectAllocationCallback instance;
    /**
     * Cached DEBUG_MAX state, refreshed by the logger's init callback, so each allocation tests a
     * field instead of querying the logger.
     */
    private static boolean traceEnabled;
   
    private ObjectAllocationCallback() {
    }
    
    /**
     * Passes obj with the allocating class, method, signature and line number to each consumer in
     * array order. Any Throwable, from tracing or from a consumer, is reported and swallowed, so
     * the allocating code never sees an exception from here.
     */
    public static void objectAllocated(
            String allocatingClassName, 
            String allocatingMethodName,
            String allocatingSignature,
            int allocatedClassId,
            Object obj,
            int lineNumber,
            int consumerMask) {
        try {
            // The int arguments are boxed only when this flag is on, which keeps the untraced path
            // free of allocations for tracing.
            if (traceEnabled) {
                traceLogger.entry(
                        com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX,
                        ObjectAllocationCallback.class,
                        "objectAllocated(String allocatingClassName, String allocatingMethodName, String allocatingSignature, int allocatedClassId, Object obj, int lineNumber, int consumerMask)", //$NON-NLS-1$
                        new Object[] {allocatingClassName, 
                                allocatingMethodName, 
                                allocatingSignature, 
                                new Integer(allocatedClassId),
                                obj,
                                new Integer(lineNumber),
                                new Integer(consumerMask)
                        });
            }
            // Copies the static field to a local first, so a concurrent defineConsumers swapping
            // arrays cannot affect this loop.
            com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAppInstrumentationConsumer[] currentConsumers = consumers;
            // Both gates must hold. For example, enable(true) before any defineConsumers call
            // leaves currentConsumers null, so nothing is forwarded.
            if (enabled && currentConsumers != null) {
                // If a consumer is not an IHeapConsumer or throws, the loop stops at that index:
                // later consumers miss this allocation and the exit trace is skipped.
                for (int i = 0; i < currentConsumers.length; ++i) {
                    ((com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IHeapConsumer) currentConsumers[i])
                        .objectAllocated(
                                obj,
                                allocatingClassName,
                                allocatingMethodName,
                                allocatingSignature,
                                lineNumber);
                }
            }

            if (traceEnabled) {
                traceLogger.exit(
                        com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX,
                        ObjectAllocationCallback.class,
                        "objectAllocated(String allocatingClassName, String allocatingMethodName, String allocatingSignature, int allocatedClassId, Object obj, int lineNumber, int consumerMask)"); //$NON-NLS-1$
            }
        } catch (Throwable t) {
            try {
                com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(
                        ObjectAllocationCallback.class,
                        "objectAllocated(String allocatingClassName, String allocatingMethodName, String allocatingSignature, int allocatedClassId, Object obj, int lineNumber, int consumerMask)",  //$NON-NLS-1$
                        t);
                if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
                    traceLogger.exception(
                            com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR,
                            ObjectAllocationCallback.class,
                            "objectAllocated(String allocatingClassName, String allocatingMethodName, String allocatingSignature, int allocatedClassId, Object obj, int lineNumber, int consumerMask)",  //$NON-NLS-1$
                            t);
                }
            } catch (Throwable t2) {
                // Do nothing
            }
        }
    }

}
