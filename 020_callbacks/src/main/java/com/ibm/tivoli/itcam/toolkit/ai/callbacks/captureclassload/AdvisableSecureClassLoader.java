package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload;

/**
 * A class loader that records each class load on the ClassLoadMap
 * while delegating the actual loading to SecureClassLoader.
 * <p>
 * 
 * <code>AdvisableSecureClassLoader</code> is an almost identical copy of 
 * <code>AdvisableJavaClassLoader</code> except it 
 * extends <code>SecureClassLoader</code> rather than <code>ClassLoader</code>.
 */
public class AdvisableSecureClassLoader extends java.security.SecureClassLoader {
    
    public static final String ID = 
        "@(#)51 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureclassload/AdvisableSecureClassLoader.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/18/10 14:46:01"; //$NON-NLS-1$
    public static final String MAINT = 
        "@(#) 179065,PM08518";
    
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n\n" + //$NON-NLS-1$
        "5724-L62\n\n" + //$NON-NLS-1$
        "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
        "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"; //$NON-NLS-1$
    
    public AdvisableSecureClassLoader() {
        super();
    }
    
    public AdvisableSecureClassLoader(ClassLoader parent) {
        super(parent);
    }
    
    
    public Class loadClass(String name)throws ClassNotFoundException 
    {
                
        final String finalName = name;
        Class returnClass = null;
       
        try {
            // Same privileged wrapper as in AdvisableJavaClassLoader: ClassLoadMap bookkeeping
            // runs with this class's privileges, and the ClassNotFoundException is unwrapped from
            // PrivilegedActionException.
            returnClass = (Class) java.security.AccessController.doPrivileged(new java.security.PrivilegedExceptionAction() { 
                public Object run() throws Exception {
                    Class returnClass = privilegedLoadClass(finalName);
                    return returnClass;
                }
            });
        } catch (java.security.PrivilegedActionException e) { 
            // Only ClassNotFoundException can be wrapped here, because privilegedLoadClass
            // declares no other checked exception.
            throw (ClassNotFoundException) e.getException();
        } 

        return returnClass;
        
    }
    
    
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.callbacks.captureclassload.AdvisableSecureClassLoader"; //$NON-NLS-1$
    private static com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger traceLogger;

    static {
        try {
            traceLogger =
                    com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger.getTraceLogger(
                            TRACE_LOGGER);
            com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.registerProductClass(AdvisableSecureClassLoader.class);
        } catch (Throwable t) {
            try {
                com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(AdvisableSecureClassLoader.class, "static initializer", t); //$NON-NLS-1$
                if (traceLogger.isLogging(
                        com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
                    traceLogger.exception(
                            com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR,
                            AdvisableSecureClassLoader.class, "static initializer", t); //$NON-NLS-1$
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

	// Recording failures are reported under the name "loadClass(String name)" rather than this
	// method's name, and do not prevent the load.
	try {
	    // Record this class loader and class name on the ClassLoadMap.
	    com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap.getClassLoadMap().save(this, name);
	} catch (Throwable t) {
	    try {
		com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(
			   this.getClass(),
			   "loadClass(String name)", //$NON-NLS-1$
		          t);
		if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
		    traceLogger.exception(
			com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR,
			this,
			"loadClass(String name)",  //$NON-NLS-1$
			t);
		}
	    } catch (Throwable t2) {
		// Do nothing
	    }
	    
	}

	try {
	    // The map entry for this loader and name exists only for the duration of this call,
	    // covering nested loads triggered while defining the class.
	    returnClass = super.loadClass(name);
	} finally {
	    // Whatever happens, we must clean up by taking our ClassLoadMap entry off the map
	    try {
		// Runs on success or failure of the load; errors while removing are reported and swallowed
		// so the load's own outcome propagates unchanged.
		com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap.getClassLoadMap().remove(this, name);
	    } catch (Throwable t) {
		try {
		    com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap.exceptionOccurred(
							   this.getClass(),
			 "loadClass(String name)", //$NON-NLS-1$
							   t);
		    if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
			traceLogger.exception(
				      com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR,
			  this,
			  "loadClass(String name)", //$NON-NLS-1$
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
