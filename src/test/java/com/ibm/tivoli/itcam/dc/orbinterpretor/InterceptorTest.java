/*
 * Sets up a server ORB with a dynamic servant and a client ORB in one JVM, sends a single
 * argument-less DII request from the client, and then checks both the token the servant saw and
 * the transactions recorded since a count taken before either ORB existed. Service providers are
 * registered and the IIOP mask is requested before the ORBs start. The ORBs are destroyed before
 * the recorded list is read.
 */
package com.ibm.tivoli.itcam.dc.orbinterpretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.tivoli.itcam.dc.serviceprovider.ServiceProviders;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Two glassfish ORBs (server and client) with the Interceptor registered by its ORBInitializer: a
 * remote call carries the client's correlator token to the server in service context 1229081890,
 * and both sides reach the aspect manager as IIOP transactions named after the operation.
 */
public class InterceptorTest {

	/**
	 * DSI servant that answers every operation with "hello", whatever its name, and keeps the
	 * command agent's GPS token as seen on the dispatching thread. The field is volatile because
	 * the test thread reads it after invoke() returns.
	 */
	static class Greeter extends DynamicImplementation {
		volatile byte[] tokenSeen;

		public void invoke(ServerRequest request) {
			tokenSeen = ServiceProviders.commandAgent().getGpsToken();
			// The DSI contract requires arguments() to be called before set_result(); an empty
			// list matches the argument-less greet request.
			request.arguments(_orb().create_list(0));
			org.omg.CORBA.Any result = _orb().create_any();
			result.insert_string("hello");
			request.set_result(result);
		}

		/**
		 * Gives the repository id that servant_to_reference puts into the reference the client
		 * receives.
		 */
		public String[] _all_interfaces(POA poa, byte[] objectId) {
			return new String[] { "IDL:example/Greeter:1.0" };
		}
	}

	/**
	 * The key suffix naming the initializer class, with an empty value, is how the standard ORB
	 * property registers an ORBInitializer. ORBId keeps the two ORBs apart, and MBean registration
	 * is turned off.
	 */
	private static ORB orb(String name) {
		Properties props = new Properties();
		props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
		props.setProperty("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.ee.impl.orb.ORBSingleton");
		props.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + InterceptorORBInitializer.class.getName(), "");
		props.setProperty("org.omg.CORBA.ORBId", name);
		props.setProperty("com.sun.corba.ee.ORBRegisterMBeans", "false");
		return ORB.init(new String[0], props);
	}

	@Test
	public void aRemoteCallIsCorrelatedAndRecordedOnBothSides() throws Exception {
		// Guarded by a static flag, so repeated calls within the JVM register the providers only
		// once.
		ServiceProviders.register();
		RecordedTransactions.mask("IIOP");
		// Taken before the ORBs start, so since(from) sees only this call's transactions.
		int from = RecordedTransactions.count();
		ORB server = orb("server");
		ORB client = orb("client");
		try {
			POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
			// Until the POA manager is active, requests to its objects are held back rather than
			// dispatched.
			root.the_POAManager().activate();
			Greeter greeter = new Greeter();
			String ior = server.object_to_string(root.servant_to_reference(greeter));

			org.omg.CORBA.Request request = client.string_to_object(ior)._request("greet");
			// The return type must be set on a DII request before invoke, or return_value() could
			// not be extracted as a string.
			request.set_return_type(client.get_primitive_tc(TCKind.tk_string));
			request.invoke();

			assertEquals("hello", request.return_value().extract_string());
			assertNotNull("the token reached the server", greeter.tokenSeen);
			assertEquals(4, greeter.tokenSeen.length);
		} finally {
			client.destroy();
			server.destroy();
		}
		List trans = RecordedTransactions.since(from);
		assertEquals(trans.toString(), 2, trans.size());
		RecordedTransaction serverTran = (RecordedTransaction) trans.get(0);
		RecordedTransaction clientTran = (RecordedTransaction) trans.get(1);
		assertEquals("IIOP", serverTran.familyName);
		assertEquals("IIOPServerRequest", serverTran.transactionName);
		assertEquals("ServerRequestInterceptor", serverTran.getContextValue("ClassName"));
		assertEquals("greet", serverTran.getContextValue("MethodName"));
		assertEquals("IIOPClientRequest", clientTran.transactionName);
		assertEquals("greet", clientTran.getContextValue("MethodName"));
	}
}
