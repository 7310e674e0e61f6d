/*
 * Stand-in for WebSphere's MBeanLevelSpec (com.ibm.websphere.pmi.stat.MBeanLevelSpec): an
 * instrumentation level for the stats of one MBean (optionally one path below it).
 */
package com.ibm.websphere.pmi.stat;

import java.io.Serializable;

import javax.management.ObjectName;

public class MBeanLevelSpec implements Serializable {
	private final ObjectName objectName;
	private final StatDescriptor statDescriptor;
	private final int level;

	public MBeanLevelSpec(ObjectName objectName, StatDescriptor statDescriptor, int level) {
		this.objectName = objectName;
		this.statDescriptor = statDescriptor;
		this.level = level;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public StatDescriptor getStatDescriptor() {
		return statDescriptor;
	}

	public int getLevel() {
		return level;
	}
}
