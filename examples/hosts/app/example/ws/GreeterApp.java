/*
 * Deploys Greeter as the SOAP service GreeterService of an AxisServer, then has a client Call send
 * greet("Bob") to that server through a LocalTransport holding it, so the request never leaves the
 * JVM. Greeter reads the request's first body element as an RPC call and answers with a
 * greetResponse carrying one string.
 */
package example.ws;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalSender;
import org.apache.axis.transport.local.LocalTransport;

/**
 * Example web service application on Axis 1.4: a client calls the greeter service of an Axis
 * server in the same JVM over Axis's local transport.
 */
public class GreeterApp {

	/** The greeter service: answers greet with a greeting for the name it is sent */
	static class Greeter extends BasicHandler {
		public void invoke(MessageContext mc) throws AxisFault {
			try {
				RPCElement request = (RPCElement) mc.getRequestMessage().getSOAPEnvelope().getFirstBody();
				// With no parameters the name is "nobody"; otherwise the first parameter's value,
				// so "Bob" yields "Hello Bob".
				Object name = request.getParams().isEmpty() ? "nobody" : ((org.apache.axis.message.RPCParam) request.getParams().get(0)).getObjectValue();
				SOAPEnvelope response = new SOAPEnvelope();
				response.addBodyElement(new RPCElement("urn:example:greeter", "greetResponse", new Object[] { "Hello " + name }));
				mc.setResponseMessage(new Message(response));
			} catch (Exception e) {
				// Any failure, including a first body element that is not an RPCElement, reaches
				// the client as an AxisFault.
				throw AxisFault.makeFault(e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		SimpleProvider serverConfig = new SimpleProvider();
		serverConfig.deployService("GreeterService", new SOAPService(new Greeter()));
		AxisServer server = new AxisServer(serverConfig);

		SimpleProvider clientConfig = new SimpleProvider();
		// Gives the client engine the LocalSender chain it sends local requests through.
		clientConfig.deployTransport("local", new SimpleTargetedChain(new LocalSender()));
		Service service = new Service();
		service.setEngine(new AxisClient(clientConfig));
		Call call = (Call) service.createCall();
		// The transport holds the server object, and setRemoteService must name the service
		// exactly as deployed.
		LocalTransport transport = new LocalTransport(server);
		transport.setRemoteService("GreeterService");
		call.setTransport(transport);
		call.setOperationName(new QName("urn:example:greeter", "greet"));
		call.setPortName(new QName("urn:example:greeter", "GreeterPort"));
		// One string parameter in and a string return type, so invoke returns the greeting as a
		// String.
		call.addParameter("name", XMLType.XSD_STRING, ParameterMode.IN);
		call.setReturnType(XMLType.XSD_STRING);
		System.out.println("Greeter service answered: " + call.invoke(new Object[] { "Bob" }));
	}
}
