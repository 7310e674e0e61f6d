/*
 * Stand-in for the MQ JMQI put-message options (com.ibm.mq.jmqi.MQPMO): the MQPMO_* options of a put.
 */
package com.ibm.mq.jmqi;

public class MQPMO {
	private int options;

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}
}
