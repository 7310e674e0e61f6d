/*
 * Supplies the server-side handler with the helper it uses to read a message context, by
 * overriding getHelper from WsServerHanlder. As on the client side, the shared WSHelper is asked
 * for an IContextHelper bound to the given context, with entry and exit traced at DEBUG_MIN.
 */
package com.ibm.tivoli.itcam.webservice;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

public class ServerHandler extends WsServerHanlder  {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
	"\n" +
	"5724-N95\n" +
	"\n" +
	"(C) Copyright IBM Corp. 2007 All Rights Reserved.\n"+
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
	"\n";
    
	public static final String ID = "@(#)36 1.3.1.5 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/ServerHandler.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 13:56:43";

	// Logger and trace initialization
	public static final String TRACE_COMPONENT = "CYN.trc.ws.instrument";
	public static final ITraceLogger TRC_LOGGER = ProxyLogger.getTraceLogger(TRACE_COMPONENT);
	
	/**
	 * Trace records from getHelper name this class rather than an instance.
	 */
	public static final String CLASS_NAME = ServerHandler.class.getName();

	/**
	 * Returns exactly what WSHelper.getContextHelper yields for this context, null included; the
	 * isLogging guards skip the trace calls when DEBUG_MIN tracing is off.
	 */
	protected IContextHelper getHelper(Object messageContext) {
		final String methodName = "getHelper()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, messageContext);
		}
		IContextHelper helper = null;
		WSHelper wsHelper = WSHelper.getHelper();
		helper = wsHelper.getContextHelper (messageContext);
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, helper);
		}
		return helper;
	}
}
