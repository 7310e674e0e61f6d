/*
 * Stand-in for WebSphere's JMS queue sender handle (com.ibm.ejs.jms.JMSQueueSenderHandle): sends
 * through the provider's sender to its queue; the handle map of its session names the connection
 * (key qtconnHdl).
 */
package com.ibm.ejs.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

public class JMSQueueSenderHandle {
	private final QueueSender sender;
	private final Queue queue;
	private final Map sessionHandleMap = new HashMap();

	public JMSQueueSenderHandle(QueueSender sender, Queue queue, Connection connection) {
		this.sender = sender;
		this.queue = queue;
		sessionHandleMap.put("qtconnHdl", connection);
	}

	public void send(Message message) throws JMSException {
		sender.send(message);
	}
}
