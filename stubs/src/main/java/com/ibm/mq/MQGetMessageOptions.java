/*
 * Stand-in for the MQ classes' get-message options (com.ibm.mq.MQGetMessageOptions): the MQGMO_*
 * options of a get (public, as the MQ classes have them).
 */
package com.ibm.mq;

public class MQGetMessageOptions {
	public int options;
}
