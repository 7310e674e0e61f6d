/*
 * Stand-in for the MQ JMQI message descriptor (com.ibm.mq.jmqi.MQMD): the message's format.
 */
package com.ibm.mq.jmqi;

public class MQMD {
	private String format = "MQSTR   ";

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
