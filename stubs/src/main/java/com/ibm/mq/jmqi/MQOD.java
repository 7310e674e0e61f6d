/*
 * Stand-in for the MQ JMQI object descriptor (com.ibm.mq.jmqi.MQOD): the name of the object to open.
 */
package com.ibm.mq.jmqi;

public class MQOD {
	private String objectName = "";

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
}
