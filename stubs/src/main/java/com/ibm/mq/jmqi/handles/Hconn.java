/*
 * Stand-in for the MQ JMQI connection handle (com.ibm.mq.jmqi.handles.Hconn): the queue manager
 * connected to and its queues (in memory, by name); a closed object handle has no queue.
 */
package com.ibm.mq.jmqi.handles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Hconn {
	private final String name;
	private final String uid;
	private final Map queues = new HashMap();
	private final List opened = new ArrayList();

	public Hconn(String name, String uid) {
		this.name = name;
		this.uid = uid;
	}

	/** The queue manager's name, blank padded to 48 characters as MQ gives it */
	public String getName() {
		StringBuffer padded = new StringBuffer(name);
		while (padded.length() < 48) {
			padded.append(' ');
		}
		return padded.toString();
	}

	public String getUid() {
		return uid;
	}

	/** Opens the named queue: a new object handle of this connection */
	public synchronized Hobj open(String queueName) {
		if (!queues.containsKey(queueName)) {
			queues.put(queueName, new ArrayList());
		}
		opened.add(queueName);
		return new Hobj(opened.size());
	}

	/** Closes an object handle of this connection */
	public synchronized void close(Hobj hobj) {
		opened.set(hobj.getIntegerHandle() - 1, null);
	}

	/** The messages of the queue an object handle of this connection has open */
	public synchronized List messagesOf(Hobj hobj) {
		return (List) queues.get(opened.get(hobj.getIntegerHandle() - 1));
	}
}
