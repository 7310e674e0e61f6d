/*
 * Stand-in for the MQ classes' queue manager (com.ibm.mq.MQQueueManager): a named queue manager
 * holding its queues' messages in memory; accessQueue opens a queue of it.
 */
package com.ibm.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MQQueueManager {
	/** The queue manager's name (public, as the MQ classes' managed objects have it) */
	public String name;

	private final Map queues = new HashMap();

	public MQQueueManager(String name) {
		this.name = name;
	}

	public MQQueue accessQueue(String queueName, int openOptions) {
		return new MQQueue(this, queueName);
	}

	synchronized List messagesOf(String queueName) {
		List messages = (List) queues.get(queueName);
		if (messages == null) {
			messages = new ArrayList();
			queues.put(queueName, messages);
		}
		return messages;
	}
}
