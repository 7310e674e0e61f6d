/*
 * Records a JMS queue object with its name and a weak link to the RememberedJMSSession that
 * produced it. The provider name is found through the session's RememberedJMSConnection on the
 * first getProviderURL call and cached in a field. If the session or connection is gone or missing
 * at that first call, the cached value stays "" for the life of this object.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;

import java.lang.ref.WeakReference;

public class RememberedJMSQueue   extends RememberedObject {
	static
	{
		BcmBootstrap.registerProductClass(com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJMS.RememberedJMSQueue.class);
	}

	//version tracking
	public static final String COPYRIGHT = 
		 "Licensed Materials - Property of Example Vendor\n\n" +
		 "5724-L62\n\n" +
		 "(C) Copyright Example Vendor 2006" + 
		 " All Rights Reserved.\n\n" +
		 "US Government Users Restricted Rights - Use, duplication or\n" +
		 "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
		 

	public static final String ID = "@(#)90	1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureJMS/RememberedJMSQueue.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:00:13";
	public static final String MAINT = "@(#) 151044,165187";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.captureJMS.RememberedJMSQueue";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.aspectj.captureJMS.RememberedJMSQueue");
	
	/**
	 * Set once from the constructor and returned unchanged by getQueueName; it may be null if the
	 * caller passed null.
	 */
	private String queueName;
	/**
	 * Null until the first getProviderURL call, then "" or the connection's provider name. A null
	 * name from the metadata returns it to null, so the next call looks it up again.
	 */
	private String providerURL;
	
	/**
	 * Weak, so this record does not keep the session alive; it stays null when no session was
	 * given.
	 */
	private WeakReference refToSession;
	
	RememberedJMSQueue(Object queue, String name, RememberedJMSSession rememberedSession) {
		super(queue);
		// The isLogging guard avoids building the three-element argument array when DEBUG_MID
		// tracing is off.
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
				"RememberedJMSQueue(Object queue, String name, RememberedJMSSession rememberedSession)",
				new Object[] { queue,name,rememberedSession });
		}
		queueName = name;
		if (rememberedSession != null) {
			refToSession = new WeakReference(rememberedSession);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
				"RememberedJMSQueue(Object queue, String name, RememberedJMSSession rememberedSession)");
		}
	}
	
	public String getQueueName() {
		return queueName;
	}
	
	/*
	 * @return may be null
	 */
	public RememberedJMSSession getRememberedSession() {
		// Returns null both when no session was given and when the session has been garbage
		// collected.
		if (refToSession != null) {
			return (RememberedJMSSession)refToSession.get();
		}
		return null;
	}
	
	public String getProviderURL() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,"getProviderURL()");
		}
		String returnString = null;
		
		if (providerURL == null) {
			// Assigned "" before the lookup, so a failed lookup is cached as empty and is not
			// retried on every call.
			providerURL = "";
			
			RememberedJMSSession rjs = getRememberedSession();
			if (rjs != null) {
				RememberedJMSConnection rjc = rjs.getRememberedConnection();
				if (rjc != null) {
					providerURL = rjc.getJMSProviderName();
				}
			}
		}
		returnString = providerURL;
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,"getProviderURL()",returnString);
		}
		return returnString;
	}

}
