package com.ibm.tivoli.itcam.webservice;

import com.ibm.tivoli.itcam.dc.serviceprovider.ICommandAgentServiceProvider;
import com.ibm.tivoli.itcam.dc.serviceprovider.IProbeSystemServiceProvider;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * The shared helper of the web service handlers: whether the probe instruments web services, the
 * correlator carried in a SOAP header of the message and kept in a property of the message
 * context, its hex form, the command agent's correlator requests and the probe system's
 * provider/client notifications.
 */
public class WSHelper {

	public static final String TRACE_COMPONENT = "CYN.trc.ws.instrument";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	/** The SOAP header element that carries the correlator as a hex string */
	public static final QName CORRELATOR_HEADER = new QName("urn:com.ibm.tivoli.itcam.webservice", "Correlator", "cyn");

	/** The message context property that keeps the correlator of the running call */
	public static final String CORRELATOR_PROPERTY = "com.ibm.tivoli.itcam.webservice.correlator";

	private static final WSHelper helper = new WSHelper();

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static WSHelper getHelper() {
		return helper;
	}

	private IProbeSystemServiceProvider getProbeSystem() {
		return (IProbeSystemServiceProvider) BcmBootstrap.getBcmBootstrap().obtainServiceProvider(IProbeSystemServiceProvider.class.getName());
	}

	private ICommandAgentServiceProvider getCommandAgent() {
		return (ICommandAgentServiceProvider) BcmBootstrap.getBcmBootstrap().obtainServiceProvider(ICommandAgentServiceProvider.class.getName());
	}

	/**
	 * True when the probe system is there and enabled
	 */
	public boolean isWSInstrumentEnabled() {
		IProbeSystemServiceProvider probeSystem = getProbeSystem();
		return probeSystem != null && probeSystem.isServiceProviderEnabled() && probeSystem.isProbeEnabled();
	}

	/**
	 * The command agent ID; without one nothing is correlated
	 */
	public String getCorrelatorId() {
		IProbeSystemServiceProvider probeSystem = getProbeSystem();
		return probeSystem == null ? null : probeSystem.getCommandAgentId();
	}

	private static Object unwrap(Object context) {
		return context instanceof IMessageContextWrapper ? ((IMessageContextWrapper) context).getWrappedObject() : context;
	}

	private static SOAPMessage getMessage(Object context) {
		Object mc = unwrap(context);
		return mc instanceof SOAPMessageContext ? ((SOAPMessageContext) mc).getMessage() : null;
	}

	/**
	 * The correlator of the SOAP header of the context's current message, or null
	 */
	public String getCorrelatorFromMessage(Object context) {
		try {
			SOAPMessage message = getMessage(context);
			SOAPHeader header = message == null ? null : message.getSOAPHeader();
			if (header != null) {
				for (Iterator it = header.examineAllHeaderElements(); it.hasNext();) {
					SOAPHeaderElement element = (SOAPHeaderElement) it.next();
					if (CORRELATOR_HEADER.getLocalPart().equals(element.getElementName().getLocalName())
						&& CORRELATOR_HEADER.getNamespaceURI().equals(element.getElementName().getURI())) {
						String value = element.getValue();
						return value == null || value.length() == 0 ? null : value;
					}
				}
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "getCorrelatorFromMessage(Object context)", t);
		}
		return null;
	}

	/**
	 * Writes the correlator into a SOAP header of the context's current message, replacing one
	 * there already
	 */
	public void setCorrelatorToMessage(Object context, String correlator) {
		try {
			SOAPMessage message = getMessage(context);
			if (message == null || correlator == null) {
				return;
			}
			SOAPHeader header = message.getSOAPHeader();
			if (header == null) {
				header = message.getSOAPPart().getEnvelope().addHeader();
			}
			for (Iterator it = header.examineAllHeaderElements(); it.hasNext();) {
				SOAPHeaderElement element = (SOAPHeaderElement) it.next();
				if (CORRELATOR_HEADER.getLocalPart().equals(element.getElementName().getLocalName())
					&& CORRELATOR_HEADER.getNamespaceURI().equals(element.getElementName().getURI())) {
					element.detachNode();
					break;
				}
			}
			SOAPElement element = header.addHeaderElement(message.getSOAPPart().getEnvelope().createName(
				CORRELATOR_HEADER.getLocalPart(), CORRELATOR_HEADER.getPrefix(), CORRELATOR_HEADER.getNamespaceURI()));
			element.addTextNode(correlator);
			message.saveChanges();
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "setCorrelatorToMessage(Object context, String correlator)", t);
		}
	}

	/**
	 * The correlator kept in the message context (bytes on the provider side, the hex string on
	 * the client side), or null
	 */
	public Object getCorrelatorFromContext(Object context) {
		if (context instanceof IMessageContextWrapper) {
			return ((IMessageContextWrapper) context).getProperty(CORRELATOR_PROPERTY);
		}
		if (context instanceof MessageContext) {
			return ((MessageContext) context).getProperty(CORRELATOR_PROPERTY);
		}
		return null;
	}

	public void setCorrelatorToContext(Object context, Object correlator) {
		if (context instanceof IMessageContextWrapper) {
			((IMessageContextWrapper) context).setProperty(CORRELATOR_PROPERTY, correlator);
		} else if (context instanceof MessageContext) {
			((MessageContext) context).setProperty(CORRELATOR_PROPERTY, correlator);
		}
	}

	/**
	 * Two hex digits a byte; null for null or a string of odd length or with a non hex digit
	 */
	public byte[] hexStringToByteArray(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	public String byteArrayToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * The token's first four bytes, big endian (the thread ID the command agent connects)
	 */
	public int getTokenInt(byte[] token) {
		int value = 0;
		for (int i = 0; i < 4 && token != null && i < token.length; i++) {
			value = (value << 8) | (token[i] & 0xff);
		}
		return value;
	}

	public byte[] getNativeCorrelatorToken() {
		ICommandAgentServiceProvider agent = getCommandAgent();
		return agent == null ? null : agent.getNativeGpsToken();
	}

	public void startCorrelatorRequest() {
		ICommandAgentServiceProvider agent = getCommandAgent();
		if (agent != null) agent.startGpsRequest();
	}

	public void connectCorrelatorRequest(int tokenValue) {
		ICommandAgentServiceProvider agent = getCommandAgent();
		if (agent != null) agent.connectGpsRequest(tokenValue);
	}

	public void completeCorrelatorRequest(int tokenValue) {
		ICommandAgentServiceProvider agent = getCommandAgent();
		if (agent != null) agent.completeGpsRequest(tokenValue);
	}

	public void endCorrelatorRequest() {
		ICommandAgentServiceProvider agent = getCommandAgent();
		if (agent != null) agent.endGpsRequest();
	}

	/**
	 * The service's URL: its target namespace, or "(unknown)"
	 */
	public String getURL(IContextHelper contextHelper) {
		String url = contextHelper == null ? null : contextHelper.getTargetNameSpace();
		return url == null ? IContextHelper.UNKNOWN : url;
	}

	public void invokeProviderRequest(String portName, String operationName, String url) {
		IProbeSystemServiceProvider probeSystem = getProbeSystem();
		if (probeSystem != null) probeSystem.wsHelperProviderRequest(url, portName, operationName);
	}

	public void invokeProviderResponse(String portName, String operationName, String url) {
		IProbeSystemServiceProvider probeSystem = getProbeSystem();
		if (probeSystem != null) probeSystem.wsHelperProviderResponse(url, portName, operationName);
	}

	public void invokeProviderFault(String portName, String faultCode, String faultString) {
		IProbeSystemServiceProvider probeSystem = getProbeSystem();
		if (probeSystem != null) probeSystem.wsHelperProviderFault(faultString, portName, faultCode);
	}

	public void invokeClientRequest(String portName, String operationName, String url) {
		IProbeSystemServiceProvider probeSystem = getProbeSystem();
		if (probeSystem != null) probeSystem.wsHelperClientRequest(url, portName, operationName);
	}

	public void invokeClientResponse(String portName, String operationName, String url) {
		IProbeSystemServiceProvider probeSystem = getProbeSystem();
		if (probeSystem != null) probeSystem.wsHelperClientResponse(url, portName, operationName);
	}

	public void invokeClientFault(String portName, String faultCode, String faultString) {
		IProbeSystemServiceProvider probeSystem = getProbeSystem();
		if (probeSystem != null) probeSystem.wsHelperClientFault(faultString, portName, faultCode);
	}

	/**
	 * The context helper for a WebSphere message context: MessageContextHelper when the engine
	 * knows the WSDL operation (getWSDLOperation), else the 5.0 engine's WAS50MessageContextHelper
	 */
	public IContextHelper getContextHelper(Object messageContext) {
		Object mc = unwrap(messageContext);
		IContextHelper contextHelper;
		try {
			mc.getClass().getMethod("getWSDLOperation", new Class[0]);
			contextHelper = new MessageContextHelper();
		} catch (NoSuchMethodException e) {
			contextHelper = new WAS50MessageContextHelper();
		}
		contextHelper.init(mc);
		return contextHelper;
	}
}
