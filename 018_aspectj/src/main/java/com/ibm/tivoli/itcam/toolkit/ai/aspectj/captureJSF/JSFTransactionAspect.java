/*
 * Measures the JSF request lifecycle as ARM transactions through three advice methods that share a
 * per-thread context store. Class initialization gets the aspect manager and thread context store,
 * registers an AspectImpl whose enable call sets the static enabled flag returned by the two
 * ajc$if_ guards, and builds the single aspect instance, whose constructor creates the transaction
 * definition. The before method pushes a thread context, gathers the calling class, method, URL,
 * URI and query string, and starts a transaction. The after-throwing method records the exception
 * and pops with false, and the after method pops with true. Each advice body catches every
 * throwable, so monitoring errors do not reach the application.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJSF;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;

import javax.faces.context.FacesContext;
import javax.faces.lifecycle.Lifecycle;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class JSFTransactionAspect implements IAspectConstants
 {
    
    public static final String COPYRIGHT =    "Licensed Materials - Property of Acme Widgets" + "\n"  
	    + "\n" + "5724-L62" + "\n"  + "\n"
	    + "(C) Copyright Acme Widgets 2004, 2006 All Rights Reserved."  + "\n"
		+ "\n" + "US Government Users Restricted Rights - Use, duplication or"
		+ "\n" + "disclosure restricted by GSA ADP Schedule Contract with Acme Widgets."
		+ "\n";

    public static final String ID = "@(#)71 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureJSF/JSFTransactionAspect.aj, gpe, camkit61fp5if11, 2010611_FP5IF11 2/5/08 16:42:58";
    public static final String MAINT = "@(#) 182230";
    
    public static final String TRACE_LOGGER = 
        "CYN.trc.jsf.aspect.JSFTransactionAspect";
    
    private static ITraceLogger traceLogger;
    
    /**
     * True if we are at DEBUG_MAX. The result is cached, so later changes
     * to the trace logger level are not seen here.
     */
    private static boolean traceEnabled;
    
    /**
     * Registered with the manager in the static initializer; its enable method is the only code
     * that changes enabled after class load.
     */
    private static AspectImpl aspectImpl;
    /**
     * volatile so a change made through AspectImpl.enable on one thread is seen by the guard
     * methods on every thread; it starts false.
     */
    private static volatile boolean enabled = false;
    private static IAspectManagerBoot mgr;
    private static IThreadContextStore tcs;
	/**
	 * Set by the constructor and fetched again by the before method while still null; volatile so
	 * a value fetched on one thread is visible to others.
	 */
	private volatile IArmTranDefinition tranDef;
       
	static{
	   // The outer try only records a failure of initSingleton in initFailureCause; a failure in
	   // the inner block is logged and initialization still goes on to initSingleton.
	   try{
		  try{
		    traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
		    traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
			  
		    if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
				traceLogger.entry(LogLevel.DEBUG_MID, JSFTransactionAspect.class, "static initializer");
			}
	        // If getInstance throws, mgr stays null, so the constructor run by initSingleton fails
	        // and that throwable is kept as initFailureCause.
	        mgr = AspectManagerBoot.getInstance();
	        tcs = mgr.getThreadContextStore();
	        aspectImpl = new AspectImpl();
	        mgr.registerNewAspect(ASPECT_CONSTANT_SERVLET_FAMILY_NAME,aspectImpl);
	 

	 	    if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
	            traceLogger.exit(LogLevel.DEBUG_MID, JSFTransactionAspect.class, "static initializer");
			}
		  
	   } 
	  
		catch (Throwable t){
		  // Errors while logging are swallowed so that initSingleton still runs.
		  try {
		  	if (traceLogger.isLogging(LogLevel.ERROR)){
    			traceLogger.exception(LogLevel.ERROR, JSFTransactionAspect.class, "static initializer", t);
    		} 
		  } catch (Throwable e) {}
		}
		initSingleton();
		}catch(Throwable e) {
     	  // Kept for aspectOf, which passes it as the cause of NoAspectBoundException.
     	  initFailureCause = e;
        }
    }
	 
     
	public JSFTransactionAspect(){
      // An empty array is passed for the next two lists; the last list names the five context
      // values, in the index order 0 to 4 that the before method fills.
      String[] nullStringArray = new String[0];
      tranDef = mgr.createArmTransactionDefinition(ASPECT_CONSTANT_SERVLET_FAMILY_NAME, ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME, ASPECT_CONSTANT_SERVLET_TRAN_ID,
							nullStringArray, nullStringArray,
							new String[] {ASPECT_CONSTANT_CLASS_NAME, ASPECT_CONSTANT_METHOD_NAME,ASPECT_CONSTANT_URL,ASPECT_CONSTANT_URI,ASPECT_CONSTANT_QUERYSTRING});
      }
    
	
   
    public void ajc$before$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureJSF_JSFTransactionAspect$1$ad2b046f(Lifecycle lifecycle, FacesContext facesContext, JoinPoint.StaticPart joinPointStaticPart){
    	try{
    		if (traceEnabled){
    	        traceLogger.entry(LogLevel.DEBUG_MAX, this, "beforelifecycleExecute(Lifecycle lifecycle, FacesContext facesContext)", lifecycle, facesContext);
    		}
			// Push a context for this thread and get the active one back.
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread();
			
		    // The push above happens even when no transaction starts here (zero interested parties
		    // or no definition), so one of the after methods must still pop to balance it; zero
		    // skips the transaction setup.
		    int interestedPartiesString = aspectImpl.getInterestedPartiesString() ;
			if(interestedPartiesString != 0) {
 				// Covers a null result from createArmTransactionDefinition in the constructor by
 				// asking the manager for the existing definition on each call until one is found.
 				if (tranDef == null){
					tranDef = mgr.getArmTransactionDefinition(ASPECT_CONSTANT_SERVLET_FAMILY_NAME,ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME);
				}
				if (tranDef != null) {
	                String callingClassName = joinPointStaticPart.getSignature().getDeclaringTypeName();
					String methodName = joinPointStaticPart.getSignature().getName();
					
					// Now put URI details into the per-thread context
				    String URL = "";
				    String URI = "";
				    String queryStr = "";
				    // Each value defaults to an empty string, never null. Example: a request for
				    // /app/page.jsf?id=7 gives URI /app/page.jsf and query string id=7, with URL
				    // holding the full request URL without the query; a request that is not an
				    // HttpServletRequest leaves all three empty.
				    if(facesContext != null && facesContext.getExternalContext() != null){
				    	Object maybeHttpServletRequest = facesContext.getExternalContext().getRequest();
				    	if(maybeHttpServletRequest != null && (maybeHttpServletRequest instanceof HttpServletRequest)) {
				    		HttpServletRequest req = (HttpServletRequest)maybeHttpServletRequest;
									// if one of these calls causes an exception it will escape out to the outer catch 
									// block.
									StringBuffer sbURL = null;
									sbURL = req.getRequestURL();
									if(sbURL != null) {
										URL = sbURL.toString();
									}
									URI = req.getRequestURI();
									if( URI == null) { URI = ""; }
									queryStr = req.getQueryString();
									if(queryStr == null) { queryStr = ""; }
				    	}
				    }
				    // context info slots: 1 = URL, 2 = URI, 3 = query string
				    tcs.setContextInfo(1, URL);
					tcs.setContextInfo(2, URI);
					tcs.setContextInfo(3, queryStr);
					IArmTranWrapper tran = tranDef.getTransaction(null);
					// Indexes 0 to 4 follow the order of the five context names given to
					// createArmTransactionDefinition in the constructor.
					tran.setContextValue(0, callingClassName);
					tran.setContextValue(1, methodName);
					tran.setContextValue(2, URL);
					tran.setContextValue(3, URI);
					tran.setContextValue(4, queryStr);
					// Passes the same nonzero interested-parties value that was checked above.
					currentThread.startTransaction(tran, null, interestedPartiesString) ;
				}
			}
			
	
    	} catch(Throwable t) {
    		// Every throwable is caught so a monitoring failure does not disturb the JSF
    		// lifecycle; errors raised while reporting it are dropped as well.
    		try {		    	
		    	BcmBootstrap.exceptionOccurred(this.getClass(), "beforelifecycleExecute(Lifecycle lifecycle, FacesContext facesContext)", t);
    			if (traceLogger.isLogging(LogLevel.ERROR)){
        			traceLogger.exception(LogLevel.ERROR, this, "beforelifecycleExecute(Lifecycle lifecycle, FacesContext facesContext)", t);
        		} 
    		}catch(Throwable t1){ 
    		}
    	}
    	
    }
	
    public void ajc$afterThrowing$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureJSF_JSFTransactionAspect$2$ad2b046f(Lifecycle lifecycle, FacesContext facesContext, Throwable t){
       try{ 
    	   if (traceEnabled){
   	        traceLogger.entry(LogLevel.DEBUG_MAX, this, "afterLifecycleExecuteThrowing()", new Object[] {lifecycle, facesContext, t});
    	   }
    	  // Uses the context pushed by the before method on this thread; the exception is stored
    	  // before pop(false), while the after method pops with true.
    	  IPerThreadContext currentThread = tcs.getContextForCurrentThread();
    	  currentThread.setException(t);
    	  currentThread.pop(false);
    	  if (traceEnabled){
    	        traceLogger.exit(LogLevel.DEBUG_MAX, this, "afterLifecycleExecuteThrowing()");
    	   }

       } catch(Throwable t1) {
   		try {		    	
   	    	BcmBootstrap.exceptionOccurred(this.getClass(), "afterLifecycleExecuteThrowing()", t1);
    		if (traceLogger.isLogging(LogLevel.ERROR)){
       			traceLogger.exception(LogLevel.ERROR, this, "afterLifecycleExecuteThrowing()", t1);
       		} 
   		}catch(Throwable t2){ 
   		}
    	
       }
    	
    }

    public void ajc$after$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureJSF_JSFTransactionAspect$3$d6e2911a(Lifecycle lifecycle, FacesContext facesContext){
    	try{
    		if (traceEnabled){
 	        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "afterLifecycleRender()", new Object[] {lifecycle, facesContext});
    		}
    		  IPerThreadContext currentThread = tcs.getContextForCurrentThread();
    		  // Pops the context pushed by the before method, passing true where the throwing path
    		  // passes false.
    		  currentThread.pop(true);
    		  if (traceEnabled){
 	   	        traceLogger.exit(LogLevel.DEBUG_MAX, this, "afterLifecycleRender()");
  			}

    	} catch(Throwable t1) {
   		try {		    	
   	    	BcmBootstrap.exceptionOccurred(this.getClass(), "afterLifecycleRender()", t1);
    		if (traceLogger.isLogging(LogLevel.ERROR)){
       			traceLogger.exception(LogLevel.ERROR, this, "afterLifecycleRender()", t1);
       		} 
   		}catch(Throwable t2){ 
   		}
    	}
    }
    
    /**
     * Arguments are ignored; the result is only the enabled flag, so both guards switch together.
     */
    public static final boolean ajc$if_24(Lifecycle lifecycle, FacesContext facesContext){
    	return enabled;
    }
    
    public static final boolean ajc$if_25(Lifecycle lifecycle, FacesContext facesContext){
    	return enabled;
    }
    
    /**
     * Null unless the class initializer caught a throwable from initSingleton.
     */
    private static Throwable initFailureCause;
    public static JSFTransactionAspect ajc$perSingletonInstance;
    
    private static void initSingleton() {
        ajc$perSingletonInstance = new JSFTransactionAspect();
    }
    /**
     * Throws NoAspectBoundException, carrying initFailureCause, when the singleton was not built.
     */
    public static JSFTransactionAspect aspectOf() {
       if (ajc$perSingletonInstance == null) {
          throw new NoAspectBoundException("com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureJSF_JSFTransactionAspect",initFailureCause);
       }
       return ajc$perSingletonInstance;
    }
    /**
     * True once initSingleton has succeeded.
     */
    public static boolean hasAspect() {
       if (ajc$perSingletonInstance != null)
        { return true; }
       else return false;
    }
    
    
    /**
     * Its enable call is the only code that changes the enabled flag after class load.
     */
    private static class AspectImpl extends AspectBase {
    	 public void enable(boolean set) {
    		 enabled = set;    		 
    	 }       
    }
    
   
}
