package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;

/**
 * Implementation of callback when an edge request method ends with an
 * exception.
 *
 */

public class EdgeRequestExceptionCallbackToInstrumentImpl extends CallbacktoInstrumentImplBase {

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
        "@(#)19 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/" +
        "engine/EdgeRequestExceptionCallbackToInstrumentImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:02";

    // Maintenance identifier
    public static final String MAINT = "@(#) 179065,189922";

    // Trace logger name
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.bci.engine.EdgeRequestExceptionCallbackToInstrumentImpl";

    // Make the Logger for messages
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(
        EdgeRequestExceptionCallbackToInstrumentImpl.TRACE_LOGGER);
    
    /**
     * System properties name that defines the name of the callback method
     * to be called when an edge request method throws an exception.
     */

    private static final String EDGE_REQUEST_CALLBACK_NAME_PROPKEY =
        "am.camtoolkit.gpe.edgerequestexceptioncallback";


    /**
     * The default name of the callback method
     */

    private static final String EDGE_REQUEST_CALLBACK_NAME_DEFAULT =
        "edgeRequestExceptionCallback";

    /**
     * The name of the callback method
     */

    private static String edgeRequestCallbackName = System.getProperty(
        EDGE_REQUEST_CALLBACK_NAME_PROPKEY,
        EDGE_REQUEST_CALLBACK_NAME_DEFAULT);    

    /**
     * Constructor.
     *
     */

    EdgeRequestExceptionCallbackToInstrumentImpl (
    		IEdgeRequest edgeRequest 
        ) {

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                LogLevel.DEBUG_MID,
                this, "EdgeRequestExceptionCallbackToInstrumentImpl(IEdgeRequest edgeRequest)", 
                edgeRequest);
            traceLogger.exit(
                LogLevel.DEBUG_MID, 
                this, "EdgeRequestExceptionCallbackToInstrumentImpl(IEdgeRequest edgeRequest)");
        }

    }

    /**
     * Returns the byte type for the type to be called back.
     *
     * @return 3, the exception callback type
     */

    public byte getCallbackType() {

        // Must agree with the type of the parm built in getCallbackParms, which also uses 3.
        return 3;

    }

    /**
     * Provides the callback parameters object.
     *
     * @return an array with a single parm object: an exception callback type
     */

    public ICallbackParm[] getCallbackParms() {

        // A new one-element array is built on each call, so callers may change it without
        // affecting other calls; the parm carries no edge request key.
        ICallbackParm CBParms[] = {
            new EdgeRequestCallbackParmImpl((byte) 3)
        };
        return CBParms;
    }

    /*
     * Implementation of abstract callback type to return the name
     * of the callback method
     *
     * @return name of callback method
     */

    public String getCallbackName() {

        // Read from the system property once at class load, so changing the property afterwards
        // has no effect; with no property set the default name is used.
        return this.edgeRequestCallbackName;

    }

    /**
     * Implementation of abstract callback condition type to always do the callback
     *
     * @return the regular callback condition
     */

    public byte getCallbackConditionType() {

        // 1 is the condition type described as always doing the callback.
        return 1;
    }


}
