package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSConnection;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSSession;

import java.lang.ref.WeakReference;

import javax.jms.Session;

/**
 * Remembers information about a JMS Session: stores the object itself, and a
 * weak reference to the object that created it (usually the JMS Connection).
 * 
 */
public class RememberedJMSSession extends RememberedObject implements
		IRememberedJMSSession {

	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

	public final static String ID = "@(#)72 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJMS/RememberedJMSSession.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/26/08 19:33:36";

	public final static String MAINT = "@(#) 179065,183141";
	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJMS.RememberedJMSSession";
	private static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);

	/**
	 * Weak, so a session's record never keeps its connection's record alive. The connection can
	 * therefore disappear while the session is still in use.
	 */
	private WeakReference refToRememberedConnection;

	// Static initialization to tell the BCM bootstrap the name of this product
	// class.
	static {
		BcmBootstrap.registerProductClass(RememberedJMSSession.class);
	}

	// Standard constructor.
	RememberedJMSSession(Session session, IRememberedJMSConnection rememberedConnection) {
		super(session);

		// The trace arguments are passed only when DEBUG_MID is enabled, so there is no tracing
		// cost otherwise.
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"RememberedJMSSession(Session session, IRememberedJMSConnection rememberedConnection)",
							session,
							rememberedConnection);
		}
		// Create a weak reference to the connection, so that the connection doesn't
		// remain in memory if it is no longer in use.
		if (rememberedConnection != null)
		{
			refToRememberedConnection = new WeakReference(rememberedConnection);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"RememberedJMSSession(Session session, IRememberedJMSConnection rememberedConnection)");
		}
	}

	/**
	 * @return the remembered connection, or null if there is none remembered.
	 */
	public IRememberedJMSConnection getRememberedConnection() {
		// Null means no connection was given at construction; get() may also return null after
		// collection, and RememberedJMSAccessor and RememberedJMSQueue then report an empty
		// provider URL.
		if (refToRememberedConnection != null)
		{
			return ((IRememberedJMSConnection)refToRememberedConnection.get());
		}
		else
		{
			return null;
		}
	}
}
