/*
 * Drives ClientHandler and ServerHandler by hand on message contexts built by context, in the
 * order a call passes them: client request, server request, server response, client response. The
 * first test checks that the server reads back, as bytes, the correlator the client wrote into the
 * shared SOAP message, and that two transactions are recorded with the provider first. It also
 * checks that a server fault ends with status 2. The second test replaces the static
 * WsGenericHandler.probeUtils with a provider that collects the byte arrays given to the outbound
 * start and the fault end, and expects equal arrays. That replacement is still in place after the
 * test.
 */
package com.ibm.tivoli.itcam.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.tivoli.itcam.dc.serviceprovider.ProbeUtilsServiceProvider;
import com.ibm.tivoli.itcam.dc.serviceprovider.ServiceProviders;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;
import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.description.OperationDesc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.soap.MessageFactoryImpl;
import org.junit.Test;

/**
 * The JAX-RPC handlers of the WebSphere handler chain on the web services engine's message
 * context stand-in: the client handler puts its correlator into a SOAP header of the request, the
 * server handler connects to it, and both calls reach the aspect manager with the WSDL port,
 * operation and target namespace; a fault stops the provider's call as failed. With transaction
 * tracking on, a client's fault without a correlator header ends the token its start sent.
 */
public class WebSphereHandlersTest {

	/**
	 * Every context names the same getQuote operation and target namespace, which the transactions
	 * carry as Operation and Service. The port argument is the WSDL port local name, recorded as
	 * Port.
	 */
	private static MessageContext context(SOAPMessage message, String port) {
		MessageContext mc = new MessageContext();
		mc.setMessage(message);
		mc.setOperation(new OperationDesc("getQuote", new QName("urn:example:quotes", "getQuote")));
		mc.setWSDLPort(new QName("urn:example:quotes", port));
		mc.getRPCContext().setWSDLTargetNamespace("urn:example:quotes");
		mc.setTransportName("http");
		return mc;
	}

	@Test
	public void aCallIsCorrelatedAndRecordedOnBothSides() throws Exception {
		// Called at the start of each test, so either test can run on its own.
		ServiceProviders.register();
		RecordedTransactions.mask("WEBSERVICES");
		SOAPMessage request = new MessageFactoryImpl().createMessage();
		MessageContext client = context(request, "QuotePort");
		// Client and server share one SOAPMessage, so the header the client adds is exactly what
		// the server reads, without any transport in between.
		MessageContext server = context(request, "QuotePort");
		ClientHandler clientHandler = new ClientHandler();
		ServerHandler serverHandler = new ServerHandler();

		int from = RecordedTransactions.count();
		clientHandler.handleRequest((javax.xml.rpc.handler.MessageContext) client);
		// The helper returns the correlator as a hex string, while the server keeps raw bytes
		// under CORRELATOR_PROPERTY. byteArrayToHexString brings those bytes into the same form
		// for the comparison.
		String sent = WSHelper.getHelper().getCorrelatorFromMessage(client);
		assertNotNull("the client put its correlator into the request", sent);
		serverHandler.handleRequest((javax.xml.rpc.handler.MessageContext) server);
		assertEquals(sent, WSHelper.getHelper().byteArrayToHexString(
			(byte[]) server.getProperty(WSHelper.CORRELATOR_PROPERTY)));
		serverHandler.handleResponse((javax.xml.rpc.handler.MessageContext) server);
		clientHandler.handleResponse((javax.xml.rpc.handler.MessageContext) client);

		// The provider is expected first even though the client started first. This matches
		// recording at the end of a call, because the server response is handled before the client
		// response.
		List trans = RecordedTransactions.since(from);
		assertEquals(trans.toString(), 2, trans.size());
		RecordedTransaction provider = (RecordedTransaction) trans.get(0);
		RecordedTransaction consumer = (RecordedTransaction) trans.get(1);
		assertEquals("WSProviderRequest", provider.transactionName);
		assertEquals("QuotePort", provider.getContextValue("Port"));
		assertEquals("getQuote", provider.getContextValue("Operation"));
		assertEquals("urn:example:quotes", provider.getContextValue("Service"));
		assertEquals(0, provider.status);
		assertEquals("WSClientRequest", consumer.transactionName);
		assertEquals("QuotePort", consumer.getContextValue("Port"));

		from = RecordedTransactions.count();
		SOAPMessage faulty = new MessageFactoryImpl().createMessage();
		faulty.getSOAPBody().addFault().setFaultString("no such symbol");
		MessageContext failing = context(faulty, "QuotePort");
		// A fresh context whose body already holds a fault: the server handler starts a call on
		// it, and handleFault must then stop that call as failed.
		serverHandler.handleRequest((javax.xml.rpc.handler.MessageContext) failing);
		serverHandler.handleFault((javax.xml.rpc.handler.MessageContext) failing);
		assertEquals(2, RecordedTransactions.only(from).status);
	}

	@Test
	public void aClientFaultWithoutCorrelatorEndsTheTokenOfItsStart() throws Exception {
		ServiceProviders.register();
		RecordedTransactions.mask("WEBSERVICES");
		final List tokens = new ArrayList();
		// Turning isTTAPIEnabled on routes the client handler through the transaction tracking
		// calls that the next two methods capture.
		WsGenericHandler.probeUtils = new ProbeUtilsServiceProvider() {
			public boolean isTTAPIEnabled() {
				return true;
			}
			public boolean generateWSClientOutBoundStart(String attachedTo, String serviceName, String portName, byte[] message, String endPoint) {
				// List.add on an ArrayList always returns true, so each hook reports success while
				// storing the message bytes it was given.
				return tokens.add(message);
			}
			public boolean generateWSClientInBoundFaultEnd(String attachedTo, String serviceName, String portName, byte[] message, String endPoint) {
				return tokens.add(message);
			}
		};
		MessageContext client = context(new MessageFactoryImpl().createMessage(), "QuotePort");
		ClientHandler clientHandler = new ClientHandler();
		clientHandler.handleRequest((javax.xml.rpc.handler.MessageContext) client);
		SOAPMessage faulty = new MessageFactoryImpl().createMessage();
		faulty.getSOAPBody().addFault().setFaultString("no such symbol");
		// The faulty message replaces the request that carried the correlator header, so the fault
		// end has no header to read and must reuse what the start sent.
		client.setMessage(faulty);
		clientHandler.handleFault((javax.xml.rpc.handler.MessageContext) client);
		assertEquals(2, tokens.size());
		assertNotNull("the start sent a token", tokens.get(0));
		// assertArrayEquals compares the two arrays element by element, so equal content is enough
		// and they need not be the same object.
		assertArrayEquals((byte[]) tokens.get(0), (byte[]) tokens.get(1));
	}
}
