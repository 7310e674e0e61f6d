/*
 * Stand-in for the MQ classes' queue (com.ibm.mq.MQQueue): put appends the message to the queue
 * manager's in-memory queue, get takes the first one (MQException reason 2033 when empty).
 */
package com.ibm.mq;

import java.util.List;

public class MQQueue {
	/** The queue's name and its queue manager (public, as the MQ classes' managed objects have them) */
	public String name;
	public MQQueueManager connectionReference;

	MQQueue(MQQueueManager queueManager, String name) {
		this.connectionReference = queueManager;
		this.name = name;
	}

	public void put(MQMessage message) throws MQException {
		List messages = connectionReference.messagesOf(name);
		synchronized (messages) {
			messages.add(message);
		}
	}

	public void get(MQMessage message) throws MQException {
		List messages = connectionReference.messagesOf(name);
		synchronized (messages) {
			if (messages.isEmpty()) {
				throw new MQException(2, 2033);
			}
			message.setText(((MQMessage) messages.remove(0)).getText());
		}
	}
}
