package example.wshandlers;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.description.OperationDesc;

import java.util.Collections;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.soap.MessageFactoryImpl;

/**
 * Example web service call through WebSphere's web services engine: the client's and the
 * service's JAX-RPC handler chains (the handler class their deployment descriptors name, made
 * and run as a handler chain does) run on the engine's message contexts of a getQuote request
 * and its response, then the client's of one answered by a fault with no correlator header
 * (a service without these handlers).
 */
public class QuoteCall {

	/** The handler of a handler chain: the class named as a handler-class of webservices.xml */
	static Handler handler(String handlerClass) throws Exception {
		HandlerInfo info = new HandlerInfo(Class.forName(handlerClass), Collections.EMPTY_MAP, new QName[0]);
		Handler handler = (Handler) info.getHandlerClass().newInstance();
		handler.init(info);
		return handler;
	}

	static MessageContext context(SOAPMessage message) {
		MessageContext mc = new MessageContext();
		mc.setMessage(message);
		mc.setOperation(new OperationDesc("getQuote", new QName("urn:example:quotes", "getQuote")));
		mc.setWSDLPort(new QName("urn:example:quotes", "QuotePort"));
		mc.getRPCContext().setWSDLTargetNamespace("urn:example:quotes");
		mc.setTransportName("http");
		return mc;
	}

	public static void main(String[] args) throws Exception {
		SOAPMessage request = new MessageFactoryImpl().createMessage();
		request.getSOAPBody().addBodyElement(request.getSOAPPart().getEnvelope().createName("getQuote", "q", "urn:example:quotes")).addTextNode("IBM");
		MessageContext client = context(request);
		MessageContext service = context(request);
		Handler clientChain = handler("com.ibm.tivoli.itcam.webservice.ClientHandler");
		Handler serviceChain = handler("com.ibm.tivoli.itcam.webservice.ServerHandler");
		clientChain.handleRequest(client);
		serviceChain.handleRequest(service);
		SOAPMessage response = new MessageFactoryImpl().createMessage();
		response.getSOAPBody().addBodyElement(response.getSOAPPart().getEnvelope().createName("getQuoteResponse", "q", "urn:example:quotes")).addTextNode("100.00");
		service.setMessage(response);
		client.setMessage(response);
		serviceChain.handleResponse(service);
		clientChain.handleResponse(client);
		System.out.println("getQuote answered " + ((SOAPElement) response.getSOAPBody().getChildElements().next()).getValue() + " through the client and service handler chains");
		client = context(request);
		clientChain.handleRequest(client);
		SOAPMessage fault = new MessageFactoryImpl().createMessage();
		fault.getSOAPBody().addFault().setFaultString("no such symbol");
		client.setMessage(fault);
		clientChain.handleFault(client);
		System.out.println("getQuote answered the fault \"" + fault.getSOAPBody().getFault().getFaultString() + "\" through the client's handler chain");
	}
}
