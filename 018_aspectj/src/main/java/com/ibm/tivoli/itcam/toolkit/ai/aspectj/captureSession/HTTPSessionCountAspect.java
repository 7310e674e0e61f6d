/*
 * Counts HTTP sessions as they are created and invalidated and reports each event to the turbo
 * listeners held by the aspect base class. A single instance, built during class initialisation,
 * registers itself with the aspect manager, creates a reference queue and starts a daemon thread
 * that drains it. Creation advice attaches a weak RefToSession to each qualifying session and
 * notifies listeners once. Invalidation advice, the queue thread after garbage collection, and
 * finalisation of a RefToSession all call sessionDeleted, whose per-reference flag ensures
 * listeners hear of each tracked session's end only once.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureSession;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot.IAspectFamilyInfo;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboHTTPSessionEventListener;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.servlet.http.HttpSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Tracks HTTP session creation and invalidation and reports them to the
 * registered turbo HTTP session listeners.
 */
public class HTTPSessionCountAspect extends AspectBase implements IAspectConstants {
	/**
	 * Constant text kept in the class; nothing in this class reads it.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
	"\n" + //$NON-NLS-1$
	"5724-L62\n" + //$NON-NLS-1$
	"\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" + //$NON-NLS-1$
	"\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$
    
    public static final String ID = "@(#)11 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureSession/HTTPSessionCountAspect.aj, gpe, camkit61fp5if11, 2010611_FP5IF11 11/30/06 18:25:41";

    public static final String MAINT= "@(#) 168138,168627";

    // Used for recording trace
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.captureSession.HTTPSessionCountAspect";
    /**
     * Set in the static initialiser before anything else, so every later trace call, including the
     * error paths in the advice, relies on that first step having run.
     */
    static ITraceLogger traceLogger;
    // Allow us to determine if we should generate trace
    private static boolean traceEnabled;

    /**
     * Maintains the enabled state of this aspect.
     * <br>Default value is <b>false</b>.
     * <br>Set through {@link #enable(boolean)}.
     */
    private volatile static boolean enabled = false;

    /**
     * Aspect manager obtained once in the constructor; it supplies the turbo mode flag and the
     * family lookup, and receives this aspect's registration.
     */
    private IAspectManagerBoot mgr;
    /**
     * Family this aspect registers under; taken from the manager's definition for this class, or
     * the servlet family constant when the lookup yields nothing.
     */
    private String familyName;

    /**
     * Captured once at construction, so later changes to the manager's turbo setting are not seen;
     * read only by isTurboModeSupported.
     */
    private boolean turboMode;

    /**
     * Queue on which every RefToSession is registered, so the monitor thread learns of sessions
     * that were collected without being invalidated. It stays null if the constructor fails before
     * creating it, and then no session reference is ever attached.
     */
    ReferenceQueue refToDeletedSessionReferences;

    /**
     * Shape a session class takes once it carries the extra RefToSession field; the advice checks
     * for it with instanceof and reaches the field only through the static dispatch helpers below.
     */
    private interface HttpSessionExtension extends HttpSession {
        RefToSession ajc$interFieldGet$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession();
        void ajc$interFieldSet$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession(RefToSession sessRef);
    }

    /**
     * Weak link from a session to this aspect; it does not keep the session alive, and it is
     * queued on refToDeletedSessionReferences once the session is collected.
     */
    private static class RefToSession extends WeakReference {
        /**
         * Guarded by synchronizing on this reference; flipped to true by the first sessionDeleted
         * call so later calls for the same session skip notification.
         */
        boolean sessionDeleted;
        final HTTPSessionCountAspect aspect;
        /**
         * Registers the session with the given queue; the flag starts false so the first deletion
         * report for this session goes through.
         */
        RefToSession(HTTPSessionCountAspect theAspect, HttpSessionExtension sess, ReferenceQueue refQueue) {
            super(sess, refQueue);
            aspect = theAspect;
            sessionDeleted = false;
        }
        /**
         * Routes through sessionDeleted, whose flag check makes this a no-op when invalidation or
         * the queue thread has already reported the session.
         */
        protected void finalize() {
            // If not already done, handle the sessionDeleted event
            aspect.sessionDeleted(this);
        }
    }

    /** Problem in initialisation */
    private static Throwable initFailureCause;
    /**
     * The single instance of the aspect
     */
    public static HTTPSessionCountAspect ajc$perSingletonInstance;
    /**
     * Class handed to the bootstrap for registration and error reporting during static
     * initialisation, where no instance exists yet.
     */
    static final Class productClass = HTTPSessionCountAspect.class;

    static {
        // The outer catch only sees failures from postClinit; its cause is kept for aspectOf to
        // attach to the exception it throws.
        try {
            // Logger, trace flag and product registration are attempted first; a failure here is
            // reported but does not stop the singleton from being built.
            try {
                // Retrieve logger in order to generate trace
                traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
                // Determine if we should be tracing at startup.
                traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
                    
                // Registers this class with the bootstrap once the logger and trace flag are in
                // place.
                BcmBootstrap.registerProductClass(productClass);
            } catch (Throwable tCaught) {
                // Nested so a failure while reporting cannot escape and skip postClinit.
                try {
                    BcmBootstrap.exceptionOccurred(productClass, "static initializer", tCaught);
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, productClass, "static initializer", tCaught);
                    }
                } catch (Throwable ignored) {
                }
            }
            // Creates the singleton after the logger and trace flag are set, because the
            // constructor reads both.
            postClinit();
        } catch (Throwable tCaught) {
            // Read by aspectOf as the cause when no singleton exists.
            initFailureCause = tCaught;
        }
    }

    // Marker for the inter-type parent declaration
    void ajc$declare_parents_1() {
    }
    
    /**
     * Steps run in order: manager, turbo flag, family name, registration, queue, then monitor
     * thread. The queue must be assigned before the thread is created, since run reads it once and
     * exits at once if it is null. Any failure is reported and swallowed, leaving the instance
     * partly set up.
     */
    HTTPSessionCountAspect() {
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MID, this, "HTTPSessionCountAspect()");
            }

            // Obtained first because every step up to registration goes through the manager.
            mgr = AspectManagerBoot.getInstance();
            turboMode = mgr.turboModeEnabled();
            IAspectFamilyInfo afi = mgr.getAspectDefinitionForClass(this.getClass().getName());
            if (afi != null) {
                familyName = afi.getFamilyName();
            }
            // Covers both a missing family definition and one whose family name is null.
            if (familyName == null) {
                familyName = ASPECT_CONSTANT_SERVLET_FAMILY_NAME;
            }
            mgr.registerNewAspect(familyName, this);
            refToDeletedSessionReferences = new ReferenceQueue();
            // Nothing keeps this reference; the thread starts itself in its constructor and runs
            // as a daemon for the life of the process.
            new MonitorSessionThread(this);

            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MID, this, "HTTPSessionCountAspect()");
            }
        } catch (Throwable tCaught) {
            try {
                BcmBootstrap.exceptionOccurred(this.getClass(), "HTTPSessionCountAspect()", tCaught);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "HTTPSessionCountAspect()", tCaught);
                }
            } catch (Throwable ignored) {
            }
        }
    } // end HTTPSessionCountAspect()
    

    /**
     * Takes no action; the session's RefToSession field stays as it is until the creation advice
     * sets it.
     */
    public static void ajc$interFieldInit$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession(HTTPSessionCountAspect.HttpSessionExtension theSession) {
    }

    /**
     * Reads the RefToSession attached to a session; null means the creation advice has not tracked
     * it yet.
     */
    public static RefToSession ajc$interFieldGetDispatch$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession(HTTPSessionCountAspect.HttpSessionExtension theSess) {
        return theSess.ajc$interFieldGet$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession();
    }
    /**
     * Attaches a RefToSession to a session; called only from the creation advice after a null
     * read.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession(HTTPSessionCountAspect.HttpSessionExtension theSess, RefToSession refToSess) {
        theSess.ajc$interFieldSet$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession(refToSess);
    }

    /**
     * Creation advice. It acts only when the join point's declaring type is the session's own
     * runtime class, so for a session of class B extending A, a join point declared by A is
     * skipped and the one declared by B is counted. Sessions of the extension type are counted
     * only on the first pass that attaches a reference; other sessions are counted on every
     * qualifying pass.
     */
    public void ajc$after$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$1$244fd6ee(HttpSession theSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "beforesessionCreate(HttpSession theSession)", theSession);
            }

            // Only handle the join point declared by the session's own class
            String declaringSessionClassName = thisJoinPointStaticPart.getSignature().getDeclaringTypeName();
            
            // Exact name match; a join point declared by any superclass of the runtime class is
            // ignored here.
            if (declaringSessionClassName.equals(theSession.getClass().getName())) {
                boolean countIt = true;
                if (theSession instanceof HttpSessionExtension) {
                    HttpSessionExtension theSess = (HttpSessionExtension) theSession;
                    RefToSession refToSess = ajc$interFieldGetDispatch$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession(theSess);
                    // Both conditions must hold to count: an existing reference means the session
                    // was already seen, and a null queue means it cannot be tracked, so either
                    // case suppresses counting.
                    if (refToSess == null && refToDeletedSessionReferences != null) {
                        refToSess = new RefToSession(this, theSess, refToDeletedSessionReferences);
                        ajc$interFieldSetDispatch$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession(theSess, refToSess);
                    } else {
                        // We appear to have already counted this session ...
                        countIt = false;
                        if (traceEnabled) {
                            traceLogger.log(LogLevel.DEBUG_MAX, this, "beforesessionCreate(HttpSession theSession)", "Session " + theSession.toString() + " has already been counted");
                        }
                    }
                }
                if (countIt) {
                    if (traceEnabled) {
                        traceLogger.log(LogLevel.DEBUG_MAX, this, "beforesessionCreate(HttpSession theSession)", "Counting session " + theSession.toString());
                    }
                    // Loops over one array reference, so reassigning turboListeners during the
                    // loop does not change which listeners are called.
                    ITurboAspectEventListener[] tempTurboListeners = turboListeners;
                    if (tempTurboListeners != null && tempTurboListeners.length > 0) {
                        int iNumListeners = tempTurboListeners.length;
                        for (int i = 0; i < iNumListeners; i++) {
                            // Each entry is cast to the session listener type; a
                            // ClassCastException or any listener exception is caught below and
                            // stops the remaining listeners for this event.
                            ITurboHTTPSessionEventListener nextListener = (ITurboHTTPSessionEventListener) (tempTurboListeners[i]);
                            nextListener.httpSessionCreated(theSession, declaringSessionClassName, null /* subParm1 */, null /* subParm2 */);
                        } // next listener iteration
                    } // listeners exist
                }
            }

            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "beforesessionCreate(HttpSession theSession)");
            }
        } catch (Throwable tCaught) {
            try {
                BcmBootstrap.exceptionOccurred(this.getClass(), "beforesessionCreate(HttpSession theSession)", tCaught);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "beforesessionCreate(HttpSession theSession)", tCaught);
                }
            } catch (Throwable ignored) {
            }
        }
    } // end session creation advice
    
    /**
     * Invalidation advice; only sessions that already carry a RefToSession are reported, so
     * sessions never tracked at creation produce no invalidation event.
     */
    public void ajc$after$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$2$598f75ad(HttpSession theSession) {
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "aftersessionInvalidate(HttpSession theSession)", theSession);
            }

            if (theSession instanceof HttpSessionExtension) {
                HttpSessionExtension theSess = (HttpSessionExtension) theSession;
                RefToSession refToSess = ajc$interFieldGetDispatch$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect$HttpSessionExtension$_cynRefToSession(theSess);
                if (refToSess != null) {
                    sessionDeleted(refToSess);
                }
            }

            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "aftersessionInvalidate(HttpSession theSession)");
            }
        } catch (Throwable tCaught) {
            try {
                BcmBootstrap.exceptionOccurred(this.getClass(), "aftersessionInvalidate(HttpSession theSession)", tCaught);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "aftersessionInvalidate(HttpSession theSession)", tCaught);
                }
            } catch (Throwable ignored) {
            }
        }
    } // end session invalidation advice

    /**
     * Reached from three places (invalidation advice, monitor thread, RefToSession finalisation)
     * and reports at most once per reference through the synchronized test-and-set of
     * sessionDeleted. Listeners are called outside the lock, and when the session was already
     * collected they receive null for both the session and its class name.
     */
    private void sessionDeleted(RefToSession ref) {
        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "sessionDeleted(RefToSession ref)", ref);
        }
        try {
            HttpSessionExtension theSession = null;
            boolean informListeners = false;
            synchronized (ref) {
                if (! ref.sessionDeleted) {
                    // Returns null when the session has been garbage collected, which is the
                    // normal case when called from the monitor thread.
                    theSession = (HttpSessionExtension) ref.get();
                    informListeners = true;
                    ref.sessionDeleted = true;
                }
            }
            if (informListeners) {
                // Same one-array-per-loop read as in the creation advice.
                ITurboAspectEventListener[] tempTurboListeners = turboListeners;
                if (tempTurboListeners != null && tempTurboListeners.length > 0) {
                    int iNumListeners = tempTurboListeners.length;
                    String sessionClassName = null;
                    if (theSession != null) {
                        sessionClassName = theSession.getClass().getName();
                    }
                    for (int i = 0; i < iNumListeners; i++) {
                        ITurboHTTPSessionEventListener nextListener = (ITurboHTTPSessionEventListener) (tempTurboListeners[i]);
                        nextListener.httpSessionInvalidated(theSession, sessionClassName, null /* subParm1 */, null /* subParm2 */);
                    } // next listener iteration
                } // listeners exist
            }
        } catch (Throwable tCaught) {
            // Errors here are only traced, not passed to the bootstrap, unlike the advice methods.
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "sessionDeleted(RefToSession ref)", tCaught);
            }
        }
        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "sessionDeleted(RefToSession ref)");
        }
    } // end sessionDeleted

    /**
     * True only when turbo mode was on at construction and the listener has the session listener
     * type, which is the type both notification loops cast every entry to.
     */
    public boolean isTurboModeSupported(ITurboAspectEventListener listener) {
        boolean bReturn = false;
        if (turboMode && listener instanceof ITurboHTTPSessionEventListener) {
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * Writes a volatile static, so the new value is seen at once by every thread calling the two
     * guard methods below.
     */
    public void enable(boolean setEnabled) {
        enabled = setEnabled;
    }
    
    /**
     * Allow clients to retrieve the current enabled state of the family in which this aspect participates.
     * @return {@link #enabled <code>enabled</code>}
     */
    public final static boolean ajc$if_28(HttpSession theSession) {
        // The session argument is ignored; the result depends only on the shared flag.
        return enabled;
    }

    /**
     * Allow clients a second method to retrieve the current enabled state of the family in which this aspect participates.
     * @return {@link #enabled <code>Enabled</code>}
     */
    public final static boolean ajc$if_29(HttpSession theSession) {
        // Same as the guard above, serving a second call site; the argument is ignored.
        return enabled;
    }

    /**
     * Provide the singleton instance to allow the ITCAM Framework to
     * work with this <tt>aspect</tt>.
     * <br>
     * <br><i>If the instance is null a NoAspectBoundException is thrown.</i> 
     * @return The singleton instance of this class
     */
    public static HTTPSessionCountAspect aspectOf() {
        // Null when postClinit itself failed; the stored cause travels with the exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureSession_HTTPSessionCountAspect", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * True whenever the singleton was assigned, even if its constructor hit an error and left it
     * partly initialised.
     */
    public static boolean hasAspect() {
        boolean returnValue = false;
        if (ajc$perSingletonInstance != null) {
            returnValue = true;
        }
        return returnValue;
    }
    
    /**
     * Called only from the static initialiser, so the singleton is assigned once.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new HTTPSessionCountAspect();
    }

    /**
     * Daemon worker that blocks on the aspect's reference queue and turns each collected session
     * into a deletion event.
     */
    private static class MonitorSessionThread extends Thread {
        final HTTPSessionCountAspect aspect;

        MonitorSessionThread(HTTPSessionCountAspect theAspect) {
            // Daemon status is set before start, as Thread requires, so this thread does not keep
            // the JVM running.
            super("ITCAM Monitor Session Thread");
            aspect = theAspect;
            this.setDaemon(true);
            this.start();
        }

        public void run() {
            if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                traceLogger.entry(LogLevel.DEBUG_MIN, this, "run()");
            }
            // Read once; if the queue is null the thread ends immediately without ever waiting.
            if (aspect.refToDeletedSessionReferences != null) {
                try {
                    // Loops until remove or sessionDeleted throws, for example an
                    // InterruptedException; the throwable is traced and the thread ends, after
                    // which collected sessions are no longer reported from here.
                    while (true) {
                        // Blocks until a session is collected; the cast holds because only
                        // RefToSession objects are registered with this queue.
                        RefToSession ref = (RefToSession) aspect.refToDeletedSessionReferences.remove();
                        // Handle the sessionDeleted event
                        aspect.sessionDeleted(ref);
                    }
                } catch (Throwable tCaught) {
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this, "run()", tCaught);
                    }
                }
            }  // end if aspect.refToDeletedSessionReferences != null
            if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                traceLogger.exit(LogLevel.DEBUG_MIN, this, "run()");
            }
        } // end run
    } // end MonitorSessionThread class

} // end HTTPSessionCountAspect
