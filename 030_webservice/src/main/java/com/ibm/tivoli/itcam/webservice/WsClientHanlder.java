/*
 * Abstract client-side JAX-RPC handler that reports each outgoing web service call's request,
 * response and fault events through getWSHelper. It carries a text correlator from the request to
 * the matching response or fault. Each public entry point wraps or forwards its argument to an
 * Object overload. That overload does work only when instrumentation is enabled and
 * getCorrelatorId is non-empty. The request path reports the call, starts correlation, converts
 * the native token to text and stores it on both message and context. The response and fault paths
 * end correlation, then read that text back to rebuild the token for the probeUtils event. Every
 * path catches Throwable and returns true, so the JAX-RPC handler chain carries on.
 */
package com.ibm.tivoli.itcam.webservice;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import javax.xml.rpc.handler.MessageContext;

/**
 * The abstract Web Service client-side 
 * MessageHandler for request / response / fault.
 */
public abstract class WsClientHanlder extends WsGenericHandler {

	public static final String COPYRIGHT =
	"Licensed Materials - Property of IBM\n\n" +
	"5724-N95\n\n" +
	"(C) Copyright IBM Corp. 2007, 2008 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	public static final String ID ="@(#)11 1.9 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/WsClientHanlder.java, am_ppe.probe_j2, itcam61_fp5if11, 2010604_FP5IF11 2/17/09 21:42:38";

	public static final String MAINT = "186607,193421,193929";
	
    private static final String TRACE_LOGGER = "CYN.trc.ws.instrument";
    /**
     * Trace logger shared by all instances, created once when the class loads.
     */
    private final static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    private final static String CLASS_NAME = WsClientHanlder.class.getName();


    /**
     * Wraps the raw JAX-RPC context, so the worker overload always receives an
     * IMessageContextWrapper that it can cast and query.
     */
    public boolean handleRequest(MessageContext messageContext) {
    	return handleRequest((Object)new MessageContextWrapper(messageContext));

    }
    
    /**
     * Start measurement and enable cross application correlation for client.
     * @param messageContext message context
     * @return always return <code>true</code>
     */
    public boolean handleRequest(IMessageContextWrapper messageContext) {
    		// The cast to Object selects the worker overload instead of calling this same method
    		// again.
    		return handleRequest((Object)messageContext);
    }
    
    /**
     * Start measurement and enable cross application correlation for client.
     * @param messageContext message context
     * @return always return <code>true</code>
     */
    public boolean handleRequest(Object messageContext) {
    	
    	// Label used only in trace records.
    	final String methodName = "handleRequest(MessageContext messageContext)";
    	
		// Checked once per call so the many debug statements below don't query the logger again.
		boolean debugMin = traceLogger.isLogging(LogLevel.DEBUG_MIN);
	
		if (debugMin)
			traceLogger.entry(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, messageContext);
		try {
		    // Whether supports WS
		    boolean instrument = getWSHelper().isWSInstrumentEnabled();
		
		    if (instrument) {
		    	String id = getWSHelper().getCorrelatorId();
		    	
		    	// A null or empty id skips all reporting and correlation, but the method still
		    	// returns true.
		    	if( id == null || id.length() == 0){
		    		if (debugMin)
		    			traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Doesn't correlate because ID is null or empty.");
		    	} else {
			
				// The cast requires an IMessageContextWrapper. Any other argument throws
				// ClassCastException here, which the outer catch logs. The helper is chosen from
				// the unwrapped runtime context object.
				IContextHelper contextHelper = getHelper(((IMessageContextWrapper)messageContext).getWrappedObject());
				
				// Get basic data of Web Service.
				String portName = contextHelper.getPortName();
				String operationName = contextHelper.getOperationName();
				String url = getWSHelper().getURL(contextHelper);
			
				// Port, operation and URL are read before invokeClientRequest, because they are
				// its arguments.
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Get information of Web Service. PortName:" + portName + ", operationName:" + operationName + ", URL:" + url);
				
			
				// The 'clientRequest' method of native class.
				getWSHelper().invokeClientRequest(portName, operationName, url);

			
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Invoke native clientRequest().");
					

				// Start data collection !
				getWSHelper().startCorrelatorRequest();
				
				// startCorrelatorRequest runs before the token is read, so the token belongs to
				// the request just started.
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Invoke CommandAgent.startGpsRequest().");
				
				
				// The token is turned into text and written to both the outgoing message and the
				// context. The response and fault paths look in the message first and the context
				// second.
				byte [] token = getWSHelper().getNativeCorrelatorToken();
				String correlator = getWSHelper().byteArrayToHexString(token);
				getWSHelper().setCorrelatorToMessage(messageContext, correlator);				
				getWSHelper().setCorrelatorToContext(messageContext, correlator);
		
				
				// The return value is ignored. The inherited probeUtils field is tested next, and
				// the outbound-start event is skipped when it is null or the TT API is disabled.
				getProbeUtilsServiceProvider();
				if (probeUtils != null && probeUtils.isTTAPIEnabled()) {
					String transactionname = null;
					try {
						// Any exception, including a ClassCastException from a non-String
						// property, leaves transactionname null, and the event is still generated.
						transactionname = (String)((IMessageContextWrapper)messageContext).getProperty("Tivoli.KD4.SFID");
					} catch (Exception e) {}
					
				    // The raw token bytes are passed, not the text correlator.
				    probeUtils.generateWSClientOutBoundStart(portName, operationName, url, token, transactionname);
				}
		    	}
				
		    } else {
		    	if (debugMin)
		    		traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Doesn't correlate.");
		    	
		    }
		} catch (Throwable e) {
			// Errors are logged only at ERROR level and never rethrown, so a reporting failure
			// can't break the client call.
			if(traceLogger.isLogging(LogLevel.ERROR))
				traceLogger.exception(LogLevel.ERROR,CLASS_NAME, methodName, e);
		}
		
		if (debugMin)
			traceLogger.exit(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, true);
		
		// Always true, whether or not anything was measured.
		return true;
    }

    public boolean handleResponse(MessageContext messageContext) {
    	// Wraps the raw context in the same way as handleRequest, then delegates to the Object
    	// overload.
    	return handleResponse((Object)new MessageContextWrapper(messageContext));

    }

    /**
     * Stop measurement and disable cross application correlation for client.
     * @param messageContext message context
     * @return always return <code>true</code>
     */
    public boolean handleResponse(IMessageContextWrapper messageContext) {
    	// The cast to Object selects the worker overload and avoids recursion.
    	return handleResponse((Object)messageContext);
    }
    
    /**
     * Stop measurement and disable cross application correlation for client.
     * @param messageContext message context
     * @return always return <code>true</code>
     */
    public boolean handleResponse(Object messageContext) { 

    	// Order is the mirror image of the request path: correlation is ended first, then the call
    	// details are read and clientResponse is reported.
    	final String methodName = "handleResponse(MessageContext messageContext)";
        boolean debugMin = traceLogger.isLogging(LogLevel.DEBUG_MIN);
		
		if (debugMin)
			traceLogger.entry(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, messageContext);
		try {
		    // Whether supports WS
		    boolean instrument = getWSHelper().isWSInstrumentEnabled();

		    if (instrument) {
		    	String id = getWSHelper().getCorrelatorId();
		    	
		    	if( id == null || id.length() == 0){
		    		if (debugMin)
		    			traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Doesn't correlate because ID is null or empty.");
		    	} else {
			
				// Stop data collect !
				getWSHelper().endCorrelatorRequest();
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Invoke CommandAgent.endGpsRequest().");
		
			
				// Same cast requirement as the request path: a non-wrapper argument ends up in the
				// outer catch.
				IContextHelper contextHelper = getHelper(((IMessageContextWrapper)messageContext).getWrappedObject());

				
				// Get basic data of Web Service.
				String portName = contextHelper.getPortName();
				String operationName = contextHelper.getOperationName();
				String url = getWSHelper().getURL(contextHelper);

				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Get information of Web Service. PortName:" + portName + ", operationName:" + operationName + ", URL:" + url);
			
			
				// The 'clientResponse' method of native class.
				getWSHelper().invokeClientResponse(portName, operationName, url);
				
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Invoke native clientResponse().");
					
			
				// As in the request path, the event is emitted only when probeUtils exists and the
				// TT API is enabled.
				getProbeUtilsServiceProvider();
				if (probeUtils != null && probeUtils.isTTAPIEnabled()) {
					
					// The message is tried first and the context second. If neither holds a
					// correlator, the token stays null and the inbound-end event is still sent.
					String correlator = getWSHelper().getCorrelatorFromMessage(messageContext);
					if (correlator == null) {
						correlator = (String)getWSHelper().getCorrelatorFromContext(messageContext);
						
						if (debugMin)
							traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Get correlator from Context, Message contains no correlator.");
					}
					
					byte[] token = null;
					// hexStringToByteArray reverses the byteArrayToHexString encoding done in
					// handleRequest, restoring the original token bytes.
					if (correlator != null)
						token = getWSHelper().hexStringToByteArray(correlator);

					// Read under the same rule as the request path: any failure leaves null.
					String transactionname = null;
					try {
						transactionname = (String)((IMessageContextWrapper)messageContext).getProperty("Tivoli.KD4.SFID");
					} catch (Exception e) {}
					
				    probeUtils.generateWSClientInBoundEnd(portName, operationName, url, token, transactionname);					
				}
		    	}
				
		    } else {
		    	if (debugMin)
		    		traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Doesn't correlate.");
		    	
		    }
		} catch (Throwable e) {
			if(traceLogger.isLogging(LogLevel.ERROR))
				traceLogger.exception(LogLevel.ERROR,CLASS_NAME, methodName, e);
		}
        
		
		if (debugMin)
			traceLogger.exit(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, true);
		
		return true;
    }

    public boolean handleFault(MessageContext messageContext) {
    	// Wraps the raw context and delegates to the Object overload, like the other two entry
    	// points.
    	return handleFault((Object)new MessageContextWrapper(messageContext));
    }
    
    /**
     * Stop measurement and disable cross application correlation for client.
     * @param messageContext message context 
     * @return always return <code>true</code>
     */
    public boolean handleFault(IMessageContextWrapper messageContext) {
    	// The cast to Object selects the worker overload and avoids recursion.
    	return handleFault((Object)messageContext);
    }
    
   /**
     * Stop measurement and disable cross application correlation for client.
     * @param messageContext message context 
     * @return always return <code>true</code>
     */
    public boolean handleFault(Object messageContext) {
    	
    	// Like handleResponse, this ends correlation, but it reports the fault details before the
    	// response.
    	final String methodName = "handleFault(MessageContext messageContext)";
        boolean debugMin = traceLogger.isLogging(LogLevel.DEBUG_MIN);
		
		if (debugMin)
			traceLogger.entry(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, messageContext);
		try {
			

		    // Whether supports WS
		    boolean instrument = getWSHelper().isWSInstrumentEnabled();

		    if (instrument) {
				String id = getWSHelper().getCorrelatorId();
		    	
		    	if( id == null || id.length() == 0){
		    		if (debugMin)
		    			traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Doesn't correlate because ID is null or empty.");
		    	} else {
		    	
		
				// Stop data collect !
				getWSHelper().endCorrelatorRequest();
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Invoke CommandAgent.endGpsRequest().");
			
				// Fault code and string come from the context helper. With
				// WAS50MessageContextHelper, either one may be null after a SOAPException.
				IContextHelper contextHelper = getHelper(((IMessageContextWrapper)messageContext).getWrappedObject());

				
				// Get basic data of Web Service.
				String portName = contextHelper.getPortName();
				String faultCode = contextHelper.getFaultCode();
				String faultString = contextHelper.getFaultString();
						
				
				// After clientFault, clientResponse is also invoked with the operation name and
				// URL, so a faulted call is closed the same way as a normal response.
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Get information of Web Service. PortName:" + portName + ", faultCode:" + faultCode + ", faultString:" + faultString);
			
			
				// The 'clientFault' method of native class.
				getWSHelper().invokeClientFault(portName, faultCode, faultString);
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Invoke native clientFault().");

			
				// The 'clientResponse' method of native class.
				getWSHelper().invokeClientResponse(portName, contextHelper.getOperationName(), getWSHelper().getURL(contextHelper));

				
				if (debugMin)
					traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Invoke native clientResponse().");
					
				
				getProbeUtilsServiceProvider();
				if (probeUtils != null && probeUtils.isTTAPIEnabled()) {
					
					// Same message-then-context correlator lookup as handleResponse, without the
					// fallback trace line.
					String correlator = getWSHelper().getCorrelatorFromMessage(messageContext);
					if (correlator == null)
						correlator = (String)getWSHelper().getCorrelatorFromContext(messageContext);
					byte[] token = null;
					if (correlator != null)
						token = getWSHelper().hexStringToByteArray(correlator);

					String transactionname = null;
					try {
						transactionname = (String)((IMessageContextWrapper)messageContext).getProperty("Tivoli.KD4.SFID");
					} catch (Exception e) {}
					
				    // A null token or transaction name doesn't stop the fault-end event from being
				    // generated.
				    probeUtils.generateWSClientInBoundFaultEnd(portName, faultCode, faultString, token, transactionname);
				}
		    	}
				
		    } else {
		    	if (debugMin)
		    		traceLogger.log(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, "Doesn't correlate.");
		    	
		    }
		} catch (Throwable e) {
			// Any failure, including one inside getFaultString or getFaultCode, is logged here and
			// the handler still returns true.
			if(traceLogger.isLogging(LogLevel.ERROR))
				traceLogger.exception(LogLevel.ERROR,CLASS_NAME, methodName, e);
		}
        
		if (debugMin)
			traceLogger.exit(LogLevel.DEBUG_MIN,CLASS_NAME, methodName, true);
		
		return true;
    }
}
