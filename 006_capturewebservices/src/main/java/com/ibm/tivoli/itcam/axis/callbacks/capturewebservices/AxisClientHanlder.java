/*
 * Adapts Axis client calls to the shared WsClientHanlder logic. Each handle method wraps an Axis
 * MessageContext in an AxisMessageContextWrapper before delegating, and passes any other object to
 * the superclass unchanged. getHelper supplies an AxisContextHelper for a given context, with
 * entry and exit traced at DEBUG_MIN.
 */
package com.ibm.tivoli.itcam.axis.callbacks.capturewebservices;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.webservice.IContextHelper;
import com.ibm.tivoli.itcam.webservice.WsClientHanlder;

import org.apache.axis.MessageContext;

/**
 * The client side of AxisServerHanlder: the Axis client call's message context is wrapped and
 * handed to the shared client handler logic.
 */
public class AxisClientHanlder extends WsClientHanlder {

	private static final String TRACE_LOGGER = "CYN.trc.axis";
	/**
	 * Resolved once when the class loads; getHelper checks the DEBUG_MIN level before each entry
	 * or exit call, so both are skipped when that level is off.
	 */
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
	private static final String CLASS_NAME = AxisClientHanlder.class.getName();

	/**
	 * Shared instance; the class keeps no per-request state in fields.
	 */
	public static final AxisClientHanlder WS_HANDLER = new AxisClientHanlder();

	protected IContextHelper getHelper(Object messageContext) {
		final String methodName = "getHelper(Object messageContext)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, messageContext);

		// A new helper is built on every call around the object as received; nothing is cached.
		IContextHelper helper = new AxisContextHelper(messageContext);

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, helper);

		return helper;
	}

	public boolean handleFault(Object messageContext) {
		// Only an Axis MessageContext is wrapped; instanceof is false for null, so null also
		// reaches the superclass unchanged.
		if (messageContext instanceof MessageContext) {
			return super.handleFault(new AxisMessageContextWrapper((MessageContext) messageContext));
		}
		return super.handleFault(messageContext);
	}

	public boolean handleRequest(Object messageContext) {
		// Same wrapping rule as handleFault.
		if (messageContext instanceof MessageContext) {
			return super.handleRequest(new AxisMessageContextWrapper((MessageContext) messageContext));
		}
		return super.handleRequest(messageContext);
	}

	public boolean handleResponse(Object messageContext) {
		// Same wrapping rule as handleFault.
		if (messageContext instanceof MessageContext) {
			return super.handleResponse(new AxisMessageContextWrapper((MessageContext) messageContext));
		}
		return super.handleResponse(messageContext);
	}
}
