package com.ibm.tivoli.itcam.was.servlet.callbacks;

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
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureServlet.ServletCallback;
import com.ibm.ws.webcontainer.servlet.ServletWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallbackWASWebContainer extends AspectBase implements
		IAspectConstants, ITurboTransactionGenerator {

		public static final String COPYRIGHT = 
		"Licensed Materials - Property of Examplesoft\n" +
		"\n" +
		"5724-L62\n" +
		"\n" +
		"(C) Copyright Examplesoft Inc. 2008  All Rights Reserved.\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or\n"+
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n";
		
		public static final String ID =
    	"@(#)04   1.2.1.2   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/was/servlet/callbacks/CallbackWASWebContainer.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 11/12/09 21:14:27";
		public static final String MAINT =
	    "@(#) PK71604,192056,201981,204498";
				
	/**
	 *  Name of the trace logger used by this class.
	 */

	public static final String TRACE_LOGGER = "CYN.trc.was.servlet.callbacks.CallbackWASWebContainer";


	private static ITraceLogger traceLogger;
	private static boolean traceEnabled;

	public static volatile boolean enabled = false;

	private static CallbackWASWebContainer instance;

	private boolean turboMode;

	private IAspectManagerBoot mgr;

	private IThreadContextStore tcs;

	private String familyName;

	private ServletCallback servletCallback;

	static final String PROP_GET_TARGET_SERVLET_NAME
		= "com.ibm.tivoli.itcam.dc.get.target.servlet";
	private static boolean bShouldGetTargetServletName = false;

	static Class thisClass;

	
	static
	{
		// Initialize the trace logger.
		try {
			traceLogger = ProxyLogger.getTraceLogger(
					TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {

						public void notifyTraceLoggerInitialized(
								ITraceLogger newTraceLogger) {
							// The lock object is this class itself, resolved lazily through
							// thisClass, so the callback does not depend on the static initializer
							// having finished before it runs.
							synchronized (thisClass == null ?
									(thisClass = classForName("com.ibm.tivoli.itcam.was.servlet.callbacks.CallbackWASWebContainer")) : thisClass) {
								// The cached flag is taken at DEBUG_MAX because the per-request
								// entry and exit traces log at that level and test only
								// traceEnabled, not the logger.
								traceEnabled = newTraceLogger
										.isLogging(LogLevel.DEBUG_MAX);
							}
						}

					});
			
			// Register this class as a product class, looked up by its literal name.
			BcmBootstrap.registerProductClass(thisClass == null ? 
					(thisClass = classForName("com.ibm.tivoli.itcam.was.servlet.callbacks.CallbackWASWebContainer")) : thisClass);
			
			/*
			 * Two behaviors can be used for setting the servlet name.
			 * Do not get the target servlet name, only use the servlet wrapper's name
			 * (what will be used if this property is not defined or is false)
			 * OR
			 * Get the target servlet name and set that as the servlet name when it's not null
			 * ( if must be defined and true )
			 */
			bShouldGetTargetServletName = Boolean.getBoolean(PROP_GET_TARGET_SERVLET_NAME);
			
			/*
			 * Lastly, instantiate the module
			 */
			instance = new CallbackWASWebContainer();
		} catch (Throwable ne) {
			// Any failure during static setup is reported and swallowed, which leaves instance
			// null; the static hooks then throw NullPointerException when they dereference it.
			try {
				final String METHOD = "static initializer";
				// Report we hit the exception in the agent environment
				BcmBootstrap.exceptionOccurred(thisClass == null ? 
										(thisClass = classForName("com.ibm.tivoli.itcam.was.servlet.callbacks.CallbackWASWebContainer")) :
										thisClass, METHOD, ne);
				// traceLogger may itself be null here if getTraceLogger failed; that throw lands
				// in the inner catch and is discarded.
				if(traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, thisClass == null ? 
										(thisClass = classForName("com.ibm.tivoli.itcam.was.servlet.callbacks.CallbackWASWebContainer")) :
										thisClass, METHOD, ne);
			} catch (Throwable t) {
				; // Don't throw because we don't want this to propagate to
					// WAS.
			}
		}
	}

	/**
	 * Constructor.
	 */
	private CallbackWASWebContainer() {

		// start entry code block
		final String METHOD = "CallbackWASWebContainer()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}
		// start local code block

		// A few instance varibale initializations.
		servletCallback = ServletCallback.getInstance();
		// The thread context store and turbo mode are read once here and kept for the life of the
		// single instance.
		mgr = AspectManagerBoot.getInstance();
		tcs = mgr.getThreadContextStore();
		turboMode = mgr.turboModeEnabled();

		// Register this aspect module with the aspect manager...
		// Look up the aspect family of this aspect module...
		// Using the class name (so as not to have to use a literal).
		IAspectManagerBoot.IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(this.getClass().getName());
		// When the aspect manager has no definition for this class, or one without a family name,
		// the module registers under the family "SERVLET".
		if (info != null) {
			familyName = info.getFamilyName();
		}

		if (familyName == null) {
			familyName = "SERVLET"; // Default Family name.
		}

		// now we have the family name, we can register with the aspect manager.
		mgr.registerNewAspect(familyName, this);

		// end local code block
		// end entry code block
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}

	}
	
	
	/**
	 * Hook invoked before the web container runs a servlet. It delegates to the single instance
	 * built in the static initializer.
	 */
	public static boolean beforeServletCall(
			int consumerMask,
			String className,
			String methodName,
			HttpServletRequest request,
			HttpServletResponse response,
			ServletWrapper servletWrapper
			)
		{
			return instance.beforeServletCallInstance(
					consumerMask, className, methodName, request, response, servletWrapper);
		}
		
		/**
		 * Starts servlet monitoring for one request. It always returns true, even when tracing or
		 * the callback throws, so the hook's result never depends on monitoring succeeding.
		 */
		private boolean beforeServletCallInstance(
				int consumerMask,
				String className,
				String methodName,
				HttpServletRequest request,
				HttpServletResponse response,
				ServletWrapper servletWrapper)
		{

			// Local variables
			
			String servletName;
			final String METHOD = 	"beforeServletCallInstance(" +
			 "int consumerMask, " +
			 " String className, " +
			 "String methodName, " +
			 "HttpServletRequest request, " +
			 "HttpServletResponse response, " +
			 "ServletWrapper servletWrapper)";
			
	
			// Every Throwable is caught, so no monitoring failure can reach the web container's
			// request processing.
			try {

				// traceEnabled is cached and updated by the logger init callback, so tracing
				// switches on and off without checking the logger on each call.
				if (traceEnabled) {
					traceLogger.entry(LogLevel.DEBUG_MAX,
							this,
							METHOD,
							new Object[] { new Integer(consumerMask),
								className,
								methodName, request, response, servletWrapper });
				}

				// Get the servlet name
				servletName = servletWrapper.getServletName();
				
				/*
				 * Try to get the targetServletName if the optional property indicates to do so.
				 * If it is available, use targetServletName.
				 */
				String targetServletName = null;
				
				/*
				 * Check whether to get the target servlet name.
				 */
				if(bShouldGetTargetServletName){
					
					// The target is the servlet object behind the wrapper; its class name stands
					// in for the wrapper's servlet name only when a target exists.
					Object target = servletWrapper.getTarget();

					if(target != null){
						targetServletName = target.getClass().getName();
					}
		
					if (targetServletName != null) {
						servletName = targetServletName;
					}
				} // End:if(bShouldGetTargetServletName)...
				
				// The two empty strings are passed where no extra names are given; the end hooks
				// pass a matching empty string so start and end describe the servlet the same way.
				servletCallback.fastStartOfServlet(consumerMask,
						servletName, "", "", request,
						response);
				// end local code block

				// end entry code block
				if (traceEnabled) {
					traceLogger
						.exit(LogLevel.DEBUG_MAX,
						 	 this,
							 METHOD,
							 true);
				}

			} catch (Throwable t) {
				try {
					
					if (traceLogger.isLogging(LogLevel.ERROR)) {
						traceLogger
						.exception(LogLevel.ERROR,
						 this,
						METHOD,
						t);
					} 
				} catch (Throwable tt) {
					; // Don't throw because we don't want this to
					// propagate to WAS.
				}
			}

			return true;

		} 
		

		
		/**
		 * Hook invoked after a servlet returns normally; it ends the monitoring begun by
		 * beforeServletCall.
		 */
		public static void afterServletCall(
				String className,
				String methodName,
				HttpServletRequest request,
				HttpServletResponse response,
				ServletWrapper servletWrapper
				)
			{
				instance.afterServletCallInstance(className, methodName, 
						request, response, servletWrapper);
			}
			
			/**
			 * The wrapper's servlet name is always used here, even when the start hook used the
			 * target class name, so the two names can differ when the target-name property is
			 * true.
			 */
			private void afterServletCallInstance(
					String className,
					String methodName,
					HttpServletRequest request,
					HttpServletResponse response,
					ServletWrapper servletWrapper)
			{

				// Local variables
				
				String servletName;
				final String METHOD = 	"afterServletCallInstance(" +
				 "String className, " +
				 "String methodName, " +
				 "HttpServletRequest request, " +
				 "HttpServletResponse response, " +
				 "ServletWrapper servletWrapper)";
				
		
				try {

					if (traceEnabled) {
						traceLogger.entry(LogLevel.DEBUG_MAX,
								this,
								METHOD,
								new Object[] { 
									className,
									methodName, 
									request, 
									response, 
									servletWrapper });
					}

					// Get the servlet name
					servletName = servletWrapper.getServletName();
					
					// A null throwable marks normal completion; the exception hook passes the
					// caught throwable instead.
					servletCallback.endOfServlet(servletName, "", request,
									response, null
									);
					// end local code block

					// end entry code block
					if (traceEnabled) {
						traceLogger
							.exit(LogLevel.DEBUG_MAX,
							 	 this,
								 METHOD);
					}

				} catch (Throwable t) {
					try {
						
						if (traceLogger.isLogging(LogLevel.ERROR)) {
							traceLogger
							.exception(LogLevel.ERROR,
							 this,
							METHOD,
							t);
						} 
					} catch (Throwable tt) {
						; // Don't throw because we don't want this to
						// propagate to WAS.
					}
				}

			} 
			
			
			/**
			 * Hook invoked when a servlet call ends with an exception; the throwable is forwarded
			 * so the servlet's end is recorded with its failure.
			 */
			public static void afterServletExceptionCaught(
				String className,
				String methodName,
				HttpServletRequest request,
				HttpServletResponse response,
				ServletWrapper servletWrapper,
				Throwable t
				)
			{
				instance.afterServletExceptionCaughtInstance(
						className, methodName, request, response, servletWrapper, t);
			}
			
			private void afterServletExceptionCaughtInstance(
					String className,
					String methodName,
					HttpServletRequest request,
					HttpServletResponse response,
					ServletWrapper servletWrapper,
					Throwable t)
			{

				// Local variables
				
				String servletName;
				final String METHOD = 	"afterServletExceptionCaughtInstance(" +
				 "String className, " +
				 "String methodName, " +
				 "HttpServletRequest request, " +
				 "HttpServletResponse response, " +
				 "ServletWrapper servletWrapper) " +
				 "Throwable t)";
				
		
				try {

					if (traceEnabled) {
						traceLogger.entry(LogLevel.DEBUG_MAX,
								this,
								METHOD,
								new Object[] { 
									className,
									methodName, 
									request, 
									response, 
									servletWrapper,
									t });
					}

					// Get the servlet name
					servletName = servletWrapper.getServletName();
					
					servletCallback.endOfServlet(servletName, "", request,
									response, t
									);
					// end local code block

					// end entry code block
					if (traceEnabled) {
						traceLogger
							.exit(LogLevel.DEBUG_MAX,
							 	 this,
								 METHOD);
					}

				} catch (Throwable tt) {
					try {
						
						if (traceLogger.isLogging(LogLevel.ERROR)) {
							traceLogger
							.exception(LogLevel.ERROR,
							 this,
							METHOD,
							tt);
						} 
					} catch (Throwable ttt) {
						; // Don't throw because we don't want this to
						// propagate to WAS.
					}
				}

			} 

	/**
	 * Only the shared volatile flag is set, so enabling or disabling is seen by all threads right
	 * away.
	 */
	public void enable(boolean setEnabled)
	{
		enabled = setEnabled;	


	}
	
	/**
	 * Reports a failed turbo transaction to the servlet callback, passing the transaction id and
	 * its thread context with the status code 2.
	 */
	public void turboTransactionFailed(short tranId,
										IPerThreadContext context)
	{
		servletCallback.postTurboTransactionComplete(
				 null, null, 2, 
				 context, tranId, null);
	}


	/*
	 * Loads the named class, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		// A missing class becomes NoClassDefFoundError, an Error, so callers such as the
		// conditional lock expression need no checked exception handling.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ne) {
			throw new NoClassDefFoundError(ne.getMessage());
		}
	}
		


} // End:public class CallbackWASWebContainer...
