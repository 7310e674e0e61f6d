/*
 * Makes an Axis client call to an in-process Axis server over the local transport. Each engine is
 * subclassed so that the AxisCallbackWebServices hooks run around its invoke. The server stores
 * the correlator it reads from the incoming message in a static field. The test then checks the
 * reply, the correlator and the two transactions recorded since the call began.
 */
package com.ibm.tivoli.itcam.axis.callbacks.capturewebservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.tivoli.itcam.dc.serviceprovider.ServiceProviders;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;
import com.ibm.tivoli.itcam.webservice.WSHelper;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalSender;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.Test;

/**
 * An Axis 1.4 client calling an Axis server over the local transport, their engines calling the
 * Axis callbacks where the injected code does (around AxisClient.invoke and AxisServer.invoke):
 * the client's correlator travels in a SOAP header to the server, and both calls reach the aspect
 * manager as web service transactions with their port and operation.
 */
public class AxisCallbackWebServicesTest {

	/** The service's pivot handler: answers greet with a greeting */
	static class Greeter extends BasicHandler {
		/**
		 * Ignores the request's parameter and always answers with a greetResponse element whose
		 * single value is "Hello Bob".
		 */
		public void invoke(MessageContext mc) throws AxisFault {
			SOAPEnvelope response = new SOAPEnvelope();
			response.addBodyElement(new RPCElement("urn:example:greeter", "greetResponse", new Object[] { "Hello Bob" }));
			mc.setResponseMessage(new Message(response));
		}
	}

	/**
	 * Static so that the anonymous server engine can hand the correlator to the test method.
	 */
	static volatile String correlatorSeenByServer;

	@Test
	public void aCallIsCorrelatedAndRecordedOnBothSides() throws Exception {
		// Providers are registered and the WEBSERVICES family is masked on before the call; from
		// marks the recorder's count so only later transactions are checked.
		ServiceProviders.register();
		RecordedTransactions.mask("WEBSERVICES");
		int from = RecordedTransactions.count();

		SimpleProvider serverConfig = new SimpleProvider();
		SOAPService greeter = new SOAPService(new Greeter());
		serverConfig.deployService("GreeterService", greeter);
		// The init-context callback runs before the correlator is read from the message. The
		// exception callback runs only when the invocation throws an AxisFault, which is rethrown,
		// and the after-invoke callback runs only on success.
		AxisServer server = new AxisServer(serverConfig) {
			public void invoke(MessageContext mc) throws AxisFault {
				AxisCallbackWebServices.afterAxisServerInitContext(mc);
				correlatorSeenByServer = WSHelper.getHelper().getCorrelatorFromMessage(mc);
				try {
					super.invoke(mc);
				} catch (AxisFault f) {
					AxisCallbackWebServices.afterAxisServerInvokeException(mc);
					throw f;
				}
				AxisCallbackWebServices.afterAxisServerInvoke(mc);
			}
		};

		SimpleProvider clientConfig = new SimpleProvider();
		clientConfig.deployTransport("local", new SimpleTargetedChain(new LocalSender()));
		Service service = new Service();
		// The before and after callbacks bracket the whole client invoke. Through the local
		// transport, that invoke includes the server's invoke.
		service.setEngine(new AxisClient(clientConfig) {
			public void invoke(MessageContext mc) throws AxisFault {
				AxisCallbackWebServices.beforeAxisClientInvoke(mc);
				super.invoke(mc);
				AxisCallbackWebServices.afterAxisClientInvoke(mc);
			}
		});
		Call call = (Call) service.createCall();
		// The local transport hands the message straight to the server object; setRemoteService
		// selects the service deployed as GreeterService.
		LocalTransport transport = new LocalTransport(server);
		transport.setRemoteService("GreeterService");
		call.setTransport(transport);
		// The operation name and the port name set here come back as the client transaction's
		// Operation, Port and Service context values.
		call.setOperationName(new QName("urn:example:greeter", "greet"));
		call.setPortName(new QName("urn:example:greeter", "GreeterPort"));
		call.addParameter("name", XMLType.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(XMLType.XSD_STRING);

		assertEquals("Hello Bob", call.invoke(new Object[] { "Bob" }));
		assertNotNull("the correlator reached the server", correlatorSeenByServer);
		// The correlator must reach the server and be exactly 8 characters long.
		assertEquals(8, correlatorSeenByServer.length());

		List trans = RecordedTransactions.since(from);
		assertEquals(trans.toString(), 2, trans.size());
		// The server transaction comes first because the server's invoke, and with it its after
		// callback, finishes inside the client's invoke, before afterAxisClientInvoke runs.
		RecordedTransaction serverTran = (RecordedTransaction) trans.get(0);
		RecordedTransaction clientTran = (RecordedTransaction) trans.get(1);
		assertEquals("WEBSERVICES", serverTran.familyName);
		assertEquals("WSProviderRequest", serverTran.transactionName);
		// On the server side Port is the deployed service name. On the client side it is the local
		// part of the port QName set on the call.
		assertEquals("GreeterService", serverTran.getContextValue("Port"));
		assertEquals("WSClientRequest", clientTran.transactionName);
		assertEquals("GreeterPort", clientTran.getContextValue("Port"));
		assertEquals("greet", clientTran.getContextValue("Operation"));
		assertEquals("urn:example:greeter", clientTran.getContextValue("Service"));
		// A status of 0 is expected because the client call returned normally.
		assertEquals(0, clientTran.status);
	}
}
