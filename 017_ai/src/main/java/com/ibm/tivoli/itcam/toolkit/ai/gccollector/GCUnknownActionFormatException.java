package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

/**
 * A GC log entry whose format is not understood.
 */
public class GCUnknownActionFormatException extends Exception
{
	public GCUnknownActionFormatException(String message)
	{
		super(message);
	}
}
