package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedDataSource;

import javax.sql.DataSource;

/**
 * Callback singleton that copies the remembered datasource of a wrapped DataSource onto the
 * DelegatingDataSource built around it, so both resolve to the same datasource information.
 */
public class CallbackOpenJPADataSource extends AspectBase {

    public final static String COPYRIGHT = 
    	"Licensed Materials - Property of Examplesoft\n\n5724-L62\n\n" +
    	"(C) Copyright Examplesoft 2004, 2008 All Rights Reserved.\n\n" +
    	"US Government Users Restricted Rights - Use, duplication or" +
    	"\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
    
    public static final String ID =
		"@(#)41 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJDBC/CallbackOpenJPADataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/3/08 19:03:33";
    public static final String MAINT = "@(#) 192360";
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJDBC.CallbackOpenJPADataSource";
    
    private static ITraceLogger traceLogger;
    private static boolean traceEnabled;
	static {
		try {
			// First of all, initialize the trace logger.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
				public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
					// The write is made under the class lock, but traceEnabled is not volatile,
					// and the trace checks read it without the lock.
					synchronized (CallbackOpenJPADataSource.class) {
						traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
					}
				}
			});
			// Now we can create the singleton instance.
			instance = new CallbackOpenJPADataSource();
		} catch(Throwable t) {
			// Failures in the initializer are reported, not rethrown, so loading this class never
			// fails with ExceptionInInitializerError. If that happens, "instance" may stay null,
			// and afterDelegatingDataSourceConstructor would then throw NullPointerException to
			// its caller.
			try {
				BcmBootstrap.exceptionOccurred(CallbackOpenJPADataSource.class, "static initializer", t);
				// traceLogger may itself be null if getTraceLogger failed. The inner catch absorbs
				// that.
				if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, CallbackOpenJPADataSource.class, "static initializer", t);
			} catch(Throwable t2) {
				/* We have tried our best, but we can't do anything more */
			}
		}
	}
    /**
     * This property governs whether the instrumentation is enabled.
     */
	public volatile static boolean enabled = false;
    
    /**
     * The singleton instance of the callback
     */
    private static CallbackOpenJPADataSource instance;
    
    /**
     * Prevent the creation of more instances.
     */
	private CallbackOpenJPADataSource() { /* empty */}
	
    /**
     * This method is the callback used on constructing DelegatingDataSource
     * instance.
     * 
     * @param delegatingDataSource The newly created instance of DelegatingDataSource.
     * @param wrappedDataSource The datasource that is wrapped by the delegatingDataSource.
     */
    public static void afterDelegatingDataSourceConstructor( 
    		DataSource delegatingDataSource,
    		DataSource wrappedDataSource)
    {
    	// Clone and store the Remembered DataSource
    	instance.afterDelegatingDataSourceConstructorInstance(
    			delegatingDataSource, wrappedDataSource);  	
    }

    /**
     * This method is the callback used on constructing DelegatingDataSource
     * instance.
     * 
     * @param delegatingDataSource The newly created instance of DelegatingDataSource.
     * @param wrappedDataSource The datasource that is wrapped by the delegatingDataSource.
     */
    private void afterDelegatingDataSourceConstructorInstance( 
    		DataSource delegatingDataSource,
    		DataSource wrappedDataSource)
    {
    	// Everything is caught as Throwable so a failure here never reaches the code that
    	// constructed the DelegatingDataSource.
    	try {
            // Debug
            if (traceEnabled) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, "afterDelegatingDataSourceConstructorInstance(DataSource delegatingDataSource, DataSource wrappedDataSource)", delegatingDataSource, wrappedDataSource);
            }  
    		//======================================================
    		// Take the Remembered DataSource stored in the wrapped
    		// DataSource and clone it for the DelegatingDataSource.
    		//======================================================
    		if ((delegatingDataSource) != null && (wrappedDataSource != null))
    		{
    			//======================================================
    			// Get the existing Remembered DataSource 
    			//======================================================    			
    			IRememberedObject origRDS = CallbackDataSource.getRememberedDataSource(wrappedDataSource);
    			// The instanceof check already rejects null, so the explicit null test adds
    			// nothing. Remembered objects that are not IRememberedDataSource are skipped
    			// silently.
    			if ((origRDS != null) && (origRDS instanceof IRememberedDataSource))
    			{
    				// Create a cloned RDS for the DelegatingDataSource
    				IRememberedDataSource newRDS = ((IRememberedDataSource) origRDS).createClonedRememberedDataSourceFor(delegatingDataSource); 
    				// Store the cloned RDS in the DelegatingDataSource
    				CallbackDataSource.setRememberedDataSource(delegatingDataSource, newRDS);
    				// Unlike the entry and exit tracing, this line checks the logger level
    				// directly rather than the cached traceEnabled flag.
    				if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) { traceLogger.log(LogLevel.DEBUG_MIN, this, "afterDelegatingDataSourceConstructorInstance(DataSource delegatingDataSource, DataSource wrappedDataSource)", "New IRememberedDataSource "+newRDS.toString()+" cloned from "+origRDS.toString()+" has been associated with datasource "+delegatingDataSource.toString()); }
    			}
    		}
            // Debug
            if (traceEnabled) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this, "afterDelegatingDataSourceConstructorInstance(DataSource delegatingDataSource, DataSource wrappedDataSource)");
            } 
    	} catch(Throwable t) {
    		try {
    			if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "afterDelegatingDataSourceConstructorInstance(DataSource delegatingDataSource, DataSource wrappedDataSource)", t);
    		} catch(Throwable t2) {
    			/* We have tried our best, but we can't do anything more */
    		}
    	}  	
    }
    
    /**
     * Only the static flag is set. Nothing shown here reads it, so the constructor callback runs
     * whether enabled or not.
     */
    public void enable(boolean enabled) {
    	CallbackOpenJPADataSource.enabled = enabled;
    }
    

}
