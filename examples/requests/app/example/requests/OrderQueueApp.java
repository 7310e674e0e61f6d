package example.requests;

import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Messaging application for the request-capture run: sends an order to a queue of an in-JVM
 * ActiveMQ broker and receives it back, sends a return to a named queue and browses it, fails to
 * send to that queue through the order queue's sender, and publishes two prices to a topic (through
 * a publisher of the topic and through one given the topic) that a subscriber receives and a
 * message listener hears.
 */
public class OrderQueueApp {

	/** Hears the prices on a session of its own (a listener's session receives nothing else). */
	static class PriceListener implements MessageListener {

		final CountDownLatch heard = new CountDownLatch(2);

		public void onMessage(Message message) {
			heard.countDown();
		}
	}

	public static void main(String[] args) throws Exception {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://orders?broker.persistent=false&broker.useJmx=false");
		QueueConnection connection = factory.createQueueConnection();
		TopicConnection topicConnection = factory.createTopicConnection();
		try {
			connection.start();
			topicConnection.start();
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = session.createQueue("ORDERS");
			QueueSender sender = session.createSender(queue);
			QueueReceiver receiver = session.createReceiver(queue);
			sender.send(session.createTextMessage("order 42"));
			TextMessage received = (TextMessage) receiver.receive(5000);
			System.out.println("received " + received.getText());
			Queue returns = session.createQueue("RETURNS");
			session.createSender(null).send(returns, session.createTextMessage("return 42"));
			System.out.println("returns waiting: " + Collections.list((Enumeration<?>) session.createBrowser(returns).getEnumeration()).size());
			try {
				sender.send(returns, session.createTextMessage("return 43"));
			} catch (UnsupportedOperationException e) {
				System.out.println("send failed: " + e.getMessage());
			}

			TopicSession topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			Topic prices = topicSession.createTopic("PRICES");
			TopicSubscriber subscriber = topicSession.createSubscriber(prices);
			PriceListener listener = new PriceListener();
			topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(prices).setMessageListener(listener);
			topicSession.createPublisher(prices).publish(topicSession.createTextMessage("lamp 7"));
			topicSession.createPublisher(null).publish(prices, topicSession.createTextMessage("chair 9"));
			System.out.println("price " + ((TextMessage) subscriber.receive(5000)).getText());
			System.out.println("prices heard: " + listener.heard.await(5, TimeUnit.SECONDS));
		} finally {
			topicConnection.close();
			connection.close();
		}
	}
}
