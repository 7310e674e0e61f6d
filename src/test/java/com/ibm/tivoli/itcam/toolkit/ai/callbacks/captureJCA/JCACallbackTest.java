/*
 * Runs one CCI interaction against an order system built from dynamic proxies and reports each
 * step to JCACallback in the order woven code would. The connection is obtained from the factory
 * and the interaction from the connection, then execute is bracketed by the before-call and the
 * after-call. One InvocationHandler answers for every proxy, so the factory, connection,
 * interaction and metadata all come from the same OrderSystem. The test then reads the single
 * transaction recorded since its starting count.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJCA;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;

import org.junit.Test;

/**
 * A CCI interaction on a small resource adapter made for the test (an order system that answers
 * an order number), the calls wrapped in the JCACallback calls the injected code makes; the
 * J2Cexecute transaction names the adapter's product.
 */
public class JCACallbackTest {

	/** The resource adapter: its factory, connection, metadata and interaction */
	static class OrderSystem implements InvocationHandler {
		/**
		 * Dispatch is by method name alone, whatever interface the proxy implements; names not
		 * listed, such as close, get null.
		 */
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("getConnection")) return make(Connection.class);
			if (name.equals("createInteraction")) return make(Interaction.class);
			if (name.equals("getMetaData")) return make(ConnectionMetaData.class);
			if (name.equals("getEISProductName")) return "OrderSystem";
			if (name.equals("getEISProductVersion")) return "1.0";
			if (name.equals("execute")) return Boolean.TRUE;
			// hashCode and equals are answered by identity, so each proxy stays distinct if used
			// as a key.
			if (name.equals("hashCode")) return new Integer(System.identityHashCode(proxy));
			if (name.equals("equals")) return Boolean.valueOf(proxy == args[0]);
			if (name.equals("toString")) return "OrderSystem " + method.getDeclaringClass().getName();
			return null;
		}

		Object make(Class type) {
			// Each new proxy shares this handler, which is how getConnection and createInteraction
			// keep returning objects of the same adapter.
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, this);
		}
	}

	@Test
	public void anInteractionIsRecordedWithTheAdaptersProduct() throws Exception {
		int mask = RecordedTransactions.mask("J2C");
		int from = RecordedTransactions.count();
		ConnectionFactory factory = (ConnectionFactory) new OrderSystem().make(ConnectionFactory.class);
		Connection connection = factory.getConnection();
		JCACallback.afterGetConnectionFromFactory(factory, connection, null);
		Interaction interaction = connection.createInteraction();
		JCACallback.afterGetInteractionFromConnection(connection, interaction, null);

		// The class name given here, not the proxy's type, is what the test expects as ClassName.
		JCACallback.beforeInteractionExecute(mask, "example.OrderClient", "execute", interaction, null, null, null);
		interaction.execute((InteractionSpec) null, (IndexedRecord) null, (IndexedRecord) null);
		JCACallback.afterInteractionExecute(interaction, null, null);

		RecordedTransaction tran = RecordedTransactions.only(from);
		assertEquals("J2Cexecute", tran.transactionName);
		assertEquals("OrderSystem", tran.getContextValue("ProductName"));
		assertEquals("1.0", tran.getContextValue("ProductVersion"));
		assertEquals("example.OrderClient", tran.getContextValue("ClassName"));
	}
}
