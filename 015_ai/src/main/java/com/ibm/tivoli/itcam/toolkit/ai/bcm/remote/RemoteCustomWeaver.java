package com.ibm.tivoli.itcam.toolkit.ai.bcm.remote;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.CustomWeaverDefaultImpl;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IAOPXMLFile;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.remote.weaving.RemoteWeavingClassLoaderMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * CustomWeaver implementation that requests other processes to weave class files.
 */
public class RemoteCustomWeaver extends CustomWeaverDefaultImpl
{

    public static final String ID = "@(#)63 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/remote/RemoteCustomWeaver.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/4/08 13:54:19";
    public static final String MAINT = "@(#) 171452,F188444";
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /**
     * This is the trace logger name used by this  Class.
     */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.remote.RemoteCustomWeaver";
    private static ITraceLogger traceLogger = ProxyLogger
            .getTraceLogger(TRACE_LOGGER);

    /**
     * The object used to communicate with the remote process.
     */
    private RemoteWeaverProxy remoteWeaver;

    /**
     * The object used to track registered class loaders.  Used to determine whether registration
     * of the class loader is needed or not.
     */
    private RemoteWeavingClassLoaderMap classLoaderMap;

    /**
     * Do we need to verify classes that we weave?
     */
    private boolean verificationRequired = false;

    /**
     * The name passed to the remote weaver proxy.
     */
    private String proxyName;

    /**
     * Default constructor for the class.
     */
    public RemoteCustomWeaver ()
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "RemoteCustomWeaver()");
            traceLogger.exit(LogLevel.DEBUG_MID, this, "RemoteCustomWeaver()");
        }
    }

    /**
     * Set the name of the remote proxy.
     * @param name
     */
    public void setName (String name)
    {
        // The name is used only when the proxy is first created. A later change has no effect
        // until shutdown clears the proxy.
        proxyName = name;
    }

    /**
     * Asks the remote weaver to weave the class according to the aop.xml
     * file associated with this ClassLoader. The ClassLoader and its aop.xml
     * contents are registered with the remote weaver first if needed.
     * 
     * @param className
     *            the fully qualified name of the class being weaved
     * @param classLoader
     *            the ClassLoader that has requested that this class be weaved
     * @param classFileImage
     *            the class file image as a byte array.
     * @param aopxmlFile
     *            the file reference to the aop.xml file in effect for the
     *            ClassLoader requesting the weaving of this class.
     * 
     * @return the weaved byte[].  If weaving could not be done then this
     *         method will return the same byte[] that was passed in.
     */
    public byte[] weaveBytes (String className, byte[] classFileImage,
            ClassLoader classLoader, IAOPXMLFile aopxmlFile)
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger
                    .entry(
                            LogLevel.DEBUG_MAX,
                            this,
                            "weaveBytes(String className, byte[] classFileImage, ClassLoader classLoader, IAOPXMLFile aopxmlFile)",
                            new Object[] { className, classFileImage,
                                    classLoader, aopxmlFile });
        }

        // Starts as the input so every failure path below returns the class unchanged.
        byte[] returnObject = classFileImage;

        try
        {
            // Get the local remoteWeaver object
            synchronized (this)
            {
                // The proxy is created lazily under the lock, so concurrent first calls build only
                // one. If the constructor throws, remoteWeaver stays null and the next call tries
                // again. The map is refreshed together with each new proxy.
                if (remoteWeaver == null)
                {
                    remoteWeaver = new RemoteWeaverProxy(proxyName);
                    
                    // We need to get the classloader map
                    classLoaderMap = remoteWeaver.getClassLoaderMap();
                }
            }
            
            // Without a class loader map no weaving is attempted, and the input bytes are
            // returned.
            if (remoteWeaver != null && classLoaderMap != null)
            {
                // Is this class loader not yet registered with the remote weaver?
                int classLoaderHashValue = System.identityHashCode(classLoader); 
                // The aop.xml contents are sent only for a loader not yet registered. Loaders are
                // keyed by their identity hash code.
                if (classLoaderMap.getRegisteredClassLoader(classLoaderHashValue) == null)
                {
                    // Open a BufferedInputStream to read in the aopxml file
                    URL url = aopxmlFile.getURL();
                    // Any failure from here on, including a null aopxmlFile, is caught below, and
                    // the original bytes are returned.
                    InputStream is = url.openStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    // Now put the data into a byte[] for sending across to
                    // instrument the byte[]
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(baos);

                    try
                    {
                        int nextChar;
                        // Copies byte by byte until read returns -1 at end of stream.
                        while ((nextChar = bis.read()) >= 0)
                        {
                            bos.write(nextChar);
                        }
                        // Closing flushes the buffered bytes into baos. Without it, toByteArray could
                        // miss the tail of the file.
                        bos.close();
                    }
                    finally
                    {
                        bis.close();
                    }
                    byte[] aopxmlContents = baos.toByteArray();
                    
                    // Now request that this ClassLoader and its associated
                    // aop.xml be uploaded
                    remoteWeaver.defineClassLoader(classLoaderHashValue, classLoader, aopxmlContents);
                }
                
                // Now we can request the class be instrumented remotely
                returnObject = remoteWeaver.instrumentClass(className,
                        classLoaderHashValue, classFileImage,
                        verificationRequired);
            }
        } catch (ConfigurationNotAvailable e)
        {
            // Logged as a message without a stack trace; the class is loaded unwoven.
            if (traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger
                        .log(
                                LogLevel.ERROR,
                                this,
                                "weaveBytes(String className, byte[] classFileImage, ClassLoader classLoader, IAOPXMLFile aopxmlFile)",
                                "Unable to weave class " + className
                                        + " because " + e.toString());
            }
        } catch (Throwable t)
        {
            // Any other failure is also swallowed, so weaving problems never reach the caller. The
            // caller only gets back the unchanged bytes.
            if (traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger
                        .exception(
                                LogLevel.ERROR,
                                this,
                                "weaveBytes(String className, byte[] classFileImage, ClassLoader classLoader, IAOPXMLFile aopxmlFile)",
                                t);
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger
                    .exit(
                            LogLevel.DEBUG_MAX,
                            this,
                            "weaveBytes(String className, byte[] classFileImage, ClassLoader classLoader, IAOPXMLFile aopxmlFile)",
                            returnObject);

        }

        return returnObject;

    }

    /**
     * This method is called when a ClassLoader is being released.  It asks the remote
     * weaver to remove the ClassLoader.
     * 
     * @param cl  The Classloader that is being released.
     * 
     * @return the result of removing the ClassLoader from the remote weaver
     */
    public boolean releaseClassLoader (ClassLoader cl)
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger
                    .entry(LogLevel.DEBUG_MID, this, "releaseClassLoader(ClassLoader cl)", cl);
        }        
        
        // Tell the remote proxy to release it.
        boolean bReturn = remoteWeaver != null && remoteWeaver.removeClassLoader(cl);
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger
            .exit(LogLevel.DEBUG_MID, this, "releaseClassLoader(ClassLoader cl)", bReturn);
        }                
        
        return bReturn;
    }

    /**
     * Requests that the remote weaver shut down and drops the reference to it.
     */
    public void shutdown()
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "shutdown()");
        }

        // Clearing the reference makes the next weaveBytes call create a new proxy and fetch its
        // class loader map.
        if (remoteWeaver != null)
        {
            remoteWeaver.requestShutdown();
            remoteWeaver = null;
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "shutdown()");
        }
    }

    /**
     * Allows you to inform the RemoteWeaver if verification will be required for classes being loaded.
     * @param verifyRequired
     */
	public void setVerificationRequired(boolean verifyRequired) {
		// The flag is sent with each instrumentClass call, so a change takes effect from the next
		// class woven.
		verificationRequired = verifyRequired;
	}

}
