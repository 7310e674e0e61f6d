package com.ibm.tivoli.itcam.wsportal.callbacks.capturelogin;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSCallbacksBase;

public class CallbackLogin extends WPSCallbacksBase {

	/**
	 * Copyright message
	 */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
    /**
     * Maintenance strings
     */
    public static final String ID = "@(#)45 1.6 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/capturelogin/CallbackLogin.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:58:18";
    public static final String MAINT = "@(#) 179605,184117,184067,191538,191790,197481";

    /**
     * Name of the trace logger
     */
    public static final String TRACE_LOGGER = "CYN.trc.wsportal.callbacks.capturelogin.CallbackLogin";

    /**
     * The trace logger
     */
    private static ITraceLogger traceLogger;

    /**
     * True if CYN.trc.wsportal.callbacks.capturelogin.CallbackLogin logger is enabled
     */
    private static boolean traceEnabled;
    
    private static CallbackLogin instance;
    
    public static volatile boolean enabled = false;

    /**
     * Enable method
     */
    public void enable(boolean trace_enabled) {
    	enabled = trace_enabled;
    } // end of enable() method

    /**
     * Initialize the static variables.  We get the instance of the trace logger.
     * We also register this aspect.
     */
    static {
        // Resolves this class by name once and caches it in callbackLoginClass, so the logger
        // callback below locks the very same Class object. A missing class surfaces as
        // NoClassDefFoundError from classForName.
        final Class thisClass = CallbackLogin.callbackLoginClass == null ? callbackLoginClass = classForName ("com.ibm.tivoli.itcam.wsportal.callbacks.capturelogin.CallbackLogin") :  CallbackLogin.callbackLoginClass;

        try
        {
            // traceLogger must be assigned before the instance is created further down, because
            // the constructor calls traceLogger.isLogging without a null check.
            traceLogger = ProxyLogger.getTraceLogger (TRACE_LOGGER,
                                    // notify me when CYN.trc.wsportal.callbacks.capturelogin.CallbackLogin logger is initialized.
                                    new ITraceLoggerInitNotifyRecipient() {
                                        public void notifyTraceLoggerInitialized(ITraceLogger trLogger)
                                        {
                                            synchronized(callbackLoginClass == null ? callbackLoginClass = classForName ("com.ibm.tivoli.itcam.wsportal.callbacks.capturelogin.CallbackLogin") :  callbackLoginClass)
                                            {
                                                // traceEnabled stays false until the logging system
                                                // calls back here. Until then the advice methods
                                                // skip their DEBUG_MAX entry and exit tracing. The
                                                // value is written while holding the class lock.
                                                traceEnabled = trLogger.isLogging(LogLevel.DEBUG_MAX);
                                            }
                                        }
                                    }
            );

            BcmBootstrap.registerProductClass(thisClass);

            // create an instance of myself
            instance = new CallbackLogin();
        }
        catch(Throwable t)
        {
            // If getTraceLogger itself threw, traceLogger is still null. The NullPointerException
            // from isLogging is then absorbed by the inner catch, after BcmBootstrap has already
            // been told.
            try
            {
            	final String METHOD = "static initializer";

                BcmBootstrap.exceptionOccurred(thisClass, METHOD, t);

                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, thisClass, METHOD, t);
                }
            }
            catch(Throwable tt)
            {
                //Ignore anything
            }
        }
    } // end of static initializer

    
    //-----------------------------------------------------------------------
    // Instance Method Pairs
    //-----------------------------------------------------------------------

    /**
     * the constructor. Called once to set up your aspect.
     */
    private CallbackLogin() 
    {
    	final String method = "CallbackLogin()";

    	// Any failure while registering is reported and swallowed, so construction still completes
    	// and the static initializer still assigns instance.
    	try {
    		if (traceLogger.isLogging (LogLevel.DEBUG_MAX)) {
	             traceLogger.entry (LogLevel.DEBUG_MAX, this, method);
    		}

    		//Register a new aspect with BCM.
    		mgr.registerNewAspect ("WASPORTAL", this);
    		String[] emptyarray = new String[0];
    		// Definition id 23 is the one both before methods pass to startTurboTransaction. The
    		// property names CLASSNAME, METHODNAME line up with the {className, methodName} values
    		// given to startTransaction. One empty array serves as both middle arguments.
    		mgr.createArmTransactionDefinition("WASPORTAL", "LOGIN", IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURELOGIN_TRAN_ID, emptyarray, emptyarray, new String[]{"CLASSNAME", "METHODNAME"});
            if (traceLogger.isLogging (LogLevel.DEBUG_MAX)) {
	             traceLogger.exit (LogLevel.DEBUG_MAX, this, method);
   			}
        } catch (Throwable tt) {
            try {
            	//Notify BCM via the BCM bootstrap that an exception occurred.
                BcmBootstrap.exceptionOccurred (this.getClass(), method, tt);

                if (traceLogger.isLogging (LogLevel.ERROR)) {
                    traceLogger.exception (LogLevel.ERROR, this, method, tt);
                }
            } catch(Throwable t4) {
                //Ignore anything
            }
        }
    } // end of method


    /**
     * This method provides the entry advice for DoAuthenticate
     *
     * @param consumerMask the mask of consumers
     * 
     * @param className  the class on which the method is invoked
     * 
     * @param methodName the method
     *
     */
	public static boolean beforeDoAuthenticate(int consumerMask, String className, String methodName)
	{

        // Static entry point for the woven advice. All state lives in the single instance built by
        // the static initializer.
        return instance.beforeDoAuthenticateInstance(consumerMask, className, methodName);
	}
	
    
    /**
     * This method provides the entry advice for DoAuthenticate
     *
     * @param consumerMask the mask of consumers
     * 
     * @param className  the class on which the method is invoked
     * 
     * @param methodName the method
     *
     */
	private boolean beforeDoAuthenticateInstance(int consumerMask, String className, String methodName)
	{

        final String method = "beforeDoAuthenticateInstance(int consumerMask, String className, String methodName)";

        try
        {
	        if (traceEnabled)
	        {
	            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object[]{new Integer(consumerMask), className, methodName});
	        }
	        
	        //Create a new method BCM PRC. (AKA transaction)
	        IPerThreadContext ptc = tcs.pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTUREAUTHENTICATE);

            // The context was pushed with code 211 before this check, whether or not any consumer
            // is interested. afterDoAuthenticate and afterDoAuthenticateThrowing pass the same
            // 211. A cmIndex of 0 means no consumer wants this call, so no transaction is started.
            int cmIndex = getInterestedPartiesString(consumerMask, ptc);

            // Only start a transaction if some consumer is interested.
            if(cmIndex != 0)
            {
                // Both branches start the LOGIN transaction defined in the constructor. Turbo mode
                // refers to it by id 23, the other path by the WASPORTAL and LOGIN names.
                if (turboMode){

                	startTurboTransaction(cmIndex, IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURELOGIN_TRAN_ID, ptc, className, methodName);

                }
                else
                {
                	// starts a method BCM PRC record
                    ptc.startTransaction("WASPORTAL", "LOGIN",
                                         new String[]{className, methodName},
                                         blockedConsumers, cmIndex);
                }

            }

            if (traceEnabled)
            {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, method, true);
            }
        }
        catch (Throwable t)
        {
            // Errors are reported to BcmBootstrap and logged, never rethrown into the intercepted
            // code. The inner catch also drops failures of the reporting itself.
            try
            {
                BcmBootstrap.exceptionOccurred(this.getClass(), method, t); // production

                if (traceLogger.isLogging (LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, this, method, t);       // debug
                }
            }
            catch (Throwable tt)
            {
                //Ignore anything
            }
        }

        // Returns true on every path, including after a caught exception and when no transaction
        // was started.
        return true;
    }
	
	/**
	 * This method provides exit advice for DoAuthenticate
	 * 
	 * @param className  the class on which the method is invoked
	 * @param methodName the name of the method invoked
	 */
	public static void afterDoAuthenticate(String className, String methodName) {

		// 211 must equal the code pushed in beforeDoAuthenticateInstance.
		instance.afterWPSRequestInstance(className, methodName,
										 IWASPortalAspectConstants.CALLBACK_ID_CAPTUREAUTHENTICATE);

	}
	
	
	
	/**
	 * This method provides exit advice for DoAuthenticate
	 * @param className  the class on which the method is invoked
	 * @param methodName the name of the method invoked
	 * @param e exception thrown
	 */
	public static void afterDoAuthenticateThrowing(String className, String methodName, Throwable e) {

		instance.afterWPSRequestThrowingInstance(className, methodName, e,
                                                 IWASPortalAspectConstants.CALLBACK_ID_CAPTUREAUTHENTICATE);

	}
	


    /**
     * This method provides the entry advice for execute
     *
     * @param consumerMask the mask of consumers
     * 
     * @param className  the class on which the method is invoked
     * 
     * @param methodName the method
     *
     */
	public static boolean beforeExecute(int consumerMask, String className, String methodName)
	{

        return instance.beforeExecuteInstance(consumerMask, className, methodName);
	}
	
    
    /**
     * This method provides the entry advice for execute
     *
     * @param consumerMask the mask of consumers
     * 
     * @param className  the class on which the method is invoked
     * 
     * @param methodName the method
     *
     */
	private boolean beforeExecuteInstance(int consumerMask, String className, String methodName)
	{

        final String method = "beforeExecuteInstance(int consumerMask, String className, String methodName)";

        try
        {
	        if (traceEnabled)
	        {
	            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object[]{new Integer(consumerMask), className, methodName});
	        }
	        
	        //Create a new method BCM PRC. (AKA transaction)
	        IPerThreadContext ptc = tcs.pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTURELOGIN);

            // Execute pushes its own code 207 but starts the same LOGIN transaction, id 23, as
            // DoAuthenticate. afterExecute and afterExecuteThrowing pass 207 back.
            int cmIndex = getInterestedPartiesString(consumerMask, ptc);

            // Only start a transaction if some consumer is interested.
            if(cmIndex != 0)
            {
                if (turboMode){

                	startTurboTransaction(cmIndex, IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURELOGIN_TRAN_ID, ptc, className, methodName);

                }
                else
                {
                	// starts a method BCM PRC record
                    ptc.startTransaction("WASPORTAL", "LOGIN",
                                         new String[]{className, methodName},
                                         blockedConsumers, cmIndex);
                }

            }

            if (traceEnabled)
            {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, method, true);
            }
        }
        catch (Throwable t)
        {
            try
            {
                BcmBootstrap.exceptionOccurred(this.getClass(), method, t); // production

                if (traceLogger.isLogging (LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, this, method, t);       // debug
                }
            }
            catch (Throwable tt)
            {
                //Ignore anything
            }
        }

        return true;
    }
	
	/**
	 * This method provides exit advice for execute
	 * 
	 * @param className  the class on which the method is invoked
	 * @param methodName the name of the method invoked
	 */
	public static void afterExecute(String className, String methodName) {

		instance.afterWPSRequestInstance(className, methodName,
										 IWASPortalAspectConstants.CALLBACK_ID_CAPTURELOGIN);

	}
	
	
	
	/**
	 * This method provides exit advice for execute
	 * @param className  the class on which the method is invoked
	 * @param methodName the name of the method invoked
	 * @param e exception thrown
	 */
	public static void afterExecuteThrowing(String className, String methodName, Throwable e) {

		instance.afterWPSRequestThrowingInstance(className, methodName, e,
                                                 IWASPortalAspectConstants.CALLBACK_ID_CAPTURELOGIN);

	}
	

	
    /**
     * Class.forName wrapper
     */
    static Class<?> classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ce)
        {
        	// Turns the checked ClassNotFoundException into an Error. This lets the method be
        	// called from the static initializer and from the logger callback, neither of which
        	// may throw checked exceptions.
        	throw new NoClassDefFoundError(ce.getMessage());
        }
    }


    /**
     * Cache for this class's Class object. It is filled on first use in the static initializer and
     * is also the lock in the logger callback.
     */
    static Class<?> callbackLoginClass;

} // end of CallbackLogin class
