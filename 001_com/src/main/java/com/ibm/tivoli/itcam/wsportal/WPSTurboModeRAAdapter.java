/*
 * Receives start and end callbacks for portal requests and turns them into transactions in a
 * RequestAggregator, tagging each one with a transaction name chosen by tranId and with context
 * name/value pairs. initialize must run first, because it supplies the aspect manager and
 * aggregator that every other method uses. The client-count and level callbacks each update shared
 * state and then call registerAsTurboListener, which adds or removes this adapter as a turbo
 * listener on the aspect manager. edgeRequestsVisible and nestedRequestsVisible read the same
 * level to gate edge requests at level 1 and nested requests at level 2.
 */
package com.ibm.tivoli.itcam.wsportal;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.management.IMBeanManager;
import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;
import com.ibm.tivoli.itcam.toolkit.ra.aggregator.DefaultRequestAggregatorAdapter;
import com.ibm.tivoli.itcam.toolkit.ra.aggregator.RequestAggregator;
import com.ibm.tivoli.itcam.toolkit.ra.config.IRequestAggregatorConfig;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.itcam.wsportal.intf.ITurboWPSListener;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class WPSTurboModeRAAdapter extends DefaultRequestAggregatorAdapter implements ITurboWPSListener, IWASPortalAspectConstants {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n"
			+ "5724-L62\n\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID =
		"@(#)37 1.4 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/WPSTurboModeRAAdapter.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 15:15:19";

	public static final String MAINT = "168114,170095,184067";

	public static final String TRACE_LOGGER =
		"CYN.trc.wasportal.TurboModeRAAdapter";

	public static IExtendedLogger traceLogger =
		LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Read once when the class loads, so the event methods test a plain boolean instead of asking
	 * the logger on every call; a later change to the logger's level is not reflected here.
	 */
	private static boolean loggingEnabled =
		traceLogger.isLogging(LogLevel.DEBUG_MAX);
	
	/**
	 * Collection level from collectLevelSet: below 1 nothing is visible and the adapter
	 * deregisters, 1 shows edge requests, and 2 or more also shows nested requests.
	 */
	private volatile int currentLevel = 0;
	
	/**
	 * Not floored at zero, so an unmatched deregistration can make it negative, which
	 * registerAsTurboListener treats the same as having no clients; only shutdown resets it.
	 */
	private volatile int numRegisteredClients;
	
	/**
	 * Records whether registerTurboListener has been called without a matching
	 * deregisterTurboListener, so that each call happens once per transition rather than on every
	 * state update.
	 */
	private volatile boolean registeredAsTurboListener;

	private IAspectManager aspectManager;
	
	private RequestAggregator ra;
	
	@SuppressWarnings("unused")
	private Arm4EventInterface armEventInterface;
	
	/**
	 * Set in initialize and passed as the application name on every startTransaction and
	 * stopTransaction call.
	 */
	private String armAppName;
	
	/**
	 * Each context-name array lines up position by position with the value array built in the
	 * matching start method, so adding or reordering a name here needs the same change there.
	 */
	private static final String wpsContextNames[] = {"CLASSNAME", "METHODNAME"};

	/**
	 * Used by the gateway-servlet start event, where "title" pairs with the title argument.
	 */
	private static final String wpsGatewayServletContextNames[] = {"CLASSNAME", "METHODNAME", "title"};

	private static final String wpsPageLoadingContextNames[] = {"CLASSNAME", "METHODNAME", "PAGENAME"};

	/**
	 * Seven names matching the seven values in wpsPortalStartEvent, from className through userId.
	 */
	private static final String wpsPortalContextNames[] = {"CLASSNAME", "METHODNAME", "APPLICATION", "portletName", "title", "url", "userId"};
	
	/**
	 * Indexed directly by tranId; only slots 16 to 26 are filled, so ids 0 to 15 yield a null name
	 * and any id above 26 or below 0 throws ArrayIndexOutOfBoundsException.
	 */
	private static String wpsTranNames[] = new String[27];
	static {
		wpsTranNames[16] = "PORTLETREQUEST";
		wpsTranNames[17] = "PORTLETACTIONLEGACY";
		wpsTranNames[18] = "PORTLETACTIONSTD"; 
		wpsTranNames[19] = "PAGERENDERING"; 
		wpsTranNames[20] = "PAGELOADINGBEFORE";
		wpsTranNames[21] = "MODELBUILDINGLOADSUBTREE";
		wpsTranNames[22] = "MODELBUILDINGMAKEVALID"; 
		wpsTranNames[23] = "LOGIN";
		wpsTranNames[24] = "GATEWAYSERVLETDOGET";
		wpsTranNames[25] = "NAVIGATIONSELECTIONMODELTITLE";
		wpsTranNames[26] = "AUTHORIZATION";
	}
	
	/**
	 * Leaves every field at its default; nothing works until initialize supplies the aspect
	 * manager and aggregator.
	 */
	public WPSTurboModeRAAdapter() {
		final String METHOD = "WPSTurboModeRAAdapter()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}

		//Nothing to do at the moment
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}

	}

	/**
	 * Stores the collaborators used later by the registration logic and the event methods; the
	 * mbeanManager and config arguments are only traced.
	 */
	public void initialize(IAspectManager aspectManager,
			IMBeanManager mbeanManager,
			RequestAggregator ra,
			Arm4EventInterface armEventInterface, IRequestAggregatorConfig config) {
		
		
		final String METHOD =
			"initialize(IAspectManager aspectManager, IMBeanManager mbeanManager, "
				+ "RequestAggregator ra, Arm4EventInterface armEventInterface, IRequestAggregatorConfig config)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(
				LogLevel.DEBUG_MIN,
				this,
				METHOD, new Object[] {aspectManager, mbeanManager, ra, armEventInterface, config});
		}
		this.aspectManager = aspectManager;
		this.armEventInterface = armEventInterface;
		this.ra = ra;
		
		// If the system property is absent, every transaction is started and stopped under an
		// empty application name.
		armAppName = System.getProperty("am.camtoolkit.gpe.armapplicationname", "");

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}

	}

	/**
	 * Synchronized with the other state-changing methods, so the count update and the registration
	 * decision that follows it happen together; the first client arriving while the level is at
	 * least 1 causes registration.
	 */
	public synchronized void newClientRegistered(int clientId) {
		final String METHOD = "newClientRegistered(int clientId)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD, new Integer(clientId));
		}

		numRegisteredClients++;

		//call a method which registers/unregisters this as a turbo listener
		//to the AspectMgr
		registerAsTurboListener();
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
		
	}

	/**
	 * Decrements the count and re-evaluates registration, so removing the last client while turbo
	 * mode is enabled deregisters the adapter.
	 */
	public synchronized void clientDeregistered(int clientId) {
		final String METHOD = "clientDeregistered(int clientId)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD, new Integer(clientId));
		}

		numRegisteredClients--;
		//call method which registers/unregisters this as a turbo listener to the Aspect Mgr
		registerAsTurboListener();
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}

	/**
	 * Like the client-count methods this one is synchronized, so only one thread at a time
	 * runs registerAsTurboListener.
	 */
	public synchronized void collectLevelSet(int level) {
		final String METHOD = "collectLevelSet(int level)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD, new Integer(level));
		}

		// Stored before the re-evaluation so registerAsTurboListener sees the new value: for
		// example, level 0 deregisters the adapter, while level 2 with one client registers it.
		currentLevel = level;
		
		//call method which registers/unregisters this as a turbo listener to the Aspect Mgr
		registerAsTurboListener();
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}

	/**
	 * Zeroing both the client count and the level before re-evaluating sends
	 * registerAsTurboListener down the deregister branch if the adapter is registered.
	 */
	public synchronized void shutdown() {
		final String METHOD = "shutdown()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}

		numRegisteredClients = 0;
		currentLevel = 0;
		//register as Turbo listener
		registerAsTurboListener();
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}

	/**
	 * Called whenever an update has happened to clients registered or a request aggregator
	 * change on this adapter
	 * Whenever any of these methods are called:
	   shutdown, clientDeregistered, collectLevelSet, newClientRegistered
	 */
	private void registerAsTurboListener () {
		// Always called while holding this object's lock, from one of the synchronized methods, so
		// the check of registeredAsTurboListener and its update cannot interleave between threads.
		final String METHOD = "registerAsTurboListener()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		// When turbo mode is disabled, nothing is registered or deregistered and
		// registeredAsTurboListener keeps its previous value.
		if (aspectManager.turboModeEnabled()) {
			//determine if the level is greater than disabled
			if (currentLevel >= 1
					&& numRegisteredClients > 0) {
				
				//if not currently registered, register as a Turbo listener
				if (!registeredAsTurboListener) {
					aspectManager.registerTurboListener(this);
					// Set only after registerTurboListener returns, so an exception from that call
					// leaves the flag false and the next update will try again.
					registeredAsTurboListener = true;
					if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
						traceLogger.log(LogLevel.DEBUG_MID, this, METHOD,
								"Registered as Turbo listener");
					}
				}
			} else {			
				if (registeredAsTurboListener) {
					aspectManager.deregisterTurboListener(this);
					// Cleared after deregistration, so a later rise in the level or client count
					// registers the adapter again.
					registeredAsTurboListener = false;
					if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
						traceLogger.log(LogLevel.DEBUG_MID, this, METHOD,
								"Dergistered as Turbo listener");
					}
				}
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}
	
	/**
	 * Opens an aggregator transaction for a plain event with only the class and method as context;
	 * threadContext, edgeOrNestedRequest and the additional context arrays are traced but not
	 * forwarded.
	 */
	public void wpsStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		
		final String METHOD = "wpsStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, " +
				"String className, String methodName, String[] additionalContextParmNames, Object[] additionalContextParms)";

		if (loggingEnabled) {
			traceLogger	.entry(	LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
										new Byte(edgeOrNestedRequest),
										new Short(tranId),
										threadContext,
										className,
										methodName,
										additionalContextParmNames,
										additionalContextParms});
		}
		
		// For example, tranId 19 starts "PAGERENDERING" with CLASSNAME=className and
		// METHODNAME=methodName.
		ra.startTransaction(armAppName, wpsTranNames[tranId], wpsContextNames, new String[] {className, methodName});

		if (loggingEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
		
	}

	public void wpsEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, int txnStatus, long Duration,
			String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		
		final String METHOD = "wpsEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, " +
				"String className, String methodName, int txnStatus, long Duration, String[] additionalContextParmNames, Object[] additionalContextParms)";

		if (loggingEnabled) {
			traceLogger	.entry(	LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
										new Byte(edgeOrNestedRequest),
										new Short(tranId),
										threadContext,
										className,
										methodName,
										new Integer(txnStatus),
										new Long(Duration),
										additionalContextParmNames,
										additionalContextParms});
		}
		
		// Closes the transaction by the same application and transaction name used at start,
		// passing txnStatus and an empty string; Duration is traced but not given to the
		// aggregator.
		ra.stopTransaction(armAppName, wpsTranNames[tranId], txnStatus, "");
		
		if (loggingEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	/**
	 * Same as wpsStartEvent, but also records the title as a third context value.
	 */
	public void wpsGatewayServletGetSelectedNodeStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String title, String[] additionalContextParmNames, Object[] additionalContextParms) {
		
		final String METHOD = "wpsGatewayServletGetSelectedNodeStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, " +
				"String className, String methodName, String title, String[] additionalContextParmNames, Object[] additionalContextParms)";

		if (loggingEnabled) {
			traceLogger	.entry(	LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
										new Byte(edgeOrNestedRequest),
										new Short(tranId),
										threadContext,
										className,
										methodName,
										title,
										additionalContextParmNames,
										additionalContextParms});
		}
		
		// The three values follow wpsGatewayServletContextNames in order, so title is reported
		// under "title".
		ra.startTransaction(armAppName, wpsTranNames[tranId], wpsGatewayServletContextNames, new String[] {className, methodName, title});

		if (loggingEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}

	}

	/**
	 * Ends the gateway-servlet transaction by name and status; title and Duration appear only in
	 * the trace.
	 */
	public void wpsGatewayServletGetSelectedNodeEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String title, int txnStatus, long Duration,
			String[] additionalContextParmNames, Object[] additionalContextParms) {
		
		final String METHOD = "wpsEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, " +
				"String className, String methodName, String title, int txnStatus, long Duration, String[] additionalContextParmNames, Object[] additionalContextParms)";

		if (loggingEnabled) {
			traceLogger	.entry(	LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
										new Byte(edgeOrNestedRequest),
										new Short(tranId),
										threadContext,
										className,
										methodName,
										title,
										new Integer(txnStatus),
										new Long(Duration),
										additionalContextParmNames,
										additionalContextParms});
		}
		
		ra.stopTransaction(armAppName, wpsTranNames[tranId], txnStatus, "");
		
		if (loggingEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	/**
	 * Starts a transaction whose context also carries the page name, reported under PAGENAME.
	 */
	public void wpsPageLoadingStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String pageName, String[] additionalContextParmNames, Object[] additionalContextParms) {
		
		final String METHOD = "wpsStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, " +
				"String className, String methodName, String pageName, String[] additionalContextParmNames, Object[] additionalContextParms)";

		if (loggingEnabled) {
			traceLogger	.entry(	LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
										new Byte(edgeOrNestedRequest),
										new Short(tranId),
										threadContext,
										className,
										methodName,
										pageName,
										additionalContextParmNames,
										additionalContextParms});
		}
		
		ra.startTransaction(armAppName, wpsTranNames[tranId], wpsPageLoadingContextNames, new String[] {className, methodName, pageName});

		if (loggingEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}


	}

	/**
	 * Ends the page-loading transaction by name and status; pageName is traced but does not affect
	 * which transaction is stopped.
	 */
	public void wpsPageLoadingEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String pageName, int txnStatus, long Duration,
			String[] additionalContextParmNames, Object[] additionalContextParms) {

		final String METHOD = "wpsPageLoadingEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, " +
				"String className, String methodName, String pageName, int txnStatus, long Duration, String[] additionalContextParmNames, Object[] additionalContextParms)";

		if (loggingEnabled) {
			traceLogger	.entry(	LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
										new Byte(edgeOrNestedRequest),
										new Short(tranId),
										threadContext,
										className,
										methodName,
										pageName,
										new Integer(txnStatus),
										new Long(Duration),
										additionalContextParmNames,
										additionalContextParms});
		}
		
		ra.stopTransaction(armAppName, wpsTranNames[tranId], txnStatus, "");
		
		if (loggingEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	/**
	 * Starts the transaction with the richest context, seven values that pair with
	 * wpsPortalContextNames.
	 */
	public void wpsPortalStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String applicationName, String portletName, String title, String URL,
			String userId, String[] additionalContextParmNames, Object[] additionalContextParms) {
		
		final String METHOD = "wpsPortalStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, " +
				"String className, String methodName, String applicationName, String portletName, String title, " +
				"String URL, String userId, String[] additionalContextParmNames, Object[] additionalContextParms)";

		if (loggingEnabled) {
			traceLogger	.entry(	LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
										new Byte(edgeOrNestedRequest),
										new Short(tranId),
										threadContext,
										className,
										methodName,
										applicationName,
										portletName,
										title,
										URL,
										userId,
										additionalContextParmNames,
										additionalContextParms});
		}
		
		// The value order must match wpsPortalContextNames exactly; for example, URL in fifth
		// place pairs with "url" and userId in seventh pairs with "userId".
		ra.startTransaction(armAppName, wpsTranNames[tranId], wpsPortalContextNames, 
				new String[] {className, methodName, applicationName, portletName, title, URL, userId});

		if (loggingEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}
	
	/**
	 * Ends the portal transaction by name and status; the portal context arguments are only
	 * traced.
	 */
	public void wpsPortalEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String applicationName, String portletName, String title, String URL,
			String userId, int txnStatus, long Duration,
			String[] additionalContextParmNames, Object[] additionalContextParms) {
		
		final String METHOD = "wpsPortalEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, " +
				"String className, String methodName, String applicationName, String portletName, String title, " +
				"String URL, String userId,int txnStatus, long Duration, " +
				"String[] additionalContextParmNames, Object[] additionalContextParms)";

		if (loggingEnabled) {
			traceLogger	.entry(	LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
										new Byte(edgeOrNestedRequest),
										new Short(tranId),
										threadContext,
										className,
										methodName,
										applicationName,
										portletName,
										title,
										URL,
										userId,
										new Integer(txnStatus),
										new Long(Duration),
										additionalContextParmNames,
										additionalContextParms});
		}
		
		ra.stopTransaction(armAppName, wpsTranNames[tranId], txnStatus, "");
		
		if (loggingEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	/**
	 * Reads the volatile level without locking, so it reflects the latest collectLevelSet or
	 * shutdown; the tranId and tranName arguments are ignored.
	 */
	public boolean edgeRequestsVisible(short tranId, String tranName) {
		return (currentLevel >= 1) ;
	}

	/**
	 * Needs level 2 or more, so any level that shows nested requests also shows edge requests.
	 */
	public boolean nestedRequestsVisible(short tranId, String tranName) {
		return (currentLevel >= 2);
	}

}
