/*
 * Declares class-level checks (modifyClassFor...) and finer checks (shouldInstrument...) for each
 * method, catch point or heap allocation. It also covers lock analysis, allocation timing,
 * skipping trivial methods and method alias names.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * Decides which application classes and methods the application components instrument.
 */
public interface IAppClassSelection {

	public boolean shouldIgnoreTrivial(String className, String methodName);

	public boolean enableLockAnalysis(String className);

	public boolean measureAllocationTimes();

	public String getMethodAliasName(String originalMethodName);

	public boolean shouldInstrumentMethodEntryExit(String className, String methodName, String methodSignature);

	public boolean modifyClassForMethodEntryExit(String className);

	public boolean modifyClassForCatchPoints(String className);

	public boolean shouldInstrumentCatchPoint(String className, String exceptionClassName);

	public boolean modifyClassForHeapAllocations(String className);

	public boolean shouldInstrumentHeapAllocation(String allocatingClassName, String allocatedClassName);
}
