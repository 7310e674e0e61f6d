/*
 * Stand-in for the MQ JMQI local bindings (com.ibm.mq.jmqi.local.LocalMQ): connects to an
 * in-memory queue manager, opens its queues and puts and gets messages (completion code 2 with
 * reason 2033, no message available, when a queue is empty; browse options leave the message).
 */
package com.ibm.mq.jmqi.local;

import com.ibm.mq.constants.CMQC;
import com.ibm.mq.jmqi.MQGMO;
import com.ibm.mq.jmqi.MQMD;
import com.ibm.mq.jmqi.MQOD;
import com.ibm.mq.jmqi.MQPMO;
import com.ibm.mq.jmqi.handles.Hconn;
import com.ibm.mq.jmqi.handles.Hobj;
import com.ibm.mq.jmqi.handles.Phobj;
import com.ibm.mq.jmqi.handles.Pint;

import java.nio.ByteBuffer;
import java.util.List;

public class LocalMQ {
	public static final int MQCC_OK = 0;
	public static final int MQCC_FAILED = 2;
	public static final int MQRC_NO_MSG_AVAILABLE = 2033;

	private int connections;

	public Hconn MQCONN(String queueManagerName, Pint compCode, Pint reason) {
		compCode.x = MQCC_OK;
		reason.x = 0;
		return new Hconn(queueManagerName, queueManagerName + "." + (++connections));
	}

	public void MQOPEN(Hconn hconn, MQOD mqod, int options, Phobj phobj, Pint compCode, Pint reason) {
		phobj.setHobj(hconn.open(mqod.getObjectName().trim()));
		compCode.x = MQCC_OK;
		reason.x = 0;
	}

	public void MQPUT(Hconn hconn, Hobj hobj, MQMD mqmd, MQPMO mqpmo, int length, ByteBuffer buffer, Pint compCode, Pint reason) {
		byte[] data = new byte[length];
		buffer.get(data);
		List messages = hconn.messagesOf(hobj);
		synchronized (messages) {
			messages.add(data);
		}
		compCode.x = MQCC_OK;
		reason.x = 0;
	}

	public void MQGET(Hconn hconn, Hobj hobj, MQMD mqmd, MQGMO mqgmo, int length, ByteBuffer buffer, Pint dataLength, Pint compCode, Pint reason) {
		List messages = hconn.messagesOf(hobj);
		byte[] data = null;
		synchronized (messages) {
			if (!messages.isEmpty()) {
				boolean browse = (mqgmo.getOptions() & (CMQC.MQGMO_BROWSE_FIRST | CMQC.MQGMO_BROWSE_NEXT | CMQC.MQGMO_BROWSE_MSG_UNDER_CURSOR)) != 0;
				data = (byte[]) (browse ? messages.get(0) : messages.remove(0));
			}
		}
		if (data == null) {
			compCode.x = MQCC_FAILED;
			reason.x = MQRC_NO_MSG_AVAILABLE;
			return;
		}
		dataLength.x = data.length;
		buffer.put(data, 0, Math.min(length, data.length));
		compCode.x = MQCC_OK;
		reason.x = 0;
	}
}
