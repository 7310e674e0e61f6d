/*
 * Stand-in for the MQ JMQI get-message options (com.ibm.mq.jmqi.MQGMO): the MQGMO_* options of a get.
 */
package com.ibm.mq.jmqi;

public class MQGMO {
	private int options;

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}
}
