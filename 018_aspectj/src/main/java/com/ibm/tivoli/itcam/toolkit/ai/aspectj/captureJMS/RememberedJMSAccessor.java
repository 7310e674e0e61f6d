/*
 * Records a JMS accessor object with a weak link to the RememberedJMSSession it came from, so the
 * JMS provider name can be found later through that session and its RememberedJMSConnection. The
 * name is looked up once, on the first getProviderURL call, and kept for later calls. Because both
 * links are weak, the session or connection may already be collected by then, and the cached value
 * stays empty.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;

import java.lang.ref.WeakReference;

public class RememberedJMSAccessor   extends RememberedObject {
	static
	{
		BcmBootstrap.registerProductClass(com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJMS.RememberedJMSAccessor.class);
	}

	//version tracking
	public static final String COPYRIGHT = 
		 "Licensed Materials - Property of Example Vendor\n\n" +
		 "5724-L62\n\n" +
		 "(C) Copyright Example Vendor 2004, 2006" + 
		 " All Rights Reserved.\n\n" +
		 "US Government Users Restricted Rights - Use, duplication or\n" +
		 "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
		 

	public static final String ID = "@(#)91	1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureJMS/RememberedJMSAccessor.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:00:11";
	public static final String MAINT = "@(#) 151905,165187";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.captureJMS.RememberedJMSAccessor";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.aspectj.captureJMS.RememberedJMSAccessor");
	
	/**
	 * Null until the first getProviderURL call, then "" or the result of getJMSProviderName. A
	 * null name from the metadata sets it back to null, so the next call tries again.
	 */
	private String providerURL;
	
	/**
	 * Weak, so this object does not keep the session alive; it stays null when the constructor got
	 * no session.
	 */
	private WeakReference refToSession;
	
	RememberedJMSAccessor(Object accessor, RememberedJMSSession rememberedSession) {
		super(accessor);
		// The isLogging guard avoids building the argument array when DEBUG_MID tracing is off.
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
				"RememberedJMSAccessor(Object queue, RememberedJMSSession rememberedSession)",
				new Object[] { accessor, rememberedSession });
		}
		if (rememberedSession != null) {
			refToSession = new WeakReference(rememberedSession);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
				"RememberedJMSAccessor(Object queue, RememberedJMSSession rememberedSession)");
		}
	}
	
	/*
	 * @return may be null
	 */
	public RememberedJMSSession getRememberedSession() {
		// Returns null both when no session was passed in and when the session has been garbage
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
			// Set to "" before the lookup, so a missing session or connection is cached as empty
			// and not looked up again on later calls.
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
