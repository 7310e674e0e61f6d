package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * Implementation of callback parm object for edge request callbacks.
 *
 */

class EdgeRequestCallbackParmImpl implements ICallbackParm {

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
        "@(#)17 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/" +
        "engine/EdgeRequestCallbackParmImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:26:59";

    // Maintenance identifier
    public static final String MAINT = "@(#) 179065,189922";

    // Trace logger name
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.bci.engine.EdgeRequestCallbackParmImpl";

    // Make the Logger for messages
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(
        EdgeRequestCallbackParmImpl.TRACE_LOGGER);

    /**
     * The callback parm type
     */

    private byte type;
    
    // constant edge request key passed in creating the parm
    private String edgeRequestKey;

    /**
     * Constructor.
     *
     * @param type the type that is requested by the callback
     */

    EdgeRequestCallbackParmImpl (byte type) {

        // The trace guard keeps the Byte boxing off the path when DEBUG_MID tracing is off.
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                LogLevel.DEBUG_MID,
                this, "EdgeRequestCallbackParmImpl(byte type)", 
                new Byte(type));
        }

        // The type is the only state set here; edgeRequestKey stays null, so getConstantString
        // returns null for parms built with this constructor.
        this.type = type;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                LogLevel.DEBUG_MID, 
                this, "EdgeRequestCallbackParmImpl(byte type)");
        }
    }

    EdgeRequestCallbackParmImpl (byte type, String edgeRequestKey) {
    	// Delegating first means the one-argument constructor's entry and exit trace lines are
    	// written before this constructor's own entry line.
    	this(type);
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                LogLevel.DEBUG_MID,
                this, "EdgeRequestCallbackParmImpl(byte type, String edgeRequestKey)", 
                new Byte(type), edgeRequestKey);
        }

        // The key is stored as given; a null key is accepted and simply returned by
        // getConstantString.
        this.edgeRequestKey = edgeRequestKey;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                LogLevel.DEBUG_MID, 
                this, "EdgeRequestCallbackParmImpl(byte type, String edgeRequestKey)");
        }
    }
 
    /**
     * Returns the type requested
     * 
     * @return the type passed in the constructor
     */

    public byte getCallbackParmType() {

        // Callers read this to tell which callback value the parm asks for, for example 3 for the
        // exception parm built by EdgeRequestExceptionCallbackToInstrumentImpl.
        return this.type;
    }

    /**
     * Gets the field name for the callback
     *
     * @return null, the parm is not a field value instruction
     */

    public java.lang.String getCallbackFieldName() {

        return null;
    }

    /**
     * Gets the method parameter number
     *
     * @return constant -1, the parm is not a method parameter
     */

    public short getMethodParameterNumber() {

        // -1 marks that no method parameter is passed, since parameter numbers start at zero.
        return -1;
    }

    /**
     * Returns a string-based callback parameter.
     *
     * @return the edge request key, or null if none was given
     */

    public String getConstantString() {
        // Null unless the two-argument constructor was used.
        return edgeRequestKey; 
    }

}
