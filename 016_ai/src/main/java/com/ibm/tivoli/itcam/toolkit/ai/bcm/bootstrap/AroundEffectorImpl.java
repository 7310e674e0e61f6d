/*
 * Calls one method chosen at construction, by reflection, on behalf of code wrapped around it. The
 * constructor only stores the receiver, declaring class, method name and parameter types. Each
 * callOriginalMethod call then looks the method up again, with no caching, inside a privileged
 * block, makes it accessible and invokes it with the given arguments. A missing method raises
 * AroundEffectorException, and any other failure is rethrown wrapped in
 * AroundEffectorExceptionWrapper.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class AroundEffectorImpl implements IAroundEffector {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"; //$NON-NLS-1$
    
    public static final String ID = "@(#)02 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/AroundEffectorImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 1/3/08 09:48:17"; //$NON-NLS-1$
    
    public static final String MAINT = "@(#) 181375"; //$NON-NLS-1$
    
    public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.bootstrap.AroundEffectorImpl"; //$NON-NLS-1$
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);
    

    /**
     * Receiver passed to Method.invoke; for a static method invoke ignores it, so it may be null.
     */
    private Object originalObject;
    private Class originalClass;
    private String originalMethodName;
    /**
     * Must equal the declared parameter types exactly, because getDeclaredMethod does no widening
     * or boxing and only searches originalClass itself, not its superclasses.
     */
    private Class[] originalParameterTypes;
    
    public AroundEffectorImpl(Object originalObject, Class originalClass, String originalMethodName, Class[] originalParameterTypes) {
        
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "AroundEffectorImpl(Object originalObject, Class originalClass, String originalMethodName, Class[] originalParameterTypes)",  //$NON-NLS-1$
					new Object[] {originalObject, originalClass, originalMethodName, originalParameterTypes});
    	}
    	
        this.originalObject = originalObject;
        this.originalClass = originalClass;
        this.originalMethodName = originalMethodName;
        this.originalParameterTypes = originalParameterTypes;
        
        if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "AroundEffectorImpl(Object originalObject, Class originalClass, String originalMethodName, Class[] originalParameterTypes)"); //$NON-NLS-1$
    	}
        
    }
    
    public Object callOriginalMethod(Object[] originalParameters) throws AroundEffectorException {

    	if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "callOriginalMethod(Object[] originalParameters)", originalParameters); //$NON-NLS-1$
    	}
    	
        Object returnObject = null;
        
        try {
    		// Look up the declared (possibly private) method and make it
    		// accessible inside a privileged block
    		final Method originalMethod = (Method) AccessController.doPrivileged(new PrivilegedAction() {
    	    	  // Returns null instead of throwing on NoSuchMethodException, so the failure is
    	    	  // reported outside the privileged block as an AroundEffectorException.
    	    	  public Object run() {
    	    		  Method originalMethod = null;
    	    		  
    	    		  try
    	    		  {
    	    			  originalMethod =  AroundEffectorImpl.this.originalClass.getDeclaredMethod(AroundEffectorImpl.this.originalMethodName, AroundEffectorImpl.this.originalParameterTypes);
    	    			  // Allows private or protected methods to be invoked; running it inside
    	    			  // doPrivileged makes a security manager check this code's permissions
    	    			  // rather than its callers'.
    	    			  originalMethod.setAccessible(true);
    	    		  }
    	    		  catch(NoSuchMethodException nsme)
    	    		  {
    	    			  // Method not found; null is returned
    	    		  }
    	    		  return originalMethod;
    	    	  }
    		});
    		    		
            if (originalMethod == null) {
                throw new AroundEffectorException("Unable to locate original method"); //$NON-NLS-1$
            }
            
            // Argument count and types must fit originalParameterTypes. A void method yields null,
            // and primitive results come back boxed.
            returnObject = originalMethod.invoke(this.originalObject, originalParameters);

        } 
        catch (AroundEffectorException aee)
        {
        	// Rethrown unchanged so the Throwable catch below does not wrap it a second time.
        	throw aee;
        }
        catch (Throwable e)
        {
        	Throwable t = e;
        	if ( t instanceof InvocationTargetException)
        	{
        		// Unwraps the reflection wrapper, so if the original method throws, for example,
        		// an IllegalStateException, that exception is what gets wrapped; reflection errors
        		// such as IllegalAccessException are wrapped as they are.
        		t = ((InvocationTargetException)t).getTargetException();
        	}
        		
            throw new AroundEffectorExceptionWrapper(t);
        }
        
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "callOriginalMethod(Object[] originalParameters)", returnObject); //$NON-NLS-1$
    	}


        return returnObject;
    }
}
