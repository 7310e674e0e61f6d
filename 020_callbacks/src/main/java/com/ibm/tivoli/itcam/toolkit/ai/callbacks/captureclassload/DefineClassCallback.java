/*
 * Provides static hooks that bracket class definition and class loading. Each before call records
 * the loader and class name in the shared ClassLoadMap, and the matching after call removes that
 * entry, so the map holds only work still in progress. Callers need to pair each before call with
 * its after call for the same loader and name. Every hook catches all Throwables and reports them
 * to BcmBootstrap and the trace log, so a failure never reaches the code being loaded.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * Callbacks that record class definitions and class loads in the
 * ClassLoadMap while they are in progress.
 */
public class DefineClassCallback
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public static final String ID =
        "@(#)78 1.1 " +
        "itcam.toolkit/src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/" +
        "callbacks/captureclassload/DefineClassCallback.java, " +
        "itcam.toolkit, itcam_wr_71 8/23/07 22:35:34";
    
    // keeps track of maintenance changes made 
    public static final String MAINT = "@(#) 179065";
    
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.callbacks.captureclassload." +
        "DefineClassCallback";

    private static ITraceLogger traceLogger;

    /**
     * The single instance created by the static initializer. The private constructor keeps other
     * code from making more.
     */
    private static DefineClassCallback instance;

    // Private constructor
    private DefineClassCallback()
    {
    	super();
    }
   

    /**
     * Records through saveDefinedClass, unlike beforeLoadClass, which uses save. Both kinds of
     * entry are cleared by the same remove call.
     */
    public static void beforeCaptureDefineClassPC(ClassLoader cl, String className)
    {
        try
        {
            // Record the class definition in progress for this loader
        	ClassLoadMap.getClassLoadMap().saveDefinedClass(cl,className);
        }
        catch (Throwable t)
        {
            try
            {
                BcmBootstrap.exceptionOccurred(DefineClassCallback.class,
                    "beforeCaptureDefineClassPC(ClassLoader cl, String className)", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, DefineClassCallback.class,
                        "beforeCaptureDefineClassPC(ClassLoader cl, String className)", t);
                }
            }
            catch (Throwable t1)
            {
                // Do nothing
            }
        }
    }

    /**
     * Expects the same loader and name that were passed to beforeCaptureDefineClassPC, so that
     * remove clears the entry that call saved.
     */
    public static void afterCaptureDefineClassPC(ClassLoader cl, String className)
    {
        try
        {
    	ClassLoadMap.getClassLoadMap().remove(cl,className);
        }
        catch (Throwable t)
        {
            try
            {
                BcmBootstrap.exceptionOccurred(DefineClassCallback.class,
                    "afterCaptureDefineClassPC(ClassLoader cl, String className)", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, DefineClassCallback.class,
                        "afterCaptureDefineClassPC(ClassLoader cl, String className)", t);
                }
            }
            catch (Throwable t1)
            {
                // Do nothing
            }
        }
    }
    
    /**
     * Performs the same save that AutoloadURLClassLoader.privilegedLoadClass does at its start.
     * afterLoadClass is its counterpart.
     */
    public static void beforeLoadClass(ClassLoader cl, String className)
    {
        try
        {
    	ClassLoadMap.getClassLoadMap().save(cl,className);
        }
        catch (Throwable t)
        {
            try
            {
                BcmBootstrap.exceptionOccurred(DefineClassCallback.class,
                    "beforeLoadClass(ClassLoader cl, String className)", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, DefineClassCallback.class,
                        "beforeLoadClass(ClassLoader cl, String className)", t);
                }
            }
            catch (Throwable t1)
            {
                // Do nothing
            }
        }
    }

    public static void afterLoadClass(ClassLoader cl, String className)
    {
        try
        {
    	ClassLoadMap.getClassLoadMap().remove(cl,className);
        }
        catch (Throwable t)
        {
            try
            {
                BcmBootstrap.exceptionOccurred(DefineClassCallback.class,
                    "afterLoadClass(ClassLoader cl, String className)", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, DefineClassCallback.class,
                        "afterLoadClass(ClassLoader cl, String className)", t);
                }
            }
            catch (Throwable t1)
            {
                // Do nothing
            }
        }
    }

    /**
     * Runs before any hook is first called, so traceLogger is set by the time the catch blocks use
     * it. If the logger lookup itself failed, the inner catch absorbs the error from the null
     * logger.
     */
    static
    {
        try
        {
            // The logger is fetched first so that a failure in registration or construction can
            // still be traced.
            traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
            BcmBootstrap.registerProductClass(DefineClassCallback.class);
            instance = new DefineClassCallback();
        }
        catch (Throwable t) 
        {
            try
            {
                BcmBootstrap.exceptionOccurred(DefineClassCallback.class,
                    "static initializer", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, DefineClassCallback.class,
                        "static initializer", t);
                }
            }
            catch (Throwable t1)
            {
                // Do nothing
            }
        }
    }
 }
