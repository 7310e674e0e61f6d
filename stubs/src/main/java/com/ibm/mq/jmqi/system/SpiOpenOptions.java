/*
 * Stand-in for the MQ JMQI system provider interface's open options
 * (com.ibm.mq.jmqi.system.SpiOpenOptions): the MQOO_* options of an spiOpen.
 */
package com.ibm.mq.jmqi.system;

public class SpiOpenOptions {
	private int options;

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}
}
