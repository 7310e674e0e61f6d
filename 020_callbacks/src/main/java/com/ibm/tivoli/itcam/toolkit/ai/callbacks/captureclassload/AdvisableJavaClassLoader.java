/*
 * A ClassLoader subclass whose loadClass runs privilegedLoadClass inside
 * AccessController.doPrivileged. That method saves this loader and the class name on the shared
 * ClassLoadMap, delegates to standard ClassLoader loading, and removes the entry afterwards
 * whether or not loading succeeded. An entry therefore exists only for the duration of one load
 * through this loader. Failures of the map calls are reported and do not stop the load.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload;

/**
 * A class loader that records each class load on the ClassLoadMap
 * while delegating the actual loading to java.lang.ClassLoader.
 */

public class AdvisableJavaClassLoader extends java.lang.ClassLoader {

    public static final String ID = 
        "@(#)50 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureclassload/AdvisableJavaClassLoader.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/18/10 14:45:26"; //$NON-NLS-1$
    public static final String MAINT = 
        "@(#) 179065,PM08518";
    
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n\n" + //$NON-NLS-1$
        "5724-L62\n\n" + //$NON-NLS-1$
        "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
        "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"; //$NON-NLS-1$
    
    /**
     * The no-argument form takes the system class loader as parent, as ClassLoader's own
     * constructor does.
     */
    public AdvisableJavaClassLoader() {
        super();
    }
    
    public AdvisableJavaClassLoader(ClassLoader parent) {
        super(parent);
    }
    
    
    /**
     * Inside doPrivileged, permission checks made during the load stop at this frame, so they do
     * not depend on the permissions of the code that asked for the class.
     */
    public Class loadClass(String name) throws ClassNotFoundException 
    {
        
        final String finalName = name;
        Class returnClass = null;
       
        try {
            returnClass = (Class) java.security.AccessController.doPrivileged(new java.security.PrivilegedExceptionAction() { 
                public Object run() throws Exception {
                    Class returnClass = privilegedLoadClass(finalName);
                    return returnClass;
                }
            });
        } catch (java.security.PrivilegedActionException e) { 
            // Only checked exceptions are wrapped in PrivilegedActionException. The only checked
            // exception privilegedLoadClass can throw is ClassNotFoundException, so this cast
            // recovers it; unchecked exceptions pass through doPrivileged unwrapped.
            throw (ClassNotFoundException) e.getException();
        } 

        return returnClass;
        
    }

    
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.callbacks.captureclassload.AdvisableJavaClassLoader"; //$NON-NLS-1$
    /**
     * Stays null if getTraceLogger throws; the catch below then fails on it, and its inner catch
     * swallows that.
     */
    private static com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger traceLogger;
    
    static {
        try {
            traceLogger =
                    com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger.getTraceLogger(
                            TRACE_LOGGER);
            com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.registerProductClass(AdvisableJavaClassLoader.class);
        } catch (Throwable t) {
            try {
                com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(AdvisableJavaClassLoader.class, "static initializer", t); //$NON-NLS-1$
                if (traceLogger.isLogging(
                        com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
                    traceLogger.exception(
                            com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR,
                            AdvisableJavaClassLoader.class, "static initializer", t); //$NON-NLS-1$
                }
            } catch (Throwable t2) {
                // Do nothing
            }
        }
    }

    // Loads the class through the superclass while this loader and the
    // class name are recorded on the ClassLoadMap.
    public Class privilegedLoadClass(String name)
        throws ClassNotFoundException
    {
	Class returnClass = null;

	// A failing save is reported, but the load still goes ahead, and the finally block below still
	// calls remove.
	try {
	    // Record this class loader and class name on the ClassLoadMap.
	    com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap.getClassLoadMap().save(this, name);
	} catch (Throwable t) {
	    try {
		com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(
							       this.getClass(),
			"privilegedLoadClass(String name)", //$NON-NLS-1$
							       t);
		if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
		    traceLogger.exception(
					  com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR,
		         this,
			 "privilegedLoadClass(String name)",  //$NON-NLS-1$
		 t);
		}
	    } catch (Throwable t2) {
		// Do nothing
	    }
	    
	}

	try {
	    // ClassLoader.loadClass(String) asks the parent, or the bootstrap loader, first and then
	    // findClass, which this class does not override; a name the parent cannot resolve
	    // therefore ends in ClassNotFoundException.
	    returnClass = super.loadClass(name);
	} finally {
	    // Whatever happens, we must clean up by taking our ClassLoadMap entry off the map
	    try {
		// Failures here are reported and swallowed, so they never replace the class or the
		// exception coming from super.loadClass.
		com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap.getClassLoadMap().remove(this, name);
	    } catch (Throwable t) {
		try {
		    com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(
							   this.getClass(),
			 "privilegedLoadClass(String name)", //$NON-NLS-1$
							   t);
		    if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
			traceLogger.exception(
				      com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR,
			  this,
			  "privilegedLoadClass(String name)", //$NON-NLS-1$
					    t);
		    }
		} catch (Throwable t2) {
		    // Do nothing
		}
	    }
	}

	return returnClass;

    }
}
