/*
 * Stand-in for the MQ classes' exception (com.ibm.mq.MQException): completion and reason codes.
 */
package com.ibm.mq;

public class MQException extends Exception {
	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode) {
		super("MQJE001: Completion Code '" + completionCode + "', Reason '" + reasonCode + "'.");
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
