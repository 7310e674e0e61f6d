/*
 * Static entry points that connect the JSF lifecycle execute and render phases, and the faces
 * servlet's service call, to the servlet transaction tracking in ServletCallback. Each public
 * static method forwards to the one instance built in the static initializer. Before-hooks find an
 * HttpServletRequest, either directly or through the faces context's external context using
 * reflection, and call fastStartOfServlet. After-hooks clear the current thread's context stack
 * down to the servlet entry, record any exception, report turbo completion when it applies, and
 * pop that entry. For this to work, the before and after calls for one request must run on the
 * same thread so they see the same per-thread context.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJSF;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureServlet.ServletCallback;

import java.lang.reflect.Method;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This class creates static JSFTransactionCallback entrypoints for transaction instrumentation.
 *
 */
public class JSFTransactionCallback extends AspectBase implements IAspectConstants {
	/**
	 * Identification strings kept as constants; nothing in this class reads ID or MAINT.
	 */
	public static final String ID			= "@(#)72 1.1.1.7 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJSF/JSFTransactionCallback.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/11/10 10:27:19";
	public static final String MAINT		= "@(#) 182230,190669,190832,191329,192557,197481,202507,PM13978";
	/**
	 * Name under which the trace logger is requested from ProxyLogger.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJSF.JSFTransactionCallback";

	private static ITraceLogger traceLogger;
	/**
	 * Cached DEBUG_MAX check, set by the logger-initialized callback; the entry and exit tracing
	 * in the hook methods tests this field instead of calling isLogging each time.
	 */
	private static boolean traceEnabled = false;

	/**
	 * The thread context store below comes from this manager; both are fetched once in the
	 * constructor.
	 */
	private IAspectManagerBoot mgr;
	private IThreadContextStore tcs;

	/**
	 * Family this aspect is registered under, taken from the manager's definition for this class
	 * name, with SERVLET as the fallback.
	 */
	private String familyName;
	/**
	 * Assigned last in the static initializer, so it stays null if the logger lookup or
	 * product-class registration throws first.
	 */
	private static JSFTransactionCallback instance;
	/**
	 * Captured once from the manager; when false, after-hooks skip postTurboTransactionComplete
	 * even if the context holds a turbo id.
	 */
	private boolean turboMode;

	/**
	 * Owns transaction start and turbo completion; this class supplies it the request and unwinds
	 * the thread context around it.
	 */
	private ServletCallback servletCallback;

	static {
		// Order matters here: the logger must exist before the constructor runs, because the
		// constructor traces through it.
		try {
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
				new ITraceLoggerInitNotifyRecipient() {
					public void notifyTraceLoggerInitialized(
							ITraceLogger traceLogger) {
						// The flag is written under the class lock, while readers in the hook
						// methods read it without locking.
						synchronized(JSFTransactionCallback.class) {
							traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
						}
					}
				});
			
			BcmBootstrap.registerProductClass(JSFTransactionCallback.class);
		
			instance = new JSFTransactionCallback();
		} catch (Throwable t)
		{
			// Failure reporting is itself guarded, so no throwable leaves the static initializer.
			try{
				BcmBootstrap.exceptionOccurred(JSFTransactionCallback.class, "static initializer", t);
	
				if(traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, JSFTransactionCallback.class, "static initializer", t);
				}
			}
			catch(Throwable ex){}
		}
	}

	/**
	 * Private, so the static initializer is the only creator. Wires the manager, store, turbo flag
	 * and servlet callback, resolves the family name, then registers this object with the manager;
	 * any failure is reported and swallowed, leaving later fields unset.
	 */
	private JSFTransactionCallback() {
		try{
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
				traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"JSFTransactionCallback()");

			mgr = AspectManagerBoot.getInstance();
			tcs = mgr.getThreadContextStore();
			turboMode = mgr.turboModeEnabled();
			servletCallback = ServletCallback.getInstance();

			IAspectManagerBoot.IAspectFamilyInfo fi =
				mgr.getAspectDefinitionForClass(this.getClass()
					.getName());
	
			if (fi != null)
				familyName = fi.getFamilyName();
	
			// Covers both a missing definition and a definition whose family name is null.
			if(null == familyName)
				familyName = "SERVLET";
	
			mgr.registerNewAspect(familyName, this);
	
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
				traceLogger.exit(LogLevel.DEBUG_MAX, this,
					"JSFTransactionCallback()");
		}
		catch(Throwable t){
			try{
				BcmBootstrap.exceptionOccurred(this.getClass(), "JSFTransactionCallback()", t);
				if(traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, "JSFTransactionCallback()", t);
			}
			catch(Throwable t2){}
		}
	}

	/**
	 * Runs before the lifecycle execute phase and returns true whatever the instance method does.
	 */
	public static boolean beforeLifecycleExecute(int level,
			String className, String methodName, String signature, Object lifecycle,
			Object facesContext) {
		instance.beforeLifecycleExecuteRenderInstance(level, className,
				methodName, signature, lifecycle, facesContext);
		return true;
	}

	/**
	 * Shared by the execute and render before-hooks. Example: if
	 * facesContext.getExternalContext().getRequest() returns a wrapper around an
	 * HttpServletRequest, one layer is unwrapped and the inner request is passed on. If the
	 * context is null, reflection yields null, or the request is not HTTP, req stays null and
	 * fastStartOfServlet is still called, with this instance where the servlet hook passes the
	 * servlet.
	 */
	private void beforeLifecycleExecuteRenderInstance(int level,
			String className, String methodName, String signature, Object lifecycle,
			Object facesContext) {
		try{
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"beforeLifecycleExecuteRenderInstance()", new Object[] {
							new Integer(level), className, methodName,
							signature, lifecycle, facesContext });
			}
		
			HttpServletRequest req = null;
			if (facesContext != null){
				Object objExternalContext = getObjectFromReflectionCall(facesContext, "getExternalContext");
				
				if(objExternalContext !=null){
	                Object requestObject = getObjectFromReflectionCall(objExternalContext, "getRequest");
	                // The wrapper is unwrapped only after the outer object has passed the
	                // HttpServletRequest test; instanceof already rejects null.
	                if (requestObject!=null && requestObject instanceof HttpServletRequest){
	                	if(requestObject instanceof ServletRequestWrapper)
	                		requestObject = ((ServletRequestWrapper)requestObject).getRequest();
	                	req=(HttpServletRequest)requestObject;
	                }
				}
			}			
			servletCallback.fastStartOfServlet(level, className,
				methodName, signature, req, null, this);
		}
		catch(Throwable t){
			try{
				BcmBootstrap.exceptionOccurred(this.getClass(), "beforeLifecycleExecuteRenderInstance()", t);
				if(traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, "beforeLifecycleExecuteRenderInstance()", t);
			}
			catch(Throwable t2){}
		}

	}

	/**
	 * Normal completion of the execute phase; shares its instance method with
	 * afterLifecycleRender.
	 */
	public static boolean afterLifecycleExecute(String className, String methodName,
			Object lifecycle, Object facesContext) {
		instance.afterLifecycleExcecuteRenderInstance(className, methodName,
				lifecycle, facesContext);
		return true;
	}

	/**
	 * Exceptional completion of the execute phase; shares its instance method with
	 * afterLifecycleRenderException.
	 */
	public static void afterLifecycleExecuteException(String className, String methodName,
			Object lifecycle, Object facesContext, Throwable t) {
		instance.afterLifecycleExecuteRenderExceptionInstance(className, methodName,
				lifecycle, facesContext, t);
	}
	
	private void afterLifecycleExecuteRenderExceptionInstance(String className,
				String methodName, Object lifecycle, Object facesContext, Throwable t) {
		try{
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this,
						"afterLifecycleExecuteRenderExceptionInstance()",
						new Object[] { className, methodName, lifecycle, facesContext, t });
			}
		
			// instance.tcs is the same store as tcs, since this class creates only the one
			// instance.
			IPerThreadContext perThread = instance.tcs.getContextForCurrentThread();
		
			// Discards entries above the servlet entry, as the comment in the servlet after-hook
			// describes; when this returns false, nothing is popped and only a debug message is
			// logged.
			if (perThread.flushRequestsOnStackTo(CALLBACK_ID_SERVLET)) {
				short turboId = perThread.getTurboTransactionId();
				// Stored before the turbo report and the pop, both of which receive this context.
				perThread.setException(t);
		
				// A turbo id of zero or less skips the report; status 2 is passed on this
				// exception path and 0 on normal completion.
				if (turboMode && turboId > 0) {
					servletCallback.postTurboTransactionComplete(className,
						methodName, 2, perThread, turboId, null);
				}
				// false on this exception path, while the normal path pops with true.
				perThread.pop(false);
		
			} else if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.log(LogLevel.DEBUG_MIN, this,
					"afterLifecycleExecuteRenderExceptionInstance()",
					"Unmatched LifecycleRender exception");
			}

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this,
					"afterLifecycleExecuteRenderExceptionInstance()");
			}
		}
		catch(Throwable t2){
			try{
				BcmBootstrap.exceptionOccurred(this.getClass(), "afterLifecycleExecuteRenderExceptionInstance()", t2);
				if(traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, "afterLifecycleExecuteRenderExceptionInstance()", t2);
			}
			catch(Throwable t3){}
		}

	}

	/**
	 * Before-hook for the render phase; returns true, like the execute hook.
	 */
	public static boolean beforeLifecycleRender(int level,
			String className, String methodName, String signature, Object lifecycle,
			Object facesContext) {
		//delegate to beforeLifecycleExecute logic because both are in fact same
		instance.beforeLifecycleExecuteRenderInstance(level, className,
				methodName, signature, lifecycle, facesContext);
		return true;
	}

	/**
	 * After-hook for the render phase; unlike afterLifecycleExecute, it returns nothing.
	 */
	public static void afterLifecycleRender(String className, String methodName,
			Object lifecycle, Object facesContext) {
		instance.afterLifecycleExcecuteRenderInstance(className, methodName,
				lifecycle, facesContext);
	}		

	/**
	 * Same unwinding as the exception path, without setException, using status 0 and pop(true).
	 * The turbo report gets a null request because only the lifecycle objects are available here.
	 */
	private void afterLifecycleExcecuteRenderInstance(String className, String methodName,
			Object lifecycle, Object facesContext) {
		try{
			if (traceEnabled) {
				traceLogger
					.entry(LogLevel.DEBUG_MAX, this,
						"afterLifecycleExcecuteRenderInstance()", new Object[] {
							className, methodName, lifecycle, facesContext });
			}
		
			IPerThreadContext perThread = instance.tcs.getContextForCurrentThread();
			if (perThread.flushRequestsOnStackTo(CALLBACK_ID_SERVLET)) {
				short turboId = perThread.getTurboTransactionId();
		
				if (turboMode && turboId > 0) {
					servletCallback.postTurboTransactionComplete(className,
							methodName, 0, perThread, turboId, null);
				}
				perThread.pop(true);
		
			} else if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.log(LogLevel.DEBUG_MIN, this,
						"afterLifecycleExcecuteRenderInstance()", "Unmatched LifecycleRender");
			}
		
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, "afterLifecycleExcecuteRenderInstance()");
			}
		}
		catch(Throwable t){
			try{
				BcmBootstrap.exceptionOccurred(this.getClass(), "afterLifecycleExcecuteRenderInstance()", t);
				if(traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, "afterLifecycleExcecuteRenderInstance()", t);
			}
			catch(Throwable t2){}
		}

	}

	/**
	 * Exceptional completion of the render phase, handled the same way as the execute exception.
	 */
	public static void afterLifecycleRenderException(String className, String methodName,
			Object lifecycle, Object facesContext, Throwable t) {
		instance.afterLifecycleExecuteRenderExceptionInstance(className, methodName,
				lifecycle, facesContext, t);
	}
	
	/**
	 * Has no body, so the flag has no effect on this aspect.
	 */
	public void enable(boolean flag) {}

	/**
	 * Calls a public no-argument method by name and returns its result. Any failure, such as a
	 * null fromObject, a missing method or a throw from the target, is logged at ERROR and yields
	 * null, which the before-hook treats as no request found.
	 */
	private static Object getObjectFromReflectionCall(Object fromObject, String methodName) {
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, JSFTransactionCallback.class, "getObjectFromReflectionCall(Object fromObject, String methodName)",
					fromObject, methodName);
		}
		Object returnObject = null;
		Object[] nullParmArray = new Object[] {};
		try {
			Method getMethod = fromObject.getClass().getMethod(methodName, null);
			returnObject = getMethod.invoke(fromObject, nullParmArray);
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, JSFTransactionCallback.class, "getObjectFromReflectionCall(Object fromObject, String methodName)", t);
			}
		}
		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, JSFTransactionCallback.class, "getObjectFromReflectionCall(Object fromObject, String methodName)", returnObject);
		}
		return returnObject;
	}


	/**
	 * Before-hook around the faces servlet call; returns whatever the instance method returns,
	 * which is always true.
	 */
	public static boolean beforeFacesServlet(int level, String className,
			String methodName, String signature, Servlet servlet,
			ServletRequest req, ServletResponse resp) {
		return instance.beforeFacesServletInstance(level, className,
				methodName, signature, servlet, req, resp);
	}

	private boolean beforeFacesServletInstance(int level, String className,
			String methodName, String signature, Servlet servlet,
			ServletRequest req, ServletResponse resp) {
		try{
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, JSFTransactionCallback.class, "beforeFacesServletInstance()",
						new Object[] {	new Integer(level), className, methodName, servlet, req, resp });
			}
		
			// Non-HTTP or null requests start no transaction, but the method still returns true.
			if( req != null && req instanceof HttpServletRequest ){
				servletCallback.fastStartOfServlet(level, className,
					methodName, signature, (HttpServletRequest)req, null, servlet);
			}
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, JSFTransactionCallback.class, "beforeFacesServletInstance()", true);
			}
		}
		catch(Throwable t){
			try{
				BcmBootstrap.exceptionOccurred(JSFTransactionCallback.class, "beforeFacesServletInstance()", t);
				if(traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, JSFTransactionCallback.class, "beforeFacesServletInstance()", t);
			}
			catch(Throwable t2){}
		}
		return true;
	}

	/**
	 * Normal return from the faces servlet; passes a null exception.
	 */
	public static void afterFacesServletReturning(String className, String methodName,
			ServletRequest req, ServletResponse resp) {
		instance.afterFacesServletReturningInstance(className, methodName, req,
				resp, null);
	}

	/**
	 * Exceptional return from the faces servlet; passes the throwable on to the same instance
	 * method.
	 */
	public static void afterFacesServletException(String className,
			String methodName, ServletRequest req, ServletResponse resp,
			Throwable t) {
		instance.afterFacesServletReturningInstance(className, methodName, req,
				resp, t);
	}

	/**
	 * Unlike the lifecycle after-hooks, this passes the request to the turbo report and derives
	 * both the status and the pop flag from exception: null gives status 0 and pop(true), non-null
	 * gives status 2 and pop(false).
	 */
	private void afterFacesServletReturningInstance(String className, String methodName,
			ServletRequest req, ServletResponse resp, Throwable exception) {
		if (traceEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"afterFacesServletReturningInstance()", new Object[] {
							className, methodName, req, resp, exception });
		}

		IPerThreadContext perThread = tcs.getContextForCurrentThread();

		//pop off any junk sitting on top of the servlet entry
		if (perThread.flushRequestsOnStackTo(CALLBACK_ID_SERVLET)) {
			short turboId = perThread.getTurboTransactionId();

			if (exception != null) {
				perThread.setException(exception);
			}

			// req is cast to HttpServletRequest only on this turbo path.
			if (turboMode && turboId > 0) {
				servletCallback
					.postTurboTransactionComplete(className, methodName,
						exception == null ? 0
										  : 2, perThread,
						turboId, (HttpServletRequest) req);
			}
			perThread.pop(exception == null);
		}

		if (traceEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this,
					"afterFacesServletReturningInstance()");
		}

	}	
}
