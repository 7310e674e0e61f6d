/*
 * Times JNDI Context lookups and attaches tracking objects to what those lookups return. The
 * static before, after and throwing hooks all hand off to the one instance built in the static
 * initializer. The before hook pushes a frame tagged CALLBACK_ID_JNDI onto the calling thread's
 * context. When the aspect is enabled and a consumer is interested, it then starts either a turbo
 * transaction, announced to the turbo JNDI listeners, or an ARM transaction carrying the lookup
 * string and provider URL. The after and throwing hooks flush back to that frame on the same
 * thread, post completion (status 0 on success, 2 on exception) and pop it, so each lookup needs
 * its before call first. A successful result is then matched by interface against the configured
 * lookup records, and a remembered object is built and stored in a link field or a named set, with
 * lock-guarded caches so the reflection checks are not repeated.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJNDI;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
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
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJNDIEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectLookupClass;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectSet;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.Utilities;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IJNDILookup;
import com.ibm.tivoli.itcam.toolkit.ai.config.IRuntimeConfiguration;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.naming.Context;
import javax.naming.Name;

/**
 * Aspect implementation for JNDI lookups.
 */
public class CallbackJNDI extends AspectBase implements IAspectConstants,
        ITurboTransactionGenerator {

    public static final String COPYRIGHT = "Licensed Materials - Property of Exampleco\n\n5724-L62\n\n(C) Copyright Exampleco 2004, 2008 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Exampleco.\n"; //$NON-NLS-1$

    /**
     * File ID and version for trace entries
     */
    public static final String ID = "@(#)73 1.4.1.7 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJNDI/CallbackJNDI.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:26"; //$NON-NLS-1$

    /**
     * Maintenance identifiers for this source file.
     */
    public static final String MAINT = "@(#) 179065,180800,182926,184117,F188444,188786,190669,190832,191329,197481"; //$NON-NLS-1$

    /**
     * Trace logger name.
     */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJNDI.CallbackJNDI"; //$NON-NLS-1$

    /**
     * This method logger handles all trace for all instances of CallbackJNDI.
     */
    private static ITraceLogger traceLogger = null;

    /**
     * Cached flag telling whether DEBUG_MAX tracing is on; updated when the
     * trace logger gets initialized.
     */
    private static boolean traceEnabled = false;

    /**
     * If JNDI lookups are enabled.
     */
    public static volatile boolean enabled = false;

    private IAspectManagerBoot mgr; /* Manager for aspect instances. */

    /**
     * Per-thread context store taken from the manager. The before hooks push a frame through it,
     * and the after hooks fetch the same thread's context back from it.
     */
    private IThreadContextStore tcs;

    static {
        // Every step is inside one catch of Throwable, so a failure here is reported rather than
        // propagating out of class initialization.
        try {
            // The logger may be a proxy that becomes usable later. The callback refreshes the
            // cached traceEnabled flag under the class lock once the real logger is ready, so the
            // hot paths test one boolean instead of calling isLogging.
            traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
                    new ITraceLoggerInitNotifyRecipient() {
                        public void notifyTraceLoggerInitialized(
                                ITraceLogger tl) {
                            synchronized (CallbackJNDI.class) {
                                traceEnabled = tl.isLogging(LogLevel.DEBUG_MAX);
                            }
                        }
                    });
            BcmBootstrap.registerProductClass(CallbackJNDI.class);
            // Created only after traceLogger is assigned, because the constructor calls
            // traceLogger.isLogging at once.
            instance = new CallbackJNDI();

            /*
             * Read the provider url once, under privilege, so the callbacks
             * can report it later.
             */
            PrivilegedAction action = new PrivilegedAction() {
                public Object run() {
                    return System.getProperty("java.naming.provider.url"); //$NON-NLS-1$
                }
            };
            // The provider URL is read once into lurl and is null when the property is unset. It
            // becomes the second ARM context value and is handed to every turbo start and end
            // event.
            lurl = (String) AccessController.doPrivileged(action);
        } catch (Throwable t) {
            // A nested try is used because traceLogger itself may still be null if getTraceLogger
            // was the call that failed.
            try {
                BcmBootstrap.exceptionOccurred(CallbackJNDI.class,
                        "static initializer", t); //$NON-NLS-1$
                boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
                if (isLogging) {
                    traceLogger.exception(LogLevel.ERROR, CallbackJNDI.class,
                            "static initializer", t); //$NON-NLS-1$
                }
            } catch (Throwable t2) {
                // nowhere left to report the failure
            }
        }
    } // static initializer

    /**
     * Registers this aspect with the manager under its family name and defines the JNDIlookup ARM
     * transaction. Any failure is reported and swallowed, so fields such as tranDef may be left
     * null.
     */
    public CallbackJNDI() {
        try {

            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "CallbackJNDI()"); //$NON-NLS-1$
            }

            mgr = AspectManagerBoot.getInstance();
            tcs = mgr.getThreadContextStore();
            // Read once, so the choice between the turbo path and the ARM path is fixed for the
            // life of the instance.
            turboMode = mgr.turboModeEnabled();

            // Get us registered...
            IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(getClass()
                    .getName());
            // The family name comes from the configured aspect definition when there is one.
            // Otherwise it falls back to "JNDI", and the same name is used both for registration
            // and for the transaction definition.
            if (info != null) // from config
                this.familyName = info.getFamilyName();
            if (this.familyName == null) // as fallback
                this.familyName = "JNDI"; //$NON-NLS-1$
            mgr.registerNewAspect(this.familyName, this);

            // Now need to define our transaction to Arm...
            String[] nullStringArray = new String[0];
            // Declares LookupString and JNDIProviderURL in that order, which is what ties them to
            // context indices 0 and 1 in beforeContextLookupInstance. The two middle arrays are
            // passed empty. A null result here is retried lazily in the before hook.
            tranDef = mgr.createArmTransactionDefinition(this.familyName,
                    "JNDIlookup", //$NON-NLS-1$
                    ASPECT_CONSTANT_JNDI_TRAN_ID, nullStringArray, nullStringArray,
                    new String[] { "LookupString", "JNDIProviderURL" }); //$NON-NLS-1$ //$NON-NLS-2$

            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "CallbackJNDI()"); //$NON-NLS-1$
            }
        } catch (Throwable t) {
            try {
                BcmBootstrap.exceptionOccurred(getClass(), "CallbackJNDI()", t); //$NON-NLS-1$
                boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
                if (isLogging) {
                    traceLogger.exception(LogLevel.ERROR, this, "CallbackJNDI()", t); //$NON-NLS-1$
                }
            } catch (Throwable t2) {
                // nowhere left to report the failure
            }
        }
    } // ctor (top-level!)

    /**
     * Volatile, so a definition fetched late by one thread in the before hook is seen by the
     * others.
     */
    private volatile IArmTranDefinition tranDef;

    /**
     * Set once in the static initializer and used by every static hook.
     */
    private static CallbackJNDI instance;

    /**
     * Copied from the manager at construction. It selects the turbo path in the before hook and
     * gates completion events in the after hooks.
     */
    private boolean turboMode;

    /**
     * Family name under which the aspect and its JNDIlookup transaction are registered.
     */
    private String familyName;

    /**
     * Called before an InitialContext lookup. If successful, create and fill in
     * a transaction E2E context record.
     * 
     * @param consumerMask
     *            consumer mask for JNDI lookups
     * @param classNameString
     *            joinpoint class name string
     * @param methodNameString
     *            joinpoint method name string
     * @param contextObj
     *            Context object
     * @param lookupString
     *            value of lookup string
     * @return always true
     */
    public static boolean beforeContextLookupString(int consumerMask,
            String classNameString, String methodNameString, Context contextObj,
            String lookupString) {

        // Delegates to the instance and returns true whatever the outcome, since the instance
        // method swallows its own failures.
        instance.beforeContextLookupInstance(consumerMask, classNameString,
                methodNameString, contextObj, lookupString);

        return true;
    }

    /**
     * Called before an InitialContext lookup with a Name object. If successful,
     * create and fill in a transaction E2E context record.
     * 
     * @param consumerMask
     *            consumer mask for JNDI lookups
     * @param classNameString
     *            joinpoint class name string
     * @param methodNameString
     *            joinpoint method name string
     * @param contextObj
     *            Context object
     * @param lookupName
     *            value of lookup string
     * @return always true
     */
    public static boolean beforeContextLookupName(int consumerMask,
            String classNameString, String methodNameString, Context contextObj,
            Name lookupName) {

        // A null Name is reported as an empty lookup string.
        String lookupString = ""; //$NON-NLS-1$
        try {
            if (lookupName != null) {
                // Name.toString may throw. In that case the lookup is still handled, but under the
                // text "unknown" set below.
                lookupString = lookupName.toString();
            }
        } catch (Throwable t) {
            try {
                boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
                if (isLogging) {
                    traceLogger
                            .exception(
                                    LogLevel.ERROR,
                                    CallbackJNDI.class,
                                    "beforeContextLookupName(int consumerMask, String className, String methodName, Context context, Name lookupName)", //$NON-NLS-1$
                                    t);
                }
            } catch (Throwable t2) {
            }
            // Placeholder used when the Name could not be turned into text, so the lookup is still
            // timed.
            lookupString = "unknown"; //$NON-NLS-1$
        }

        instance.beforeContextLookupInstance(consumerMask, classNameString,
                methodNameString, contextObj, lookupString);

        return true;
    }

    /**
     * Called before an InitialContext lookup. If successful, create and fill in
     * a transaction E2E context record.
     * 
     * @param consumerMask
     *            consumer mask for JNDI lookups
     * @param classNameString
     *            joinpoint class name string
     * @param methodNameString
     *            joinpoint method name string
     * @param contextObj
     *            Context object
     * @param lookupString
     *            value of lookup string
     * @return always true
     */
    private boolean beforeContextLookupInstance(int consumerMask,
            String classNameString, String methodNameString, Context contextObj,
            String lookupString) {

        try {

            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforeContextLookupInstance(int consumerMask, String className, String methodName, Context context, String lookupString)", //$NON-NLS-1$
                        new Object[] { Integer.valueOf(consumerMask),
                                classNameString, methodNameString, contextObj,
                                lookupString });
            }

            // The frame is pushed before the enabled test, so it exists even when the aspect is
            // disabled. The after hooks flush back to this same CALLBACK_ID_JNDI tag.
            IPerThreadContext ctx = tcs
                    .pushReturningCurrentThread(CALLBACK_ID_JNDI);

            if (enabled) {

                // A zero result means no consumer wants this lookup, and nothing is started beyond
                // the pushed frame.
                int consumerValue = getInterestedPartiesString(consumerMask,
                        ctx);
                if (consumerValue != 0) { // then we have a customer.

                    // When the lowest transaction already on this thread's context has the JNDI
                    // id, no second JNDIlookup transaction is started, so a lookup nested inside
                    // another one is recorded once.
                    if (ctx.getLowestTransactionId() != ASPECT_CONSTANT_JNDI_TRAN_ID) {

                        // If needed, get the transaction definition from arm
                        // now
                        if (tranDef == null) {
                            // Retries the definition lookup that the constructor may not have
                            // completed. If it is still null, the lookup goes unrecorded.
                            tranDef = mgr.getArmTransactionDefinition(
                                    familyName, "JNDIlookup"); //$NON-NLS-1$
                        }

                        if (tranDef != null) {
                            if (turboMode) {
                                // Turbo mode skips ARM wrappers and instead starts a turbo
                                // transaction and notifies the listeners directly.
                                sendStartTurboTransaction(consumerValue, ctx,
                                        classNameString, methodNameString,
                                        lookupString);
                            } else {
                                // Index 0 gets the lookup string and index 1 gets lurl, matching
                                // the property order declared in the constructor. lurl may be
                                // null.
                                IArmTranWrapper tw = tranDef.getTransaction(null);
                                tw.setContextValue(0, lookupString);
                                tw.setContextValue(1, lurl);
                                ctx.startTransaction(tw, blockedConsumers,
                                        consumerValue);
                            }
                        }
                    } else {
                        // Only traces the skipped nested lookup; the frame pushed above stays for
                        // the after hook to pop.
                        if (traceEnabled) {
                            traceLogger
                                    .log(LogLevel.DEBUG_MAX, this,
                                            "beforeContextLookupInstance(int consumerMask, String className, String methodName, Context context, String lookupString)", //$NON-NLS-1$
                                            "Class " //$NON-NLS-1$
                                                    + classNameString
                                                    + "  Method " //$NON-NLS-1$
                                                    + methodNameString
                                                    + " will not create "
                                                    + "JNDIlookup transaction - nested within duplicate transaction"); //$NON-NLS-1$
                        }
                    }

                }
            }

            if (traceEnabled) {
                traceLogger
                        .exit(LogLevel.DEBUG_MAX,
                                this,
                                "beforeContextLookupInstance(int consumerMask, String className, String methodName, Context context, String lookupString)", //$NON-NLS-1$
                                true);
            }

        } catch (Throwable t) {
            // Failures are reported but never reach the application's lookup call.
            try {
                BcmBootstrap.exceptionOccurred(getClass(),
                        "beforeContextLookupInstance(int consumerMask, String className, String methodName, Context context, String lookupString)", //$NON-NLS-1$
                        t);
                boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
                if (isLogging) {
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeContextLookupInstance(int consumerMask, String className, String methodName, Context context, String lookupString)", //$NON-NLS-1$
                            t);
                }
            } catch (Throwable t2) {
            }
        }

        // Always true, even when the body failed.
        return true;

    } /* beforeContextLookupInstance() */

    /**
     * After context lookup, send transaction event and flush transaction
     * context if needed
     */
    public static void afterContextLookupString(String lookupString,
            Object returnObj) {

        // Delegates the successful lookup with its result.
        instance.afterContextLookupInstance(lookupString, returnObj);

    } /* afterContextLookupString() */

    /**
     * After context lookup, send transaction event and flush transaction
     * context if needed
     */
    public static void afterContextLookupName(Name lookupName, Object returnObj) {

        // The Name is converted to text for reporting before delegating.
        instance.afterContextLookupInstance(lookupName.toString(), returnObj);

    } /* afterContextLookupName() */

    /**
     * After context lookup, send transaction event and flush transaction
     * context if needed
     */
    private void afterContextLookupInstance(String lookupString, Object obj) {

        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterContextLookupInstance(String lookupString, Object returnObj)", //$NON-NLS-1$
                        lookupString, obj);
            }

            // No push here; this reuses the context into which the before hook pushed the JNDI
            // frame.
            IPerThreadContext ctx = tcs.getContextForCurrentThread();

            // Only when the flush to the JNDI frame succeeds is completion posted and the frame
            // popped. Otherwise the thread stack is left unchanged.
            if (ctx.flushRequestsOnStackTo(CALLBACK_ID_JNDI)) {
                // Completion is posted only in turbo mode and when the context holds a positive
                // turbo transaction id. Status 0 marks success, as opposed to 2 on the exception
                // path.
                short tranId = ctx.getTurboTransactionId();

                if (turboMode && (tranId > 0)) {
                    postTurboTransactionComplete(0, ctx, lookupString, obj);
                }

                // Pops with true here, while the exception path pops with false.
                ctx.pop(true);
            }

            // Runs whether or not a frame was flushed and regardless of the enabled flag, so
            // remembered objects are attached for every non-null result.
            testReturnedObject(obj, lookupString);

            if (traceEnabled) {
                traceLogger
                        .exit(LogLevel.DEBUG_MAX, this,
                                "afterContextLookupInstance(String lookupString, Object returnObj)");
            }
        } catch (Throwable t) {
            try {
                BcmBootstrap.exceptionOccurred(getClass(),
                        "afterContextLookupInstance(String lookupString, Object returnObj)", //$NON-NLS-1$
                        t);
                boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
                if (isLogging) {
                    traceLogger
                            .exception(
                                    LogLevel.ERROR,
                                    this,
                                    "afterContextLookupInstance(String lookupString, Object returnObj)", //$NON-NLS-1$
                                    t);
                }
            } catch (Throwable t2) {
            }
        }

    } /* afterContextLookupInstance() */

    /**
     * Handle exceptions
     */
    public static void afterContextLookupThrowing(Throwable t) {

        // Delegates the lookup's thrown exception.
        instance.afterContextLookupThrowingInstance(t);

    } /* afterContextLookupThrowing(Throwable t) */

    /**
     * Handle exceptions
     */
    private void afterContextLookupThrowingInstance(Throwable t) {
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterContextLookupThrowingInstance(Throwable t)", t); //$NON-NLS-1$
            }

            IPerThreadContext ctx = tcs.getContextForCurrentThread();

            if (ctx.flushRequestsOnStackTo(CALLBACK_ID_JNDI)) {
                // The exception is stored on the context before completion is posted and the frame
                // popped, so it is attached to the ending transaction.
                ctx.setException(t);

                short tranId = ctx.getTurboTransactionId();

                if (turboMode && (tranId > 0)) {
                    // Status 2 marks failure. No lookup string or returned object is passed, and
                    // no remembered-object check runs because nothing was returned.
                    postTurboTransactionComplete(2, ctx, null, null);
                }

                // Pops with false, unlike the true used after a successful lookup.
                ctx.pop(false);
            }

            if (traceEnabled) {
                traceLogger
                        .exit(LogLevel.DEBUG_MAX, this,
                                "afterContextLookupThrowingInstance(Throwable t)"); //$NON-NLS-1$
            }
        } catch (Throwable t2) {
            try {
                BcmBootstrap.exceptionOccurred(getClass(),
                        "afterContextLookupThrowingInstance(Throwable t)", t2); //$NON-NLS-1$
                boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
                if (isLogging) {
                    traceLogger.exception(LogLevel.ERROR, this,
                            "afterContextLookupThrowingInstance(Throwable t)", //$NON-NLS-1$
                            t2);
                }
            } catch (Throwable t3) {
            }
        }

    } /* afterContextLookupThrowingInstance() */

    /**
     * Check to see if object we've been passed has implemented an interface
     * we're interested in...
     */
    public static void testReturnedObject(Object obj, String lookupString) {
        if (traceEnabled) {
            traceLogger
                    .entry(LogLevel.DEBUG_MAX, CallbackJNDI.class,
                            "testReturnedObject(Object obj, String lookupName)", obj, lookupString); //$NON-NLS-1$
        }
        try {
            // A null result skips all matching; nothing is cached for it.
            if (obj != null) {

                // fastest check: is this class already known to need no
                // remembered object?
                boolean ignoreClass = false;
                // The quickest exit: classesToIgnore holds classes that matched no configured
                // record. It is read under a shared lock, and being a WeakHashMap it does not keep
                // those classes reachable.
                classToIgnoreLock.obtainShared();
                try {
                    ignoreClass = classesToIgnore.containsKey(obj.getClass());
                } finally {
                    classToIgnoreLock.release();
                }

                if (!ignoreClass) { // then this is a class we might care about

                    // A null list, when the runtime configuration is absent, ends the check
                    // without marking the class ignored, so later calls try loading the
                    // configuration again.
                    List lookupObjectList = getLookupObjectList();

                    if (lookupObjectList != null) {

                        // flag for determining if we should ignore *all* future
                        // objects of this type....
                        boolean classImplementsInterface = false;
                        // Records are tried in list order, and the first one whose interface the
                        // object's class implements is the only one applied.
                        Iterator iter = lookupObjectList.iterator();
                        IJNDILookup nextLookupObject;
                        IRememberedObject ro;
                        while (iter.hasNext()) {
                            nextLookupObject = (IJNDILookup) iter.next();

                            String interfaceImplemented = nextLookupObject
                                    .getImplementedInterfaceName();
                            if (interfaceImplemented == null) {
                                // A record without an interface name can never match and is
                                // skipped.
                                continue; // this is a fubar config record...
                            }

                            // Now we want to see whether we know if this type
                            // implements this interface...
                            StringBuffer classAndInterfaceKey = new StringBuffer(
                                    obj.getClass().getName());
                            // The cache key joins class name and interface name with an asterisk.
                            // For example, class a.b.PoolImpl checked against javax.sql.DataSource
                            // gives key a.b.PoolImpl*javax.sql.DataSource.
                            classAndInterfaceKey.append("*").append( //$NON-NLS-1$
                                    interfaceImplemented);

                            Boolean implementsThisInterface = null;
                            // Read under the shared lock so many threads can consult the cache at
                            // once.
                            mapOfClassesImplementingInterfacesLock
                                    .obtainShared();
                            try {
                                implementsThisInterface = (Boolean) mapOfClassesImplementingInterfaces
                                        .get(classAndInterfaceKey.toString());
                            } finally {
                                mapOfClassesImplementingInterfacesLock.release();
                            }

                            // On a cache miss the class hierarchy is checked once through
                            // Utilities.doesClassImplement. Both a yes and a no answer are stored,
                            // so a class is never checked twice against the same interface.
                            if (implementsThisInterface == null) {
                                // Check to see if this class implements the
                                // interface...
                                if (Utilities.doesClassImplement(obj.getClass(),
                                        interfaceImplemented)) {
                                    implementsThisInterface = new Boolean(true);
                                } else {
                                    implementsThisInterface = new Boolean(false);
                                }
                                // remember this inference....
                                mapOfClassesImplementingInterfacesLock
                                        .obtainExclusive();
                                try {
                                    mapOfClassesImplementingInterfaces.put(
                                            classAndInterfaceKey.toString(),
                                            implementsThisInterface);
                                } finally {
                                    mapOfClassesImplementingInterfacesLock
                                            .release();
                                }
                            }

                            // A match sets classImplementsInterface, which keeps the class out of
                            // classesToIgnore, because each new instance of it may need its own
                            // remembered object.
                            if (implementsThisInterface.booleanValue()) {
                                // then we've hit the definition that should
                                // work
                                // for this object.
                                classImplementsInterface = true;
                                // locate the RememberedObject...
                                ro = locateRememberedObject(obj,
                                        nextLookupObject
                                                .getRememberedObjectClassType(),
                                        nextLookupObject);
                                // No remembered object is attached yet, so one is built from the
                                // record's remembered-object class.
                                if (ro == null) {

                                    String rememberedObjectClassName = nextLookupObject
                                            .getRememberedObjectClassName();
                                    // build a remembered object.
                                    RememberedObjectLookupClass lookupClass;
                                    // Lookup classes are cached per remembered-object class name.
                                    // This cache is guarded by synchronizing on the map itself
                                    // rather than by a Lock, so only one thread loads a given
                                    // class.
                                    synchronized (mapOfLookupClasses) {
                                    lookupClass = (RememberedObjectLookupClass) mapOfLookupClasses
                                            .get(rememberedObjectClassName);
                                    if (lookupClass == null) {
                                        // Class.forName resolves through this class's loader. A
                                        // failure here is caught by the outer handler, which
                                        // leaves the class out of classesToIgnore so it is retried
                                        // on the next return.
                                        Class rememberedObjectClass = Class
                                                .forName(rememberedObjectClassName);
                                        Class[] cs = new Class[2];
                                        cs[0] = Object.class;
                                        cs[1] = String.class;
                                        // The remembered-object class is expected to have a
                                        // constructor taking (Object, String). It is invoked below
                                        // with the returned object and the lookup string in that
                                        // order.
                                        lookupClass = new RememberedObjectLookupClass(
                                                rememberedObjectClass, cs);
                                        mapOfLookupClasses.put(
                                                rememberedObjectClassName,
                                                lookupClass);
                                    }
                                    }

                                    // Built with the looked-up object first and the lookup string
                                    // second, in the order of the parameter types registered for
                                    // the lookup class, and then saved by the same mechanism
                                    // locateRememberedObject reads.
                                    ro = lookupClass
                                            .buildObject(new Object[] { obj,
                                                    lookupString });

                                    // and save it
                                    saveRememberedObject(obj,
                                            nextLookupObject
                                                    .getRememberedObjectClassType(),
                                            nextLookupObject, ro);

                                }
                                // Stops at the first matching record, so later records are not
                                // considered for this object.
                                break;
                            }
                        }
                        // Only a class that matched no record at all is ignored from now on. A
                        // class that matched keeps being checked for each returned instance.
                        if (!classImplementsInterface) {
                            // then add this class type to the classes to
                            // ignore...
                            classToIgnoreLock.obtainExclusive();
                            try {
                                classesToIgnore.put(obj.getClass(), null);
                            } finally {
                                classToIgnoreLock.release();
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            // Failures are reported and traced, and the lookup result is left untouched for the
            // caller.
            BcmBootstrap.exceptionOccurred(CallbackJNDI.class,
                    "testReturnedObject(Object obj, String lookupName)", ex); //$NON-NLS-1$

            boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
            if (isLogging) {
                traceLogger.exception(LogLevel.ERROR, CallbackJNDI.class,
                        "testReturnedObject(Object obj, String lookupName)", //$NON-NLS-1$
                        ex);
            }
        }

        if (traceEnabled) {
            traceLogger
                    .exit(LogLevel.DEBUG_MAX, CallbackJNDI.class,
                            "testReturnedObject(Object obj, String lookupName)"); //$NON-NLS-1$
        }
    }// testReturnedObject()

    /**
     * Cache of the configured JNDI lookup objects, loaded lazily.
     */
    private static List listOfLookupObjects;

    /**
     * Provider URL read once in the static initializer; may be null.
     */
    private static String lurl;

    /**
     * Maps a remembered-object class name to its cached RememberedObjectLookupClass.
     */
    private static HashMap mapOfLookupClasses = new HashMap();

    /**
     * Classes whose returned objects need no remembered object.
     */
    private static WeakHashMap classesToIgnore = new WeakHashMap();

    /**
     * Lock for classesToIgnore.
     */
    private static Lock classToIgnoreLock = new Lock(
            "CallbackJNDI classesToIgnore lock"); //$NON-NLS-1$

    /**
     * Cache of tuples of all object types seen by this JNDI aspect and
     * interfaces that they have been checked against. Hashmap-synched
     * externally by Reader/Writer Lock.
     */
    private static HashMap mapOfClassesImplementingInterfaces = new HashMap();

    /**
     * Reader/Writer Lock for mapOfClassesImplementingInterfaces
     */
    private static Lock mapOfClassesImplementingInterfacesLock = new Lock(
            "CallbackJNDI mapOfClassesImplementingInterfaces lock"); //$NON-NLS-1$

    /**
     * Returns the configured JNDI lookup objects, loading them on first use.
     */
    private static List getLookupObjectList() {
        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, CallbackJNDI.class,
                    "getLookupObjectList()"); //$NON-NLS-1$

        }
        // The null check and the assignment are not synchronized. Two threads making their first
        // call may both load the list, and the later assignment stands.
        if (listOfLookupObjects == null) {
            BcmAnchorIntf bcmAnchor = BcmBootstrap.getBcmBootstrap()
                    .getBcmAnchor();

            try {
                // A missing config root or runtime configuration leaves the list null, so the next
                // call retries. ConfigurationNotAvailable instead caches an empty list, which
                // stops further attempts.
                IGPEConfigInfoRoot gpeConfigRoot = bcmAnchor.getConfigInfoRoot();
                if (gpeConfigRoot != null) {
                    IRuntimeConfiguration config = gpeConfigRoot
                            .getRuntimeConfiguration();
                    if (config != null)
                        listOfLookupObjects = config.getJNDILookupObjects();
                }
            } catch (ConfigurationNotAvailable cna) {
                boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
                if (isLogging)
                    traceLogger
                            .log(LogLevel.ERROR, CallbackJNDI.class,
                                    "getLookupObjectList()", //$NON-NLS-1$
                                    "Unable to resolve JNDI lookup objects because " + cna.toString()); //$NON-NLS-1$
                // The empty list makes testReturnedObject find no records, so every returned class
                // is then added to classesToIgnore.
                listOfLookupObjects = new ArrayList();
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, CallbackJNDI.class,
                    "getLookupObjectList()", listOfLookupObjects); //$NON-NLS-1$
        }

        // May be null, which callers treat as no configured lookups.
        return listOfLookupObjects;

    }

    /**
     * Find the remembered object linked to the given object, either through
     * its link field or through the named remembered object set.
     * 
     * @param obj
     *            object to find
     * @param rememberedObjectSetName
     *            name of the remembered object set
     * @param lookupConfig
     *            lookup configuration giving the link field name
     * @return the remembered object, maybe null.
     */
    private static IRememberedObject locateRememberedObject(final Object obj,
            String rememberedObjectSetName, IJNDILookup lookupConfig) {
        if (traceEnabled) {
            traceLogger
                    .entry(LogLevel.DEBUG_MAX,
                            CallbackJNDI.class,
                            "locateRememberedObject(Object obj, String rememberedObjectSetName, IJNDILookup lookupConfig)", //$NON-NLS-1$
                            new Object[] { obj, rememberedObjectSetName,
                                    lookupConfig });
        }

        IRememberedObject ro = null;

        // The record may name a link field in the looked-up object where its remembered object is
        // kept.
        String fieldName = lookupConfig.getRememberedObjectLinkFieldName();
        boolean fieldExists = false;
        // The field route is taken only when gotRememberedFields is set and the field name is
        // non-empty. Otherwise the lookup goes straight to the remembered-object set.
        if (gotRememberedFields && fieldName != null && fieldName.length() > 0) {

            // Use the accessor interface when the object has it, otherwise
            // read the field by reflection
            if (obj instanceof IRememberedObjectAccessor) {
                // Objects implementing IRememberedObjectAccessor hand over their remembered object
                // without reflection, and this counts as the field existing even when the result
                // is null.
                ro = ((IRememberedObjectAccessor) obj)
                        ._cyn_getRememberedObject();
                fieldExists = true;

            } else {
                // Reflection runs under doPrivileged because setAccessible and the field read may
                // need permission. The action returns the field value, or a Throwable when the
                // field is missing or unreadable.
                Object returnedObject = AccessController
                        .doPrivileged(new PrivilegedAction() {
                            public Object run() {
                                Object returnObject = null;
                                Class currentClass = obj.getClass();
                                // Walks from the object's own class up the superclass chain. A
                                // field declared two levels up is found after two
                                // NoSuchFieldException steps.
                                do {
                                    try {
                                        Field field = currentClass
                                                .getDeclaredField(fieldName);
                                        field.setAccessible(true);
                                        // A field whose value is null returns null at once, which
                                        // the caller takes as the field existing with nothing
                                        // stored yet.
                                        returnObject = field.get(obj);

                                        return returnObject;

                                    } catch (NoSuchFieldException nsfe) {
                                        currentClass = currentClass
                                                .getSuperclass();
                                        // Once past Object with no match, the exception becomes
                                        // the result, which ends the loop and tells the caller the
                                        // field does not exist.
                                        if (currentClass == null)
                                            returnObject = nsfe;
                                    } catch (Throwable t) {
                                        // Any other failure, such as a denied permission, is also
                                        // returned as the result rather than thrown.
                                        returnObject = t;
                                    }

                                } while (returnObject == null
                                        && currentClass != null);

                                return returnObject;
                            }
                        });

                // A Throwable means the field could not be read. It is reported only when
                // DEBUG_MID tracing is on, and fieldExists stays false so the set is searched
                // instead.
                if (returnedObject instanceof Throwable) {
                    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                        BcmBootstrap
                                .exceptionOccurred(
                                        CallbackJNDI.class,
                                        "locateRememberedObject(Object obj, String rememberedObjectSetName, IJNDILookup lookupConfig)", //$NON-NLS-1$
                                        (Throwable) returnedObject);
                        traceLogger
                                .exception(
                                        LogLevel.DEBUG_MID,
                                        CallbackJNDI.class,
                                        "locateRememberedObject(Object obj, String rememberedObjectSetName, IJNDILookup lookupConfig)", //$NON-NLS-1$
                                        (Throwable) returnedObject);
                    }

                } else {
                    // The field is treated as present even when its value is not an
                    // IRememberedObject. In that case ro stays null and the set is not searched.
                    fieldExists = true;
                    if (returnedObject != null
                            && returnedObject instanceof IRememberedObject) {
                        ro = (IRememberedObject) returnedObject;
                    }
                }
            }

        }// if can access fields and a field name exists

        // Falls back to the remembered-object set named by the record's class type. The same set
        // is used by saveRememberedObject, so objects stored there are found here.
        if (!fieldExists) { // then either cannot access fields or the field
            // name is null/0 length, so use a remembered set
            RememberedObjectSet set = RememberedObjectSet
                    .getRememberedObjectSet(rememberedObjectSetName);
            ro = set.locate(obj);
        }

        if (traceEnabled) {
            traceLogger
                    .exit(LogLevel.DEBUG_MAX, CallbackJNDI.class,
                            "locateRememberedObject(Object obj, String rememberedObjectSetName, IJNDILookup lookupConfig)", //$NON-NLS-1$
                            ro);
        }

        return ro; // will be null if not found
    }

    /**
     * Store a remembered object, either in the object's link field or in the
     * named remembered object set.
     * 
     * @param obj
     *            object the remembered object belongs to
     * @param rememberedObjectSetName
     *            name of the remembered object set
     * @param lookupConfig
     *            lookup configuration giving the link field name
     * @param rememberedObject
     *            the remembered object to store
     */
    private static void saveRememberedObject(final Object obj,
            String rememberedObjectSetName, IJNDILookup lookupConfig,
            final IRememberedObject rememberedObject) {
        if (traceEnabled) {
            traceLogger
                    .entry(LogLevel.DEBUG_MAX,
                            CallbackJNDI.class,
                            "saveRememberedObject(Object obj, String rememberedObjectSetName, IJNDILookup lookupConfig, IRememberedObject rememberedObject)", //$NON-NLS-1$
                            new Object[] { obj, rememberedObjectSetName,
                                    lookupConfig, rememberedObject });
        }

        String fieldName = lookupConfig.getRememberedObjectLinkFieldName();
        boolean fieldExists = false;
        // Uses the same field-or-set choice as locateRememberedObject, so a saved object is found
        // again by the matching lookup.
        if (gotRememberedFields && fieldName != null && fieldName.length() > 0) {

            // Use the accessor interface when the object has it, otherwise
            // write the field by reflection
            if (obj instanceof IRememberedObjectAccessor) {
                ((IRememberedObjectAccessor) obj)
                        ._cyn_setRememberedObject(rememberedObject);
                // The accessor write counts as the field existing, so the set is not used.
                fieldExists = true;

            } else {
                // Same privileged superclass walk as in locateRememberedObject, but it writes the
                // field.
                Object returnedObject = AccessController
                        .doPrivileged(new PrivilegedAction() {
                            public Object run() {
                                Object returnObject = null;
                                Class currentClass = obj.getClass();
                                // Searches the object's class and then each superclass for the
                                // named field.
                                do {
                                    try {
                                        Field field = currentClass
                                                .getDeclaredField(fieldName);
                                        field.setAccessible(true);
                                        // Stores the remembered object directly into the object's
                                        // link field.
                                        field.set(obj, rememberedObject);

                                        // Null here signals success to the caller.
                                        return returnObject;

                                    } catch (NoSuchFieldException nsfe) {
                                        currentClass = currentClass
                                                .getSuperclass();
                                        // Past Object with no such field, the exception ends the
                                        // loop and signals that the set must be used.
                                        if (currentClass == null)
                                            returnObject = nsfe;
                                    } catch (Throwable t) {
                                        returnObject = t;
                                    }

                                } while (returnObject == null
                                        && currentClass != null);

                                return returnObject;
                            }
                        });
                // A Throwable means the write failed. It is traced at DEBUG_MID, and fieldExists
                // stays false so the object goes into the set instead.
                if (returnedObject instanceof Throwable) {
                    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                        BcmBootstrap
                                .exceptionOccurred(
                                        CallbackJNDI.class,
                                        "saveRememberedObject(Object obj, String rememberedObjectSetName, IJNDILookup lookupConfig, IRememberedObject rememberedObject)", //$NON-NLS-1$
                                        (Throwable) returnedObject);
                        traceLogger
                                .exception(
                                        LogLevel.DEBUG_MID,
                                        CallbackJNDI.class,
                                        "saveRememberedObject(Object obj, String rememberedObjectSetName, IJNDILookup lookupConfig, IRememberedObject rememberedObject)", //$NON-NLS-1$
                                        (Throwable) returnedObject);
                    }

                } else {
                    // The field write succeeded, so nothing goes into the set.
                    fieldExists = true;
                }
            }

        }// if can access fields and a field name exists

        // Reached when field access is off, no field name is configured, or the field could not be
        // written.
        if (!fieldExists) { // then either cannot access fields or the field
            // name is null/0 length, so use a remembered set
            RememberedObjectSet set = RememberedObjectSet
                    .getRememberedObjectSet(rememberedObjectSetName);
            // Keys the remembered object by the looked-up object in the named set, where
            // locateRememberedObject later finds it through set.locate.
            set.rememberThis(obj, rememberedObject);
        }
        if (traceEnabled) {
            traceLogger
                    .exit(LogLevel.DEBUG_MAX, CallbackJNDI.class,
                            "saveRememberedObject(Object obj, String rememberedObjectSetName, IJNDILookup lookupConfig, IRememberedObject rememberedObject)"); //$NON-NLS-1$
        }
    }

    /**
     * Reports the shared static enabled flag.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Although this is an instance method, it sets the static volatile flag read by every before
     * hook. Frames are still pushed while it is false.
     */
    public void enable(boolean setEnabled) {
        enabled = setEnabled;
    }

    /**
     * Sends the JNDI lookup start event to the turbo listeners.
     */
    public void sendStartTurboTransaction(int consumerMask,
            IPerThreadContext ctx, String classNameString,
            String methodNameString, String lookupText) {

        if (traceEnabled) {
            traceLogger
                    .entry(LogLevel.DEBUG_MAX,
                            this,
                            "sendStartTurboTransaction(IPerThreadContext currentThread,  JoinPoint.StaticPart joinPointStaticPart, String lookupText)", //$NON-NLS-1$
                            new Object[] { ctx, classNameString,
                                    methodNameString, lookupText });
        }

        // 2 marks a nested request, 1 an edge request
        byte edgeOrNode = ITurboAspectEventListener.NESTED_REQUEST;

        /*
         * Edge request when no transaction is on the stack yet
         */
        if (ctx.getTopTransactionStackLevel() == -1) {
            // A stack level of -1 means no transaction is on the thread yet, so this lookup is an
            // edge request. The test is made before this lookup's own turbo transaction is
            // started.
            edgeOrNode = ITurboAspectEventListener.EDGE_REQUEST;
        }

        /*
         * Start turbo transaction
         */
        boolean success = ctx.startTurboTransaction(ASPECT_CONSTANT_JNDI_TRAN_ID, this,
                consumerMask);

        if (success) {
            // The listener array is copied to a local so a replacement of turboListeners during
            // the loop does not change the array being walked.
            ITurboAspectEventListener[] tempTurboListeners = turboListeners;

            if ((tempTurboListeners != null) && (tempTurboListeners.length > 0)) {
                int iNumListeners = tempTurboListeners.length;

                for (int i = 0; i < iNumListeners; i++) {

                    // The cast relies on each listener being an ITurboJNDIEventListener.
                    // isTurboModeSupported reports support only for that type.
                    ITurboJNDIEventListener nextListener = (ITurboJNDIEventListener) tempTurboListeners[i];
                    boolean shouldPass;
                    if (edgeOrNode == ITurboAspectEventListener.EDGE_REQUEST) {
                        // Each listener decides separately whether it sees edge requests or nested
                        // requests for the JNDIlookup transaction.
                        shouldPass = nextListener
                                .edgeRequestsVisible(ASPECT_CONSTANT_JNDI_TRAN_ID, "JNDIlookup"); //$NON-NLS-1$
                    } else {
                        shouldPass = nextListener
                                .nestedRequestsVisible(ASPECT_CONSTANT_JNDI_TRAN_ID, "JNDIlookup"); //$NON-NLS-1$
                    }
                    if (shouldPass) {
                        // Sends the lookup text and the provider URL read at class load time.
                        nextListener.jndiStartEvent(edgeOrNode, ASPECT_CONSTANT_JNDI_TRAN_ID,
                                ctx, classNameString, methodNameString,
                                lookupText, lurl, null, null);
                    }
                }
            }
        }

        if (traceEnabled) {
            traceLogger
                    .exit(LogLevel.DEBUG_MAX,
                            this,
                            "sendStartTurboTransaction(IPerThreadContext currentThread,  JoinPoint.StaticPart joinPointStaticPart, String lookupText)"); //$NON-NLS-1$
        }

    }

    /**
     * Sends the JNDI lookup end event to the turbo listeners.
     */
    public void postTurboTransactionComplete(int txnStatus,
            IPerThreadContext currentThread, String lookupString,
            Object returnObject) {

        if (traceEnabled) {
            traceLogger
                    .entry(LogLevel.DEBUG_MAX,
                            this,
                            "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, String lookupString, Object returnObject)", //$NON-NLS-1$
                            new Object[] { Integer.valueOf(txnStatus),
                                    currentThread, lookupString, returnObject });
        }

        try {
            // Local copy of the listener array, for the same reason as in the start event.
            ITurboAspectEventListener[] tempTurboListeners = turboListeners;

            if ((tempTurboListeners != null) && (tempTurboListeners.length > 0)) {
                int iNumListeners = tempTurboListeners.length;
                // 2 marks a nested request, 1 an edge request
                byte requestType = ITurboAspectEventListener.NESTED_REQUEST;

                /* check type of request */
                if (currentThread.getTopTransactionStackLevel() == currentThread
                        .getStackLevel()) {
                    // Unlike the start event's -1 test, a request counts as an edge here when the
                    // top transaction stack level equals the context's current stack level.
                    requestType = ITurboAspectEventListener.EDGE_REQUEST;
                }

                currentThread.getTurboConsumerMask();

                // Notify the listeners in reverse order
                for (int i = iNumListeners - 1; i >= 0; i--) {
                    // The same per-listener visibility test as the start event decides whether the
                    // end event is delivered.
                    ITurboJNDIEventListener nextListener = (ITurboJNDIEventListener) tempTurboListeners[i];
                    boolean shouldPass;
                    if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
                        shouldPass = nextListener
                                .edgeRequestsVisible(ASPECT_CONSTANT_JNDI_TRAN_ID, "JNDIlookup"); //$NON-NLS-1$
                    } else {
                        shouldPass = nextListener
                                .nestedRequestsVisible(ASPECT_CONSTANT_JNDI_TRAN_ID, "JNDIlookup"); //$NON-NLS-1$
                    }
                    if (shouldPass) {
                        // txnStatus is 0 for a successful lookup and 2 for the exception path and
                        // for turboTransactionFailed.
                        nextListener
                                .jndiEndEvent(
                                        requestType,
                                        ASPECT_CONSTANT_JNDI_TRAN_ID,
                                        currentThread, lookupString, lurl,
                                        returnObject, txnStatus, null, null);
                    }
                }
            }
        } catch (Throwable t) {
            // A failing listener is reported and stops the remaining notifications for this event,
            // but never reaches the lookup caller.
            BcmBootstrap
                    .exceptionOccurred(
                            getClass(),
                            "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, String lookupString, Object returnObject)", //$NON-NLS-1$
                            t);
            boolean isLogging = traceLogger.isLogging(LogLevel.ERROR);
            if (isLogging) {
                traceLogger
                        .exception(
                                LogLevel.ERROR,
                                this,
                                "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, String lookupString, Object returnObject)", //$NON-NLS-1$
                                t);
            }
        }

        if (traceEnabled) {
            traceLogger
                    .exit(LogLevel.DEBUG_MAX,
                            this,
                            "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, String lookupString, Object returnObject)"); //$NON-NLS-1$
        }

    } /* postTurboTransactionComplete() */

    /**
     * isTurboModeSupported checks if this aspect is in Turbo mode at runtime
     */
    public boolean isTurboModeSupported(ITurboAspectEventListener listener) {
        // Supported only when the aspect runs in turbo mode and the listener implements the
        // JNDI-specific listener interface that the event loops cast to.
        boolean bReturn = false;
        if (turboMode && (listener instanceof ITurboJNDIEventListener)) {
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * turboTransactionFailed - is called when aspect can't continue on, as this
     * counts as a transaction failing, to ensure proper tran costs etc, we need
     * to log this to Turbo clients.
     */
    public void turboTransactionFailed(short tranId, IPerThreadContext ctx) {

        // Reports the failure as status 2, the same status the exception path uses, but with an
        // empty lookup string instead of null.
        postTurboTransactionComplete(2, ctx, "", //$NON-NLS-1$
                null);
    }

}
