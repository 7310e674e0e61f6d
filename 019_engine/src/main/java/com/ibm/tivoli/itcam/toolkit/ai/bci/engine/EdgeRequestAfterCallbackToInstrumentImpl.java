package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;

/**
 * ICallbackToInstrument implementation for after edge request exit.
 */
class EdgeRequestAfterCallbackToInstrumentImpl extends
        CallbacktoInstrumentImplBase {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** This identifier will be used to identify environment */
    public static final String ID = "@(#)15 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/EdgeRequestAfterCallbackToInstrumentImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:26:57";
    
    /** This keyword will be used for version control */
    public static final String MAINT = "@(#) 179065,189922";
    
    /** Trace logger string name */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.EdgeRequestAfterCallbackToInstrumentImpl";

    private static final ITraceLogger traceLogger = ProxyLogger
            .getTraceLogger(TRACE_LOGGER);

	/**
	 * The callback name can be overridden by a system property. If the property is not set, the
	 * default is used.
	 */
	private static final String EDGE_REQUEST_CALLBACK_NAME_PROPKEY = "am.camtoolkit.gpe.edgerequestaftercallback";

	private static final String EDGE_REQUEST_CALLBACK_NAME_DEFAULT = "edgeRequestAfterCallback";
	
	private static String edgeRequestCallbackName;

	static {
		// The property is read once when the class loads, so a change to it later has no effect on
		// the callback name.
		edgeRequestCallbackName = System.getProperty(EDGE_REQUEST_CALLBACK_NAME_PROPKEY, EDGE_REQUEST_CALLBACK_NAME_DEFAULT);
	}

	/**
     * Constructor.
     * @param edgeRequest the IEdgeRequest to wrap the callback for.
     */
	EdgeRequestAfterCallbackToInstrumentImpl(IEdgeRequest edgeRequest) {
        super();
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                    "EdgeRequestAfterCallbackToInstrumentImpl(IEdgeRequest edgeRequest)", edgeRequest);
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                    "EdgeRequestAfterCallbackToInstrumentImpl(IEdgeRequest edgeRequest)");
        }
    }

    /**
     *  Return the callback type. 
     */
	public byte getCallbackType() {
        // The type value 2 differs from the value 1 used by the before-callback.
        return 2;
    }

    /**
     *  Return the callback parms.
     */
	public ICallbackParm[] getCallbackParms() {
		// An empty array is returned, not null, so callers can loop over it without a null check.
		ICallbackParm[] callbackParms = new ICallbackParm[0];
        return callbackParms;
    }

	/**
     * Method to return the name of the callback method.
     * 
     * @return The callback name.
	 */
	public String getCallbackName() {
		// Every instance returns the same name, because it comes from the static field.
		return edgeRequestCallbackName;
	}
    
    /**
     *  Return the callback condition type. 
     */
    public byte getCallbackConditionType() {
        // The condition type is the same as for the before-callback.
        return 1;        
    }
}
