/*
 * Forwards WebSphere web container servlet events (start, normal end, and end after a caught
 * exception) to a shared ServletCallback. A static initializer obtains a trace logger, registers
 * the class with the bootstrap and builds the single instance. The constructor looks up the aspect
 * manager and registers that instance under an aspect family. Each public static hook delegates to
 * a private instance method that derives the servlet name and catches every Throwable, so no
 * failure in reporting reaches the caller.
 */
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

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 *  WebSphere module to intercept WebContainer.
 */
public class CallbackWAS51WebContainer extends AspectBase implements
		IAspectConstants, ITurboTransactionGenerator {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor"
	    + "\n\n" + "5724-L62" + "\n\n"
	    + "(C) Copyright Example Vendor 2008  All Rights Reserved." + "\n\n"
	    + "US Government Users Restricted Rights - Use, duplication or"
	    + "\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
	    + "\n";

	public static final String ID = "@(#)03   1.3   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/was/servlet/callbacks/CallbackWAS51WebContainer.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 9/24/09 18:42:39";

	public static final String MAINT = "@(#) PK71604,192056,201981";

	/**
	 * Logger name handed to ProxyLogger to obtain this class's trace logger.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.was.servlet.callbacks.CallbackWAS51WebContainer";

	private static ITraceLogger traceLogger;

    /**
     * Cached result of asking the logger whether DEBUG_MAX is on; the per-request methods check
     * this flag instead of querying the logger on each call.
     */
    private static boolean traceEnabled = false;

    /**
     * Static and volatile, so a value written by enable on one thread is seen by all threads and
     * applies to the whole class, not one instance.
     */
    public static volatile boolean enabled = true;

	// Singleton
	private static CallbackWAS51WebContainer instance = null;

	// whether turbo mode is enabled
	private boolean turboMode = false;

	private IAspectManagerBoot mgr = null;

	private IThreadContextStore tcs = null;

	/**
	 * Aspect family this instance registers under; falls back to "SERVLET".
	 */
	private String familyName = null;

	private ServletCallback servletCallback;

	/**
	 * Lazily filled cache of this class's Class object; each use tests it for null and otherwise
	 * loads it through classForName.
	 */
	static Class callbackWAS51WebContainerClass;

	static {
		try {
			// The recipient may be notified once the logger is initialized, which can be after
			// this initializer ends; it then refreshes traceEnabled while holding the lock on this
			// class's Class object.
			traceLogger = ProxyLogger.getTraceLogger(
			    TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
				public void notifyTraceLoggerInitialized(final ITraceLogger traceLogger) {
					synchronized (callbackWAS51WebContainerClass != null ? callbackWAS51WebContainerClass
					    : (callbackWAS51WebContainerClass = classForName("com.ibm.tivoli.itcam.was.servlet.callbacks.CallbackWAS51WebContainer"))) {
						traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
					}
				}
			});

			BcmBootstrap.registerProductClass(callbackWAS51WebContainerClass != null ? callbackWAS51WebContainerClass
			    : (callbackWAS51WebContainerClass = classForName("com.ibm.tivoli.itcam.was.servlet.callbacks.CallbackWAS51WebContainer")));

			// Built last, so if any earlier step throws, instance is left null.
			instance = new CallbackWAS51WebContainer();
		} catch (Throwable t) {
			// Both reporting steps sit inside their own try so that a second failure, including a
			// null traceLogger when getTraceLogger itself threw, is swallowed and class
			// initialization still completes.
			try {
				String METHOD = "static initializer";

				BcmBootstrap.exceptionOccurred(callbackWAS51WebContainerClass != null ? callbackWAS51WebContainerClass
				    : (callbackWAS51WebContainerClass = classForName("com.ibm.tivoli.itcam.was.servlet.callbacks.CallbackWAS51WebContainer")), METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(
					    LogLevel.ERROR,
					    callbackWAS51WebContainerClass != null ? callbackWAS51WebContainerClass
					        : (callbackWAS51WebContainerClass = classForName("com.ibm.tivoli.itcam.was.servlet.callbacks.CallbackWAS51WebContainer")),
					    METHOD, t);
				}
			} catch (Throwable t2) {
			}
		}
	}

	/**
	 * Private default constructor
	 */
	private CallbackWAS51WebContainer() {
		String METHOD = "CallbackWAS51WebContainer()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}

		// Every hook below reports through this shared callback.
		servletCallback = ServletCallback.getInstance();

		// get the aspect manager
		mgr = AspectManagerBoot.getInstance();
		tcs = mgr.getThreadContextStore();

		// Turbo mode is read once here; later changes in the manager are not picked up by this
		// instance.
		turboMode = mgr.turboModeEnabled();

		// Retrieve aspect defn
		IAspectManagerBoot.IAspectFamilyInfo aspectDefn = mgr.getAspectDefinitionForClass(this
		    .getClass().getName());

		// The definition is looked up by this class's fully qualified name.
		if (aspectDefn != null) {
			familyName = aspectDefn.getFamilyName();
		}

		// The default applies both when no definition exists and when the definition has no family
		// name; the instance is then registered with the manager under the resulting family.
		if (familyName == null) {
			familyName = "SERVLET";
		}
		// IMPORTANT: Register as an aspect of this family
		mgr.registerNewAspect(familyName, this);

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}

	/*
	 * Before the servlet 5.1 starts
	 */
	public static boolean beforeServlet51Call(int consumerMask,
			String className, String methodName, HttpServletRequest request,
			HttpServletResponse response, Servlet servlet) {

		// Delegates to the singleton; the result is always true.
		return instance.beforeServlet51CallInstance(consumerMask, className,
		    methodName, request, response, servlet);
	}

	/**
	 * Reports the start of the servlet call to the servlet callback.
	 * 
	 * @return always true
	 */
	private boolean beforeServlet51CallInstance(int consumerMask,
			String className, String methodName, HttpServletRequest request,
			HttpServletResponse response, Servlet servlet) {
		String METHOD = "beforeServlet51CallInstance(int consumerMask,  String className, String methodName, HttpServletRequest request, HttpServletResponse response, Servlet servlet)";
		try {
			if (traceEnabled) {
				traceLogger
				    .entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
				        new Integer(consumerMask), className, methodName,
				        request, response, servlet });
			}
			// An empty name stands for a missing servlet; otherwise the runtime class is used, so
			// a subclass a.b.MyServlet is reported as "a.b.MyServlet" whatever the declared type.
			String servletName = "";
			if (servlet != null) {
				servletName = servlet.getClass().getName();
			}

			// The className and methodName arguments are only traced, not forwarded; two empty
			// strings are passed for the callback's other string arguments.
			servletCallback.fastStartOfServlet(consumerMask, servletName, "",
			    "", request, response);

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, true);
			}
		} catch (Throwable t) {
			try {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}

			} catch (Throwable t2) {

			}
		}
		// Returned even when reporting failed, because the catch above does not change the result.
		return true;
	}

	/*
	 * After the Servlet 5.1 call
	 */
	public static void afterServlet51Call(String className, String methodName,
			HttpServletRequest request, HttpServletResponse response,
			Servlet servlet) {
		// Counterpart of beforeServlet51Call for a servlet call that finished without an
		// exception.
		instance.afterServlet51CallInstance(className, methodName, request,
		    response, servlet);
	}

	/**
	 * Reports the normal end of the servlet call to the servlet callback.
	 */
	private void afterServlet51CallInstance(String className,
			String methodName, HttpServletRequest request,
			HttpServletResponse response, Servlet servlet) {
		String METHOD = "afterServlet51CallInstance(String className, String methodName, HttpServletRequest request, HttpServletResponse response, Servlet servlet)";

		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD,
				    new Object[] { className, methodName, request, response,
				        servlet });
			}
			String servletName = "";
			if (servlet != null) {
				servletName = servlet.getClass().getName();
			}

			// A null throwable marks this as a normal end, in contrast to the exception hook,
			// which passes the caught throwable.
			servletCallback
			    .endOfServlet(servletName, "", request, response, null);

			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}
		} catch (Throwable t) {
			try {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
				}

			} catch (Throwable t2) {

			}

		}
	}

	/*
	 * After Servlet 5.1 call : exception caught
	 */
	public static void afterServlet51ExceptionCaught(String className,
			String methodName, HttpServletRequest request,
			HttpServletResponse response, Servlet servlet, Throwable t) {
		// Counterpart of afterServlet51Call used when the servlet call ended with a caught
		// Throwable t.
		instance.afterServlet51ExceptionCaughtInstance(className, methodName,
		    request, response, servlet, t);
	}

	/**
	 * Reports the end of a servlet call that threw to the servlet callback.
	 */
	private void afterServlet51ExceptionCaughtInstance(String className,
			String methodName, HttpServletRequest request,
			HttpServletResponse response, Servlet servlet, Throwable t) {
		String METHOD = "afterServletExceptionCaughtInstance(String className, String methodName, HttpServletRequest request, HttpServletResponse response, Servlet servlet) Throwable t)";
		try {
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD,
				    new Object[] { className, methodName, request, response,
				        servlet, t });
			}

			String servletName = "";
			if (servlet != null) {
				servletName = servlet.getClass().getName();
			}

			// Same end report as the normal path except that t is passed through; the catch below
			// names its variable t2 so it does not shadow t.
			servletCallback
			    .endOfServlet(servletName, "", request, response, t);
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
			}

		} catch (Throwable t2) {
			try {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, METHOD, t2);
				}

			} catch (Throwable t3) {

			}
		}
	}

	/**
	 * Turns the servlet callback class on or off and prints the new state.
	 * 
	 * @param newValue
	 */
	public void enable(boolean newValue) {
		// Because the field is static, this switches the flag for the whole class, not just this
		// instance.
		enabled = newValue;
		System.out.println("WAS51WebContainer.setEnabled(" + newValue + ")");
		System.out.println("WAS51WebContainer.setEnabled(" + newValue + ")");
		System.out.println("WAS51WebContainer.setEnabled(" + newValue + ")");
		System.out.println("WAS51WebContainer.setEnabled(" + newValue + ")");
	}

	/**
	 * Reports the failed turbo transaction as a completion with the constant 2, passing null for
	 * the other three object arguments along with the thread context and transaction id.
	 */
	public void turboTransactionFailed(short tranId, IPerThreadContext ptc) {
		servletCallback.postTurboTransactionComplete(null, null,
		    2, ptc, tranId, null);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so this can
	 * be called inside the ternary expressions and the synchronized lock expression above, where
	 * no checked exception can be declared.
	 */
	static Class classForName(final String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
