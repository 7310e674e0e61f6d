/*
 * Tracks servlet requests per thread for monitoring. The before-advice pushes a level on the
 * per-thread context. Unless the same request object is already recorded for the enclosing level,
 * it also starts a servlet transaction. The after-returning and after-throwing advice report
 * completion and pop that level. In turbo mode, start and stop go as events to the inherited turbo
 * listeners that accept edge or nested requests; URL, URI and query string are cached in context
 * slots 1 to 3 at start and read back at stop. Otherwise a transaction wrapper is filled and
 * started for the interested parties. The static initializer builds one instance, the advice runs
 * only while the static enabled flag is true, and every failure is reported and swallowed so the
 * servlet call itself continues.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureServlet;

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
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot.IAspectFamilyInfo;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboServletEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;

import java.security.AccessController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.aspectj.lang.JoinPoint;

/**
 * Singleton aspect whose advice methods delegate to fastStartOfServlet and endOfServlet; it also
 * serves as the turbo transaction generator handed to startTurboTransaction.
 */
public class CaptureServletStartAndEnd extends AspectBase implements IAspectConstants, ITurboTransactionGenerator {

	
	/*
	 * constants
	 */

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft\n\n" + "5724-L62\n\n" + "(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";

	public static final String ID = "@(#)86 1.27 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureServlet/CaptureServletStartAndEnd.aj, gpe, camkit61fp5if11, 2010611_FP5IF11 12/12/07 12:01:28";

	public static final String MAINT = "@(#) 150689,151044,151612,158280,160441,162863,165386,165942,165187,167413,169134,169178,169894,176052,180800";

	/** Logger for tracing */
	public static final String TRACE_LOGGER =
		"CYN.trc.toolkit.ai.aspectj.captureServlet.CaptureServletStartAndEnd";

	// property defining if HTTPUtils is to be called for processing the servlet 
	// request instead of the servlet.
	private static final String PROP_USEHTTPUTILS =
		"am.camtoolkit.gpe.servlet.usehttputils";

	/**
	 * Three states for the cached system property. It stays unknown until the first
	 * transaction-creating request reads the property, then becomes false or true, and later
	 * requests skip the property read.
	 */
	private static final int USEHTTPUTILS_UNKNOWN = 0;
	private static final int USEHTTPUTILS_FALSE = 1;
	private static final int USEHTTPUTILS_TRUE = 2;

	/**
	 * Static, so one cached answer is shared by every thread and instance.
	 */
	private static int useHttpUtils = USEHTTPUTILS_UNKNOWN;

	// Static variables
	private static ITraceLogger traceLogger;

	/**
	 * Captured once in the static initializer, so entry and exit tracing in the advice follows the
	 * trace level at class load. The error paths ask the logger again each time.
	 */
	private static boolean traceEnabled;

	/**
	 * Read by the pointcut conditions below. It starts false, so no advice runs until enable(true)
	 * is called; volatile so a change made on one thread is seen by request threads.
	 */
	private static volatile boolean enabled = false;

	/*
	 * instance variables
	 */

	// Processing code variables
	private IAspectManagerBoot mgr;

	/**
	 * Source of the per-thread context that holds the push/pop stack, the context slots and the
	 * turbo transaction id.
	 */
	private IThreadContextStore tcs;

	/**
	 * Resolved in the constructor from the aspect definition, falling back to the servlet family
	 * constant.
	 */
	private String familyName;

	/**
	 * Built in the constructor; if it is still null, the non-turbo path looks it up by family and
	 * transaction name before use.
	 */
	private volatile IArmTranDefinition tranDef;

	// Turbo-specific variables
	private boolean turboMode;

	// Cause of a failed aspect instantiation, reported by aspectOf()
	private static Throwable initFailureCause;

	/**
	 * Assigned by postClinit during static initialization; aspectOf and hasAspect test it for
	 * null.
	 */
	public static CaptureServletStartAndEnd ajc$perSingletonInstance;

	/*
	 * constructor
	 */

	public CaptureServletStartAndEnd() {
		// The manager must be obtained first because the thread context store, turbo flag,
		// registration and transaction definition all come from it.
		try {
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.entry(
					LogLevel.DEBUG_MAX,
					this,
					"CaptureServletStartAndEnd()");
			}

			// initialize the aspect manager
			mgr = AspectManagerBoot.getInstance();
			tcs = mgr.getThreadContextStore();
			turboMode = mgr.turboModeEnabled();

			// register this aspect
			java.lang.String targetType =
				this.getClass().getName();
			// When there is no definition for this class, or it has no family name, the servlet
			// family constant is used, so familyName is set whenever registration is reached.
			IAspectFamilyInfo info =
				mgr.getAspectDefinitionForClass(targetType);
			if (info != null) {
				familyName = info.getFamilyName();
			}
			if (familyName == null) {
				familyName = ASPECT_CONSTANT_SERVLET_FAMILY_NAME;
			}
			// register the turboconsumer
			mgr.registerNewAspect(familyName, this);

			// initialize the the arm transaction definitions
			java.lang.String[] attrNames = { ASPECT_CONSTANT_CLASS_NAME, ASPECT_CONSTANT_METHOD_NAME, ASPECT_CONSTANT_URL, ASPECT_CONSTANT_URI, ASPECT_CONSTANT_QUERYSTRING };
			// Empty arrays fill the two array parameters before the attribute names.
			String[] nullStringArray = new String[] {};
			// The five attribute names are in the order class, method, URL, URI, query string,
			// which matches context indices 0 to 4 set on the transaction in fastStartOfServlet;
			// for example index 2 carries the URL.
			tranDef = mgr.createArmTransactionDefinition(familyName, ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME, 
					ASPECT_CONSTANT_SERVLET_TRAN_ID,
					nullStringArray, nullStringArray, attrNames);

			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					"CaptureServletStartAndEnd()");

			}
		} catch (Throwable t) {
			// Never let exceptions escape the constructor.

			try {
				// Failures here are reported and swallowed, so class initialization still
				// completes and the singleton is still assigned.
				BcmBootstrap.exceptionOccurred(
					this.getClass(),
					"CaptureServletStartAndEnd()",
					t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(
						LogLevel.ERROR,
						this,
						"CaptureServletStartAndEnd()",
						t);
				}
			} catch (Throwable t1) {
				// Nothing more can be done if logging itself fails.
			}
		}
	}

	/*
	 * advice for before servlet method invocation
	 */

	public void ajc$before$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureServlet_CaptureServletStartAndEnd$1$49072fd5(HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart thisJoinPointStaticPart)  {

		// Delegates to fastStartOfServlet and discards the returned context; any throwable is
		// reported and swallowed so the monitored servlet proceeds.
		try {

			if (traceEnabled) {
				traceLogger.entry(
					LogLevel.DEBUG_MAX,
					this,
					"beforeServletPC(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)",
					new Object[] { req, resp });
			}

			fastStartOfServlet(req, resp, thisJoinPointStaticPart);

			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					"beforeServletPC(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)");
			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(
					this.getClass(),
					"beforeServletPC(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)",
					t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(
						LogLevel.ERROR,
						this,
						"beforeServletPC(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)",
						t);
				}
			} catch (Throwable t1) {
			}
		}
	}

	/*
	 * advice for afterServlet method invocation - completion of the call
	 */

	public void ajc$afterReturning$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureServlet_CaptureServletStartAndEnd$2$49072fd5(HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart thisJoinPointStaticPart) {

		try {

			if (traceEnabled) {
				traceLogger.entry(
					LogLevel.DEBUG_MAX,
					this,
					"afterServletPC(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)",
					new Object[] { req, resp });
			}
			// Normal completion path: endOfServlet reports status 0 to turbo listeners and pops
			// the level pushed at start.
			endOfServlet(req, resp, thisJoinPointStaticPart);

			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					"afterServletPC(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)");

			}
		} catch (Throwable t) {
			try {
				BcmBootstrap.exceptionOccurred(
					this.getClass(),
					"afterServletPC(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)",
					t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(
						LogLevel.ERROR,
						this,
						"afterServletPC(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)",
						t);
				}
			} catch (Throwable t1) {
			}
		}
	}

	/*
	 * advice for a servlet method that ended with an exception
	 */

	public void ajc$afterThrowing$com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureServlet_CaptureServletStartAndEnd$3$49072fd5(HttpServletRequest req, HttpServletResponse resp, Throwable t, JoinPoint.StaticPart thisJoinPointStaticPart) {

		// Counterpart of endOfServlet for a servlet that threw. It records the exception on the
		// context, reports status 2 rather than 0, and pops with false instead of true.
		try {

			if (traceEnabled) {
				traceLogger.entry(
					LogLevel.DEBUG_MAX,
					this,
					"afterServletPCThrowing()",
					new Object[] { t });
				traceLogger.exception(
					LogLevel.DEBUG_MAX,
					this,
					"afterServletPCThrowing()",
					t);

			}

			// Obtain the current thread context and transaction stack level
			IPerThreadContext currentThread =
				tcs.getContextForCurrentThread();
			// A turbo id greater than zero means a turbo transaction is active on this thread.
			short turboTranId =
				currentThread.getTurboTransactionId();
			// The exception is stored before listeners are notified, so it is already on the
			// context they receive.
			currentThread.setException(t);
			// Listener notification comes before the pop, so the stack levels used to choose edge
			// or nested still describe this servlet call.
			if ((turboMode) && (turboTranId > 0)) {
				postTurboTransactionComplete(
					2,
					currentThread,
					turboTranId,
					req,
					thisJoinPointStaticPart);
			}

			// Tag that transaction is over
			currentThread.pop(false);

			if (traceEnabled) {
				traceLogger.exit(
					LogLevel.DEBUG_MAX,
					this,
					"afterServletPCThrowing()");

			}
		} catch (Throwable t1) {
			try {
				BcmBootstrap.exceptionOccurred(
					this.getClass(),
					"afterServletPCThrowing()",
					t1);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(
						LogLevel.ERROR,
						this,
						"afterServletPCThrowing()",
						t1);
				}
			} catch (Throwable t2) {
			}
		}
	}

	/*
	 * instance methods
	 */

	public void startOfServlet(
		HttpServletRequest request,
		HttpServletResponse response,
		JoinPoint.StaticPart staticJoinPart) {
		// external only call - no return object
		fastStartOfServlet(request, response, staticJoinPart);
	}

	/**
	 * Returns the current thread's context after pushing one level and, when this is a new
	 * request, starting either turbo events or a transaction. Slot 0 always ends up holding req,
	 * and the level pushed here is popped by endOfServlet or the after-throwing advice.
	 */
	public IPerThreadContext fastStartOfServlet(
		HttpServletRequest req,
		HttpServletResponse resp,
		JoinPoint.StaticPart staticJoinPart) {

		if (traceEnabled) {
			traceLogger.entry(
				LogLevel.DEBUG_MAX,
				this,
				"fastStartOfServlet(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart staticJoinPart)",
				new Object[] { req, resp, staticJoinPart });
		}

		HttpServletRequest lastRequest = null;
		boolean createTransaction = true;
		// always increase stack level
		IPerThreadContext currentThread = tcs.getContextForCurrentThread();

		try {
			// Slot 0 holds the request of the enclosing level. If reading or casting it fails,
			// lastRequest stays null and a transaction is created.
			lastRequest = (HttpServletRequest) currentThread.getContextInfo(0);
		} catch (Throwable t) {
			if (traceEnabled) {
				traceLogger.exception(
					LogLevel.DEBUG_MAX,
					this,
					"fastStartOfServlet(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart staticJoinPart)",
					t);
			}
		}
		// Compared by identity. For example, a service method that forwards the same request
		// object to another servlet method pushes a second level but starts no second transaction.
		if (lastRequest == req) {
			createTransaction = false;
		}
		// The push happens whether or not a transaction is created, so each start is matched by
		// exactly one pop at the end.
		currentThread.push();
		currentThread.setContextInfo(0, req);

		if (createTransaction) {

			try {
				// The property is read under doPrivileged so the read is done with this class's
				// own permissions under a security manager.
				if (useHttpUtils == USEHTTPUTILS_UNKNOWN) {
					java.lang.String sUseHttpUtils =
						(java.lang.String) AccessController.doPrivileged(
							new java.security.PrivilegedAction() {
							public Object run() {
								return System.getProperty(PROP_USEHTTPUTILS);
							}
						});

					// Only "true", in any case, selects HttpUtils; a missing or any other value
					// selects the request's own getRequestURL.
					boolean boolUseHttpUtils =
						"true".equalsIgnoreCase(sUseHttpUtils);

					// Save this setting for quick access later - we only need
					// to access this System Property once for the first time
					// a servlet is invoked
					if (boolUseHttpUtils) {
						useHttpUtils = USEHTTPUTILS_TRUE;
					} else {
						useHttpUtils = USEHTTPUTILS_FALSE;
					}
				}

				// Turbo mode sends listener events instead of creating a transaction wrapper.
				if (turboMode) {
					// Request type 1: no transaction on the stack yet (edge request),
					// request type 2: nested request
					byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
					// A top transaction level of -1 means no transaction is on this thread's stack
					// yet, so this is an edge request.
					if (currentThread.getTopTransactionStackLevel() == -1) {
						requestType = ITurboAspectEventListener.EDGE_REQUEST;
					}

					// When this returns false, no start event is sent, even if listeners exist.
					boolean firstInvocationOfServletTransaction =
						currentThread.startTurboTransaction(
							ASPECT_CONSTANT_SERVLET_TRAN_ID,
							this);

					// Copied to a local so the null check, the length and the loop all use the
					// same array.
					ITurboAspectEventListener[] tempTurboListeners = turboListeners;

					// Only do turbo processing for a servlet invocation when there are listeners
					if (firstInvocationOfServletTransaction &&
						tempTurboListeners != null && 
						tempTurboListeners.length > 0) {
						// Only gather these the first time
						java.lang.String className = null;

						java.lang.String methodName = null;

						java.lang.String URL = "";
						java.lang.String URI = null;
						java.lang.String queryStr = null;

						// Request data is gathered at most once per call, and only after the first
						// listener that accepts the request, so it is skipped when none does.
						boolean setupDone = false;
						ITurboServletEventListener nextListener = null;
						boolean shouldPass = false;

						int iNumListeners = tempTurboListeners.length;
						for (int i = 0; i < iNumListeners; i++) {
							nextListener =
								(ITurboServletEventListener) tempTurboListeners[i];
							shouldPass = false;

							// Check if the Listener cares about this kind of request.
							if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
								shouldPass =
									nextListener.edgeRequestsVisible(
										ASPECT_CONSTANT_SERVLET_TRAN_ID,
										ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME);
							}
							else {
								shouldPass =
									nextListener.nestedRequestsVisible(
										ASPECT_CONSTANT_SERVLET_TRAN_ID,
										ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME);
							}

							if (shouldPass) {
								if (!setupDone) {
									// Signature for ServletMethod is the same
									// for all
									className =
										staticJoinPart
											.getSignature()
											.getDeclaringTypeName();
									methodName =
										staticJoinPart
											.getSignature()
											.getName();

									StringBuffer sbURL = null;
									// useHttpUtils is already true or false here because it was
									// resolved above.
									if (useHttpUtils == USEHTTPUTILS_FALSE) {
										sbURL = req.getRequestURL();
									} else {
										sbURL =
											HttpUtils.getRequestURL(req);
									}
									// Each of the three values is replaced by an empty string when
									// null, so listeners and the cached slots never get null from
									// this path.
									if (sbURL != null) {
										URL = sbURL.toString();
									}

									URI = req.getRequestURI();
									if (URI == null) {
										URI = "";
									}

									queryStr = req.getQueryString();
									if (queryStr == null) {
										queryStr = "";
									}

									// Save this info in the Thread Context for
									// later retrieval when stopping turbo
									// servlet
									currentThread.setContextInfo(1, URL);
									// Slots 1, 2 and 3 hold URL, URI and query string, which
									// postTurboTransactionComplete reads back in that order for
									// the stop event.
									currentThread.setContextInfo(2, URI);
									currentThread.setContextInfo(
										3,
										queryStr);

									setupDone = true;
								}
								// The same gathered values go to every accepting listener.
								nextListener.servletStartEvent(
									requestType,
									ASPECT_CONSTANT_SERVLET_TRAN_ID,
									currentThread,
									className,
									methodName,
									URL,
									URI,
									queryStr,
									req,
									null,
									null);
							}
						}
					}

				} else {
					// Non-zero means some consumer wants the transaction. With zero, no request
					// data is read and nothing is started.
					int interestedPartiesString =
						getInterestedPartiesString(currentThread);

					if (interestedPartiesString != 0) {
						// only set the transaction attributes if non-turbo -
						// we're not interested if there is no one to use them!
						if (tranDef == null) {
							// Looked up only when the constructor left it unset; if the lookup
							// also returns null, the transaction is skipped.
							tranDef =
								mgr.getArmTransactionDefinition(
									familyName,
									ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME);
						}

						if (tranDef != null) {

							java.lang.String className =
								staticJoinPart
									.getSignature()
									.getDeclaringTypeName();
							java.lang.String methodName =
								staticJoinPart.getSignature().getName();

							java.lang.String URL = "";
							StringBuffer sbURL = null;
							if (useHttpUtils == USEHTTPUTILS_FALSE) {
								sbURL = req.getRequestURL();
							} else {
								sbURL = HttpUtils.getRequestURL(req);
							}
							if (sbURL != null) {
								URL = sbURL.toString();
							}

							java.lang.String URI =
								req.getRequestURI();
							if (URI == null) {
								URI = "";
							}

							java.lang.String queryStr =
								req.getQueryString();
							if (queryStr == null) {
								queryStr = "";
							}

							// Save this info in the Thread Context for later retrieval
							currentThread.setContextInfo(1, URL);
							// Cached as in turbo mode, so the slots hold the same three values on
							// either path.
							currentThread.setContextInfo(2, URI);
							currentThread.setContextInfo(3, queryStr);

							// define the context
							IArmTranWrapper tran =
								tranDef.getTransaction(null);
							// Indices follow the attribute name order given in the constructor: 0
							// class, 1 method, 2 URL, 3 URI, 4 query string.
							tran.setContextValue(0, className);
							tran.setContextValue(1, methodName);
							tran.setContextValue(2, URL);
							tran.setContextValue(3, URI);
							tran.setContextValue(4, queryStr);

							// Start the transaction for the interested parties
							currentThread.startTransaction(
								tran,
								blockedConsumers,
								interestedPartiesString);

						}
					}
				} // End else - not turbo mode

			} catch (Throwable t) {
				// Failures are reported here. The level pushed above and slot 0 stay in place, so
				// the end advice still pops them.
				BcmBootstrap.exceptionOccurred(
					this.getClass(),
					"fastStartOfServlet(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart staticJoinPart)",
					t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(
						LogLevel.ERROR,
						this,
						"fastStartOfServlet(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart staticJoinPart)",
						t);
				}
			}
		} else {
			// The duplicate-request case only traces; the level was already pushed, so the
			// matching pop still occurs.
			if (traceEnabled) {
				traceLogger.log(
					LogLevel.DEBUG_MAX,
					this,
					"fastStartOfServlet(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart staticJoinPart)",
					new StringBuffer(
						"Class ").append(
						staticJoinPart.getSignature().getDeclaringTypeName())
						.append(
						"  Method ").append(
						staticJoinPart.getSignature().getName()).append(
						" will not create ServletMethod transaction - nested within duplicate transaction").toString()

						);
			}
		}

		if (traceEnabled) {
			traceLogger.exit(
				LogLevel.DEBUG_MAX,
				this,
				"fastStartOfServlet(HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart staticJoinPart)",
				currentThread);
		}
		// Callers such as startOfServlet may ignore the result.
		return currentThread;
	}

	/**
	 * Reports normal completion (status 0) to turbo listeners when a turbo transaction is active,
	 * then pops the level pushed at start. Unlike the advice, it has no catch of its own, so the
	 * after-returning advice handles its failures.
	 */
	public void endOfServlet(
		HttpServletRequest req,
		HttpServletResponse resp,
		JoinPoint.StaticPart jpsp) {
		if (traceEnabled) {
			traceLogger.entry(
				LogLevel.DEBUG_MAX,
				this,
				"endOfServlet(HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart jpsp)",
				new Object[] { req, resp, jpsp });

		}

		// Obtain the current thread context and transaction stack level
		IPerThreadContext currentThread = tcs.getContextForCurrentThread();
		// Zero or less means no turbo transaction is active, so only the pop runs.
		short turboTranId = currentThread.getTurboTransactionId();
		if ((turboMode) && (turboTranId > 0)) {
			postTurboTransactionComplete(
				0,
				currentThread,
				turboTranId,
				req,
				jpsp);
		}

		// Tag that transaction is done
		currentThread.pop(true);

		// Reached only after the pop, so the level is released before the exit trace.
		if (traceEnabled) {
			traceLogger.exit(
				LogLevel.DEBUG_MAX,
				this,
				"endOfServlet(HttpServletRequest req, HttpServletResponse resp, JoinPoint.StaticPart jpsp)");

		}
	}

	/**
	 * Sends a stop event with the given status to every listener that accepts this request type.
	 * Callers in this class pass 0 for normal end and 2 for a thrown exception or failed start.
	 * The turboTranId and req parameters are only traced.
	 */
	public void postTurboTransactionComplete(
		int txnStatus,
		IPerThreadContext currentThread,
		short turboTranId,
		HttpServletRequest req,
		JoinPoint.StaticPart jpsp) 
	{
		if (traceEnabled) {
			traceLogger.entry(
				LogLevel.DEBUG_MAX,
				this,
				"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, HttpServletRequest req, JoinPoint.StaticPart jpsp)",
				new Object[] { new Integer(txnStatus), currentThread, new Short(turboTranId), req, jpsp });
		}

		try {

			// Copied to a local for the same reason as in fastStartOfServlet: one array for the
			// check and the loop.
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;

			if (tempTurboListeners != null && tempTurboListeners.length > 0) {

				int iNumListeners = tempTurboListeners.length;

				// Request type 1: edge request, request type 2: nested request
				byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
				// Equal levels mean the top transaction sits at the current level, so the request
				// is reported as edge; otherwise it is nested.
				if (currentThread.getTopTransactionStackLevel()
					== currentThread.getStackLevel()) {
					requestType = ITurboAspectEventListener.EDGE_REQUEST;
				}

				// Defaults are empty strings, so when jpsp is null, as from
				// turboTransactionFailed, listeners get empty class and method names.
				java.lang.String className = "";
				java.lang.String methodName = "";
				java.lang.String URL = "";
				java.lang.String URI = "";
				java.lang.String queryStr = "";

				boolean setupDone = false;

				ITurboServletEventListener nextListener = null;
				boolean shouldPass = false;

				for (int i = 0; i < iNumListeners; i++) {
					nextListener =
						(ITurboServletEventListener) tempTurboListeners[i];
					shouldPass = false;
					// Check if the Listener cares about this kind of request.
					if (requestType == ITurboAspectEventListener.EDGE_REQUEST) {
						shouldPass =
							nextListener.edgeRequestsVisible(
								ASPECT_CONSTANT_SERVLET_TRAN_ID,
								ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME);
					}
					else {
						shouldPass =
							nextListener.nestedRequestsVisible(
								ASPECT_CONSTANT_SERVLET_TRAN_ID,
								ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME);
					}

					if (shouldPass) {
						if (!setupDone) {
							// Signature for ServletMethod is the same for all
							if (jpsp != null) {
								className =
									jpsp
										.getSignature()
										.getDeclaringTypeName();
								methodName =
									jpsp.getSignature().getName();

							}

							// Get the URL/URI/QueryStr from the Thread Context
							// where it was stored at servlet start
							URL = (java.lang.String) currentThread.getContextInfo(1);
							URI = (java.lang.String) currentThread.getContextInfo(2);
							queryStr =(java.lang.String) currentThread.getContextInfo(3);

							setupDone = true;
						}

						// Sends the status given by the caller, while the same two trailing nulls
						// are passed as in the start event.
						nextListener.servletStopEvent(
							requestType,
							ASPECT_CONSTANT_SERVLET_TRAN_ID,
							currentThread,
							className,
							methodName,
							URL,
							URI,
							queryStr,
							txnStatus,
							null,
							null);
					}
				}
			}

		} catch (Throwable t) {
			// Notification to a listener failed

			BcmBootstrap.exceptionOccurred(
				this.getClass(),
				"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, HttpServletRequest req, JoinPoint.StaticPart jpsp)",
				t);
			// A failing listener stops notification of the listeners after it in the array, and
			// the failure is only reported.
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(
					LogLevel.ERROR,
					this,
					"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, HttpServletRequest req, JoinPoint.StaticPart jpsp)",
					t);
			}
		}

		if (traceEnabled) {
			traceLogger.exit(
				LogLevel.DEBUG_MAX,
				this,
				"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId, HttpServletRequest req, JoinPoint.StaticPart jpsp)");
		}
	}

	/** Enable/disable the aspect */
	public void enable(boolean setEnabled) {
		// The flag is static, so this switches the advice on or off for every thread at once.
		this.enabled = setEnabled;
	}

	/**
	 * Tests a particular ITurboAspectEventListener to see if Turbo Mode will be
	 * supported.
	 * 
	 * @param listener
	 *            The turbo listener to check (an ITurboServletEventListener in
	 *            this case).
	 * @return A boolean returned after a specific listener is checked for
	 *         whether Turbo Mode will be enabled.
	 */
	public boolean isTurboModeSupported(ITurboAspectEventListener listener) {
		// True only when this aspect runs in turbo mode and the listener is a servlet listener;
		// for example, a plain aspect listener gets false even in turbo mode.
		boolean bReturn = false;
		if (turboMode && listener instanceof ITurboServletEventListener) {
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Called when a Turbo transaction Start notification has failed. Reports
	 * the transaction as failed to the turbo listeners.
	 * 
	 * @param tranId
	 *            The short ID of the Turbo transaction
	 * @param currentThread
	 *            The PerThreadContext in Thread-specific data on which the turbo
	 *            transaction ID is stored
	 */
	public void turboTransactionFailed( short tranId, IPerThreadContext currentThread) {
		// Uses failure status 2, as the after-throwing advice does. The null join point leaves
		// class and method as empty strings in the stop event.
		postTurboTransactionComplete( 2, currentThread, tranId, null, null);
	}

	/*
	 * Pointcut conditions: the advice only runs while the aspect is enabled.
	 */

	public static final boolean ajc$if_26(HttpServletRequest request,
			HttpServletResponse response) {
		// The request and response arguments are ignored; only the enabled flag decides.
		return enabled;
	}

	public static final boolean ajc$if_27(
		HttpServletRequest request,
		HttpServletResponse response) {
		// Same condition as the one above, applied to the second pointcut.
		return enabled;
	}

	public static CaptureServletStartAndEnd aspectOf() {
		// When no instance exists, the exception carries the cause stored by the static
		// initializer, if there was one.
		if (ajc$perSingletonInstance == null) {
			throw new org
				.aspectj
				.lang
				.NoAspectBoundException("com_ibm_tivoli_itcam_toolkit_ai_aspectj_captureServlet_CaptureServletStartAndEnd", initFailureCause);
		}

		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null)
			return true;

		return false;
	}
	/**
	 * Must run after the logger is set up, because the constructor calls traceLogger right away.
	 */
	private static void postClinit() {
		// run the aspect instance constructor
		ajc$perSingletonInstance = new CaptureServletStartAndEnd();
	}

	static {
		// The inner try protects logger setup and product registration. The outer try catches
		// failures from building the instance and keeps them for aspectOf.
		try {
			// Class clinit - exceptions here must not escape
			try {
				traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
				// A snapshot of the trace level taken once; see traceEnabled.
				traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
				BcmBootstrap.registerProductClass(CaptureServletStartAndEnd.class);
			} catch (Throwable t) {
				try {
					BcmBootstrap.exceptionOccurred(CaptureServletStartAndEnd.class, "static initializer", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) {
						traceLogger.exception(
							LogLevel.ERROR,
							CaptureServletStartAndEnd.class,
							"static initializer",
							t);
					}
				} catch (Throwable t1) {
				}
			}
			// Runs even when logger setup failed, because the inner catch does not rethrow.
			postClinit();
		} catch (Throwable t) {
			/*  captured for reporting by aspectOf()  */
			initFailureCause = t;
		}

	}
}
