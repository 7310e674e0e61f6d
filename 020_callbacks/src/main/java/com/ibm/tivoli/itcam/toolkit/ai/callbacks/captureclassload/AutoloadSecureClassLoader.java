/*
 * A secure class loader that delegates to its parent first and, when the parent fails and a
 * resource repository implementation exists, falls back to its own URL class path and then to the
 * repository. Classes taken from that class path are defined with a code source built from their
 * URL. loadClass runs privilegedLoadClass in a privileged block, and privilegedLoadClass keeps a
 * ClassLoadMap entry for the name while the attempt runs. setURLs creates or extends the class
 * path. getResource and getResourceAsStream both try the parent, then the class path, then the
 * repository, and the repository is consulted only if it exists.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DelegatedLoader;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ResourceRepositoryIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;

import java.net.URLClassLoader;

public class 
AutoloadSecureClassLoader extends SecureClassLoader 
								implements 	DelegatedLoader							
{        
                                                                                                      
	public static final String ID = 
		"@(#)55 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureclassload/AutoloadSecureClassLoader.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/18/10 14:47:08";     
	public static final String MAINT = "@(#) 179065,PM08518";
	public final static String COPYRIGHT =                                        
		"Licensed Materials - Property of Example Company\n\n"        +
		"5724-L62\n\n"        +
		"(C) Copyright Example Company 2004, 2006 All Rights Reserved.\n\n"        +  
		"US Government Users Restricted Rights - Use, duplication or\n"        + 		
		"disclosure restricted by GSA ADP Schedule Contract with Example Company.\n";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureclassload.AdvisableSecureClassLoader";	

    /**
     * Set by the static initializer; the error paths of privilegedLoadClass trace through it at
     * ERROR level, labelled "loadClass(String name)".
     */
    private static ITraceLogger traceLogger = null;
    // Cached class object of this loader, filled on first use
    static Class productClass;
    
	static {		
		try {
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
			//Register this product class with BcmBootstrap  
            Class c;
            // Fills productClass by name on first use; a ClassNotFoundException becomes
            // NoClassDefFoundError and reaches the outer catch.
            if ((c = productClass) == null) {
                try {
                    c = productClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload.AutoloadSecureClassLoader"); 
                } 
                catch (ClassNotFoundException nomsg) {
                    throw new NoClassDefFoundError(nomsg.getMessage());
                }
            }
            BcmBootstrap.registerProductClass(c);
		} 
		catch (Throwable t) { 
			try { 
                Class c;
                // The lookup is repeated because the failure may have come before productClass was
                // assigned.
                if ((c = productClass) == null) {
                    try {
                        c = productClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload.AutoloadSecureClassLoader"); 
                    } 
                    catch (ClassNotFoundException nomsg) {
                        throw new NoClassDefFoundError(nomsg.getMessage());
                    }
                }
                BcmBootstrap.exceptionOccurred(c,"static initializer",t);
	            if (traceLogger.isLogging(LogLevel.ERROR)) {
                    Class c1;
                    if ((c1 = productClass) == null) {
                        try {
                            c1 = productClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload.AutoloadSecureClassLoader"); 
                        } 
                        catch (ClassNotFoundException nomsg) {
                             throw new NoClassDefFoundError(nomsg.getMessage());
                        }
                    }
                    traceLogger.exception(LogLevel.ERROR, c1, "static initializer", t); }
            }
            catch (Throwable ignored) { }
		}           	
	}
    
    /**
     * Access control context captured at construction; the searches of the delegated class path
     * run under it, not under the context of whoever triggers a load.
     */
    private AccessControlContext acc = AccessController.getContext();    
    
    /**
     * Null until setURLs is called; built with a null parent, so apart from bootstrap classes it
     * searches only its own URLs.
     */
    private URLClassLoader ucpExt;
    
    public AutoloadSecureClassLoader()
    { 	
    }
    
    public AutoloadSecureClassLoader(ClassLoader parent) {
        super(parent);
    }

    // Runs privilegedLoadClass with this loader's privileges
    public Class loadClass(String name)	throws ClassNotFoundException {
    	    final String finalName = name;
            Class returnClass = null;
            try {
                returnClass = (Class) AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        Class returnClass = privilegedLoadClass(finalName);
                        return returnClass;
                    }
                 });
            } catch (PrivilegedActionException e) {
                // Only checked exceptions are wrapped by doPrivileged, and the action can throw
                // only ClassNotFoundException, so the cast holds.
                throw (ClassNotFoundException) e.getException();
            }
            return returnClass;
    }

    /** 
     * Loads through the parent first, then through the delegated class path and the resource repository.
     */
    public Class privilegedLoadClass(String name) throws ClassNotFoundException { 
        Class returnClass = null;
        
        try 
        {
            // Records this loader and name while the load runs; a failure here is reported and
            // traced but does not stop the load.
            ClassLoadMap.getClassLoadMap().save(this,name);
        } 
        catch (Throwable t) 
        {
            try {
                BcmBootstrap.exceptionOccurred(this.getClass(),"loadClass(String name)",t);
        	    if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "loadClass(String name)", t);
            }
            catch (Throwable ignored) {}
        }
        
	    try {
       	    // Already-loaded check, then the parent, then findClass. SecureClassLoader's findClass
       	    // finds nothing, so a parent miss ends in ClassNotFoundException.
       	    returnClass = super.loadClass(name);
	    } catch (ClassNotFoundException e) {
			ResourceRepositoryIntf repository = ResourceRepositoryIntf.getImplementation();
 			// Without a repository, the class path is not searched either; the parent's exception
 			// propagates.
 			if ( repository == null ) {
 				throw e;
 			}
 			// Fall back to the delegated class path, then to the repository
			if ( ucpExt != null) {
				try {
					// A class path miss is ignored so that the repository is still tried.
					returnClass = LoadDelegateClass(name);
				} catch (ClassNotFoundException e1) {
					;
				}
			}
			if (returnClass == null){	            		
	           	try {
	           		returnClass = repository.loadFromRepository(name);
	    		} catch (ClassNotFoundException e2) {
	    			// When both fallbacks miss, the caller sees the parent's original exception.
	    			throw e;
	    		} 	            		
			}
       	} finally {
	        try 
	        {
	            // The entry is removed whether the load succeeded or threw.
	            ClassLoadMap.getClassLoadMap().remove(this,name);
	        } 
	        catch (Throwable t) 
	        {
	        try {
	            BcmBootstrap.exceptionOccurred(this.getClass(),"loadClass(String name)",t);
	        	if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "loadClass(String name)", t);
	        }
	        catch (Throwable e) {}
	        }  
       	}
        return returnClass;
    } 
    
    
    public URL getResource(String name){
		URL returnUrl = null;
		returnUrl = super.getResource(name);
		ResourceRepositoryIntf repository = ResourceRepositoryIntf.getImplementation();
		// Fallbacks are used only when the parent returns nothing and a repository exists.
		if (returnUrl ==null && repository != null){
	        if(returnUrl ==null &&  ucpExt != null){
					returnUrl = findDelegateResource(name);
				}
			if (returnUrl ==null){
				// Load resource from a repository
				returnUrl = repository.getResourceFromRepository(name);
			}
		}
		// With tracing on in the repository, every successful lookup records this loader against
		// the name, whichever source supplied the URL.
		if (   returnUrl != null
		    && repository != null
		    && repository.isResourceClassloadertrace())
		{
			repository.setResourceClassLoader(name, this);
		}
		return returnUrl;
	}

	/**
	 * Synchronized, so the findLoadedClass check and defineClass happen as one step per loader;
	 * defining the same name twice would throw LinkageError.
	 */
	public synchronized Class LoadDelegateClass(final String name) throws ClassNotFoundException{
		if (ucpExt == null){
			throw new ClassNotFoundException();
		}
		//First look to see if the class we have been been asked to load
		//has already been loaded by us. If yes then there is no need to
		//look further.
		final Class c = findLoadedClass(name);
		if ( c != null ) {
			return c;
		}
		try {
			//Execute the following block with privilege. This will not change
			//the permission of the calling code.
			Class c1 = (Class)AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws ClassNotFoundException {
					// For example, "a.b.C" becomes "a/b/C.class", looked up relative to each URL
					// of the class path.
					String path = name.replace('.', '/').concat(".class");
					URL res = ucpExt.findResource(path);
					if (res != null) {
						try {
							byte[] b;
							// The stream is closed before defineClass runs; only the bytes are
							// kept.
							try (InputStream in = ucpExt.getResourceAsStream(path)) {
								b = in.readAllBytes();
							}
							Certificate[] certs = null; 
							// With null certificates the code source is identified by the resource
							// URL alone.
							CodeSource cs = new CodeSource(res, certs); 
							// SecureClassLoader turns the code source into a protection domain,
							// using getPermissions, and defines the class in it.
							return defineClass(name,
															b,
															0,
															b.length,
															cs
														   );
							
						} catch (IOException e) {
							// A read failure is reported as a missing class, with the IOException
							// kept as its cause.
							throw new ClassNotFoundException(name, e);
						}
					} else {
						//The delegated class path has no such class
						throw new ClassNotFoundException(name);
					}
				}
			},
			acc);
			return c1;
		} catch (PrivilegedActionException e) {
			//Rethrow the exception without changing the message
			throw (ClassNotFoundException)e.getException();
		}

	}
	
	/**
	 * Returns null when no class path is set; otherwise the search runs under the stored access
	 * context.
	 */
	public URL findDelegateResource(final String name){
		if (ucpExt == null){
			return null;
		}
		
		URL url = (URL) AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return ucpExt.findResource(name);
				}
			}, acc);	

		return (url != null) ? url : null;
	}
	
	/**
	 * The first call creates the class path; later calls build one new loader holding the old URLs
	 * followed by the new ones, then close the old loader. For example, [u1] plus [u2, u3] gives
	 * [u1, u2, u3]. Returns true in every case.
	 */
	public boolean setURLs(URL[] urls)
	{
		if (ucpExt != null)
		{
			URLClassLoader old = ucpExt;
			ucpExt = new URLClassLoader(java.util.stream.Stream.concat(java.util.Arrays.stream(old.getURLs()), java.util.Arrays.stream(urls)).toArray(URL[]::new), null);
			try {
				old.close();
			} catch (IOException e) {
				// A failure to release the previous class path is not reported.
			}
			return true;
		}
		ucpExt = new URLClassLoader(urls, null);
		return true;
	}

	/**
	 * Overrides the stream lookup so it uses the same fallback order as getResource. The parent's
	 * stream is returned if found. Otherwise, if a repository exists, a URL from the class path or
	 * else from the repository is opened.
	 */
	public InputStream getResourceAsStream(String name)
	{
		InputStream rc = super.getResourceAsStream(name);
		ResourceRepositoryIntf repository = ResourceRepositoryIntf.getImplementation();
		// Without a repository, no fallback is tried, even when the class path has been set.
		if ( repository != null ) {
			if  ( rc == null ) {
				URL url = null;
				// First try to load this resource from the delegated class path
				if ( ucpExt != null )
				{
					url = findDelegateResource(name);
				}
				if ( url == null )
				{
					// Otherwise try and load the resource from the repository
					url = repository.getResourceFromRepository(name);
				}
				// An IOException while opening is printed and the method returns null; a URL that
				// was not found also yields null.
				try {
					// If we have found a resource then turn it into an InputStream
					rc = url != null ? url.openStream(): null;
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return rc;
	}

}
