/*
 * Binds an order connection factory under eis/orders, looks it up again through a JNDI context
 * served by MemoryContextFactory, and runs one interaction that sends the item lamp in an input
 * record and prints the first entry of the output record.
 */
package example.requests;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;

/**
 * Application for the JCA run: looks the order system's connection factory up by JNDI name and
 * runs one interaction on it.
 */
public class OrderEisApp {

	public static void main(String[] args) throws Exception {
		Hashtable env = new Hashtable();
		// JNDI creates the initial context from the factory class named under this key.
		env.put(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
		MemoryContextFactory.bind("eis/orders", new OrderAdapter.OrderConnectionFactory());

		ConnectionFactory factory = (ConnectionFactory) new InitialContext(env).lookup("eis/orders");
		Connection con = factory.getConnection();
		try {
			Interaction interaction = con.createInteraction();
			OrderAdapter.OrderRecord input = new OrderAdapter.OrderRecord();
			input.add("lamp");
			OrderAdapter.OrderRecord output = new OrderAdapter.OrderRecord();
			interaction.execute(null, input, output);
			System.out.println("lamp costs " + output.get(0));
		} finally {
			// The finally block closes the connection even when the interaction throws.
			con.close();
		}
	}
}
