/*
 * Server-side handler that, on each request, response and fault, gathers port, operation, URL and
 * namespace data through a subclass-supplied IContextHelper and reports it to WSHelper and, when
 * TTAPI is on, to the probe-utilities provider. A correlator travels between the stages:
 * handleRequest reads it from the incoming message as a hex string, stores its byte form in the
 * message context and connects it. handleResponse or handleFault then reads the bytes back from
 * the context, writes the hex form into the outgoing message and completes it. Each stage has
 * three overloads that funnel into the Object version, and every version returns true, so message
 * processing always continues.
 */
package com.ibm.tivoli.itcam.webservice;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import javax.xml.rpc.handler.MessageContext;

/**
 * Handler for WebService Server.
 * Assume that WebService's context support correlatorID.
 */
public abstract class WsServerHanlder extends WsGenericHandler {

	/** Copyright */
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n" +
	                                "5724-N95\n\n" + 
	                                "(C) Copyright Example Corp. 2007,2008 All Rights Reserved.\n\n" + 
	                                "US Government Users Restricted Rights - Use, duplication or\n" + 
	                                "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	/** ID */
	public static final String ID = "@(#)13 1.10 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/WsServerHanlder.java, am_ppe.probe_j2, itcam61_fp5if11, 2010604_FP5IF11 10/31/09 11:23:58"; //$NON-NLS-1$
	
	/** Maintenance */
	public static final String MAINT = "186607,193421,193929,204227"; //$NON-NLS-1$
	
	private static final String TRACE_LOGGER = "CYN.trc.ws.instrument";
	/**
	 * The DEBUG_MIN level is checked once per call into debugMin, so every trace line within one
	 * call follows the level seen at entry; the ERROR level is checked separately when an
	 * exception is caught.
	 */
	private static final ITraceLogger traceLogger = 
		ProxyLogger.getTraceLogger(TRACE_LOGGER);
	/**
	 * Same ordering as in the parent: this initializer runs while wsServerHanlderClass is still
	 * null, loads the class and caches it, and the declaration below keeps that value.
	 */
	private static final String CLASS_NAME = 
		((WsServerHanlder.wsServerHanlderClass == null) ? (WsServerHanlder.wsServerHanlderClass = classForName("com.ibm.tivoli.itcam.webservice.WsServerHanlder")) : WsServerHanlder.wsServerHanlderClass).getName();
	private static Class wsServerHanlderClass;
	
	/* (non-Javadoc)
	 * @see javax.xml.rpc.handler.GenericHandler#handleRequest(javax.xml.rpc.handler.MessageContext)
	 */
	public boolean handleRequest(MessageContext context) {
		// The cast to Object picks the handleRequest(Object) overload, where the shared logic
		// lives.
		return handleRequest((Object)new MessageContextWrapper(context));
	}

	public boolean handleRequest(IMessageContextWrapper context) {
		return handleRequest((Object)context);
	}
	
	public boolean handleRequest(Object context) {
		String methodName = "handleRequest(MessageContext messageContext)";
		
		boolean debugMin = traceLogger.isLogging(LogLevel.DEBUG_MIN);
		if (debugMin) traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, context);
		
		try {
			// Two gates apply: instrumentation must be enabled and the correlator ID must be
			// non-null and non-empty; otherwise only a debug line is written and the method still
			// returns true.
			if (getWSHelper().isWSInstrumentEnabled()) {
				String correlatorId = getWSHelper().getCorrelatorId();
				if (correlatorId != null && correlatorId.length() != 0) {
					// Get correlator from message
					String correlator = getWSHelper().getCorrelatorFromMessage(context);
					byte[] correlatorArray = null;
					if (correlator != null) {					
						// Transform to byte array
						correlatorArray = getWSHelper().hexStringToByteArray(correlator);
						
						// Set CorrelatorId to MessageContext
						getWSHelper().setCorrelatorToContext(context, correlatorArray);
					}
	
					if (correlatorArray == null) {
						if (debugMin) {
							traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "GPS token of WebService Instrument is null.");
						}
					}
			
					IContextHelper helper = null;
					// Get URL
					if(context instanceof IMessageContextWrapper)
					{
						helper = getHelper(((IMessageContextWrapper)context).getWrappedObject());
					}
					else
					{
						helper = getHelper(context);
					}
					
					String portName = helper.getPortName();
					String operationName = helper.getOperationName();
					String url = getWSHelper().getURL(helper);
					String portNameSpace = helper.getPortNameSpace();
					String operationNameSpace = helper.getOperationNameSpace();
					
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Get information of Web Service. PortName:"+portName+", operationName:"+operationName+", URL:"+url);
					}
		
					// The provider request is reported before the correlator is connected, and
					// whether or not a correlator was found.
					getWSHelper().invokeProviderRequest(portName, operationName, url);
		
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Invoke native providerRequest().");
					}
		
					// Connect Correlator
					if (correlatorArray != null) {
						// The token int comes from the same byte array that handleResponse or
						// handleFault later reads back from the context, so connect here and
						// complete there both work on a value derived from those bytes.
						int tokenValue = getWSHelper().getTokenInt(correlatorArray);
		
						getWSHelper().connectCorrelatorRequest(tokenValue);
		
						if (debugMin) {
							traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Invoke CommandAgent.connectGpsRequest(" + tokenValue + ").");
						}
					}
					// Called for its side effect of filling the static probeUtils when the
					// class-load lookup gave null; the field, not the return value, is tested
					// next.
					getProbeUtilsServiceProvider();
					if(probeUtils != null && probeUtils.isTTAPIEnabled())
					{
						String sfidValue = null;
						try{
							// The cast throws ClassCastException when context is not an
							// IMessageContextWrapper; the catch swallows it, along with any
							// exception from the lookup, and sfidValue stays null.
							sfidValue =  (String)((IMessageContextWrapper)context).getProperty(SOA_SFID_PROP_NAME); 
						}
						catch(Exception e)
						{
							//ignore it
						}
						probeUtils.generateWSServerInBoundStart(portName, operationName, url, correlatorArray, sfidValue, portNameSpace, operationNameSpace);
					}
				} else{
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Doesn't correlate because ID is null or empty.");
					}
				}
			} else {		
				if (debugMin) {
					traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Doesn't correlate.");
				}
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, CLASS_NAME, methodName, t);
			}
		}
		if (debugMin) traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, true);
			
		
		// Always true, so the handler chain never stops because of this handler.
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.xml.rpc.handler.GenericHandler#handleResponse(javax.xml.rpc.handler.MessageContext)
	 */
	public boolean handleResponse(MessageContext context) {
		return handleResponse((Object)new MessageContextWrapper(context));
	}

	public boolean handleResponse(IMessageContextWrapper context) {
		return handleResponse((Object)context);
	}
	
	public boolean handleResponse(Object context) {
		String methodName = "handleResponse(MessageContext messageContext)";
		
		boolean debugMin = traceLogger.isLogging(LogLevel.DEBUG_MIN);
		if (debugMin) traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, context);
		
		try {
			if (getWSHelper().isWSInstrumentEnabled()) {
				String correlatorId = getWSHelper().getCorrelatorId();
				if (correlatorId != null && correlatorId.length() != 0) {
					
					// Reads back the value handleRequest passed to setCorrelatorToContext; when
					// that request found no correlator, this is null and both the message write
					// and the completion are skipped.
					byte[] correlatorArray = (byte[])getWSHelper().getCorrelatorFromContext(context);
					if (correlatorArray == null) {
						if (debugMin) {
							traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "GPS token of WebService Instrument is null.");
						}
					}else{
						String correlator = getWSHelper().byteArrayToHexString(correlatorArray);
						
						// Set correlator to message
						getWSHelper().setCorrelatorToMessage(context, correlator);
												
						// disconnect Correlator
						int tokenValue = getWSHelper().getTokenInt(correlatorArray);
		
						// Paired with connectCorrelatorRequest in handleRequest; it runs only when
						// a correlator byte array came back from the context.
						getWSHelper().completeCorrelatorRequest(tokenValue);
		
						if (debugMin) {
							traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Invoke CommandAgent.completeGpsRequest(" + tokenValue + ").");
						}
					}
		
					IContextHelper helper = null;
					// Get URL
					if(context instanceof IMessageContextWrapper)
					{
						helper = getHelper(((IMessageContextWrapper)context).getWrappedObject());
					}
					else
					{
						helper = getHelper(context);
					}
					String portName = helper.getPortName();
					String operationName = helper.getOperationName();
					String url = getWSHelper().getURL(helper);
					String portNameSpace = helper.getPortNameSpace();
					String operationNameSpace = helper.getOperationNameSpace();
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Get information of Web Service. PortName:"+portName+", operationName:"+operationName+", URL:"+url);
					}
		
					// Unlike in handleRequest, the provider call comes after the correlator is
					// completed.
					getWSHelper().invokeProviderResponse(portName, operationName, url);
		
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Invoke native providerResponse().");
					}
					getProbeUtilsServiceProvider();
					if(probeUtils != null && probeUtils.isTTAPIEnabled())
					{
						String sfidValue = null;
						try{
							sfidValue =  (String)((IMessageContextWrapper)context).getProperty(SOA_SFID_PROP_NAME); 
						}
						catch(Exception e)
						{
							//ignore it
						}
						// correlatorArray may be null here when none was found in the context; it
						// is passed through as is.
						probeUtils.generateWSServerOutBoundEnd(portName, operationName, url, correlatorArray, sfidValue, portNameSpace, operationNameSpace);
					}
				} else{
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Doesn't correlate because ID is null or empty.");
					}
				}
			} else {		
				if (debugMin) {
					traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Doesn't correlate.");
				}
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, CLASS_NAME, methodName, t);
			}
		}
		
		if (debugMin) traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, true);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.xml.rpc.handler.GenericHandler#handleFault(javax.xml.rpc.handler.MessageContext)
	 */
	public boolean handleFault(MessageContext context) {
		return handleFault((Object)new MessageContextWrapper(context));
	}
	
	public boolean handleFault(IMessageContextWrapper context) {
		return handleFault((Object)context);
	}
	
	public boolean handleFault(Object context) {
		String methodName = "handleFault(MessageContext messageContext)";
		
		boolean debugMin = traceLogger.isLogging(LogLevel.DEBUG_MIN);
		if (debugMin) traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, context);
		
		try {
			if (getWSHelper().isWSInstrumentEnabled()) {
				String correlatorId = getWSHelper().getCorrelatorId();
				if (correlatorId != null && correlatorId.length() != 0) {
					
					// Same correlator handling as in handleResponse, so a fault, like a response,
					// writes the correlator to the outgoing message and completes the one
					// connected in handleRequest.
					byte[] correlatorArray = (byte[])getWSHelper().getCorrelatorFromContext(context);
					if (correlatorArray == null) {
						if (debugMin) {
							traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "GPS token of WebService Instrument is null.");
						}
					}else{
						String correlator = getWSHelper().byteArrayToHexString(correlatorArray);
						
						// Set correlator to message
						getWSHelper().setCorrelatorToMessage(context, correlator);
												
						// disconnect Correlator
						int tokenValue = getWSHelper().getTokenInt(correlatorArray);
		
						getWSHelper().completeCorrelatorRequest(tokenValue);
		
						if (debugMin) {
							traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Invoke CommandAgent.completeGpsRequest(" + tokenValue + ").");
						}
					}
					
		
					IContextHelper helper = null;
					// Get URL
					if(context instanceof IMessageContextWrapper)
					{
						helper = getHelper(((IMessageContextWrapper)context).getWrappedObject());
					}
					else
					{
						helper = getHelper(context);
					}
					String portName = helper.getPortName();				
					// Fault code and fault string come from the helper here; the operation name
					// and URL are fetched only later, inline in the response call.
					String faultCode = helper.getFaultCode();									
					String faultString = helper.getFaultString();	
					String portNameSpace = helper.getPortNameSpace();
					String operationNameSpace = helper.getOperationNameSpace();
					
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Get information of Web Service. PortName:"+portName+", faultCode:"+faultCode+", faultString:"+faultString);
					}
		
					// A fault is reported to the provider twice: first as a fault, then as a
					// response with the operation name and URL.
					getWSHelper().invokeProviderFault(portName, faultCode, faultString);
		
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Invoke native providerFault().");
					}
		
					// Invoke Provider Response
					getWSHelper().invokeProviderResponse(portName, helper.getOperationName(), getWSHelper().getURL(helper));
		
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Invoke native providerResponse().");
					}
					getProbeUtilsServiceProvider();
					if(probeUtils != null && probeUtils.isTTAPIEnabled())
					{
						String sfidValue = null;
						try{
							sfidValue =  (String)((IMessageContextWrapper)context).getProperty(SOA_SFID_PROP_NAME); 
						}
						catch(Exception e)
						{
							//ignore it
						}
						// The fault end event receives the fault code and fault string in the
						// positions where the other two events take the operation name and URL.
						probeUtils.generateWSServerOutBoundFaultEnd(portName, faultCode, faultString, correlatorArray, sfidValue, portNameSpace, operationNameSpace);
					}
				} else{
					if (debugMin) {
						traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Doesn't correlate because ID is null or empty.");
					}
				}
			} else {		
				if (debugMin) {
					traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Doesn't correlate.");
				}
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, CLASS_NAME, methodName, t);
			}
		}
		
		if (debugMin) traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, true);
		
		return true;
	}

	/**
	 * Declared again with the same body as in WsGenericHandler; as a static method it hides the
	 * parent's rather than overriding it, and the CLASS_NAME initializer uses this one.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
