/*
 * Stand-in for WebSphere's JMS message consumer handle (com.ibm.ejs.jms.JMSMessageConsumerHandle):
 * receives through the provider's consumer; its destination map names the queue or topic (key qt),
 * its session map the handle map of its session (key qtSessionhdlMap), which names the connection
 * (key qtconnHdl).
 */
package com.ibm.ejs.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;

public class JMSMessageConsumerHandle {
	private final MessageConsumer consumer;
	private final Map destinationMap = new HashMap();
	private final Map sessionMap = new HashMap();

	public JMSMessageConsumerHandle(MessageConsumer consumer, String destinationName, Connection connection) {
		this.consumer = consumer;
		destinationMap.put("qt", destinationName);
		Map sessionHandleMap = new HashMap();
		sessionHandleMap.put("qtconnHdl", connection);
		sessionMap.put("qtSessionhdlMap", sessionHandleMap);
	}

	public Message receive(long timeout) throws JMSException {
		return consumer.receive(timeout);
	}
}
