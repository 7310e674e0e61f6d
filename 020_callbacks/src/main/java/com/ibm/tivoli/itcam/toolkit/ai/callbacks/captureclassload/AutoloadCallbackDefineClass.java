package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorException;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorExceptionWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DelegatedLoader;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IAroundEffector;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ResourceRepositoryIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This is a class created to hold callback instrumentation points
 */
public class AutoloadCallbackDefineClass {

	// Copyright statement
	public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + //$NON-NLS-1$
			"5724-L62\n\n" + //$NON-NLS-1$
			"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

	
	public final static String ID = "@(#)74 1.1 itcam.toolkit/src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureclassload/AutoloadCallbackDefineClass.java, itcam.toolkit, itcam_wr_71 8/23/07 22:35:31"; //$NON-NLS-1$
	public static final String MAINT = "@(#) 179065"; //$NON-NLS-1$
	
	
	 // Trace Logger name to use
    public static final String TRACE_LOGGER
      = "CYN.trc.toolkit.ai.callbacks.captureclassload.AutoloadCallbackDefineClass"; //$NON-NLS-1$
    //Trace Logger
    final static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER); 
    // Class object of this class. It can be cached for future use.
    static Class thisClassCache;
	
	
	
	/**
	 * Around callback implementation for ClassLoader.LoadClass(String name)
	 *  
	 * This callback will detect ClassNotFoundException for delegated class loaders, and if any, 
	 * it will try to load the class through the delegate loader and then from the common resource
	 * repository.
	 * 
	 * @param cl Instance of ClassLoader class, "this" of the instrumented method
	 * @param clClass  Class Class
	 * @param originalParms Object[] Original parameters to the instrumented method
	 * @param aroundEffector Effector used to invoke the original method
     * @return Class resolved Class object, may be null	 
	 */
	public static Class aroundLoadClass(
			ClassLoader cl, 
			Class clClass,
			Object[] originalParms, 
			IAroundEffector aroundEffector
			) throws ClassNotFoundException
	{
		
        // Perform any logging of parameters etc. we may want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "aroundLoadClass(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)",  //$NON-NLS-1$
                    new Object[] {
                         cl, clClass, originalParms, aroundEffector 
                    } 
            );
        }

        ///////// Implemenation /////////////////////////////////////////////////////////////////////////
        String className = (String)(originalParms[0]);
        // The loader and name pair stays recorded only while this call runs. The finally block
        // removes it on every exit, including the rethrows above, so the save and remove must stay
        // paired.
        ClassLoadMap.getClassLoadMap().save(cl, className);
        Class returnClass = null;  
        try
        {
            // If the original call throws anything other than AroundEffectorException, the
            // Throwable branch below only logs it, so this method returns null instead of
            // propagating the error.
            returnClass = (Class)aroundEffector.callOriginalMethod(originalParms);
        } catch (AroundEffectorException aeex) { 
        	boolean writeToLog = true;
        	// Only a wrapped ClassNotFoundException gets the fallback. Any other
        	// AroundEffectorException falls through to the error log and is then passed on to the caller.
        	if(aeex instanceof AroundEffectorExceptionWrapper) {
                Throwable originalError = ((AroundEffectorExceptionWrapper)aeex).getOriginalError();
                if(originalError instanceof ClassNotFoundException) {
                    ClassNotFoundException e = (ClassNotFoundException)originalError;

                	ResourceRepositoryIntf repository = ResourceRepositoryIntf.getImplementation();
                	// Without a resource repository there is no fallback, so the original
                	// ClassNotFoundException is rethrown to the caller unchanged.
                	if(repository==null) {
                		throw e;
                	} else if(cl instanceof DelegatedLoader) {
                		try{
                		    returnClass = ((DelegatedLoader)cl).LoadDelegateClass(className);
                		} catch(ClassNotFoundException ce) {
                			// This is reached only when the delegate also fails. Any
                			// ClassNotFoundException from the repository is not caught by the
                			// Throwable handler below, because a handler cannot catch what its
                			// sibling handler throws, so it leaves this method. The finally block
                			// still runs.
                			returnClass = repository.loadFromRepository(className);
                		}
                        
                    	// Skipping the error log is the only effect here. A class found through
                    	// the fallback is not an error worth logging.
                    	writeToLog = false;
                	} else {
                		throw e;
                	}
            	}
    		}
        	if (writeToLog && traceLogger.isLogging(LogLevel.ERROR)) {
    			traceLogger.exception(
    					LogLevel.ERROR, 
    					null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
    					"aroundLoadClass(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
    					aeex
    					);
    		}
        	if (writeToLog) {
        		Throwable cause = (aeex instanceof AroundEffectorExceptionWrapper)
        				? ((AroundEffectorExceptionWrapper)aeex).getOriginalError() : aeex;
        		if (cause instanceof RuntimeException) {
        			throw (RuntimeException)cause;
        		}
        		if (cause instanceof Error) {
        			throw (Error)cause;
        		}
        		throw new ClassNotFoundException(className, cause);
        	}
        } catch (Throwable t) { 
        	// Any other failure, such as a ClassCastException from a non-String name or a
        	// non-Class result, is logged and swallowed, and null is returned.
        	if (traceLogger.isLogging(LogLevel.ERROR)) {
    			traceLogger.exception(
    					LogLevel.ERROR, 
    					null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
    					"aroundLoadClass(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
    					t
    					);
    		}
        }finally {
        	// This runs on success, on a swallowed error and on a rethrown ClassNotFoundException
        	// alike, so no entry is left behind in the map.
        	ClassLoadMap.getClassLoadMap().remove(cl, className);        		
        }
        ////////////////////////////////////////////////////////////////////////////////////////////////
		
        // Perform any logging of return values that we may want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "aroundLoadClass(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
                    returnClass 
            );
        }
		
		// Return a resolved class object
		return returnClass;
	}
	

	
    /**
     * Callback being called before invocation of defineClass.
     * <p>
     * Records the defining class and its class loader in the ClassLoadMap.
     * 
     * @param cl ClassLoader used for defining class
     * @param className Defining class name
     */
    public static void beforeCallDefineClass(
            ClassLoader cl, 
            String className
    ) {
        // Perform any logging
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "beforeCallDefineClass(ClassLoader cl, String className",  //$NON-NLS-1$
                    new Object[]{cl, className}
            );
        }
        // Throwable is caught so that a failure in this bookkeeping can never stop defineClass
        // from running in the application.
        try 
        {
            ClassLoadMap.getClassLoadMap().saveDefinedClass(cl, className);
        }
        catch (Throwable t) 
        {
        	// Reporting is wrapped as well, so an exception from BcmBootstrap or the logger cannot
        	// escape this catch block.
        	try {
	        	BcmBootstrap.exceptionOccurred(
	        			null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
	        			"beforeCallDefineClass(ClassLoader cl, String className",  //$NON-NLS-1$
	        			t
	        	);
	        	if (traceLogger.isLogging(LogLevel.ERROR)) {
	        		traceLogger.exception(
	        				LogLevel.ERROR, 
	        				null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
	        				"beforeCallDefineClass(ClassLoader cl, String className",  //$NON-NLS-1$
	        				t
	        		);
	        	}
        	} catch (Throwable e) {
        		// failures while reporting are ignored
        	}
        } 
        // Catch Throwable - we don't want any exception here to propagate
        // out as it can disrupt<br>
        // application behavior.      

        // Perform any logging we want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "beforeCallDefineClass(ClassLoader cl, String className"  //$NON-NLS-1$
            );
        }
    }

    
    /**
     * Callback being called after invocation of defineClass.
     * <p>
     * Removes the defined class and its class loader from the ClassLoadMap.
     * 
     * @param cl ClassLoader used for defining class
     * @param className Defining class name
     */
    public static void afterCallDefineClass(
            ClassLoader cl, 
            String className
    )
    {
        // Perform any logging we want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "afterCallDefineClass(ClassLoader cl, String className",  //$NON-NLS-1$
                    new Object[]{cl, className}
            );
        }
        // This undoes the saveDefinedClass made in beforeCallDefineClass. It relies on the
        // instrumentation calling both hooks with the same loader and name.
        try 
        {
            ClassLoadMap.getClassLoadMap().remove(cl, className);
	    }
        catch (Throwable t) 
        {
        	// As in beforeCallDefineClass, a failure while reporting is dropped so that nothing
        	// propagates into the instrumented method.
        	try {
	        	BcmBootstrap.exceptionOccurred(
	        			null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
	        			"afterCallDefineClass(ClassLoader cl, String className",  //$NON-NLS-1$
	        			t
	        	);
	        	if (traceLogger.isLogging(LogLevel.ERROR)) {
	        		traceLogger.exception(
	        				LogLevel.ERROR, 
	        				null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
	        				"afterCallDefineClass(ClassLoader cl, String className",  //$NON-NLS-1$
	        				t
	        		);
	        	}
        	} catch (Throwable e) {
        		// failures while reporting are ignored
        	}
        } 
        // Catch Throwable - we don't want any exception here to propagate
        // out as it can disrupt<br>
        // application behavior.        

        // Perform any logging we want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "afterCallDefineClass(ClassLoader cl, String className"  //$NON-NLS-1$
            );
        }
    }

    
	
	/**
	 * Around callback implementation for ClassLoader.getResource(String name)
	 *  
	 * A callback leve method that catches the ClassLoader.getResource(String name)
     * method. It will first call the original method. If there is no matching resource found,
     * this method will look for match resource through the delegate loader and then
     * from the common repository.<br>
     * 
     * @param cl Instance of ClassLoader class, "this" of the instrumented method
	 * @param clClass  Class Class
	 * @param originalParms Object[] Original parameters to the instrumented method
	 * @param aroundEffector Effector used to invoke the original method
     * @return URL resolved resource object, may be null
	 */
	public static URL aroundGetResource(
			ClassLoader cl, 
			Class clClass,
			Object[] originalParms, 
			IAroundEffector aroundEffector
			) 
	{
		
        // Perform any logging of parameters etc. we may want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "aroundGetResource(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)",  //$NON-NLS-1$
                    new Object[] {
                         cl, clClass, originalParms, aroundEffector 
                    } 
            );
        }

        ///////// Implemenation /////////////////////////////////////////////////////////////////////////
		URL returnUrl = null;
		
        // The first original parameter is taken to be the resource name. A non-String value would
        // throw ClassCastException here, outside any try block.
        String resource = (String)(originalParms[0]);

        // Only AroundEffectorException is caught. When it is caught, returnUrl stays null and the
        // fallback lookups below are tried.
        try
        {
            //look for the file from the original classloader first
        	returnUrl = (URL)aroundEffector.callOriginalMethod(originalParms);
        } catch (AroundEffectorException aeex) { 
        	if (traceLogger.isLogging(LogLevel.ERROR)) {
    			traceLogger.exception(
    					LogLevel.ERROR, 
    					null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
    					"aroundGetResource(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
    					aeex
    					);
    		}
        }
        
        ResourceRepositoryIntf repository = ResourceRepositoryIntf.getImplementation();
        // The fallbacks run only when the original lookup returned nothing and a repository
        // exists. With no repository, a null from the original call is returned as is.
        if(returnUrl==null && repository!=null) {
        	//is delegation successful
            if(returnUrl==null && cl instanceof DelegatedLoader) {
                // Failures from the delegate are printed to stderr and ignored, so the repository
                // is still consulted afterwards.
                try {
                	returnUrl = ((DelegatedLoader)cl).findDelegateResource(resource);
                } catch(Throwable t) {
                	System.err.println("###RESOURCE###");
                	t.printStackTrace();
                }
            }

            // Order matters here: the delegate's answer wins, and the repository is asked only
            // when the delegate finds nothing.
            if(returnUrl==null) {
            	// is the requested resource in the repository
            	try {
            		returnUrl = repository.getResourceFromRepository(resource);
            	} catch(Throwable t) {
            		System.err.println("###RESOURCE###");
                	t.printStackTrace();
            	}
            }
        }
        
        // remember the loader that served the resource
        if(returnUrl!=null && repository!=null && repository.isResourceClassloadertrace()) {
			// This is recorded for any non-null URL, even one returned by the original method, but
			// only when resource classloader tracing is on.
			repository.setResourceClassLoader(resource, cl);
		}

        ////////////////////////////////////////////////////////////////////////////////////////////////
		
        // Perform any logging of return values that we may want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "aroundGetResource(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
                    returnUrl 
            );
        }
		
		return returnUrl;
		
	}



	/**
	 * Around callback implementation for ClassLoader.getResourceAsStream(String name)
	 * 
	 * Calls the original method first. If that yields no stream, the resource URL is looked up
	 * through the delegate loader and then in the resource repository, and a stream is opened on it.
	 */
	public static InputStream aroundGetResourceAsStream(
			ClassLoader cl, 
			Class clClass,
			Object[] originalParms, 
			IAroundEffector aroundEffector
			) 
	{
		
        // Perform any logging of parameters etc. we may want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "aroundGetResourceAsStream(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)",  //$NON-NLS-1$
                    new Object[] {
                         cl, clClass, originalParms, aroundEffector 
                    } 
            );
        }


        ///////// Implemenation /////////////////////////////////////////////////////////////////////////
        InputStream returnStream = null;
        
        // As in aroundGetResource, a non-String first parameter throws here before any lookup
        // takes place.
        String resource = (String)(originalParms[0]);
        
        try
        {
            //look for the file from the original classloader first
        	returnStream = (InputStream)aroundEffector.callOriginalMethod(originalParms);
        } catch (AroundEffectorException aeex) { 
        	if (traceLogger.isLogging(LogLevel.ERROR)) {
    			traceLogger.exception(
    					LogLevel.ERROR, 
    					null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
    					"aroundGetResourceAsStream(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
    					aeex
    					);
    		}
        }
        // A stream from the original method is returned at once, so the delegate and repository
        // are never consulted, and no resource classloader is recorded for this path.
        if(returnStream!=null) {
            if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
              traceLogger.exit(
                      LogLevel.DEBUG_MID,
                      null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                      "aroundGetResourceAsStream(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
                      returnStream 
              );
            }
      		
            return returnStream;
        }

        URL returnUrl = null;

        // Without a repository, no fallback is attempted, and null is returned even if cl is a
        // DelegatedLoader.
        ResourceRepositoryIntf repository = ResourceRepositoryIntf.getImplementation();
        if(repository!=null) {
        	//is delegation successful
            if(returnStream==null && cl instanceof DelegatedLoader) {
                try {
                	returnUrl = ((DelegatedLoader)cl).findDelegateResource(resource);
                } catch(Throwable t) {
                	if (traceLogger.isLogging(LogLevel.ERROR)) {
    	    			traceLogger.exception(
    	    					LogLevel.ERROR, 
    	    					null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
    	    					"aroundGetResourceAsStream(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
    	    					t
    	    					);
    	    		}
                }
            }

            // The repository is consulted only when the delegate yields no URL or throws.
            if(returnUrl==null) {
            	// is the requested resource in the repository
            	try {
            		// This fetches the implementation again rather than reusing the repository
            		// variable checked above. A null at this point would be caught and logged by
            		// the Throwable handler.
            		returnUrl = ResourceRepositoryIntf.getImplementation().getResourceFromRepository(resource);
            	} catch(Throwable t) {
                	if (traceLogger.isLogging(LogLevel.ERROR)) {
    	    			traceLogger.exception(
    	    					LogLevel.ERROR, 
    	    					null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
    	    					"aroundGetResourceAsStream(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
    	    					t
    	    					);
    	    		}
            	}
            }
    	
            try {
                // The stream opened here belongs to the caller, who must close it. When the URL is
                // null, the method returns null rather than throwing.
                returnStream = (returnUrl!=null) ? returnUrl.openStream() : null;
            } catch(IOException e) {
            	// a stream that cannot be opened is logged and null is returned
            	if (traceLogger.isLogging(LogLevel.ERROR)) {
        			traceLogger.exception(
        					LogLevel.ERROR, 
        					null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
        					"aroundGetResourceAsStream(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
        					e
        					);
        		}
            }
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
		
        // Perform any logging of return values that we may want
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                    LogLevel.DEBUG_MID,
                    null != thisClassCache ? thisClassCache : (thisClassCache = AutoloadCallbackDefineClass.class), 
                    "aroundGetResourceAsStream(ClassLoader cl, Class clClass, Object[] originalParms, IAroundEffector aroundEffector)", 
                    returnStream
            );
        }
		
		return returnStream;
		
	}
	


}
