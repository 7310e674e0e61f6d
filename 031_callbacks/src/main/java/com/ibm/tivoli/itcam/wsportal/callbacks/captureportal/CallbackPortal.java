/*
 * Instruments legacy Jetspeed portlet dispatch so that each portlet request can be measured as a
 * WASPORTAL/PORTLETREQUEST transaction. The static hooks beforePortlet, afterPortlet and
 * afterPortletThrowing forward to one instance, which the static initializer builds; its
 * constructor registers the aspect and the transaction definition. startOfPortlet pushes the
 * callback id onto the per-thread context. It skips a new transaction when context slot 4 already
 * holds the same request object; otherwise it gathers portlet name, title, URL and user id, and
 * puts a remembered-portlet object, keyed by title, in slot 3. The working methods catch Throwable
 * and report it to BcmBootstrap instead of letting it reach the portal.
 */
package com.ibm.tivoli.itcam.wsportal.callbacks.captureportal;

import com.ibm.tivoli.itcam.dc.serviceprovider.IProbeSystemServiceProvider;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.itcam.wsportal.callbacks.base.WPSPortalBaseClass;
import com.ibm.tivoli.itcam.wsportal.intf.IWPSPseudoResource;
import com.ibm.tivoli.itcam.wsportal.intf.IWPSRememberedPortlet;
import com.ibm.tivoli.itcam.wsportal.intf.WPSPseudoResourceManager;
import com.ibm.tivoli.itcam.wsportal.intf.WPSRememberedPortlet;
import com.ibm.wps.pe.pc.legacy.core.InternalPortletSettings;

import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.User;

public class CallbackPortal extends WPSPortalBaseClass {

	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

	public final static String ID = "@(#)49 1.7 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/captureportal/CallbackPortal.java, am_ppe.probe_ws, itcam61_refresh 11/4/08 17:09:21";

	public final static String MAINT = "@(#) 179605,183075,184117,184067,191538,191790,191853,197481";

	/**
	 * Logger name handed to ProxyLogger in the static initializer.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.wsportal.callbacks.captureportal.CallbackPortal";

	private static ITraceLogger traceLogger;

	/**
	 * Cached result of isLogging(DEBUG_MAX), set by the init callback, so the hooks test a field
	 * instead of asking the logger on every call.
	 */
	private static boolean traceEnabled;

	/**
	 * Created only in the static initializer; all static hooks forward to it.
	 */
	private static CallbackPortal instance;

	/**
	 * Volatile so that a value written through enable on one thread is seen by other threads.
	 */
	public static volatile boolean enabled = false;

	private WPSPseudoResourceManager wpsResourceManager;

	/**
	 * The class is loaded through classForName and cached in wpsRememberedPortletClass, declared
	 * below; Java sets that field to null before this initializer runs, so the first evaluation
	 * loads the class.
	 */
	public static final String WPSREMEMBERED_PORTLET_KEY = (CallbackPortal.wpsRememberedPortletClass == null ? (CallbackPortal.wpsRememberedPortletClass = classForName("com.ibm.tivoli.itcam.wsportal.intf.WPSRememberedPortlet")) : CallbackPortal.wpsRememberedPortletClass)
			.getName();

	static Class wpsRememberedPortletClass;

	static Class callbackPortalClass;

	static {
		// The same lazy cache pattern is used throughout: resolve the class once, then reuse the
		// stored Class.
		Class thisClass = (callbackPortalClass == null ? (callbackPortalClass = classForName("com.ibm.tivoli.itcam.wsportal.callbacks.captureportal.CallbackPortal")) : callbackPortalClass);
		try {
			// The callback fires once the logger is ready and copies its DEBUG_MAX state into
			// traceEnabled.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {

				/**
				 * Sets trace level.
				 */
				public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
					final Class c = callbackPortalClass == null ? (callbackPortalClass = classForName("com.ibm.tivoli.itcam.wsportal.callbacks.captureportal.CallbackPortal")) : callbackPortalClass;
					synchronized (c) {
						traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
					}

				}

			});

			// Registration comes before the instance is built; if either throws, the failure is
			// reported and instance keeps whatever value it had.
			BcmBootstrap.registerProductClass(thisClass);
			instance = new CallbackPortal();
		} catch (Throwable t) {
			// Any failure while reporting is swallowed, so the static initializer itself never
			// throws.
			try {
				final String METHOD = "static initializer";
				BcmBootstrap.exceptionOccurred(thisClass, METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, thisClass, METHOD, t);
			} catch (Throwable t2) {
			}
		}
	}

	/**
	 * Constructor for CallbackPortal class
	 */
	private CallbackPortal() {
		String method = "CallbackPortal()";
		try {
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
				traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
			// The seven context field names line up in order with the seven values startOfPortlet
			// passes, so APPLICATION receives the class name (className is passed twice).
			mgr.registerNewAspect("WASPORTAL", this);
			// One shared empty array fills both unnamed definition slots.
			final String[] nullStringArray = new String[] {};
			mgr.createArmTransactionDefinition("WASPORTAL", "PORTLETREQUEST", IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID, nullStringArray, nullStringArray, new String[] { "CLASSNAME", "METHODNAME", "APPLICATION", "portletName",
					"title", "url", "userId" });
			// Supplies the pseudo resources that startOfPortlet looks up by portlet title.
			wpsResourceManager = WPSPseudoResourceManager.getInstance();
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
				traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		} catch (Throwable tt) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), method, tt);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, method, tt);
			} catch (Throwable t2) {
			}
		}
	}

	/**
	 * beforePortlet method
	 * 
	 * @param consumerMask
	 * @param className
	 * @param methodName
	 * @param req
	 * @param resp
	 */
	public static boolean beforePortlet(int consumerMask, String className, String methodName, PortletRequest req, PortletResponse resp) {
		// Always returns true, because beforePortletInstance returns true both on success and
		// after a caught failure.
		return instance.beforePortletInstance(consumerMask, className, methodName, req, resp);
	}

	/**
	 * beforePortletInstance method
	 * 
	 * @param consumerMask
	 * @param className
	 * @param methodName
	 * @param req
	 * @param resp
	 */
	private boolean beforePortletInstance(int consumerMask, String className, String methodName, PortletRequest req, PortletResponse resp) {
		String method = "beforePortletInstance(int consumerMask, String className, String methodName, PortletRequest req, PortletResponse resp)";
		try {
			if (traceEnabled)
				traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object[] { new Integer(consumerMask), className,
						methodName, req, resp });
			startOfPortlet(consumerMask, req, resp, className, methodName);
			if (traceEnabled)
				traceLogger.exit(LogLevel.DEBUG_MAX, this, method, true);
			return true;
		} catch (Throwable tt) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), method, tt);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, method, tt);
			} catch (Throwable t2) {
			}
			// Still returns true after a failure, so the caller's result does not depend on
			// whether monitoring worked.
			return true;
		}

	}

	/**
	 * afterPortlet method
	 * 
	 * @param className
	 * @param methodName
	 */
	public static void afterPortlet(String className, String methodName) {
		// Both after-hooks pass CALLBACK_ID_CAPTUREPORTAL, the same id that startOfPortlet pushes.
		instance.afterWPSRequestInstance(className, methodName, IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTAL);

	}

	public static void afterPortletThrowing(String className, String methodName, Throwable thrown) {
		instance.afterWPSRequestThrowingInstance(className, methodName, thrown, IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTAL);
	}

	/**
	 * Method called at entry of any Portlet dispatching
	 * 
	 * @param consumerMask
	 * @param req
	 * @param resp
	 * @param className
	 * @param methodName
	 */
	private void startOfPortlet(int consumerMask, PortletRequest req, PortletResponse resp, String className, String methodName) {
		final String method = "startOfPortlet(int consumerMask, PortletRequest req, PortletResponse resp, String className, String methodName)";
		IPerThreadContext currentThread = null;
		// Starts true; it is cleared only when the thread is already handling this very request.
		boolean createTransaction = true;
		PortletRequest lastRequest = null;
		try {
			if (traceEnabled)
				traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object[] { new Integer(consumerMask), req, resp,
						className, methodName });
			currentThread = tcs.getContextForCurrentThread();
			try {
				// Slot 4 holds the request that last started a transaction on this thread. A read
				// failure is traced and leaves lastRequest null, so a transaction is still
				// attempted.
				lastRequest = (PortletRequest) currentThread.getContextInfo(4);
			} catch (Exception e) {
				if (traceEnabled)
					traceLogger.exception(LogLevel.ERROR, this, method, e);
			}
			// This compares identity, not equality. A nested dispatch with the same request object
			// starts no second transaction. A null req with an empty slot also compares equal, so
			// nothing starts.
			if (lastRequest == req) {
				// if req==lastRequest, don't create a new transaction.
				createTransaction = false;
			}
			// The push happens whether or not a transaction starts, so each call adds exactly one
			// entry to the thread's stack.
			currentThread.push(IWASPortalAspectConstants.CALLBACK_ID_CAPTUREPORTAL);
			if (createTransaction) {
				// A result of 0 means no consumer wants this transaction, and then nothing below
				// runs.
				int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
				// if nobody is interested in this transaction, don't create a transaction.
				if (interestedPartiesString != 0) {
					// The request is stored before the details are read. If a later step throws,
					// such as the InternalPortletSettings cast, the outer catch ends the attempt,
					// but slot 4 already marks this request.
					currentThread.setContextInfo(4, req);
					final PortletSettings portletSettings = req.getPortletSettings();
					final String portletName = ((InternalPortletSettings) portletSettings).getPortletDefinition().getName();
					final String title = portletSettings.getTitle(req.getLocale(), req.getClient());
					final String url = getUrlString(req);
					final String userId = getUserId(req);
					// Without a title there is no pseudo resource and no remembered portlet in
					// slot 3.
					if (title != null) {
						final IWPSPseudoResource pseudoResource = wpsResourceManager.getPseudoResourceForString(title);
						if (pseudoResource != null) {
							IWPSRememberedPortlet rememberedObject;
							// Locking the resource lets only one thread create and attach its
							// remembered portlet; later threads reuse that one.
							synchronized (pseudoResource) {
								rememberedObject = (IWPSRememberedPortlet) pseudoResource.getRememberedObject();
								if (rememberedObject == null) {
									rememberedObject = new WPSRememberedPortlet(pseudoResource, title);
									pseudoResource.setRememberedObject((IRememberedObject) rememberedObject);
								}
							}

							// Slot 3 carries the remembered portlet for the rest of this request
							// on the thread.
							currentThread.setContextInfo(3, rememberedObject);
							if (traceEnabled)
								traceLogger.log(LogLevel.DEBUG_MAX, this, method, "Portlet request being started is title: "
										+ title + "   class.method: " + className + "." + methodName);
						}
					}

					// turboMode picks the turbo start path; otherwise the generic start receives
					// the seven values and blockedConsumers.
					if (turboMode)
						startTurboPortalTransaction(interestedPartiesString, currentThread, className, methodName, portletName, title, url, userId);
					else
						currentThread.startTransaction(
								"WASPORTAL",
								"PORTLETREQUEST",
								new String[] { className, methodName, className, portletName, title, url, userId }, blockedConsumers,
								interestedPartiesString);
				}
			}
			if (traceEnabled)
				traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		} catch (Throwable tt) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), method, tt);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, method, tt);
			} catch (Throwable t2) {
			}
		}

	}

	/**
	 * Update the 'enabled' static class variable.
	 * 
	 * @param arg
	 *            The new enabled setting
	 */
	public void enable(boolean arg) {
		// enabled is static, so this sets the one class-wide flag, not a per-object value.
		this.enabled = arg;
	}

	private static String getUrlString(PortletRequest request) {
		final String METHOD = "getUrlString(PortletRequest request)";
		String urlString = null;

		try {
			final StringBuffer url = request.getRequestURL();
			if (url == null)
				return null;
			final String queryString = request.getQueryString();
			if (queryString != null) {
				url.append('?');
				url.append(queryString);
			}
			urlString = url.toString();
		} catch (Throwable tt) {
			// Intentional catch-all
			try {
				BcmBootstrap.exceptionOccurred((callbackPortalClass == null ? (callbackPortalClass = classForName("com.ibm.tivoli.itcam.wsportal.callbacks.captureportal.CallbackPortal")) : callbackPortalClass), METHOD, tt);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, (callbackPortalClass == null ? (callbackPortalClass = classForName("com.ibm.tivoli.itcam.wsportal.callbacks.captureportal.CallbackPortal")) : callbackPortalClass), METHOD,
							tt);
			} catch (Throwable t) {
			}
		}
		return urlString;
	}

	/**
	 * Returns "" unless the probe system provider, its properties and the request are all present.
	 */
	private static String getUserId(PortletRequest request) {
		final String METHOD = "getUserId(PortletRequest request)";
		String result = "";

		try {
			Properties props = null;
			// The provider is looked up by the fully qualified interface name.
			IProbeSystemServiceProvider probeSystem = (IProbeSystemServiceProvider) BcmBootstrap.getBcmBootstrap().obtainServiceProvider(
					(probeSystemServiceProviderClass == null ? (probeSystemServiceProviderClass = classForName("com.ibm.tivoli.itcam.dc.serviceprovider.IProbeSystemServiceProvider")) : probeSystemServiceProviderClass).getName());
			if (probeSystem != null) {
				props = probeSystem.getProperties();
			}
			if (props != null) {
				if (request != null) {
					String src = props.getProperty("com.welnomex.mapper.http.userid.source");
					String attName = props.getProperty("com.welnomex.mapper.http.userid.attributename");

					// equalsIgnoreCase means that "Request" or "REQUEST" also selects this branch.
					// Both properties must be set, or the default User path is used.
					if (src != null && attName != null && src.equalsIgnoreCase("request")) {

						// A request attribute wins over a request parameter with the same name.
						result = (String) request.getAttribute(attName);
						if (result == null) {
							result = request.getParameter(attName);
						}
					} else if (src != null && attName != null && src.equalsIgnoreCase("session")) {
						PortletSession session = request.getPortletSession(false);
						if (session != null) {
							result = (String) session.getAttribute(attName);

						}
						// The HTTP session is tried only when the portlet session gave null or an
						// empty string.
						if (result == null || result.length() == 0) {
							HttpSession session1 = request.getSession(false);
							if (session1 != null) {
								result = (String) session1.getAttribute(attName);
							}
						}
					} else {
						// getUserID on the portal User comes first; if that throws, for example
						// because getUser returned null, getRemoteUser is used instead.
						try {
							User userObj = request.getUser();
							result = userObj.getUserID();
						} catch (Throwable t) {
							// fall back to the remote user
							result = request.getRemoteUser();
						}
					}
					// Every branch's null result becomes "", so callers of this path get a string.
					if (result == null) {
						result = "";
					}

				}
			}

		} catch (Throwable e) {
			try {
				BcmBootstrap.exceptionOccurred((callbackPortalClass == null ? (callbackPortalClass = classForName("com.ibm.tivoli.itcam.wsportal.callbacks.captureportal.CallbackPortal")) : callbackPortalClass), METHOD, e);
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, (callbackPortalClass == null ? (callbackPortalClass = classForName("com.ibm.tivoli.itcam.wsportal.callbacks.captureportal.CallbackPortal")) : callbackPortalClass), METHOD,
							e);
			} catch (Throwable t) {
			}
		}

		// On a caught failure, whatever result held at that moment is returned, which is "" if
		// nothing was assigned yet.
		return result;
	}

	static Class probeSystemServiceProviderClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so field
	 * initializers and static code can call this without a try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
