/*
 * Stand-in for the MQ classes' managed connection (com.ibm.mq.MQManagedConnectionJ11): the name of
 * the queue manager a session connects to (public, as the data collector reads it).
 */
package com.ibm.mq;

public class MQManagedConnectionJ11 {
	public String exposedQMgrName;

	public MQManagedConnectionJ11(String queueManagerName) {
		this.exposedQMgrName = queueManagerName;
	}
}
