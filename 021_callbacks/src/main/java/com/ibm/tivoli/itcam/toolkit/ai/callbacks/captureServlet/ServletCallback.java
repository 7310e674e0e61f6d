/*
 * Tracks servlet and JSP service calls as monitored transactions. Static before and after hooks
 * run around instrumented methods and forward to a singleton built in the static initializer. On
 * entry, the singleton pushes a servlet marker on the per-thread context and stores the request,
 * URL, URI and query string in context slots 0 to 3. It then starts either a turbo transaction,
 * announced to servlet event listeners, or a transaction built from an ARM transaction definition.
 * The end path unwinds the same context, notifies turbo listeners in reverse order and pops with a
 * success or failure flag, so each start must be paired with one end on the same thread.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureServlet;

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
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboServletEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.HttpJspPage;

/**
 * Aspect callback that both receives the instrumentation hooks and, as an
 * ITurboTransactionGenerator, reports turbo transaction completion and failure. All per-request
 * state lives in the thread context from tcs, not in this object, so the single shared instance
 * serves every request thread.
 */
public class ServletCallback extends AspectBase implements IAspectConstants,
                                                           ITurboTransactionGenerator
{
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
                                           "\n" + //$NON-NLS-1$
                                           "5724-L62\n" + //$NON-NLS-1$
                                           "\n" + //$NON-NLS-1$
	                                       "(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n" + //$NON-NLS-1$
                                           "\n" + //$NON-NLS-1$
	                                       "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	                                       "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$
            
    public static final String ID = "@(#)76 1.6.3.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureServlet/ServletCallback.java, gpe, camkit61fp5if11, 2010611_FP5IF11 1/15/10 13:13:56"; //$NON-NLS-1$
    public static final String MAINT = "@(#) 179065,179793,180028,180800,182037,182230,184117,190669,190832,191329,192557,201676,201981,197481"; //$NON-NLS-1$

    /**
     * Logger name handed to ProxyLogger in the static initializer; trace and error output from
     * every method here goes to this logger.
     */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureServlet.ServletCallback"; //$NON-NLS-1$
   
    // System property to override the default setting for whether to use the
    // javax.servlet.http.HttpUtils.getRequestURL() routine to get the full
    // URL for the servlet; the default behavior is to use the
    // javax.servlet.http.HttpServletRequest.getRequestURL() interface
    private static final String PROP_USEHTTPUTILS = "am.camtoolkit.gpe.servlet.usehttputils";
    /**
     * Tri-state cache for PROP_USEHTTPUTILS. It stays UNKNOWN until the first transaction start
     * reads the property, then holds FALSE or TRUE for the life of the class, so the property is
     * read once rather than per request.
     */
    private static final int USEHTTPUTILS_UNKNOWN = 0;
    private static final int USEHTTPUTILS_FALSE = 1;
    private static final int USEHTTPUTILS_TRUE = 2;
    
    /**
     * Shared by all threads and written only inside fastStartOfServlet.
     */
    private static int useHttpUtils = USEHTTPUTILS_UNKNOWN;
    
    /**
     * Proxy logger obtained in the static initializer. Error paths still call isLogging(ERROR)
     * directly on it rather than using traceEnabled.
     */
    private static ITraceLogger traceLogger;
    /**
     * Snapshot of whether DEBUG_MAX tracing is on, taken when the proxy logger reports it has
     * initialized. Hot paths test this field instead of calling the logger on every request. It
     * stays false until that notification arrives.
     */
    private static boolean traceEnabled = false;
    /**
     * Set by enable and read by isEnabled. Volatile so that a change made on one thread is seen by
     * request threads without locking.
     */
    public static volatile boolean enabled = false;
    
    /**
     * Aspect manager taken in the constructor. It supplies the thread context store, the turbo
     * flag, the family definition and the transaction definitions.
     */
    private IAspectManagerBoot mgr;
    /**
     * Source of the per-thread context that carries the servlet marker, the request and the URL,
     * URI and query string between the start and end of a request.
     */
    private IThreadContextStore tcs;
    /**
     * Family under which this aspect registers and looks up its transaction definition. It falls
     * back to "SERVLET" when the manager gives none.
     */
    private String familyName;
    /**
     * Definition used to build non-turbo transactions. It is volatile because fastStartOfServlet
     * may fill it lazily from any request thread when the constructor could not create it.
     */
    private volatile IArmTranDefinition tranDef;
    /**
     * Captured once at construction. It selects the turbo or non-turbo branch in
     * fastStartOfServlet and gates isTurboModeSupported and the turbo completion call in
     * endOfServlet.
     */
    private boolean turboMode;
    /**
     * Singleton used by every static hook. It stays null if the static initializer failed before
     * or during construction.
     */
    private static ServletCallback instance;    
    
    /**
     * Class object resolved in the first static block. The second block uses it as the trace lock,
     * the registration key and the owner named in error reports.
     */
    static Class servletCallbackClass;
    
    static {
        // Static blocks run in textual order, so this block runs first and the class object exists
        // before the next block synchronizes on it and registers it.
        if(servletCallbackClass == null)
            try {
                servletCallbackClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureServlet.ServletCallback");
            } catch(ClassNotFoundException e) {
                // A missing class is turned into an Error, which ends class initialization here.
                throw new NoClassDefFoundError(e.getMessage());
            }
    }
    
    static {
        try {
            // The anonymous recipient lets the proxy logger push the real DEBUG_MAX setting into
            // traceEnabled once the underlying logger is ready.
            traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, 
                                                     new ITraceLoggerInitNotifyRecipient() {
                                                         public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)

                                                         {
                                                             // Locks on the class object so the update of the
                                                             // shared flag is ordered with other code that locks
                                                             // on it.
                                                             synchronized (servletCallbackClass) {
                                                                 traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
                                                             }
                                                         }
                                                     });
            // Registration comes before construction. If either step throws, the catch below
            // reports it and instance remains null.
            BcmBootstrap.registerProductClass(servletCallbackClass);
            instance = new ServletCallback();
        } catch (Throwable t) {
            // Reporting is wrapped in its own try so a failure while logging cannot escape the
            // static initializer and leave the class unloadable with an
            // ExceptionInInitializerError.
            try {
                BcmBootstrap.exceptionOccurred(servletCallbackClass, "static initializer", t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, servletCallbackClass, "static initializer", t);
                }
            } catch (Throwable ex) {
                // ignore any exceptions here
            }
        }
    }
    
    
    //****************************************************************************
    //*** Constructor
    //****************************************************************************
    public ServletCallback()
    {
       	// The whole constructor body is guarded. If a step fails, the later fields stay unset and
       	// the failure is only reported; fastStartOfServlet re-fetches tranDef if it is still null.
       	try       	
       	{
	    // Trace the entry/exit to the constructor
            if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
            {
                // Entry trace asks the logger directly, because traceEnabled may not be set yet
                // while the static initializer is still running.
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "ServletCallback()"); //$NON-NLS-1$
            }
	
            // Get the aspect manager and thread context store objects
            mgr = AspectManagerBoot.getInstance();
            // The thread context store is kept for the life of the object. Every start and end
            // call asks it for the current thread's context.
            tcs = mgr.getThreadContextStore();

	    // Initialize the turbo flag
	    turboMode = mgr.turboModeEnabled();

            // Get the family for this aspect from the aspect manager
            IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(getClass().getName());
            // Looks up the aspect definition by the runtime class name, so a subclass would be
            // found under its own name.
            if (info != null)
            {
                familyName = info.getFamilyName();
            }

            // Covers both a missing definition and a definition whose family name is null.
            if (familyName == null)
            {
              // If we can't get the family from the aspect manager use the default one
              familyName = "SERVLET";
            }

            // Registers this aspect under its family before the transaction definition is created
            // for that same family.
            mgr.registerNewAspect(familyName, this);

            // Create the ARM transaction definition
            String[] nullStringArray = new String[0];
            // The five context value names fix the slot order 0 to 4 that the non-turbo path in
            // fastStartOfServlet fills: class, method, URL, URI, query string. The two other name
            // lists are empty arrays.
            tranDef = mgr.createArmTransactionDefinition(familyName,
                                            "ServletMethod",
                                                ASPECT_CONSTANT_SERVLET_TRAN_ID,
                                                            nullStringArray,
                                                            nullStringArray,
                                                            new String[] { "ClassName",
                                                                           "MethodName",
                                                                           "URL",
                                                                           "URI",
                                                                           "QUERYSTRING" } );
	    
	    // Trace the entry/exit to the constructor
	    if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
	    {
                // Exit trace is reached only when every step above completed without throwing.
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "ServletCallback()"); //$NON-NLS-1$
	    }
       	} catch (Throwable t) {
                // Same report-and-swallow pattern as the static initializer, so a failed
                // constructor still returns an object rather than throwing.
                try {
                    BcmBootstrap.exceptionOccurred(this.getClass(), "ServletCallback()", t);
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this, "ServletCallback()", t);
                    }
                } catch (Throwable ex) {
                    // ignore any exceptions here
                }
       	}
    }

    /**
     * Returns the singleton built in the static initializer, which is null if that initializer
     * failed.
     */
    public static ServletCallback getInstance() {
        return instance;
    }
    
    //****************************************************************************
    //*** Before and After methods
    //****************************************************************************
    public static boolean beforeJSP(int consumerMask, 
                                    String className, 
                                    String methodName, 
                                    String methodSig, 
                                    HttpJspPage jsp, 
                                    HttpServletRequest req, 
                                    HttpServletResponse resp) {
        // Hook run before a JSP service method. The page object appears only in the trace, and the
        // method signature is forwarded but not traced. Any throwable, including one from a null
        // instance, is reported and swallowed, and true is returned in every case so the
        // instrumented page continues.
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, 
                                  servletCallbackClass, 
                                  "beforeJSP(int consumerMask, String className, String methodName, String methodSignature, HttpJspPage jsp, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                  new Object[] { new Integer(consumerMask), className, methodName, jsp, req, resp });
            }
        
            // The thread context returned by the start logic is not needed here and is discarded.
            instance.fastStartOfServlet(consumerMask,
                                        className, 
                                        methodName,
                                        methodSig,
                                        req, 
                                        resp);
        
            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, 
                                 servletCallbackClass, 
                                 "beforeJSP(int consumerMask, String className, String methodName, String methodSignature, HttpJspPage jsp, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                 true);
            }
        }
        catch (Throwable t) {
            // Reporting failures are themselves ignored so that nothing from this hook can reach
            // the JSP.
            try {
                BcmBootstrap.exceptionOccurred(servletCallbackClass,
                                               "beforeJSP(int consumerMask, String className, String methodName, String methodSignature, HttpJspPage jsp, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                               t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, 
                                          servletCallbackClass, 
                                          "beforeJSP(int consumerMask, String className, String methodName, String methodSignature, HttpJspPage jsp, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                          t);
                }
            } catch (Throwable ex) {
                // ignore any exceptions here
            }
        }
        
        // always return true, even if an exception occurs
        return true;
    }
    
    /**
     * Hook run before an HttpServlet service method. It mirrors beforeJSP. The servlet object is
     * only traced, and the start logic receives just the names, signature, request and response.
     */
    public static boolean beforeServlet(int consumerMask, 
                                        String className, 
                                        String methodName, 
                                        String methodSig, 
                                        HttpServlet servlet, 
                                        HttpServletRequest req, 
                                        HttpServletResponse resp) {
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, 
                                  servletCallbackClass, 
                                  "beforeServlet(int consumerMask, String className, String methodName, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                  new Object[] { new Integer(consumerMask), className, methodName, servlet, req, resp });
            }
        
            // The same start path as for JSPs, so servlets and JSPs produce the same ServletMethod
            // transaction type.
            instance.fastStartOfServlet(consumerMask,
                                        className, 
                                        methodName,
                                        methodSig,
                                        req, 
                                        resp);
            
            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, 
                                 servletCallbackClass, 
                                 "beforeServlet(int consumerMask, String className, String methodName, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                 true);
            }
        }
        catch (Throwable t) {
            // Reporting failures are ignored so the instrumented servlet never sees an exception
            // from monitoring.
            try {
                BcmBootstrap.exceptionOccurred(servletCallbackClass,
                                               "beforeServlet(int consumerMask, String className, String methodName, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                               t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, 
                                          servletCallbackClass, 
                                          "beforeServlet(int consumerMask, String className, String methodName, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                          t);
                }
            } catch (Throwable ex) {
                // ignore any exceptions here
            }
        }
        
        // always return true, even if an exception occurs
        return true;
    }
    
    /**
     * Hook for a normal return from a servlet or JSP method. It passes a null exception, so the
     * end path pops the context with the success flag and reports turbo status 0.
     */
    public static void afterServletReturning(String className, 
                                             String methodName, 
                                             HttpServletRequest req, 
                                             HttpServletResponse resp) {
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, 
                                  servletCallbackClass, 
                                  "afterServletReturning(String className, String methodName, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                  new Object[] {className, methodName, req, resp });
            }
        
            // Unwinds the stack entry pushed by the matching before hook on this thread.
            instance.endOfServlet(className,
                                  methodName,
                                  req, 
                                  resp,
                                  null);
        
            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, 
                                 servletCallbackClass, 
                                 "afterServletReturning(String className, String methodName, HttpServletRequest req, HttpServletResponse resp)"); //$NON-NLS-1$
            }
        }
        catch (Throwable t) {
            // Failures in the end logic are reported and swallowed, so the servlet's normal return
            // is not replaced by a monitoring error.
            try {
                BcmBootstrap.exceptionOccurred(servletCallbackClass,
                                               "afterServletReturning(String className, String methodName, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                               t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, 
                                          servletCallbackClass, 
                                          "afterServletReturning(String className, String methodName, HttpServletRequest req, HttpServletResponse resp)", //$NON-NLS-1$
                                          t);
                }
            } catch (Throwable ex) {
                // ignore any exceptions here
            }
        }
    }
    
    /**
     * Hook for a servlet or JSP method that ended by throwing. The throwable is passed on, so the
     * end path stores it on the thread context, reports turbo status 2 and pops with the failure
     * flag.
     */
    public static void afterServletException(String className, 
                                             String methodName, 
                                             HttpServletRequest req, 
                                             HttpServletResponse resp, 
                                             Throwable t) {
        try {
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, 
                                  servletCallbackClass, 
                                  "afterServletException(String className, String methodName, HttpServletRequest req, HttpServletResponse resp, Throwable t)", //$NON-NLS-1$
                                  new Object[] {className, methodName, req, resp, t } );
                // The servlet's own exception is written to the trace only at DEBUG_MAX. It is not
                // reported as an error, because it belongs to the application.
                traceLogger.exception(LogLevel.DEBUG_MAX, 
                                  servletCallbackClass, 
                                  "afterServletException(String className, String methodName, HttpServletRequest req, HttpServletResponse resp, Throwable t)", //$NON-NLS-1$
                                  t );
            }
        
            // Forwards the application throwable t. The monitoring failure caught below is the
            // separate variable t1.
            instance.endOfServlet(className,
                                  methodName,
                                  req,
                                  resp,
                                  t);
        
            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, 
                                 servletCallbackClass, 
                                 "afterServletException(String className, String methodName, HttpServletRequest req, HttpServletResponse resp, Throwable t)"); //$NON-NLS-1$
            }
        }
        catch (Throwable t1) {
            try {
                // The catch variable is t1 because the parameter t is still in scope. What is
                // reported here is a failure of this hook, not the servlet's exception.
                BcmBootstrap.exceptionOccurred(servletCallbackClass,
                                               "afterServletException(String className, String methodName, HttpServletRequest req, HttpServletResponse resp, Throwable t)", //$NON-NLS-1$
                                               t1);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, 
                                          servletCallbackClass, 
                                          "afterServletException(String className, String methodName, HttpServletRequest req, HttpServletResponse resp, Throwable t)", //$NON-NLS-1$
                                          t1);
                }
            } catch (Throwable ex) {
                // ignore any exceptions here
            }
        }
    }
    
    //****************************************************************************
    //*** Exception methods
    //****************************************************************************
    public static void servletExceptionCaught(String className, 
                                               String methodName, 
                                               Throwable exception)
    {
        // Static entry that forwards to the singleton's instance method, with no try block of its
        // own.
        instance.servletExceptionCaughtInstance(className, methodName,
                                                 exception);
    }

    private void servletExceptionCaughtInstance(String className, 
                                                 String methodName, 
                                                 Throwable exception)
    {
        if (traceEnabled)
        {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "servletExceptionCaughtInstance(String className, String methodName, Throwable exception)", //$NON-NLS-1$
                              new Object[] {className, methodName, exception } );
        }
            
       	if (traceEnabled)
       	{
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "servletExceptionCaughtInstance(String className, String methodName, Throwable exception)"); //$NON-NLS-1$
       	}
    }
    
    //****************************************************************************
    //*** Begin of servlet method
    //****************************************************************************
    public void startOfServlet(int consumerMask, 
                               String className, 
                               String methodName, 
                               String methodSignature, 
                               HttpServlet servlet, 
                               HttpServletRequest req, 
                               HttpServletResponse resp)
    {
	// Instance form of the start hook. It drops the servlet argument and the returned context, and
	// runs the same logic as the static hooks.
	fastStartOfServlet(consumerMask, className, methodName, methodSignature, req, resp);
    }

    public IPerThreadContext fastStartOfServlet(int consumerMask, 
                                                String className, 
                                                String methodName, 
                                                String methodSignature, 
                                                HttpServletRequest req, 
                                                HttpServletResponse resp) {
        // Passes a null token. The seven-argument form includes the token only in its trace
        // output.
        return fastStartOfServlet(consumerMask,
                                  className,
                                  methodName,
                                  methodSignature,
                                  req,
                                  resp,
                                  null);
    }
	
    /**
     * Core start logic. It reads the last request stored in slot 0 to detect a nested call for the
     * same request, always pushes the servlet marker, and starts a transaction only for a new
     * request that some consumer is interested in. It returns the current thread context in every
     * case.
     */
    public IPerThreadContext fastStartOfServlet(int consumerMask, 
                                                String className, 
                                                String methodName, 
                                                String methodSignature, 
                                                HttpServletRequest req, 
                                                HttpServletResponse resp,
                                                Object token) {
        if (traceEnabled){
            traceLogger.entry(LogLevel.DEBUG_MAX, 
                              this, 
                              "fastStartOfServlet(int consumerMask, String className, String methodName, String methodSignature, HttpServletRequest req, HttpServletResponse resp, Object token)", //$NON-NLS-1$
                              new Object[] {new Integer(consumerMask), className, methodName, methodSignature, req, resp, token } );
        }

        // Null means no earlier request is recorded on this thread, and the call is then treated
        // as a new request.
        HttpServletRequest lastRequest = null;
        // Cleared only when the same request object is already tracked, which suppresses a second
        // transaction for nested calls.
        boolean createTransaction = true;

        // Per-thread context. It carries the marker stack and slots 0 to 3, which endOfServlet and
        // postTurboTransactionComplete read back later.
        IPerThreadContext currentThread = tcs.getContextForCurrentThread();

        // A failure reading or casting slot 0 is only traced. lastRequest stays null and a new
        // transaction is created.
        try {
            lastRequest = (HttpServletRequest) currentThread.getContextInfo(0);
        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.DEBUG_MAX, 
                                      this, 
                                      "fastStartOfServlet(int consumerMask, String className, String methodName, String methodSignature, HttpServletRequest req, HttpServletResponse resp, Object token)", 
                                      t);
            }
        }
        
        // The same request is already being tracked on this thread
        if (req != null && lastRequest == req) {
            // For example, service() calling doGet() with the same request object A: the outer
            // call finds null in slot 0, starts a transaction and stores A; the inner call finds
            // A, skips the transaction and still pushes its marker. A null request never counts as
            // a duplicate.
            createTransaction = false;
        }
        // The marker push and the slot 0 update happen on every call, duplicate or not, so each
        // before hook leaves one stack entry for its after hook to unwind.
        currentThread.push(CALLBACK_ID_SERVLET);
        // Records the current request, which may be null, so later nested calls on this thread can
        // detect the duplicate.
        currentThread.setContextInfo(0, req);
            
        // Everything in the try below is reported and swallowed on failure, but the marker pushed
        // above stays in place for the end hook.
        if (createTransaction) 
        {
            try
            {
                
                // check system property to see whether HttpUtils method is preferred
                if (useHttpUtils == USEHTTPUTILS_UNKNOWN)
                {
                    // The property is read inside doPrivileged, so the read is checked against
                    // this code's own permissions rather than those of every caller on the stack
                    // when a security manager is present.
                    String sUseHttpUtils = (String) AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return System.getProperty(PROP_USEHTTPUTILS);
					}});

                    // For example, a value of "TRUE" or "true" selects HttpUtils. An unset
                    // property gives null, which equalsIgnoreCase rejects, so the default
                    // HttpServletRequest.getRequestURL route is cached.
                    boolean boolUseHttpUtils = "true".equalsIgnoreCase(sUseHttpUtils);
                    if (boolUseHttpUtils)
                    { useHttpUtils = USEHTTPUTILS_TRUE; }
                    else
                    { useHttpUtils = USEHTTPUTILS_FALSE; }
                }
                // Zero means no consumer wants this callback for this thread. In that case no
                // transaction starts and slots 1 to 3 are not written, though the marker and
                // request were already recorded.
                int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
                // Skip any additional work when no interested party wants this callback
                if (interestedPartiesString != 0) 
                {
                    // Construct URL and URI values in the current
                    // app thread context (instead of in each AspectConsumer separately)
                    String URL = "";
                    // URL stays an empty string when there is no request or the chosen builder
                    // returns null.
                    StringBuffer sbURL = null;
		    			
                    if (req != null) 
                    {
                        // The cached choice decides the call. Only the FALSE state uses the
                        // request's own getRequestURL; the TRUE state uses the static HttpUtils
                        // routine.
                        if (useHttpUtils == USEHTTPUTILS_FALSE)
                        { sbURL = req.getRequestURL(); }
                        else
                        { sbURL = HttpUtils.getRequestURL(req); } 
                        if (sbURL != null) {
                            URL = sbURL.toString();
                        }
                    }

                    // Turbo mode was fixed at construction and is not re-read from the manager
                    // here.
                    if (turboMode)
                    {
			// Turbo top transaction startup: 1 = edge request, 2 = nested request
			byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
			// A top transaction stack level of -1 means no transaction is open yet on this thread,
			// so this call is the edge of the request. Otherwise it is nested inside an outer
			// transaction.
			if (currentThread.getTopTransactionStackLevel() == -1)
			{
			    requestType = ITurboAspectEventListener.EDGE_REQUEST;
			}

			// Start the turbo transaction, then loop thru all Turbo enabled
			// listeners and call their start event
			if (currentThread.startTurboTransaction( ASPECT_CONSTANT_SERVLET_TRAN_ID,
			                                         this,
			                                         interestedPartiesString ) )
			{
			    // The listener field is read once into a local, so the null check, the length and
			    // the loop all see the same array.
			    ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			    if ( tempTurboListeners != null &&
			         tempTurboListeners.length > 0 )
			    {
			         // These are defaulted for all servlet events
			         String URI = null;
			         String queryStr = null;
		 
			         // URI, query string, remapping and the slot writes are done once, only when
			         // the first listener that will be called is found. If no listener passes,
			         // none of that work runs.
			         boolean setupDone = false;
			         int iNumListeners = tempTurboListeners.length;
		 
			         for (int i=0;i<iNumListeners;i++)
			         {
					     // The cast expects each turbo listener to be a servlet listener. A
					     // ClassCastException would end the loop and be reported by the outer
					     // catch.
					     ITurboServletEventListener nextListener = (ITurboServletEventListener) tempTurboListeners [i];

					     // see if this listener can see either edge requests or nested request
					     // for this transaction type (servlet method)...if not we will skip
					     // this listener
					     boolean shouldPass = false;

					     // Each listener chooses separately whether it sees edge requests or
					     // nested requests for the ServletMethod transaction type.
					     if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
					     {
					          shouldPass = nextListener.edgeRequestsVisible( ASPECT_CONSTANT_SERVLET_TRAN_ID,
					                                                         "ServletMethod" );
					     }
					     else
					     {
					          shouldPass = nextListener.nestedRequestsVisible( ASPECT_CONSTANT_SERVLET_TRAN_ID,
					                                                           "ServletMethod" );
					     }

					     if (shouldPass)
					     {
					         // Only initialize these variables the first time we
					         // actually have a listener we're going to call
					         if (!setupDone)
					         {
		        		      // Null URI and query string are replaced with empty strings, so
		        		      // listeners and the slots never receive null for them.
		        		      if (req != null)
				              { URI = req.getRequestURI(); }
		        		      if (URI == null)
		        		      { URI = ""; }
		        		      if (req != null)
		        		      { queryStr = req.getQueryString(); }
		        		      if (queryStr == null)
		        		      { queryStr = ""; }
	        		      
	        		          // The inherited request mapper, when present, may rewrite URI and
	        		          // URL together before listeners see them.
	        		          if (requestMapper != null)
	        		          {
	        		              // check for URI/URL remapping needed
	        		              String [] transformedURIandURL = requestMapper.remapHttpRequest(URI, URL);
	        		              // A null result means no remapping applies. Otherwise element 0
	        		              // is the new URI and element 1 the new URL.
	        		              if (transformedURIandURL != null)
	        		              {
	        		                  if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
	        		                  {
	        		                      traceLogger.log(LogLevel.DEBUG_MIN,
	        		                                      this,
	        		                                      "fastStartOfServlet(int consumerMask, String className, String methodName, String methodSignature, HttpServletRequest req, HttpServletResponse resp, Object token)", //$NON-NLS-1$
	        		                                      "Servlet URI and URL transformed by request mapper " + //$NON-NLS-1$ 
	        		                                      requestMapper.toString() + "\n" + //$NON-NLS-1$
	        		                                      "  original URI = " + URI + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
	        		                                      "  new URI = " + transformedURIandURL[0] + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
	        		                                      "  original URL = " + URL + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
	        		                                      "  new URL = " + transformedURIandURL[1]); //$NON-NLS-1$
	        		                  }
	        		                  // The remapped values replace the originals both for the
	        		                  // slots below and for every listener called in this loop.
	        		                  URI = transformedURIandURL[0];
	        		                  URL = transformedURIandURL[1];
	        		              } 
	        		          }
	        		          // Slots 1 to 3 are written here only when a listener passes.
	        		          // postTurboTransactionComplete later reads the same three slots for
	        		          // the stop event.
	        		          currentThread.setContextInfo(1, URL);
	        		          currentThread.setContextInfo(2, URI);
	        		          currentThread.setContextInfo(3, queryStr);

	        		          setupDone = true;
					         }
	
					         // Call them one by one as you find them...
					         nextListener.servletStartEvent( requestType,
													         ASPECT_CONSTANT_SERVLET_TRAN_ID,
													         currentThread,
					                                         className,
					                                         methodName,
					                                         URL, URI, queryStr,
													         req, null, null);
			    		}
					}
			    }
			}
                    } 

                    else 
                    {
                        // Non-turbo implementation
                        if (tranDef == null) {
                            // Lazily fetches the definition when the constructor did not create
                            // one, for example after a failure there. The volatile field makes the
                            // fetched value visible to other threads.
                            tranDef = mgr.getArmTransactionDefinition(familyName,
                                                                      "ServletMethod"); //$NON-NLS-1$
                        }
            
                        // When no definition can be found, no transaction starts and slots 1 to 3
                        // are left unchanged. The pushed marker still has to be unwound by
                        // endOfServlet.
                        if (tranDef != null) {
                            // Same null-to-empty handling as the turbo path, so both paths store
                            // strings in slots 2 and 3.
                            String URI = null;
                            if (req != null) {
                                URI = req.getRequestURI();
                            }
                            if (URI == null) {
                                URI = ""; //$NON-NLS-1$
                            }
                            String queryStr = null;
                            if (req != null) {
                                queryStr = req.getQueryString();
                            }
                            if (queryStr == null) {
                                queryStr = ""; //$NON-NLS-1$
                            }
                        
                            // Store the results in the thread context so that the other aspects can use it
                            currentThread.setContextInfo(1, URL);
                            // Slot order matches the turbo path: 1 URL, 2 URI, 3 query string.
                            currentThread.setContextInfo(2, URI);
                            currentThread.setContextInfo(3, queryStr);

                            // Creates a new transaction wrapper from the definition for this
                            // request.
                            IArmTranWrapper tran = tranDef.getTransaction(null);

                            // Indices 0 to 4 follow the context value names given in the
                            // constructor: ClassName, MethodName, URL, URI, QUERYSTRING.
                            tran.setContextValue(0, className);
                            tran.setContextValue(1, methodName);
                            tran.setContextValue(2, URL);
                            tran.setContextValue(3, URI);
                            tran.setContextValue(4, queryStr);
        					
                            // Starts the transaction on this thread's context. The inherited
                            // blockedConsumers and the interest mask decide which consumers take
                            // part.
                            currentThread.startTransaction(tran, this.blockedConsumers,  interestedPartiesString);	
                        } 
                    } 
                }
            } 
            catch (Throwable t) {
                // A failure anywhere in transaction setup is reported and traced. The method still
                // returns the context with the marker pushed, so the end hook can unwind it.
                BcmBootstrap.exceptionOccurred(this.getClass(), 
                                               "fastStartOfServlet(int consumerMask, String className, String methodName, String methodSignature, HttpServletRequest req, HttpServletResponse resp, Object token)", //$NON-NLS-1$ 
                                               t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, 
                                          this, 
                                          "fastStartOfServlet(int consumerMask, String className, String methodName, String methodSignature, HttpServletRequest req, HttpServletResponse resp, Object token)", //$NON-NLS-1$
                                          t);
                }
            }
        } 
        else {
            // The duplicate case only traces. The marker and slot 0 were already updated above.
            if (traceEnabled) {
                traceLogger.log(LogLevel.DEBUG_MAX, 
                                this, 
                                "fastStartOfServlet(int consumerMask, String className, String methodName, String methodSignature, HttpServletRequest req, HttpServletResponse resp, Object token)", //$NON-NLS-1$
                                "Class " + className + "  Method " + methodName + " will not create ServletMethod transaction - nested within duplicate transaction"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        }
            
        if (traceEnabled){
            traceLogger.exit(LogLevel.DEBUG_MAX, 
                             this, 
                             "fastStartOfServlet(int consumerMask, String className, String methodName, String methodSignature, HttpServletRequest req, HttpServletResponse resp, Object token)", //$NON-NLS-1$ 
                             currentThread);
        }	
        // Returned so that callers of the instance form can use the context. The static hooks
        // ignore it.
        return currentThread;
    }

    //****************************************************************************
    //*** End of servlet method
    //****************************************************************************
    public void endOfServlet(String className,
                             String methodName,
                             HttpServletRequest req, 
                             HttpServletResponse resp)
    {
        // Form without an exception, so the context is popped with the success flag.
        endOfServlet(className, methodName, req, resp, null);
    }

    /**
     * Unwinds one servlet start on the current thread. When the context reports a flush back to
     * the servlet marker, it records any exception, notifies turbo listeners if a turbo
     * transaction is active, and then pops with a flag that is true only when ex is null.
     */
    public void endOfServlet(String className,
                             String methodName,
                             HttpServletRequest req, 
                             HttpServletResponse resp, 
                             Throwable ex)
    {
        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, 
                              this, 
                              "endOfServlet()", new Object[] {className, methodName, req, resp, ex }); //$NON-NLS-1$
        }
            
        // Must run on the same thread as the matching start, because the marker and slots live in
        // that thread's context.
        IPerThreadContext currentThread = tcs.getContextForCurrentThread();

        // All completion work depends on this call returning true. When it returns false, the
        // method only traces.
        if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_SERVLET)) 
        {    
            // The turbo transaction id is read before the pop, while the transaction is still
            // current on the context.
            short turboTranId = currentThread.getTurboTransactionId();
            if ( ex != null )
            {
                // The exception is stored on the context before listeners are notified and before
                // the pop runs.
                currentThread.setException(ex);
            }
            // An id above zero marks an active turbo transaction. The status passed on is 0 for
            // success and 2 when ex is set, so a thrown servlet exception gives status 2.
            if ( turboMode && turboTranId > 0 )
            {
                postTurboTransactionComplete( className, methodName, ex == null ? 0 : 2, currentThread, turboTranId, req );
            }
            
            // The pop flag is false for an exception and true for a normal return.
            if (ex != null) {
                currentThread.pop(false);
            } 
            else {
                currentThread.pop(true);
            }
        }
            
        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, 
                             this, 
                             "endOfServlet()"); //$NON-NLS-1$
        }
    }

    /**
     * Sends the stop event to every turbo servlet listener that can see this request type, in
     * reverse order. URL, URI and query string are read from slots 1 to 3, which the start path
     * filled. Failures are reported and swallowed, so endOfServlet continues to the pop.
     */
    public void postTurboTransactionComplete( String className, 
                                              String methodName, 
                                              int txnStatus, 
                                              IPerThreadContext currentThread, 
                                              short turboTranId, 
                                              HttpServletRequest req )
    {
        if (traceEnabled)
        {
 	       traceLogger.entry(LogLevel.DEBUG_MAX, this, "postTurboTransactionComplete(String className, String methodName, int txnStatus, IPerThreadContext currentThread, short turboTranId, HttpServletRequest req)", //$NON-NLS-1$
                              new Object[] {className, methodName, new Integer(txnStatus), currentThread, new Short(turboTranId), req } );
        }
    
        try
        {
            // LOOP through all the listeners assigned to this transaction stack level and
            // call their post method.
            ITurboAspectEventListener[] tempTurboListeners = turboListeners;
                    
            // 1 = edge request, 2 = nested request
            byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
            // At completion, the request is the edge when the top transaction level equals the
            // current stack level, meaning this call holds the outermost transaction.
            if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel())
            {
                requestType = ITurboAspectEventListener.EDGE_REQUEST;
            }

            // The consumer mask comes from the turbo transaction on the context, not from a new
            // interest check. No listener is called unless it is above zero and listeners exist.
            int interestedPartiesString = currentThread.getTurboConsumerMask();
            if ( interestedPartiesString > 0 &&
                 tempTurboListeners != null &&
                 tempTurboListeners.length > 0 )
            {
                int iNumListeners = tempTurboListeners.length;
                
                // These are defaulted for all servlet events
                String URL = "";
                // These defaults remain only if no listener passes the visibility check.
                String URI = "";
                String queryStr = "";
                // Null names become empty strings. turboTransactionFailed passes null for both.
                if (className == null) className = "";
                if (methodName == null) methodName = "";
                
                boolean setupDone = false;

                // loop in reverse over the listeners
                for (int i=iNumListeners-1;i>=0;i--)
                {
                    // The loop runs from the last listener to the first, the reverse of the start
                    // loop, so listeners are stopped in the opposite order to how they were
                    // started. The same servlet-listener cast applies.
                    ITurboServletEventListener nextListener = (ITurboServletEventListener) tempTurboListeners [i];
            
                    // see if this listener can see either edge requests or nested request
                    // for this transaction type (servlet method)...if not we will skip
                    // this listener
                    boolean shouldPass = false;
                    // The visibility check uses the same ServletMethod type as the start event, so
                    // a listener that saw the start also sees the stop, provided the edge or
                    // nested decision matches.
                    if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
                    { 
                        shouldPass = nextListener.edgeRequestsVisible(ASPECT_CONSTANT_SERVLET_TRAN_ID,
                                                                      "ServletMethod");
                    } 
                    else
                    {
                        shouldPass = nextListener.nestedRequestsVisible(ASPECT_CONSTANT_SERVLET_TRAN_ID,
                                                                        "ServletMethod"); 
                    }

                    if (shouldPass)
                    {
                        // Only do this the first time we find a listener we're going to call
                        if (!setupDone)
                        {
                            // Slots are read once, at the first listener that passes. The casts
                            // expect the strings the start path stored there.
                            URL = (String) currentThread.getContextInfo(1);
                            URI = (String) currentThread.getContextInfo(2);
                            queryStr = (String) currentThread.getContextInfo(3);
                            
                            setupDone = true;
                        }
                        
                        // Call them one by one as you find them...
                        nextListener.servletStopEvent(requestType,
                                                      ASPECT_CONSTANT_SERVLET_TRAN_ID,
                                                      currentThread, 
                                                      className, 
                                                      methodName,
                                                      URL, URI, queryStr,
                                                      txnStatus, 
                                                      null, null);
                    }
                }
            }

        } catch (Throwable t) {
                // Errors are reported here so that endOfServlet still reaches its pop after a
                // listener failure.
                BcmBootstrap.exceptionOccurred(this.getClass(), 
                                               "postTurboTransactionComplete(String className, String methodName, int txnStatus, IPerThreadContext currentThread, short turboTranId, HttpServletRequest req)", //$NON-NLS-1$
                                               t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, 
                                          this, 
                                          "postTurboTransactionComplete(String className, String methodName, int txnStatus, IPerThreadContext currentThread, short turboTranId, HttpServletRequest req)", //$NON-NLS-1$
                                          t);
                }
        }
            
        if (traceEnabled){
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "postTurboTransactionComplete(String className, String methodName, int txnStatus, IPerThreadContext currentThread, short turboTranId, HttpServletRequest req)"); //$NON-NLS-1$
	    }
    }

    /**
     * Updates the shared volatile flag for every thread. It does not change turboMode or any
     * transaction already started.
     */
    public void enable(boolean setEnabled)
    {
        enabled = setEnabled;
    }


    /**
     * Returns true only when turbo mode was on at construction and the listener is a servlet
     * listener, which is the type the start and stop loops cast to.
     */
    public boolean isTurboModeSupported(ITurboAspectEventListener listener) {
	boolean bReturn = false;
	if (turboMode && listener instanceof ITurboServletEventListener) {
	    bReturn = true;
	}
	return bReturn;
    }

    /**
     * Reports a failed turbo transaction through the normal completion path with status 2, null
     * names (later turned into empty strings) and no request.
     */
    public void turboTransactionFailed(short tranId,
                                       IPerThreadContext currentThread) {
        postTurboTransactionComplete(null, null, 2, currentThread, tranId, null );
    }

    /**
     * Returns the flag last set by enable, or false if enable was never called.
     */
    public static boolean isEnabled() {
        return enabled;
    }
}
