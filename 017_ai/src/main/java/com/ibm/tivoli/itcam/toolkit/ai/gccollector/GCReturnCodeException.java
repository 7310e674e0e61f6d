package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

/**
 * An exception that carries a return code for the GC collector's caller.
 */
public interface GCReturnCodeException
{
	int getReturnCode();
}
