/*
 * Stand-in for the MQ classes' message (com.ibm.mq.MQMessage): a text body.
 */
package com.ibm.mq;

public class MQMessage {
	private StringBuffer text = new StringBuffer();

	public void writeString(String s) {
		text.append(s);
	}

	String getText() {
		return text.toString();
	}

	void setText(String s) {
		text = new StringBuffer(s);
	}

	public String readStringOfByteLength(int length) {
		return text.substring(0, Math.min(length, text.length()));
	}

	public int getMessageLength() {
		return text.length();
	}
}
