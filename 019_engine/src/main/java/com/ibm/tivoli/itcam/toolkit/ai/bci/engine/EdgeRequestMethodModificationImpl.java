package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;

import java.util.List;

/**
 * Method modification object for an edge request.  It provides the before,
 * after and exception callbacks for the matched method.
 *
 */

class EdgeRequestMethodModificationImpl

    implements IMethodModification {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp" +
		"\n" +
		"\n5724-L62" +
		"\n" +
		"\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved." +
		"\n" +
		"\nUS Government Users Restricted Rights - Use, duplication or" +
		"\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	
    // Release identifier
    public static final String ID =
        "@(#)20 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/" +
        "EdgeRequestMethodModificationImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:03";

    // Maintenance identifier
    public static final String MAINT = "@(#) 179065,189922";

    // Trace logger name
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.bci.engine.EdgeRequestMethodModificationImpl";

    // Make the Logger for messages
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(
        EdgeRequestMethodModificationImpl.TRACE_LOGGER);
    
    /**
     * Shared by all three callback objects built below; each getter makes a fresh callback object
     * per call around this same request.
     */
    private IEdgeRequest edgeRequest;
    
    /**
     * Constructor.
     *
     */

    EdgeRequestMethodModificationImpl (
    		IEdgeRequest edgeRequest) {

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                LogLevel.DEBUG_MID,
                this, "EdgeRequestMethodModificationImpl(IEdgeRequest edgeRequest)",edgeRequest);
        }

        this.edgeRequest = edgeRequest;
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "EdgeRequestMethodModificationImpl(IEdgeRequest edgeRequest)");
        }

    }

    /**
     * Returns callback to be inserted before the method is called.
     *
     * @return EdgeRequestBeforeCallbackToInstrumentImpl callback
     */

    public ICallbackToInstrument getBeforeCallback() {

        // A new object is returned on every call, so identity comparisons between calls never
        // hold.
        return new EdgeRequestBeforeCallbackToInstrumentImpl(this.edgeRequest);
    }

    /**
     * Returns callback to be inserted after the method is called and before the
     * return is executed.
     *
     * @return EdgeRequestAfterCallbackToInstrumentImpl callback
     */

    public ICallbackToInstrument getAfterCallback() {

        return new EdgeRequestAfterCallbackToInstrumentImpl(this.edgeRequest);
    }

    /**
     * Get the the callback to be done on an exception
     *
     * @return EdgeRequestExceptionCallbackToInstrumentImpl callback
     */

    public ICallbackToInstrument getExceptionCallback() {

        return new EdgeRequestExceptionCallbackToInstrumentImpl(this.edgeRequest);
    }

    /**
     * The around callback to invoke around the method.
     *
     * @return always returns null, as there is no around method callback
     */

    public ICallbackToInstrument getAroundCallback() {

        // Only before, after and exception callbacks are supplied for an edge request.
        return null;
    }

    /**
     * Get Method Identification Objects.
     *
     * @return null.
     */

    public List getMethodIdentificationObjects() {

        return null;
    }

    /**
     * Get the callbacks to catch around a call to a method
     *
     * @return null, this is not a catch/call
     */

    public ICallbackToInstrument[] getCatchCallbacks() {

        return null;
    }

    /**
     * Get the callbacks to do before and after a call to a
     * method.  This is always null.
     *
     * @return null, this is not a call callback
     */

    public ICallbackToInstrument[] getCallCallbacks() {

        return null;
    }

}
