package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;

/**
 * ICallbackToInstrument implementation for before edge request exit.
 */
class EdgeRequestBeforeCallbackToInstrumentImpl extends
        CallbacktoInstrumentImplBase {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** This identifier will be used to identify environment */
    public static final String ID = "@(#)16 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/EdgeRequestBeforeCallbackToInstrumentImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:26:58";
    
    /** This keyword will be used for version control */
    public static final String MAINT = "@(#) 179065,189922";
    
    /** Trace logger string name */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.EdgeRequestBeforeCallbackToInstrumentImpl";

    private static final ITraceLogger traceLogger = ProxyLogger
            .getTraceLogger(TRACE_LOGGER);

	private String edgeRequestKey;

	private static final String EDGE_REQUEST_CALLBACK_NAME_PROPKEY = "am.camtoolkit.gpe.edgerequestbeforecallback";

	private static final String EDGE_REQUEST_CALLBACK_NAME_DEFAULT = "edgeRequestBeforeCallback";

	private static String edgeRequestCallbackName;

	static {
		// The property is read once when the class loads. Every instance shares the resulting
		// name.
		edgeRequestCallbackName = System.getProperty(EDGE_REQUEST_CALLBACK_NAME_PROPKEY, EDGE_REQUEST_CALLBACK_NAME_DEFAULT);
	}
	
    /**
     * Constructor.
     * @param edgeRequest the IEdgeRequest to wrap the callback for.
     */
	EdgeRequestBeforeCallbackToInstrumentImpl(IEdgeRequest edgeRequest) {
        super();
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                    "EdgeRequestBeforeCallbackToInstrumentImpl(IEdgeRequest edgeRequest)", edgeRequest);
        }

        // Register the edge request with the BCM Anchor class
		BcmAnchor bcmAnchor = BcmAnchor.getBcmAnchor();
		// Each instance gets a new number from the anchor. That number, as a decimal string, is
		// the key under which the edge request is registered. The same key is later passed as a
		// callback parameter.
		long edgeRequestNumber = bcmAnchor.getNextCustomEdgeRequestNumber();
		edgeRequestKey = Long.toString(edgeRequestNumber);
		// Registration happens in the constructor, so every instance adds one entry to the
		// anchor's registry.
		bcmAnchor.registerEdgeRequest(edgeRequestKey, edgeRequest);
		
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                    "EdgeRequestBeforeCallbackToInstrumentImpl(IEdgeRequest edgeRequest)");
        }
    }

    /**
     *  Return the callback type. 
     */
	public byte getCallbackType() {
        // The type value 1 sets this callback apart from the after-callback, which uses 2.
        return 1;
    }

    /**
     *  Override the callback parameters to add the edge request properties.
     */
	public ICallbackParm[] getCallbackParms() {
		// The parameter codes are written in the order the callback receives them. The second
		// parameter carries edgeRequestKey, so it stays tied to the request registered above.
		ICallbackParm[] callbackParms = new ICallbackParm[] {
				new EdgeRequestCallbackParmImpl(
						(byte) 12),
				// passes the key under which the edge request is registered
				new EdgeRequestCallbackParmImpl(
						(byte) 10,
						edgeRequestKey),
				new EdgeRequestCallbackParmImpl(
						(byte) 4),
				new EdgeRequestCallbackParmImpl(
						(byte) 5),
				new EdgeRequestCallbackParmImpl(
						(byte) 8),
				new EdgeRequestCallbackParmImpl(
						(byte) 11), };
        return callbackParms;
    }

	/**
     * Method to return the name of the callback method.
     * 
     * @return The callback name.
	 */
	public String getCallbackName() {
		return edgeRequestCallbackName;
	}
    
    /**
     *  Return the callback condition type. 
     */
    public byte getCallbackConditionType() {
        return 1;        
    }
}
