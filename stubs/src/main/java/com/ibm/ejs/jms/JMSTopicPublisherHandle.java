/*
 * Stand-in for WebSphere's JMS topic publisher handle (com.ibm.ejs.jms.JMSTopicPublisherHandle):
 * publishes through the provider's publisher to its topic; the handle map of its session names the
 * connection (key qtconnHdl).
 */
package com.ibm.ejs.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

public class JMSTopicPublisherHandle {
	private final TopicPublisher publisher;
	private final Topic topic;
	private final Map sessionHandleMap = new HashMap();

	public JMSTopicPublisherHandle(TopicPublisher publisher, Topic topic, Connection connection) {
		this.publisher = publisher;
		this.topic = topic;
		sessionHandleMap.put("qtconnHdl", connection);
	}

	public void publish(Message message) throws JMSException {
		publisher.publish(message);
	}
}
