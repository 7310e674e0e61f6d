/*
 * Checked exception that carries only a message and traces its creation at the DEBUG_MID level.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * Exception thrown if instrumentation can not be added for this configuration
 */
public class UnableToInstrumentException extends Exception
{	
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"; //$NON-NLS-1$
	public final static String ID = "@(#)35 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/UnableToInstrumentException.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:18"; //$NON-NLS-1$
	public final static String MAINT = "@(#) 179065,189922"; //$NON-NLS-1$
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.UnableToInstrumentException";  //$NON-NLS-1$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(UnableToInstrumentException.TRACE_LOGGER);

	/**
	 * The constructor is package-private, so only classes in this package can create it, though
	 * the public class can be caught anywhere.
	 */
	UnableToInstrumentException( String text )	
	{
		// super must come first in a constructor, so the entry and exit trace records are both
		// written afterwards, together, once the message is set.
		super(text);	
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.entry( LogLevel.DEBUG_MID,this,"UnableToInstrumentException(String text)",text );
			traceLogger.exit( LogLevel.DEBUG_MID,this,"UnableToInstrumentException(String text)" );
		}
	}
}
