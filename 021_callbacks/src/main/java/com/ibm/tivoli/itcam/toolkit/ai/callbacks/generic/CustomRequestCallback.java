/*
 * Hooks around instrumented custom request methods, driving a per-thread monitoring transaction
 * for each call. The static initializer creates the one instance; its constructor registers the
 * CUSTOM aspect and its transaction definition with the aspect manager. The before hook pushes a
 * CUSTOM marker on the thread's context stack and looks up the request by key from the BCM anchor.
 * When some consumer is interested, it also stores context info, builds a bounded string of the
 * target and arguments, and starts the transaction. The after and exception hooks flush the stack
 * down to that marker and pop it, the exception hook first recording the throwable. Errors caught
 * inside each hook body are reported to BcmBootstrap and the trace logger instead of being
 * rethrown into the instrumented code.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IRememberedContextObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectLookupClass;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One shared instance serves all threads; per-thread state lives in the thread context store
 * reached through tcs, not in fields of this class.
 */
public class CustomRequestCallback extends AspectBase implements IAspectConstants
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Systems\n\n5724-L62\n\n(C) Copyright Acme Systems 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n";
    public static final String ID = "@(#)00 1.1 itcam.toolkit/src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/generic/CustomRequestCallback.java, itcam.toolkit, itcam_wr_71 8/23/07 22:35:50";
    public static final String MAINT = "@(#) 179065,190669,190832,197481";
    /**
     * Name under which the static initializer obtains the proxy trace logger.
     */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.generic.CustomRequestCallback";
    private static ITraceLogger traceLogger;
    /**
     * Budget for the parameter string: the quoted target, the commas and the quoted arguments
     * together never exceed this many characters.
     */
    private static final int MAX_PARMS_STRING_SIZE = 256;
    /**
     * Cached DEBUG_MAX flag, refreshed when the proxy logger reports it is initialized, so the
     * hooks test a field instead of asking the logger on every call.
     */
    private static boolean traceEnabled = false;
    /**
     * Written by enable; volatile so a change made on one thread is seen by the others.
     */
    private static volatile boolean enabled = false;
    /**
     * Aspect manager, set in the constructor and used only there to register the aspect and its
     * transaction definition.
     */
    private IAspectManagerBoot mgr;
    /**
     * Thread context store; the hooks use it to reach the current thread's stack, set context
     * slots and start transactions.
     */
    private IThreadContextStore tcs;
    private static CustomRequestCallback instance;
    /**
     * Lookup classes keyed by remembered object class name, built on first use and reused
     * afterwards; every access synchronizes on the map itself.
     */
    private static HashMap mapOfLookupClasses = new HashMap();
    /**
     * Empty array passed as the blocked consumer list to every transaction this class starts.
     */
    protected static int[] blockedConsumers = new int[0];
    // Cached Class objects, resolved lazily by name.
    static Class productClass, objectClass;

    static {
        try {
            // The notification can arrive after class initialization, so the flag update locks on
            // this class's Class object.
            traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
                public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
                    synchronized (productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback"))) {
                        traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
                    }
                }
            });
            // Registration happens before the instance is created, so the constructor already runs
            // with the class known to BcmBootstrap.
            BcmBootstrap.registerProductClass(productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")));
            // If anything above throws, instance stays null and the catch below only reports the
            // error.
            instance = new CustomRequestCallback();
        }
        catch (Throwable t){
            try {
                BcmBootstrap.exceptionOccurred(productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "static initializer", t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "static initializer", t);
                }
            }
            catch (Throwable tInner) { }
        }
    }

    /**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class findClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Rethrowing as an Error lets findClass be used inside field and condition expressions
            // without a throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Constructor - registers this callback as the CUSTOM aspect and
     * defines its ARM transaction.
     */
    public CustomRequestCallback() {
        try {
            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "CustomRequestCallback()");
            }
            // The store must be fetched before any hook runs, since the static hooks reach it
            // through instance.tcs.
            mgr = AspectManagerBoot.getInstance();
            tcs = mgr.getThreadContextStore();
            // The same "CUSTOM" id is used for the transaction definition below and in
            // startTransaction, so the three must stay in step.
            mgr.registerNewAspect("CUSTOM", this);                 // Define our (only) aspect ID.
            String[] nullStringArray = new String[0];
            // The four property names pair by position with the four values passed to
            // startTransaction: request name, class name, method name and parameter string.
            mgr.createArmTransactionDefinition("CUSTOM", "CUSTOMrequest", (short) (4+8+2+1),
                nullStringArray, // No predefined ARM property names.
                nullStringArray, //  No subsidiary transaction types.
                new String[] {"CustomRequestName", "ClassName", "MethodName", "CustomParmString"});
            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "CustomRequestCallback()");
            }
        }
        catch (Throwable t){
            try {
                BcmBootstrap.exceptionOccurred(this.getClass(), "CustomRequestCallback()", t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "CustomRequestCallback()", t);
                }
            }
            catch (Throwable tInner) { }
        }
     }

    /**
     * Static entry point; delegates to the singleton instance.
     */
    public static boolean beforeCustomRequestMethod(int consumerMask, String customRequestKey, String callingClassName,
            String methodName, Object callingThisObject, Object[] originalParms) {
        // Relies on the instance built by the static initializer.
        return instance.beforeCustomRequestMethodInstance(consumerMask, customRequestKey, callingClassName,
                methodName, callingThisObject, originalParms);
    }
    
    /**
     * Entry to an external Custom Request method.  Does not check here whether the Custom Request
     * is enabled.
     * @param consumerMask bitmask of interested parties.
     * @param customRequestKey key by which the BCM anchor looks up the specific Custom request.
     * @param callingClassName name of the class of the instrumented method.
     * @param methodName name of the instrumented method.
     * @param callingThisObject object on which the method is invoked
     * @param originalParms original parameters with which the method was invoked
     * @return boolean always true
     */
    private boolean beforeCustomRequestMethodInstance(int consumerMask, String customRequestKey, String callingClassName,
            String methodName, Object callingThisObject, Object[] originalParms) {
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "beforeCustomRequestMethodInstance(int consumerMask, String customRequestKey, String callingClassName, "
                        + "String methodName, Object callingThisObject, Object[] originalParms)",
                        new Object[] {new Integer(consumerMask),  customRequestKey, callingClassName, methodName, callingThisObject, originalParms});
            }
            // The anchor can be null; then only the stack marker is pushed and no transaction
            // starts.
            BcmAnchorIntf bcmAnchor = BcmBootstrap.getBcmBootstrap().getBcmAnchor();
            IPerThreadContext currentThread = tcs.getContextForCurrentThread();
            // The marker is pushed before any check, so the after and exception hooks find it even
            // when no transaction was started for this call.
            currentThread.push(CALLBACK_ID_CUSTOM);
            if (bcmAnchor != null) {
                 IEdgeRequest request = bcmAnchor.getEdgeRequest(customRequestKey);
                 if (request != null) {
                     // Zero means no consumer wants this call; the marker stays on the stack but
                     // nothing else is recorded.
                     int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
                     if (interestedPartiesString != 0) {
                        // Ensure remembered context is set up for this specific Custom request
                        tcs.setContextInfo(0, request);
                        // Build a bounded string of the target object and the parameters

                        StringBuffer ParmStringBuffer = new StringBuffer();
                        // The target object may use the whole budget, which leaves no room for any
                        // argument.
                        int roomLeft = concatenateStringRepresentationOfObject(ParmStringBuffer, callingThisObject, MAX_PARMS_STRING_SIZE);

                        int iArgIndex = 0;
                        // Each argument costs one comma plus its quoted text. For example, with
                        // roomLeft at 3 the comma drops it to 2, the next call sees less than 3
                        // and returns 0, and the string ends with a bare comma.
                        while (roomLeft > 1 && iArgIndex < originalParms.length) {
                            ParmStringBuffer.append(",");
                            roomLeft--;
                            roomLeft = concatenateStringRepresentationOfObject(ParmStringBuffer, originalParms[iArgIndex], roomLeft);
                            iArgIndex ++;
                        }
           
                        // See if any remembered context objects need to be explicitly stored according to the request
                        List listOfRememberedObjects = request.getRememberedContextObjects();
                        // A null or empty list skips this step, and the transaction still starts.
                        if (listOfRememberedObjects != null && listOfRememberedObjects.size() > 0) {
                            try {
                                Iterator iter = listOfRememberedObjects.iterator();
                                while (iter.hasNext()) {
                                    IRememberedContextObject contextObject = (IRememberedContextObject) iter.next();
                                    Object parmObject = null;
                                    int parmIndex = contextObject.getInputParmNumber();
                                    // Parameter number 0 means the target object, and numbers 1 to
                                    // n mean originalParms[n-1]. Any other number leaves
                                    // parmObject null, and that entry is skipped.
                                    if (parmIndex == 0) {
                                        parmObject = callingThisObject;
                                    }
                                    else if (parmIndex <= originalParms.length) {
                                         parmObject = originalParms[parmIndex-1];
                                    }
                                    if (parmObject != null) {
                                        String rememberedObjectClassName = contextObject.getRememberedObjectClassName();
                                        RememberedObjectSet set = RememberedObjectSet.getRememberedObjectSet(rememberedObjectClassName);
                                        // A hit means this parameter object already has a
                                        // remembered wrapper, so it is reused instead of being
                                        // built again.
                                        IRememberedObject rememberedObject = set.locate(parmObject);
                                        if (rememberedObject == null) {
                                            RememberedObjectLookupClass lookupClass = null;
                                            // Lookup and insertion happen under one lock, so two
                                            // threads cannot each build a lookup class for the
                                            // same name.
                                            synchronized (mapOfLookupClasses) {
                                                lookupClass = (RememberedObjectLookupClass) mapOfLookupClasses.get(rememberedObjectClassName);
                                                if (lookupClass == null) {
                                                    // A failure here or in buildObject is caught by the
                                                    // inner catch below. The remaining remembered
                                                    // objects are then skipped, but the transaction
                                                    // still starts.
                                                    Class rememberedObjectClass = Class.forName(rememberedObjectClassName);
                                                    Class[] paramTypes = new Class[1];
                                                    // The lookup class is asked for a one-parameter form
                                                    // taking Object, matching the single parameter
                                                    // object passed to buildObject.
                                                    paramTypes[0] = objectClass != null ? objectClass : (objectClass = findClass("java.lang.Object"));
                                                    lookupClass = new RememberedObjectLookupClass(rememberedObjectClass, paramTypes);
                                                    mapOfLookupClasses.put(rememberedObjectClassName, lookupClass);
                                                }
                                            }
                                            Object[] parms = new Object[1];
                                            parms[0] = parmObject;
                                            rememberedObject = lookupClass.buildObject(parms);
                                            // Remembering the pair lets a later call with the same
                                            // parameter object find the wrapper through
                                            // set.locate.
                                            set.rememberThis(parmObject, rememberedObject);

                                        }
                                        tcs.setContextInfo(contextObject.getContextParmNumber(), rememberedObject);
                                    }
                                }
                            }
                            catch (Throwable t) {
                                BcmBootstrap.exceptionOccurred(this.getClass(), "beforeCustomRequestMethodInstance(int consumerMask, String customRequestKey, " +
                                        "String callingClassName, String methodName, Object callingThisObject, Object[] originalParms)", t);
                                if (traceLogger.isLogging(LogLevel.ERROR)) {
                                    traceLogger.exception(LogLevel.ERROR, this, "beforeCustomRequestMethodInstance(int consumerMask, String customRequestKey, " +
                                            "String callingClassName, String methodName, Object callingThisObject, Object[] originalParms)", t);
                                }
                            }
                        }
                
                        // The values follow the order of the property names given to
                        // createArmTransactionDefinition in the constructor.
                        tcs.startTransaction("CUSTOM", "CUSTOMrequest", new String[] {request.getRequestName(),
                                 callingClassName, methodName, ParmStringBuffer.toString()}, blockedConsumers, interestedPartiesString);
                    }
                }
            }

            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "beforeCustomRequestMethodInstance(int consumerMask, String customRequestKey, String callingClassName, "
                        + "String methodName, Object callingThisObject, Object[] originalParms)");
            }
        }
        catch (Throwable t){
            try {
                BcmBootstrap.exceptionOccurred(this.getClass(), "beforeCustomRequestMethodInstance(int consumerMask, String customRequestKey, String callingClassName, "
                        + "String methodName, Object callingThisObject, Object[] originalParms)", t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "beforeCustomRequestMethodInstance(int consumerMask, String customRequestKey, String callingClassName, "
                            + "String methodName, Object callingThisObject, Object[] originalParms)", t);
                }
            }
            catch (Throwable tInner) { }
        }
        // Returned even after an error, so the instrumented method always proceeds.
        return true;
    }

    /**
     * Exit from an external Custom Request method.
     */
    public static void afterCustomRequestMethod() {
        try {
            if (traceEnabled) { 
                traceLogger.entry(LogLevel.DEBUG_MAX, productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "afterCustomRequestMethodInstance()");
            }
            IPerThreadContext currentThread = instance.tcs.getContextForCurrentThread();
            // True means the CUSTOM marker pushed by the before hook was reached, and it is then
            // popped. Otherwise the stack is left alone.
            if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_CUSTOM)) {
                instance.tcs.pop();
            }
            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "afterCustomRequestMethodInstance()");
            }
        }
        catch (Throwable t){
            try {
                BcmBootstrap.exceptionOccurred(productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "afterCustomRequestMethodInstance()", t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "afterCustomRequestMethodInstance()", t);
                }
            }
            catch (Throwable tInner) { }
        }
    }  
    
    /**
     * handler for exceptions that occur in external methods.
     * @param t Throwable the exception object for the thrown exception.
     */
    public static void customRequestMethodException (Throwable t) {
        try {
            if (traceEnabled) { 
                traceLogger.entry(LogLevel.DEBUG_MAX, productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), 
                        "customRequestMethodExceptionInstance(Throwable t)", t);
            }
            IPerThreadContext currentThread = instance.tcs.getContextForCurrentThread();
            if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_CUSTOM)) {
                // The exception must be attached before the pop so the transaction being closed
                // carries it.
                currentThread.setException(t);  // Tell the current transaction about the exception.
                currentThread.pop(false);
            }
            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "customRequestMethodExceptionInstance(Throwable t)");
            }
        }
        catch (Throwable failure){
            try {
                BcmBootstrap.exceptionOccurred(productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "customRequestMethodExceptionInstance(Throwable t)", failure);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, productClass != null ? productClass : (productClass = findClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback")), "customRequestMethodExceptionInstance(Throwable t)", failure);
                }
            }
            catch (Throwable tInner) { }
        }
    }

    /**
     * Convert Objects to String representations.
     * @param sb StringBuffer that holds the growing string representation of the collected parameters.
     * @param o Object to put on to the string.
     * @param maxSize int to work with.  If the proposed string is larger than this it is truncated.
     * @return int remaining size from maximum
     */
     private int concatenateStringRepresentationOfObject(StringBuffer sb, Object o, int maxSize) {
         if (traceEnabled) {
             traceLogger.entry(LogLevel.DEBUG_MAX, this, "concatenateStringRepresentationOfObject(StringBuffer sb, Object o, int maxSize)",
                      new Object[] {sb, o, new Integer(maxSize)});
        }
         int maxSizeLeft = maxSize;
         // Fewer than 3 characters cannot hold two quotes plus text. Nothing is appended, and
         // returning 0 ends the caller's loop.
         if (maxSizeLeft < 3) {
             maxSizeLeft = 0;  // no string added, or room left!
         }
         else if (o != null) {
             String thisString = null;
             try {
                 // toString of an arbitrary object may throw. The class name, then "?", serves as
                 // the fallback text.
                 thisString = o.toString();
             }
             catch (Throwable tToString) {
                 try {
                     thisString = o.getClass().getName();
                 }
                 catch (Throwable tGetName) {
                     thisString = "?";
                 }
             }
             // Two characters are reserved for the quotes. For example, with maxSizeLeft 10 and a
             // 300-character string, it is cut to 8 characters, the last 3 become "...", and 10
             // characters are appended in total, leaving 0.
             if (thisString.length() > (maxSizeLeft - 2)) {
                 int maxSizeOfString = maxSizeLeft - 2;
                 thisString = thisString.substring(0, maxSizeOfString);
                 if (thisString.length() > 3) {
                     thisString = thisString.substring(0, thisString.length()-3) + "...";
                 }
             }
             sb.append("\"").append(thisString).append("\"");
             // The returned room shrinks by exactly the characters appended. For example, "abc"
             // with 256 available appends 5 characters and returns 251.
             maxSizeLeft = maxSizeLeft - (thisString.length() + 2);
         }
         else {
             // A null object is shown as an empty quoted pair, costing 2 characters; at least 3
             // were available here, so at least 1 remains.
             sb.append("\"\"");
             maxSizeLeft -= 2;
         }
         
         if (traceEnabled) {
             traceLogger.exit(LogLevel.DEBUG_MAX, this, "concatenateStringRepresentationOfObject(StringBuffer sb, Object o, int maxSize)", maxSizeLeft);
         }
         return maxSizeLeft;
    }

    /**
     * Sets the enabled state.
     *
     * @param setEnabled boolean
     */
    public void enable(boolean setEnabled) {
        // Only sets the shared flag; beforeCustomRequestMethodInstance does not read it.
        enabled = setEnabled;
    }
}
