package com.ibm.tivoli.itcam.wsportal.callbacks.capturemodelbuilding;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSCallbacksBase;

public class CallbackModelBuilding extends WPSCallbacksBase {

	/**
	 * Copyright message
	 */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
    /**
     * Maintenance strings
     */
    public static final String ID = "@(#)46 1.6 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/capturemodelbuilding/CallbackModelBuilding.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:58:19";
    public static final String MAINT = "@(#) 179605,184117,184067,191538,191790,197481";

    /**
     * Name of the trace logger
     */
    public static final String TRACE_LOGGER = "CYN.trc.wsportal.callbacks.capturemodelbuilding.CallbackModelBuilding";

    /**
     * The trace logger
     */
    private static ITraceLogger traceLogger;

    /**
     * True if CYN.trc.wsportal.callbacks.capturemodelbuilding.CallbackModelBuilding logger is enabled
     */
    private static boolean traceEnabled;
    
    private static CallbackModelBuilding instance;
    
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
        // Resolves this class by name once and keeps it in callbackModelBuildingClass, so the
        // callback below synchronizes on the same Class object. A missing class surfaces as
        // NoClassDefFoundError.
        final Class thisClass = CallbackModelBuilding.callbackModelBuildingClass == null ? callbackModelBuildingClass = classForName ("com.ibm.tivoli.itcam.wsportal.callbacks.capturemodelbuilding.CallbackModelBuilding") :  CallbackModelBuilding.callbackModelBuildingClass;

        try
        {
            // Must run before the instance is created below, because the constructor dereferences
            // traceLogger directly.
            traceLogger = ProxyLogger.getTraceLogger (TRACE_LOGGER,
                                    // notify me when CYN.trc.wsportal.callbacks.capturemodelbuilding.CallbackModelBuilding logger is initialized.
                                    new ITraceLoggerInitNotifyRecipient() {
                                        public void notifyTraceLoggerInitialized(ITraceLogger trLogger)
                                        {
                                            synchronized(callbackModelBuildingClass == null ? callbackModelBuildingClass = classForName ("com.ibm.tivoli.itcam.wsportal.callbacks.capturemodelbuilding.CallbackModelBuilding") :  callbackModelBuildingClass)
                                            {
                                                // Until the logger reports itself initialized,
                                                // traceEnabled is false and the before methods do no
                                                // entry or exit tracing. It is written under the
                                                // class lock.
                                                traceEnabled = trLogger.isLogging(LogLevel.DEBUG_MAX);
                                            }
                                        }
                                    }
            );

            BcmBootstrap.registerProductClass(thisClass);

            // create an instance of myself
            instance = new CallbackModelBuilding();
        }
        catch(Throwable t)
        {
            // If getTraceLogger threw, traceLogger is still null. The resulting
            // NullPointerException is swallowed by the inner catch after the failure has been
            // reported.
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
    private CallbackModelBuilding() 
    {
    	final String method = "CallbackModelBuilding()";

    	// A failure while registering aspects or definitions is reported and swallowed, so the
    	// constructor still returns and instance is still assigned.
    	try {
    		if (traceLogger.isLogging (LogLevel.DEBUG_MAX)) {
	             traceLogger.entry (LogLevel.DEBUG_MAX, this, method);
    		}

    		//Register a new aspect with BCM.
    		mgr.registerNewAspect ("WASPORTAL", this);
    		String[] emptyarray = new String[0];
    		// Two definitions share the WASPORTAL group: id 21 for loadSubTree and id 22 for
    		// makeValid. Each id must match the value its before method passes to
    		// startTurboTransaction. CLASSNAME and METHODNAME correspond, in order, to the
    		// {className, methodName} array given to startTransaction.
    		mgr.createArmTransactionDefinition("WASPORTAL", "MODELBUILDINGLOADSUBTREE", IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_LOADSUBTREE_TRAN_ID, emptyarray, emptyarray, new String[]{"CLASSNAME", "METHODNAME"});
       		mgr.createArmTransactionDefinition("WASPORTAL", "MODELBUILDINGMAKEVALID", IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_MAKEVALID_TRAN_ID, emptyarray, emptyarray, new String[]{"CLASSNAME", "METHODNAME"});
       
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
     * This method provides the entry advice for ModelBuilding loadSubTree
     *
     * @param consumerMask the mask of consumers
     * 
     * @param className  the class on which the method is invoked
     * 
     * @param methodName the method
     *
     */
	public static boolean beforeLoadingSubtree(int consumerMask, String className, String methodName)
	{

        // Static hook called by the woven code. It forwards to the single instance created in the
        // static initializer.
        return instance.beforeLoadingSubtreeInstance(consumerMask, className, methodName);
	}
	
    
    /**
     * This method provides the entry advice for ModelBuilding loadSubTree
     *
     * @param consumerMask the mask of consumers
     * 
     * @param className  the class on which the method is invoked
     * 
     * @param methodName the method
     *
     */
	private boolean beforeLoadingSubtreeInstance(int consumerMask, String className, String methodName)
	{

        final String method = "beforeLoadingSubtreeInstance(int consumerMask, String className, String methodName)";

        try
        {
	        if (traceEnabled)
	        {
	            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object[]{new Integer(consumerMask), className, methodName});
	        }
	        
	        //Create a new method BCM PRC. (AKA transaction)
	        IPerThreadContext ptc = tcs.pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTUREMODELBUILDING);

            // Code 206 is already pushed here even when cmIndex turns out 0. afterLoadingSubtree
            // and afterLoadingSubtreeThrowing pass 206 back. A cmIndex of 0 means no consumer is
            // interested, so no transaction is started.
            int cmIndex = getInterestedPartiesString(consumerMask, ptc);

            // Only start a transaction if some consumer is interested.
            if(cmIndex != 0)
            {
                // Turbo mode names the MODELBUILDINGLOADSUBTREE definition by id 21. The other
                // path names it by group and transaction strings. Both refer to what the
                // constructor created.
                if (turboMode){

                	startTurboTransaction(cmIndex, IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_LOADSUBTREE_TRAN_ID, ptc, className, methodName);

                }
                else
                {
                	// starts a method BCM PRC record
                    ptc.startTransaction("WASPORTAL", "MODELBUILDINGLOADSUBTREE",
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
            // Nothing is rethrown into the intercepted code. Failures go to BcmBootstrap and the
            // ERROR trace, and failures while reporting are dropped.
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

        // Returns true on every path, whether or not a transaction was started or an exception was
        // caught.
        return true;
    }
	
	/**
	 * This method provides exit advice for ModelBuilding loadSubTree
	 * 
	 * @param className  the class on which the method is invoked
	 * @param methodName the name of the method invoked
	 */
	public static void afterLoadingSubtree(String className, String methodName) {

		// Must equal the 206 pushed in beforeLoadingSubtreeInstance.
		instance.afterWPSRequestInstance(className, methodName,
										 IWASPortalAspectConstants.CALLBACK_ID_CAPTUREMODELBUILDING);

	}
	
	
	
	/**
	 * This method provides exit advice for ModelBuilding loadSubTree
	 * 
	 * @param className  the class on which the method is invoked
	 * @param methodName the name of the method invoked
	 */
	public static void afterLoadingSubtreeThrowing(String className, String methodName, Throwable e) {

		instance.afterWPSRequestThrowingInstance(className, methodName, e,
												 IWASPortalAspectConstants.CALLBACK_ID_CAPTUREMODELBUILDING);

	}
	

    /**
     * This method provides the entry advice for ModelBuilding makeValid
     *
     * @param consumerMask the mask of consumers
     * 
     * @param className  the class on which the method is invoked
     * 
     * @param methodName the method
     *
     */
	public static boolean beforeMakeValid(int consumerMask, String className, String methodName)
	{

        return instance.beforeMakeValidInstance(consumerMask, className, methodName);
	}
	
    
    /**
     * This method provides the entry advice for ModelBuilding makeValid
     *
     * @param consumerMask the mask of consumers
     * 
     * @param className  the class on which the method is invoked
     * 
     * @param methodName the method
     *
     */
	private boolean beforeMakeValidInstance(int consumerMask, String className, String methodName)
	{

        final String method = "beforeMakeValidInstance(int consumerMask, String className, String methodName)";

        try
        {
	        if (traceEnabled)
	        {
	            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object[]{new Integer(consumerMask), className, methodName});
	        }
	        
	        //Create a new method BCM PRC. (AKA transaction)
	        IPerThreadContext ptc = tcs.pushReturningCurrentThread(IWASPortalAspectConstants.CALLBACK_ID_CAPTUREMODELBUILDING);

            // makeValid pushes the same context code 206 as loadSubTree, and afterMakeValid and
            // afterMakeValidThrowing pass 206 as well. If no consumer is interested, cmIndex is 0
            // and no transaction starts.
            int cmIndex = getInterestedPartiesString(consumerMask, ptc);

            // Only start a transaction if some consumer is interested.
            if(cmIndex != 0)
            {
                // Id 22 here and the MODELBUILDINGMAKEVALID name below both select the second
                // definition registered in the constructor.
                if (turboMode){

                	startTurboTransaction(cmIndex, IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_MAKEVALID_TRAN_ID, ptc, className, methodName);

                }
                else
                {
                	// starts a method BCM PRC record
                    ptc.startTransaction("WASPORTAL", "MODELBUILDINGMAKEVALID",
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
	 * This method provides exit advice for ModelBuilding makeValid
	 * 
	 * @param className  the class on which the method is invoked
	 * @param methodName the name of the method invoked
	 */
	public static void afterMakeValid(String className, String methodName) {

		// Must equal the 206 pushed in beforeMakeValidInstance.
		instance.afterWPSRequestInstance(className, methodName,
										 IWASPortalAspectConstants.CALLBACK_ID_CAPTUREMODELBUILDING);

	}
	
	
	
	/**
	 * This method provides exit advice for ModelBuilding makeValid
	 * 
	 * @param className  the class on which the method is invoked
	 * @param methodName the name of the method invoked
	 */
	public static void afterMakeValidThrowing(String className, String methodName, Throwable e) {

		instance.afterWPSRequestThrowingInstance(className, methodName, e,
												 IWASPortalAspectConstants.CALLBACK_ID_CAPTUREMODELBUILDING);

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
        	// Rethrown as an Error so that callers in the static initializer and in the logger
        	// callback need no checked-exception handling.
        	throw new NoClassDefFoundError(ce.getMessage());
        }
    }


    /**
     * Cache for this class's Class object. It is set on first use in the static initializer and
     * used as the lock object in the logger callback.
     */
    static Class<?> callbackModelBuildingClass;

} // end of CallbackModelBuilding class
