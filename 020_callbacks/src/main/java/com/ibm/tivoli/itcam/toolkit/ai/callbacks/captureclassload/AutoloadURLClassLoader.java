/*
 * Extends the standard URL class loader with two fallbacks, used only when a
 * ResourceRepositoryIntf implementation exists: a secondary URL class path held in ucpExt and
 * filled by setURLs, and then the repository itself. Class loads enter through loadClass, which
 * runs privilegedLoadClass under doPrivileged. That method records the load in the ClassLoadMap
 * while it runs, then tries the normal parent-first lookup, then LoadDelegateClass, then the
 * repository. getResource and getResourceAsStream search in the same order: super, delegate path,
 * repository.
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
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;


/**
 * URLClassLoader that falls back to a delegate class path and to the
 * resource repository when a class or resource is not found.
 */
public class AutoloadURLClassLoader extends URLClassLoader 
	implements DelegatedLoader{
	
	public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public static final String ID =
        "@(#)56 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureclassload/AutoloadURLClassLoader.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/18/10 14:47:29";
    
    // keeps track of maintenance changes made 
    public static final String MAINT = "@(#) 179065,PM08518";
	
	/**
	 * Secondary class path, null until setURLs is first called. It is built with a null parent, so
	 * findResource searches only its own URLs.
	 */
	private URLClassLoader ucpExt;
	  
	/**
	 * Captured as each instance is constructed. Delegate lookups pass it to doPrivileged, so their
	 * permissions are bounded by the context that created the loader.
	 */
	private AccessControlContext acc = AccessController.getContext();

	
	public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.callbacks.captureclassload.AdvisableURLClassLoader";

    private static ITraceLogger traceLogger;

    /**
     * The logger is fetched before registering so that the catch can report a failed registration.
     * If the logger lookup itself failed, traceLogger stays null and the inner catch absorbs the
     * resulting error, so class initialization never fails here.
     */
    static
    {
        try
        {
            traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
        	// Register the class with the BCM bootstrap
            BcmBootstrap.registerProductClass(AutoloadURLClassLoader.class); 

        }
        catch (Throwable t) 
        {
            try
            {
                BcmBootstrap.exceptionOccurred(AutoloadURLClassLoader.class,
                    "static initializer", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, AutoloadURLClassLoader.class,
                        "static initializer", t);
                }
            }
            catch (Throwable t1)
            {
                // Do nothing
            }
        }
    }
	
    
	 public AutoloadURLClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory){
	    	super(urls,parent,factory);
	    }
	 public AutoloadURLClassLoader(URL[] urls, ClassLoader parent){
	    	super(urls,parent);
	    }
	 public AutoloadURLClassLoader(URL[] urls){
	    	super(urls);
	    }
	
	 
	 
	 

	 /**
	  * Runs the whole lookup with this loader's own permissions rather than those of every caller
	  * on the stack. run declares only ClassNotFoundException as a checked exception, so the cast
	  * on unwrap holds.
	  */
	 public Class loadClass(final String name) throws ClassNotFoundException {
		    final String finalName = name;
		    Class returnClass = null;
		    try {
		    	returnClass = (Class) AccessController
		          .doPrivileged(new PrivilegedExceptionAction() {
		            public Object run() throws ClassNotFoundException {
		              Class returnClass = privilegedLoadClass(finalName);
		              
		              return returnClass;
		            }
		          });
		    }
		    catch (PrivilegedActionException e) {
		      throw (ClassNotFoundException) e.getException();
		    }
		    return returnClass;
		  }

	/**
	 * Returns the class from the first source that has it. When the repository also misses, the
	 * original ClassNotFoundException from super is rethrown, so callers see the first failure.
	 */
	public Class privilegedLoadClass(String name)
		throws ClassNotFoundException {

		Class returnClass = null;
		// The save here and the remove in finally bracket the whole lookup, fallbacks and failures
		// included. An error in either is logged and ignored, so it cannot change the load result.
		try
        {
            // Record the class load in progress for this loader
        	ClassLoadMap.getClassLoadMap().save(this, name);
        }
        catch (Throwable t)
        {
            try
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),"loadClass(String name)", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, this,"loadClass(String name)", t);
                }
            }
            catch (Throwable t1)
            {
                // Do nothing
            }
        }
		
		try {
			returnClass = super.loadClass(name);
		} catch (ClassNotFoundException e) {
			ResourceRepositoryIntf repository =
				ResourceRepositoryIntf.getImplementation();
			// Without a repository, neither fallback is tried, even when a delegate path is set.
			if (repository==null){
				throw e;               
			}
			if (ucpExt != null){
				
				// A miss on the delegate path leaves returnClass null, so the repository is asked
				// next.
				try{
					returnClass = LoadDelegateClass(name);
				}catch(ClassNotFoundException c){
					// swallow
				}
			}
			if (returnClass==null){
				try{
					returnClass = ResourceRepositoryIntf.getImplementation().
		             loadFromRepository(name);
				}catch(ClassNotFoundException c){
					throw e;
				}
			}
			
      }finally{
        try
        {
            // Remove the recorded class load
        	ClassLoadMap.getClassLoadMap().remove(this, name);
        }
        catch (Throwable t)
        {
            try
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),"loadClass(String name)", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, this,"loadClass(String name)", t);
                }
            }
            catch (Throwable t1)
            {
                // Do nothing
            }
      	
      }
      }
		return returnClass;
	
	}
	
	public URL getResource(String name){
		URL returnUrl = super.getResource(name);
		ResourceRepositoryIntf repository =
			ResourceRepositoryIntf.getImplementation();
		
		// The fallbacks run only when the parent-first lookup missed and a repository exists.
		if (returnUrl==null  && repository!=null ){
			if (returnUrl==null &&  (ucpExt != null)){
				returnUrl = findDelegateResource(name);
			}
			if (returnUrl == null){
				returnUrl = ResourceRepositoryIntf.getImplementation().
                getResourceFromRepository(name);
			}
		}
		// When repository tracing is on, records this loader against the name, whichever source
		// supplied the URL.
		if (returnUrl!=null
		&& repository!=null
		&& repository.isResourceClassloadertrace()){
       
			repository.setResourceClassLoader(name,this);
		}
		
		return returnUrl;
		
	}


	
	/**
	 * Defines a class in this loader from bytes found on the delegate path. findLoadedClass is
	 * checked again inside the lock because another thread may have defined the class while this
	 * one waited, and defining it twice would throw LinkageError. For name a.b.C the resource path
	 * is a/b/C.class.
	 */
	public Class LoadDelegateClass(final String name)
	throws ClassNotFoundException
	{
	  Class returnClass = findLoadedClass(name);
	  if (returnClass != null){
		  return returnClass;
	  }else {
	  
		  if (ucpExt != null) {
		    synchronized(ucpExt) {
		        returnClass = findLoadedClass(name);
		        if (returnClass != null) {
		          return returnClass;
		        }
		        try {
		          return (Class)
		            AccessController.doPrivileged(
		              new PrivilegedExceptionAction() {
		                public Object run() throws ClassNotFoundException {
		                  String path = name.replace('.', '/').concat(".class");
		                  final URL res = ucpExt.findResource(path);
		                  if (res != null) {
		                    try (InputStream in = ucpExt.getResourceAsStream(path)) {
		                      final byte[] b = in.readAllBytes();
		                      // Note:  the resource was found above, so its stream is not null.
		
		                      Certificate[] certs = null;
		                      // Built from the resource's URL and certificates and passed to defineClass.
		                      CodeSource cs = new CodeSource(res, certs);
		                      // Because defineClass is called on this loader and not on ucpExt,
		                      // this loader becomes the defining loader, so the new class's own
		                      // dependencies resolve through this loader.
		                      return defineClass(name, b, 0, b.length, cs);
		                    } catch (IOException e) {
		                      // A read failure becomes a ClassNotFoundException with the
		                      // IOException as its cause, which is what the outer catch unwraps.
		                      throw new ClassNotFoundException(name, e);
		                    }
		                  } else {
		                    throw new ClassNotFoundException(name);                
		                  }
		                }
		              }, acc);
		        } catch (PrivilegedActionException e) {
		          throw (ClassNotFoundException)e.getException();
		        }
		      }
		  }else {
		   	  throw new ClassNotFoundException(name);	
		    }
	  	}
	}
	
	/**
	 * Searches only the delegate path's own URLs, under the saved context. Returns null when no
	 * delegate path is set or the name is not on it.
	 */
	public URL findDelegateResource(final String name) {
		
		if (ucpExt == null) {
		  return null;
	    }else { 
	      URL url = (URL)
	        AccessController.doPrivileged(new PrivilegedAction() {
	              public Object run() {
	              return ucpExt.findResource(name);
	            }
	          }, acc);
	
	      return url != null ? url : null;
	    }
	}
	
	/**
	 * With no delegate path yet, creates one from urls. Otherwise it appends the URLs one at a
	 * time, each time building a new loader from the old URLs plus one more and closing the
	 * previous loader. For example, existing [u1] plus [u2, u3] gives [u1, u2] and then [u1, u2,
	 * u3]. Returns true in both branches.
	 */
	public boolean setURLs(URL[] urls){		
		
        if (ucpExt != null) {
        	for (int i = 0; i < urls.length; i++) { 
        		URLClassLoader old = ucpExt;
        		ucpExt = new URLClassLoader(java.util.stream.Stream.concat(java.util.Arrays.stream(ucpExt.getURLs()), java.util.stream.Stream.of(urls[i])).toArray(URL[]::new), null);  
        		try { old.close(); } catch (IOException e) { }
        	}
        	return true;
        } else {
          ucpExt = new URLClassLoader(urls, null);
          return true;
        }
	
	}

	
	  public InputStream getResourceAsStream(String name) {
		  
		  InputStream stream = super.getResourceAsStream(name);
		  
		  ResourceRepositoryIntf resource = ResourceRepositoryIntf.
				  getImplementation();
		  
		  if (resource!=null) {		  
			  
			  // A fallback URL is opened directly. If opening it fails, the stack trace is printed
			  // and the null stream from super is returned.
			  if (stream==null){
					URL url = null;
					
					if (ucpExt != null) {					
						url = findDelegateResource(name);						
					}
					if (url == null){
						url = ResourceRepositoryIntf.getImplementation().
            	getResourceFromRepository(name);
					}
					try {
						return (url!=null) ? url.openStream() : null;
					} catch (IOException e) {
						e.printStackTrace();
					}
			  }
		  }
		
		  return stream;
		}


	  


	}
