/*
 * Reads operation, port, namespace, parameter, transport and fault details from a web services
 * engine MessageContext for the instrumentation handlers. init must run first: it stores the
 * context in mc and, where the runtime offers it, the RPCContext in rpcc. Operation and port names
 * come from mc and fall back to UNKNOWN. The two namespace getters read rpcc through a chain of
 * fallbacks ending in "UNKNOWN_NAMESPACE". The fault getters walk the SOAP message down to its
 * fault element.
 */
package com.ibm.tivoli.itcam.webservice;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.wsspi.webservices.rpc.handler.RPCContext;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPPart;

public class MessageContextHelper implements IContextHelper {

	/**
	 * copy right string
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
	"\n" +
	"\n"+
	"(C) Copyright IBM Corp. 2005 All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
	"\n"+
	"@(#)77   1.3   ppe.probe/src/java/com/welnomex/webservice/MessageContextHelper.java, am_ppe.probe, itcam6 6/14/06 05:31:26\n";

	private static final String copyright =
		"(c) 2002 Welnomex Systems Corp.\n" + "All Rights Reserved\n";

	public static final String ID = "@(#)35 1.6 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/MessageContextHelper.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 10/31/09 11:21:01";

	/**
	 * Set only by init; getParameters, getTargetNameSpace, getTransport and both fault getters
	 * read it without a null check, so init has to run before them.
	 */
	private MessageContext mc = null;

	/**
	 * Stays null when init catches NoSuchMethodError, in which case both namespace getters return
	 * "UNKNOWN_NAMESPACE".
	 */
	private RPCContext rpcc = null;

	//Logger and msg initialization
	public static final String MSGS_COMPONENT = "CYN.msg.ws.instrument";
		
	// Logger and trace initialization
    public static final String TRACE_COMPONENT = "CYN.trc.ws.instrument";
    public static final ITraceLogger TRC_LOGGER = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	public MessageContextHelper() {
		super();
		final String method = "MessageContextHelper()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method );
		}
	}

	public void init(Object wsmc) {
		final String method = "init(SOAPMessageContext wsmc)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, method );
		}
		// init takes Object to match the interface; any context of another type makes this cast
		// throw ClassCastException.
		mc = (MessageContext)wsmc;
		  try {
		    // NoSuchMethodError is the linkage error raised when the runtime's MessageContext
		    // lacks getRPCContext; catching it lets init finish with rpcc left null.
		    rpcc = mc.getRPCContext();
		  } catch (NoSuchMethodError nsme) {
			  // runtime without getRPCContext(); namespaces fall back to unknown
			  TRC_LOGGER.exception(LogLevel.DEBUG_MIN, this, method, nsme);
		  }
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method );
		}

	}

	public String getOperationName() {
		String result = UNKNOWN;
		String METHOD_NAME = "getOperationName()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD_NAME );
		}
		// Any Throwable is traced at ERROR and mapped to UNKNOWN, and a null operation is mapped
		// to UNKNOWN below, so this method never returns null.
		try {
			if (mc != null) {
				result = mc.getWSDLOperation();
			}
		} catch (Throwable t) {
			result = UNKNOWN;
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD_NAME, t);
		}
		if (result == null){
			result = UNKNOWN;
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD_NAME );
		}
		return result;
	}

	/**
	 * Only the local part of the port QName is returned: a port with namespace "urn:quotes" and
	 * local part "QuotePort" yields "QuotePort". A null mc, a null port or any Throwable gives
	 * UNKNOWN.
	 */
	public String getPortName() {
		String METHOD_NAME = "getPortName()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD_NAME );
		}
		String result = UNKNOWN;
		try {
			QName portName = null;
			if (mc != null) {
				portName = mc.getWSDLPort();
				if (portName != null){
					result = portName.getLocalPart();
				}
			}
		} catch (Throwable t) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD_NAME, t);
			result = UNKNOWN;
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD_NAME );
		}
		return result  ;
	}

	/**
	 * Maps each parameter QName to its local part in the same order, so local parts "symbol" and
	 * "date" give {"symbol", "date"}. A null list from mc gives null, and an empty one gives an
	 * empty array.
	 */
	public String[] getParameters() {
		final String method = "getParameters()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, method );
		}
		String sNames[] = null;
		QName names[] = mc.getWSDLParameters();
		if (names != null) {
			sNames = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				sNames[i] = names[i].getLocalPart();
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method, sNames  );
		}
		return sNames;
	}

	public String getTargetNameSpace() {
		final String method = "getTargetNameSpace()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method );
		}
		// The value passes through unchanged, without the UNKNOWN substitution that the name
		// getters apply.
		return mc.getWSDLTargetNamespace();
	}

	/**
	 * Tries three sources in turn, moving on whenever the last one gave null or an empty string:
	 * the port type namespace, then the port namespace, then the target namespace. For example, an
	 * empty port type namespace and a port namespace of "urn:quotes" give "urn:quotes". An empty
	 * target namespace still passes through, because the final check replaces only null.
	 */
	public String getOperationNameSpace() {
		String METHOD_NAME = "getOperationNamespace()";
		String result = null;
		try {
			if (rpcc != null) {
				QName portType = rpcc.getWSDLPortType();
				if (portType != null) {
					result = portType.getNamespaceURI();
				}
				if (result == null || result.length() == 0) {
					QName port = rpcc.getWSDLPort();
					if (port != null) {
						result = port.getNamespaceURI();
					}
				}
				if (result == null || result.length() == 0) {
					result = rpcc.getWSDLTargetNamespace();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			System.out.println ("Caught an exception extracting the operation namespace." + t );
			result = "UNKNOWN_NAMESPACE";
		}
		// This also covers the case where rpcc was never set.
		if (result == null){
			System.out.println ("Operation namespace was found to be null, returning UNKNOWN_NAMESPACE.") ;
			result = "UNKNOWN_NAMESPACE";
		}
		return result;
	}

	/**
	 * Same chain as getOperationNameSpace but without the port type step. Throwables are mapped to
	 * "UNKNOWN_NAMESPACE" without any trace or console output.
	 */
	public String getPortNameSpace() {
		String METHOD_NAME = "getPortNamespace()";
		String result = null;
		try {
			if (rpcc != null) {
				QName port = rpcc.getWSDLPort();
				if (port != null) {
					result = port.getNamespaceURI();
				}
				if (result == null || result.length() == 0) {
					result = rpcc.getWSDLTargetNamespace();
				}
			}
		} catch (Throwable t) {
			result = "UNKNOWN_NAMESPACE";
		}
		if (result == null){
			result = "UNKNOWN_NAMESPACE";
		}
		return result;
	}

	public String getTransport() {
		final String method = "getTransport()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method );
		}

		// Returns mc's transport name unchanged.
		return mc.getTransportName();
	}

	public String getFaultString() {
		String METHOD_NAME = "getFaultString()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD_NAME );
		}
		String falutString = null;
		try{
			// The path runs from the SOAP part to the envelope, the body and then its fault
			// element. Only SOAPException is caught; it is traced at ERROR and the method returns
			// null.
			SOAPPart part = mc.getMessage().getSOAPPart();
			SOAPEnvelope envelope = part.getEnvelope();
			SOAPBody body = envelope.getBody();
			SOAPFault fault = body.getFault();
			falutString = fault.getFaultString();
		}catch(SOAPException e){
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD_NAME, e);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD_NAME );
		}
		return falutString;
	}

	public String getFaultCode() {
		String METHOD_NAME = "getFaultCode()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD_NAME );
		}
		String faultCode = null;
        try{
            // Takes the same path as getFaultString but reads the fault code; a SOAPException is
            // traced and null is returned.
            SOAPPart part = mc.getMessage().getSOAPPart();
            SOAPEnvelope envelope = part.getEnvelope();
            SOAPBody body = envelope.getBody();
            SOAPFault fault = body.getFault();
            faultCode= fault.getFaultCode();
        }catch(SOAPException e){
        	TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD_NAME, e);
        }
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD_NAME );
		}
		return faultCode;
	}

}
