package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;

/**
 * This is the base implementation of ICallbackToInstrument.
 */
abstract class CallbacktoInstrumentImplBase implements ICallbackToInstrument {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** This identifier will be used to identify environment */
    public static final String ID = "@(#)12 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/CallbacktoInstrumentImplBase.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:26:52";
    
    /** This keyword will be used for version control */
    public static final String MAINT = "@(#) 179065,189922";
    
    /** Trace logger string name */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.CallbacktoInstrumentImplBase";

    private static final ITraceLogger traceLogger = ProxyLogger
            .getTraceLogger(TRACE_LOGGER);

    /**
     * Callback method used to link the callback name in the instrumentation, to
     * the configuration.
     */
    protected ICallbackMethod callbackMethod;
    
    /**
     * The constructor only traces. Subclasses supply the callback name through getCallbackName(),
     * and callbackMethod stays null until getCallbackMethod is first called.
     */
    CallbacktoInstrumentImplBase() {
        super();
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                    "CallbacktoInstrumentImplBase()");
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                    "CallbacktoInstrumentImplBase()");
        }
    }

    /**
     * Method to return the callback method associated with this callback,
     * looking it up in the configuration on first use.
     * 
     * @return The callback method associated with this callback.
     */
    public ICallbackMethod getCallbackMethod(IBCMConfigRoot bcmConfigRoot) {
        // The lookup result is cached on the first call, and the bcmConfigRoot argument is ignored
        // after that. If the lookup returns null, it is repeated on the next call.
        if (callbackMethod == null) {
            callbackMethod = bcmConfigRoot.getCallbackMethod(getCallbackName());
        }
        return callbackMethod;
    }

    /**
     * Method to return the name of the callback method.
     * 
     * @return The name of the callback method.
     */
    public abstract String getCallbackName();

    /**
     * Not used as this callback is not issued as a result of a catch/finally
     * block.
     */
    public String getCatchClassnameMask() {
        // Returning null means no catch class mask applies to this callback.
        return null;
    }

    /**
     * Not used as this callback is not issued as a result of a catch/finally
     * block.
     */
    public boolean doesCallMatch(String calledClassName,
            String calledMethodName, String calledMethodSignature) {
        // This callback never matches a called method, so call-site matching never selects it.
        return false;
    }

    /**
     * Not used as this callback is not issued as a result of a catch/finally
     * block.
     */
    public String callMatchVerifyClassName(String calledClassName,
            String calledMethodName, String calledMethodSignature) {
        return null;
    }

}
