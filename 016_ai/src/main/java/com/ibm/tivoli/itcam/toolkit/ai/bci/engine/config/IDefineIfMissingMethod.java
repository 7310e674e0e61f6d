package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * Interface methods to define in a class that does not implement them.
 */
public interface IDefineIfMissingMethod {

	public String getMethodNameMask();

	public String getMethodSignatureMask();
}
