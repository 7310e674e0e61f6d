/*
 * Declares the tracing and message-logging calls used throughout the bootstrap. Callers bracket a
 * method with entry and exit, passing a level, the calling object, or its Class for static
 * methods, and the method name. Each call is usually guarded by isLogging so that argument strings
 * are not built when the level is off, as StartupComponentInitializer does. Initialization is
 * tracked separately. A logger reports whether it is initialized, can be told to complete, can
 * call back a recipient, or can be waited on for a bounded extra time.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

public interface ITraceLogger
{

    void entry(LogLevel traceLevel, Object callingObject,
        String methodName);

    void entry(LogLevel traceLevel, Object callingObject,
        String methodName, Object inputs);

    void entry(LogLevel traceLevel, Object callingObject,
        String methodName, Object inputs1, Object inputs2);

    /**
     * The array form carries any number of inputs beyond the two fixed-argument overloads.
     */
    void entry(LogLevel traceLevel, Object callingObject,
        String methodName, Object inputs[]);

	void exit(LogLevel traceLevel, Object callingObject,
        String methodName);
	/**
	 * One exit overload per primitive type lets a return value be traced without boxing it first.
	 */
	void exit(LogLevel traceLevel, Object callingObject,
        String methodName, byte returnCode);
	void exit(LogLevel traceLevel, Object callingObject,
        String methodName, short returnCode);
	void exit(LogLevel traceLevel, Object callingObject,
        String methodName, int returnCode);
	void exit(LogLevel traceLevel, Object callingObject,
        String methodName, float returnCode);
	void exit(LogLevel traceLevel, Object callingObject,
        String methodName, double returnCode);
	void exit(LogLevel traceLevel, Object callingObject,
        String methodName, char returnCode);
	void exit(LogLevel traceLevel, Object callingObject,
        String methodName, boolean returnCode);
	void exit(LogLevel traceLevel, Object callingObject,
        String methodName, Object returnCode);

    public final static String COPYRIGHT =
          "Licensed Materials - Property of Acme Systems"
        + "\n\n5697-J18"
        + "\n\n(C) Copyright Acme Systems 2004, 2008 All Rights Reserved."
        + "\n\nUS Government Users Restricted Rights - Use, duplication or"
        + "\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems."
        + "\n\n";

    public final static String ID =
        "@(#)23 1.2.3.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/ITraceLogger.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/6/09 15:28:22";

    public final static String MAINT = "@(#) 150689,184067,190669,191225,197481,196648";

    public void exception(LogLevel traceLevel, Object callingObject,
        String methodName, Throwable exception);

    /**
     * Callers test this before entry, exit, log or exception, so that concatenation and argument
     * arrays are skipped at disabled levels.
     */
    public boolean isLogging(LogLevel traceLevel);

    public void message(LogLevel traceLevel, Object callingObject,
        String methodName, String messageId, Object details);

    public void message(LogLevel traceLevel, Object callingObject,
        String methodName, String messageId);

    public void log(LogLevel traceLevel, Object callingObject,
        String methodName, Object msg);

    public void log(LogLevel traceLevel, Object callingObject,
        String methodName);

    /**
     * These four methods handle initialization state: querying it, completing it, registering a
     * callback for it, and waiting for it with a boolean result.
     */
    public boolean isLoggerInitialized();

    public void completeLoggerInitialization();

    public void notifyWhenInitCompleted(
        ITraceLoggerInitNotifyRecipient recipient);

    public boolean waitForLogToInitialize(long extendedWaitTime);

    /**
     * Takes a starting level counted from the calling method and a number of frames, and returns
     * the stack as a String.
     */
    public String getStackTrace(int startLevelFromMethod, int stackDepth);

}
