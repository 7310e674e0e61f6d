package example.requests;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Messaging application for the request-capture run: sends an order to a queue of an in-JVM
 * ActiveMQ broker and receives it back.
 */
public class OrderQueueApp {

	public static void main(String[] args) throws Exception {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://orders?broker.persistent=false&broker.useJmx=false");
		QueueConnection connection = factory.createQueueConnection();
		try {
			connection.start();
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = session.createQueue("ORDERS");
			QueueSender sender = session.createSender(queue);
			QueueReceiver receiver = session.createReceiver(queue);
			sender.send(session.createTextMessage("order 42"));
			TextMessage received = (TextMessage) receiver.receive(5000);
			System.out.println("received " + received.getText());
		} finally {
			connection.close();
		}
	}
}
