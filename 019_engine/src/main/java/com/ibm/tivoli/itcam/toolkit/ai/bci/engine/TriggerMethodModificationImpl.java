/*
 * Holds the before and after callbacks that TriggerClassesToModifyImpl chose for one method and
 * returns them unchanged. Either callback may be null, though the creator only builds this object
 * when at least one is set. All other callback kinds and the method identification objects are
 * reported as null.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.List;

/**
 * The method modification that TriggerClassesToModifyImpl creates
 */
class TriggerMethodModificationImpl implements IMethodModification
{	
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"; //$NON-NLS-1$
	public final static String ID = "@(#)34 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/TriggerMethodModificationImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:17"; //$NON-NLS-1$
	public final static String MAINT = "@(#) 179065,189922"; //$NON-NLS-1$
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.TriggerMethodModificationImpl";  //$NON-NLS-1$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TriggerMethodModificationImpl.TRACE_LOGGER);

	/**
	 * Set only in the constructor and never changed afterwards.
	 */
	private ICallbackToInstrument beforeCallback;	
	private ICallbackToInstrument afterCallback;	
	
	/**
	 * Stores both references as given, with no copy and no null check.
	 */
	TriggerMethodModificationImpl( ICallbackToInstrument beforeCallback, ICallbackToInstrument afterCallback )	
	{
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.entry( LogLevel.DEBUG_MID,this,"TriggerMethodModificationImpl(ICallbackToInstrument beforeCallback, ICallbackToInstrument afterCallback)",beforeCallback, afterCallback );
		}
		this.beforeCallback = beforeCallback;
		this.afterCallback = afterCallback;
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.exit( LogLevel.DEBUG_MID,this,"TriggerMethodModificationImpl(ICallbackToInstrument beforeCallback, ICallbackToInstrument afterCallback)" );
		}
	}

	
	/**
	 * Null when only an after callback was chosen.
	 */
	public ICallbackToInstrument getBeforeCallback(  )
	{
		return beforeCallback;
	}
	
	/**
	 * Null when only a before callback was chosen.
	 */
	public ICallbackToInstrument getAfterCallback(  )
	{
		return afterCallback;
	}
	
	/**
	 * Exception, around, catch and call callbacks are never set, so these getters always return
	 * null.
	 */
	public ICallbackToInstrument getExceptionCallback(  )
	{
		return null;
	}
	
	public ICallbackToInstrument getAroundCallback(  )
	{
		return null;
	}
	
	/**
	 * Returns null rather than an empty list.
	 */
	public List getMethodIdentificationObjects(  )
	{
		return null;
	}
	
	public ICallbackToInstrument[] getCatchCallbacks(  )
	{
		return null;
	}
	
	public ICallbackToInstrument[] getCallCallbacks(  )
	{
		return null;
	}
}
