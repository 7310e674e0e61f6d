/*
 * Turns the transaction-tracking events of web service and IIOP calls into INFO trace entries.
 * Each generate method passes its event name, its call values and one byte array (the message or
 * the service context) to event. event checks the system property on every call, builds one line
 * of text and writes it only when INFO tracing is on. The boolean each method returns says whether
 * tracking is enabled, not whether anything was written.
 */
package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DefaultStartupService;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * The transaction-tracking events of web service and IIOP calls. The tracking API is enabled
 * with the system property "am.ttapi.enabled=true"; each event is then written to the trace log
 * (component CYN.trc.dc.serviceprovider.ttapi, level INFO) with its values and the token in hex.
 */
public class ProbeUtilsServiceProvider extends DefaultStartupService implements IProbeUtilsServiceProvider {

	public static final String TRACE_LOGGER = "CYN.trc.dc.serviceprovider.ttapi";
	/**
	 * Fetched once when the class loads and shared by every instance.
	 */
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	public String getServiceProviderName() {
		return IProbeUtilsServiceProvider.class.getName();
	}

	/**
	 * Boolean.getBoolean reads the system property at each call. It is true only for the value
	 * "true", in any case, so an unset or misspelled value turns tracking off.
	 */
	public boolean isTTAPIEnabled() {
		return Boolean.getBoolean("am.ttapi.enabled");
	}

	/**
	 * Returns false when tracking is off and logs nothing. Otherwise it returns true even when
	 * INFO is not logged, so callers learn only that tracking is enabled.
	 */
	private boolean event(String event, Object[] values, byte[] token) {
		if (!isTTAPIEnabled()) {
			return false;
		}
		// Building the line is skipped when INFO would be dropped. values must not be null; every
		// caller here passes an array.
		if (traceLogger.isLogging(LogLevel.INFO)) {
			StringBuffer sb = new StringBuffer(event);
			for (int i = 0; i < values.length; i++) {
				sb.append(' ').append(values[i]);
			}
			sb.append(" token ");
			// Each byte becomes two lowercase hex digits, high nibble first. The 0xf mask removes
			// the sign extension of the shift, so byte -1 gives "ff" and byte 10 gives "0a". A
			// null token leaves nothing after " token ".
			for (int i = 0; token != null && i < token.length; i++) {
				sb.append(Character.forDigit((token[i] >> 4) & 0xf, 16)).append(Character.forDigit(token[i] & 0xf, 16));
			}
			traceLogger.log(LogLevel.INFO, this, event, sb.toString());
		}
		return true;
	}

	public boolean generateWSServerInBoundStart(String requestId, String serviceName, String portName, byte[] message, String endPoint, String operationName, String action) {
		// The values go into the line in the array's order, with endPoint ahead of operationName,
		// not in the parameter order.
		return event("WSServerInBoundStart", new Object[] { requestId, serviceName, portName, endPoint, operationName, action }, message);
	}

	public boolean generateWSServerOutBoundEnd(String requestId, String serviceName, String portName, byte[] message, String endPoint, String operationName, String action) {
		return event("WSServerOutBoundEnd", new Object[] { requestId, serviceName, portName, endPoint, operationName, action }, message);
	}

	public boolean generateWSServerOutBoundFaultEnd(String requestId, String serviceName, String portName, byte[] message, String endPoint, String operationName, String action) {
		return event("WSServerOutBoundFaultEnd", new Object[] { requestId, serviceName, portName, endPoint, operationName, action }, message);
	}

	public boolean generateWSClientOutBoundStart(String attachedTo, String serviceName, String portName, byte[] message, String endPoint) {
		return event("WSClientOutBoundStart", new Object[] { attachedTo, serviceName, portName, endPoint }, message);
	}

	public boolean generateWSClientInBoundEnd(String attachedTo, String serviceName, String portName, byte[] message, String endPoint) {
		return event("WSClientInBoundEnd", new Object[] { attachedTo, serviceName, portName, endPoint }, message);
	}

	public boolean generateWSClientInBoundFaultEnd(String attachedTo, String serviceName, String portName, byte[] message, String endPoint) {
		return event("WSClientInBoundFaultEnd", new Object[] { attachedTo, serviceName, portName, endPoint }, message);
	}

	/**
	 * localCall is boxed so it appears in the line as "true" or "false".
	 */
	public boolean generateIIOPClientOutBoundStart(boolean localCall, String requestId, String operationName, byte[] serviceContext) {
		return event("IIOPClientOutBoundStart", new Object[] { Boolean.valueOf(localCall), requestId, operationName }, serviceContext);
	}

	public boolean generateIIOPClientInBoundEnd(boolean localCall, String requestId, String operationName, byte[] serviceContext) {
		return event("IIOPClientInBoundEnd", new Object[] { Boolean.valueOf(localCall), requestId, operationName }, serviceContext);
	}

	public boolean generateIIOPServerInBoundStart(boolean localCall, String requestId, String operationName, byte[] serviceContext) {
		return event("IIOPServerInBoundStart", new Object[] { Boolean.valueOf(localCall), requestId, operationName }, serviceContext);
	}

	public boolean generateIIOPServerOutBoundEnd(boolean localCall, String requestId, String operationName, byte[] serviceContext) {
		return event("IIOPServerOutBoundEnd", new Object[] { Boolean.valueOf(localCall), requestId, operationName }, serviceContext);
	}
}
