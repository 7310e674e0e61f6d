/*
 * Records a JMS Session with a weak link to the RememberedJMSConnection it belongs to. Queue and
 * accessor records hold weak links to this object, and their getProviderURL follows
 * getRememberedConnection to reach the provider name. Every link in the chain is weak, so these
 * records never keep the session or connection alive.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;

import java.lang.ref.WeakReference;

import javax.jms.Session;

public class RememberedJMSSession   extends RememberedObject {
	static
	{
		BcmBootstrap.registerProductClass(com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJMS.RememberedJMSSession.class);
	}

	//version tracking
	public static final String COPYRIGHT = 
		 "Licensed Materials - Property of Example Vendor\n\n" +
		 "5724-L62\n\n" +
		 "(C) Copyright Example Vendor 2006" + 
		 " All Rights Reserved.\n\n" +
		 "US Government Users Restricted Rights - Use, duplication or\n" +
		 "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
		 

	public static final String ID = "@(#)91	1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureJMS/RememberedJMSSession.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:00:15";
	public static final String MAINT = "@(#) 151044,165187";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.captureJMS.RememberedJMSSession";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.aspectj.captureJMS.RememberedJMSSession");
	
	/**
	 * Stays null when the constructor got no connection. Otherwise it points weakly to the
	 * connection record, which can be collected independently of this session.
	 */
	private WeakReference refToRememberedConnection;
	
	RememberedJMSSession(Session session, RememberedJMSConnection rememberedConnection) {
		super(session);
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
				"RememberedJMSSession(Session session, RememberedJMSConnection rememberedConnection)",
				session,rememberedConnection);
		}
		// Without this guard a null connection would be wrapped, and getRememberedConnection would
		// still return null. The guard only skips creating an empty reference.
		if (rememberedConnection != null) {
			refToRememberedConnection = new WeakReference(rememberedConnection);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
				"RememberedJMSSession(Session session, RememberedJMSConnection rememberedConnection)");
		}
	}
	
	/*
	 * @return may be null
	 */
	public RememberedJMSConnection getRememberedConnection() {
		// Returns null when no connection was given or it has been garbage collected. Callers such
		// as getProviderURL check for null before use.
		if (refToRememberedConnection != null) {
			return (RememberedJMSConnection)refToRememberedConnection.get();
		}
		return null;
	}

}
