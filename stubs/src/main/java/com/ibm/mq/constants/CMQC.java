/*
 * Stand-in for the MQ classes' constants interface (com.ibm.mq.constants.CMQC): the get-message
 * option bits the data collector reads, with their documented values.
 */
package com.ibm.mq.constants;

public interface CMQC {
	int MQGMO_BROWSE_FIRST = 0x00000010;
	int MQGMO_BROWSE_NEXT = 0x00000020;
	int MQGMO_UNLOCK = 0x00000400;
	int MQGMO_BROWSE_MSG_UNDER_CURSOR = 0x00000800;
}
