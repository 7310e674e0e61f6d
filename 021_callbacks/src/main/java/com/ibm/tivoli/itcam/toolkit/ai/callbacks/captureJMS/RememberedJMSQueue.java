package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSConnection;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSQueue;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSSession;

import java.lang.ref.WeakReference;

/**
 * Remembers information about a JMS Queue:  stores a copy of the JMS name,
 * and a weak reference to the session used to access it.
 * 
 */
public class RememberedJMSQueue extends RememberedObject implements IRememberedJMSQueue  {
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

	public final static String ID = "@(#)71 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJMS/RememberedJMSQueue.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/26/08 19:33:35";

	public final static String MAINT = "@(#) 179065,183141";
	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJMS.RememberedJMSQueue";
	private static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);
	/**
	 * Stored as a copy at construction, so the name stays available no matter what happens to the
	 * queue object later.
	 */
	private String queueName;
	private String providerURL;
	/**
	 * A weak reference, so remembering a queue never keeps its session in memory; it stays null
	 * when no session was given.
	 */
	private WeakReference refToSession;
	
	// Static initialization to tell the BCM bootstrap the name of this product class.
	static {
		BcmBootstrap.registerProductClass(RememberedJMSQueue.class);
	}
	// Standard constructor.
	RememberedJMSQueue(Object queue, String name, IRememberedJMSSession rememberedSession) {
		super(queue);		

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			// The array is built only when tracing is enabled, to avoid allocating it on every
			// construction.
			Object[] parms = { queue, name, rememberedSession };
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"RememberedJMSQueue(Object queue, String name, IRememberedJMSSession rememberedSession)",
					parms);
		}
		
		// Save the queue name.
		queueName = name;
		
		// Create a weak reference to the session, so that the session doesn't
		// remain in memory if it is no longer in use.
		if (rememberedSession != null)
		{
			refToSession = new WeakReference(rememberedSession);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"RememberedJMSQueue(Object queue, String name, IRememberedJMSSession rememberedSession)");
		}
	}

	/**
	 * Returns the JMS queue name.
	 * @return the queue name
	 */
	public String getQueueName()
	{
		// This may be null if the caller passed no name; it is returned as given.
		return queueName;
	}
	
	/**
	 * Returns the remembered session used by this queue
	 * @return the remembered session, or null if there is none remembered.
	 */
	public IRememberedJMSSession getRememberedSession() {
		// Returns null both when no session was supplied and when the referenced session has been
		// garbage collected.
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
	 * Returns the Provider URL of the JMS provider that this queue comes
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
			// Set to "" first so that a failed lookup is not retried. As a result, the provider
			// URL is fixed by the session state at the first call.
			providerURL = "";  // set providerURL to a non-null default value so we don't go looking again
			
			IRememberedJMSSession rjs = getRememberedSession();
			if (rjs != null)
			{
				IRememberedJMSConnection rjc = rjs.getRememberedConnection();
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
