package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSAccessor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSConnection;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSSession;

import java.lang.ref.WeakReference;

/**
 * Remembers information about a JMS accessor (QueueSender, QueueReceiver, 
 * TopicPublisher, TopicSubscriber).  Stores the object itself, and a weak
 * reference to the session object that created it.
 * 
 */
public class RememberedJMSAccessor extends RememberedObject implements IRememberedJMSAccessor {

	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

	public final static String ID = "@(#)69 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJMS/RememberedJMSAccessor.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/26/08 19:33:33";

	public final static String MAINT = "@(#) 179065,183141";
	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJMS.RememberedJMSAccessor";
	private static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);
	private String providerURL;
	/**
	 * Held weakly so this accessor never keeps its session alive; it stays null when no session
	 * was given, and get() can return null once the session is collected.
	 */
	private WeakReference refToSession;
	
	// Static initialization to tell the BCM bootstrap the name of this product class.
	static {
		BcmBootstrap.registerProductClass(RememberedJMSAccessor.class);
	}
	// Standard constructor.
	RememberedJMSAccessor(Object queue, IRememberedJMSSession rememberedSession) {
		super(queue);		

		// The parameter array is built only inside the level check, so nothing is allocated when
		// DEBUG_MID tracing is off.
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			Object[] parms = { queue, rememberedSession };
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"RememberedJMSAccessor(Object queue, IRememberedJMSSession rememberedSession)",
					parms);
		}
		
		// Create a weak reference to the session, so that the session doesn't
		// remain in memory if it is no longer in use.
		if (rememberedSession != null)
		{
			refToSession = new WeakReference(rememberedSession);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"RememberedJMSAccessor(Object queue, IRememberedJMSSession rememberedSession)");
		}
	}

	/**
	 * Returns the remembered session that created this accessor.
	 * 
	 * @return the remembered session, or null if there is none remembered.
	 */
	public IRememberedJMSSession getRememberedSession() {
		// A null reference means no session was passed to the constructor; a cleared reference
		// also yields null, so callers must handle both cases.
		if (refToSession != null)
		{
			return ((IRememberedJMSSession)refToSession.get());
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the Provider URL of the JMS provider that this accessor comes
	 * from.  Uses the remembered session to find it.
	 * @return the provider URL
	 */
	public String getProviderURL()
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"getProviderURL()");
		}
		
		String returnString=null;
		if (providerURL == null)
		{
			// Assigned before the lookup so that a missing session, connection or name is not
			// looked up again on each call; a session collected after the first call is never
			// consulted.
			providerURL = "";  // set providerURL to a non-null default value so we don't go looking again
			
			IRememberedJMSSession rjs = getRememberedSession();
			if (rjs != null)
			{
				IRememberedJMSConnection rjc = rjs.getRememberedConnection();
				// If the connection returns null here, providerURL becomes null again and the next
				// call repeats the lookup.
				if (rjc != null)
					providerURL = rjc.getJMSProviderName();  // remember provider URL
			}
		}
		
		returnString = providerURL;

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"getProviderURL()",returnString);
		}
		return returnString;
	}
}
