/*
 * Describes one callback to put into an instrumented method, holding a type byte and a callback
 * name fixed at construction. TriggerClassesToModifyImpl creates it with type 1 for the before
 * callback and type 2 for the after callback, and TriggerMethodModificationImpl holds the result.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * Used to configure what callback is required
 */
class TriggerCallbackToInstrumentImpl extends CallbacktoInstrumentImplBase
{
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"; //$NON-NLS-1$
	public final static String ID = "@(#)32 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/TriggerCallbackToInstrumentImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:14"; //$NON-NLS-1$
	public final static String MAINT = "@(#) 179065,189922"; //$NON-NLS-1$
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.TriggerCallbackToInstrumentImpl";  //$NON-NLS-1$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TriggerCallbackToInstrumentImpl.TRACE_LOGGER);

	private byte callbackType;
	private String callbackName;
	
	/**
	 * Package-private, so only classes in this package create it; the name is stored as given,
	 * including null.
	 */
	TriggerCallbackToInstrumentImpl( byte callbackType, String callbackName )	
	{
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.entry( LogLevel.DEBUG_MID,this,"TriggerCallbackToInstrumentImpl(byte callbackType, String callbackName)",new Byte( callbackType ),callbackName );
		}
		this.callbackType = callbackType;
		this.callbackName = callbackName;
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.exit( LogLevel.DEBUG_MID,this,"TriggerCallbackToInstrumentImpl(byte callbackType, String callbackName)" );
		}
	}
	
	public byte getCallbackType( )
	{
		return callbackType;
	}
	
	/**
	 * Returns a new zero-length array on each call rather than null, so callers can loop over it
	 * without a null check; trigger callbacks get no parameters.
	 */
	public ICallbackParm[] getCallbackParms( )
	{
		ICallbackParm[] callbackParms = new ICallbackParm[0];
		return callbackParms;
	}
	
	public String getCallbackName( )
	{
		return callbackName;
	}	
	
	/**
	 * Always 2, whatever type or name was given at construction.
	 */
	public byte getCallbackConditionType( )
	{
		return 2;
	}
}
