/*
 * Sends a text message to a queue on an ActiveMQ broker inside the JVM and receives it back,
 * reporting each JMS object's creation and each send or receive to JMSCallback as woven code
 * would. The after-create calls link the session to the connection, the queue to the session, and
 * the sender and receiver to the queue before any message moves. The two asserted transactions
 * then carry the queue name.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJMS;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import java.util.List;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * A message sent to and received from a queue of an in-JVM ActiveMQ broker, the JMS calls wrapped
 * in the JMSCallback calls the injected code makes; the send and receive transactions carry the
 * queue name.
 */
public class JMSCallbackTest {

	private static final String APP = "example.OrderQueue";

	@Test
	public void sendAndReceiveAreRecordedWithTheQueueName() throws Exception {
		int mask = RecordedTransactions.mask("JMS");
		int from = RecordedTransactions.count();
		// The vm URL starts an embedded broker without persistence or JMX.
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://orders?broker.persistent=false&broker.useJmx=false");
		QueueConnection connection = factory.createQueueConnection();
		try {
			// Without start the receiver would get no message; JMS delivers only on a started
			// connection.
			connection.start();
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			JMSCallback.afterConnectionCreateSession(connection, session, null);
			Queue queue = session.createQueue("ORDERS");
			JMSCallback.afterSessionCreateDestination(session, queue, null);
			QueueSender sender = session.createSender(queue);
			JMSCallback.afterSessionDestReturnAccessor(session, queue, sender, null);
			QueueReceiver receiver = session.createReceiver(queue);
			JMSCallback.afterSessionDestReturnAccessor(session, queue, receiver, null);

			TextMessage sent = session.createTextMessage("order 42");
			JMSCallback.beforeSenderSend(mask, APP, "send", sender, sent, null);
			sender.send(sent);
			JMSCallback.afterReturning(sent);

			JMSCallback.beforeReceiverReceive(mask, APP, "receive", receiver, null);
			// Waits at most 5000 ms for the message just sent.
			Message received = receiver.receive(5000);
			JMSCallback.afterReturning(received);
			assertEquals("order 42", ((TextMessage) received).getText());
		} finally {
			// Closed in finally so the broker connection ends even when an assertion fails.
			connection.close();
		}
		List list = RecordedTransactions.since(from);
		// The creation callbacks take no mask and are expected to record nothing, leaving just
		// send and receive.
		assertEquals(2, list.size());
		RecordedTransaction send = (RecordedTransaction) list.get(0);
		RecordedTransaction receive = (RecordedTransaction) list.get(1);
		assertEquals("JMSsend", send.transactionName);
		assertEquals("ORDERS", send.getContextValue("QueueName"));
		assertEquals("JMSreceive", receive.transactionName);
		assertEquals("ORDERS", receive.getContextValue("QueueName"));
		assertEquals("JMS", receive.familyName);
	}
}
