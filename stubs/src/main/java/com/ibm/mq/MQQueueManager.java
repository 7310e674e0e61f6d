/*
 * Stand-in for the MQ classes' queue manager (com.ibm.mq.MQQueueManager): a named queue manager
 * holding its queues' messages and int attributes in memory (shared by every MQQueueManager of the
 * same name in the JVM); accessQueue opens a queue of it, put puts one message on a queue of it or
 * of the queue manager named.
 */
package com.ibm.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MQQueueManager {
	/** The queues' messages and attributes of each queue manager, by queue manager name */
	private static final Map queueManagers = new HashMap();

	/** The queue manager's name (public, as the MQ classes' managed objects have it) */
	public String name;

	private final Map queues;
	private final Map attributes;

	public MQQueueManager(String name) {
		this.name = name;
		synchronized (queueManagers) {
			Map[] known = (Map[]) queueManagers.get(name);
			if (known == null) {
				known = new Map[] { new HashMap(), new HashMap() };
				queueManagers.put(name, known);
			}
			queues = known[0];
			attributes = known[1];
		}
	}

	public MQQueue accessQueue(String queueName, int openOptions) {
		return new MQQueue(this, queueName);
	}

	public void put(String queueName, MQMessage message) throws MQException {
		List messages = messagesOf(queueName);
		synchronized (messages) {
			messages.add(message);
		}
	}

	public void put(String queueName, String queueManagerName, MQMessage message) throws MQException {
		MQQueueManager target = queueManagerName == null || queueManagerName.trim().length() == 0 ? this : new MQQueueManager(queueManagerName.trim());
		List messages = target.messagesOf(queueName);
		synchronized (messages) {
			messages.add(message);
		}
	}

	List messagesOf(String queueName) {
		synchronized (queues) {
			List messages = (List) queues.get(queueName);
			if (messages == null) {
				messages = new ArrayList();
				queues.put(queueName, messages);
			}
			return messages;
		}
	}

	/** The int attributes (by selector) set on the queue */
	Map attributesOf(String queueName) {
		synchronized (attributes) {
			Map set = (Map) attributes.get(queueName);
			if (set == null) {
				set = new HashMap();
				attributes.put(queueName, set);
			}
			return set;
		}
	}
}
