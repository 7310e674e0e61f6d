/*
 * Stand-in for the MQ classes' queue (com.ibm.mq.MQQueue): put appends the message to the queue
 * manager's in-memory queue, get takes the first one (MQException reason 2033 when empty; browse
 * options leave it on the queue).
 */
package com.ibm.mq;

import com.ibm.mq.constants.CMQC;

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
		get(message, new MQGetMessageOptions());
	}

	public void get(MQMessage message, MQGetMessageOptions getMessageOptions) throws MQException {
		List messages = connectionReference.messagesOf(name);
		synchronized (messages) {
			if (messages.isEmpty()) {
				throw new MQException(2, 2033);
			}
			boolean browse = (getMessageOptions.options & (CMQC.MQGMO_BROWSE_FIRST | CMQC.MQGMO_BROWSE_NEXT | CMQC.MQGMO_BROWSE_MSG_UNDER_CURSOR)) != 0;
			message.setText(((MQMessage) (browse ? messages.get(0) : messages.remove(0))).getText());
		}
	}
}
