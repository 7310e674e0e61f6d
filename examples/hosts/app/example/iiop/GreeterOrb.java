package example.iiop;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Example CORBA application on the glassfish ORB: a client ORB calls greet on the greeter object
 * of a server ORB over IIOP (both in this JVM). The ORB initializers named by the system
 * properties org.omg.PortableInterceptor.ORBInitializerClass.* are handed to each ORB it makes (in
 * the ORB's properties, as an application server hands over its configured ones: the glassfish ORB
 * reads them from these only).
 */
public class GreeterOrb {

	static class Greeter extends DynamicImplementation {
		public void invoke(ServerRequest request) {
			request.arguments(_orb().create_list(0));
			org.omg.CORBA.Any result = _orb().create_any();
			result.insert_string("hello");
			request.set_result(result);
		}

		public String[] _all_interfaces(POA poa, byte[] objectId) {
			return new String[] { "IDL:example/Greeter:1.0" };
		}
	}

	static ORB orb(String name) {
		Properties props = new Properties();
		props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
		props.setProperty("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.ee.impl.orb.ORBSingleton");
		props.setProperty("org.omg.CORBA.ORBId", name);
		props.setProperty("com.sun.corba.ee.ORBRegisterMBeans", "false");
		for (java.util.Iterator it = System.getProperties().keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith("org.omg.PortableInterceptor.ORBInitializerClass.")) {
				props.setProperty(key, "");
			}
		}
		return ORB.init(new String[0], props);
	}

	public static void main(String[] args) throws Exception {
		ORB server = orb("server");
		ORB client = orb("client");
		try {
			POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
			root.the_POAManager().activate();
			String ior = server.object_to_string(root.servant_to_reference(new Greeter()));
			org.omg.CORBA.Request request = client.string_to_object(ior)._request("greet");
			request.set_return_type(client.get_primitive_tc(TCKind.tk_string));
			request.invoke();
			System.out.println("Greeter object answered: " + request.return_value().extract_string());
		} finally {
			client.destroy();
			server.destroy();
		}
	}
}
