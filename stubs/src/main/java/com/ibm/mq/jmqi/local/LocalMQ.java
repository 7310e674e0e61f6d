/*
 * Stand-in for the MQ JMQI local bindings (com.ibm.mq.jmqi.local.LocalMQ): connects to an
 * in-memory queue manager, opens its queues and puts and gets messages (completion code 2 with
 * reason 2033, no message available, when a queue is empty; browse options leave the message),
 * puts one message with MQPUT1 (open, put, close) and closes queues. The system provider interface
 * calls (spiOpen, spiPut, spiGet) and the JMQI calls (jmqiPut and jmqiPut1 of the data of several
 * buffers, jmqiGet into a buffer of its own) do their work through the MQI calls.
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
import com.ibm.mq.jmqi.system.SpiOpenOptions;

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

	public void MQCLOSE(Hconn hconn, Phobj phobj, int options, Pint compCode, Pint reason) {
		hconn.close(phobj.getHobj());
		compCode.x = MQCC_OK;
		reason.x = 0;
	}

	public void MQPUT1(Hconn hconn, MQOD mqod, MQMD mqmd, MQPMO mqpmo, int length, ByteBuffer buffer, Pint compCode, Pint reason) {
		Phobj phobj = new Phobj();
		MQOPEN(hconn, mqod, 0, phobj, compCode, reason);
		MQPUT(hconn, phobj.getHobj(), mqmd, mqpmo, length, buffer, compCode, reason);
		MQCLOSE(hconn, phobj, 0, compCode, reason);
	}

	public void spiOpen(Hconn hconn, MQOD mqod, SpiOpenOptions options, Phobj phobj, Pint compCode, Pint reason) {
		MQOPEN(hconn, mqod, options.getOptions(), phobj, compCode, reason);
	}

	public void spiPut(Hconn hconn, Hobj hobj, MQMD mqmd, MQPMO mqpmo, int length, ByteBuffer buffer, Pint compCode, Pint reason) {
		MQPUT(hconn, hobj, mqmd, mqpmo, length, buffer, compCode, reason);
	}

	public void spiGet(Hconn hconn, Hobj hobj, MQMD mqmd, MQGMO mqgmo, int length, ByteBuffer buffer, Pint dataLength, Pint compCode, Pint reason) {
		MQGET(hconn, hobj, mqmd, mqgmo, length, buffer, dataLength, compCode, reason);
	}

	public void jmqiPut(Hconn hconn, Hobj hobj, MQMD mqmd, MQPMO mqpmo, ByteBuffer[] buffers, Pint compCode, Pint reason) {
		ByteBuffer data = gather(buffers);
		MQPUT(hconn, hobj, mqmd, mqpmo, data.remaining(), data, compCode, reason);
	}

	public void jmqiPut1(Hconn hconn, MQOD mqod, MQMD mqmd, MQPMO mqpmo, ByteBuffer[] buffers, Pint compCode, Pint reason) {
		ByteBuffer data = gather(buffers);
		MQPUT1(hconn, mqod, mqmd, mqpmo, data.remaining(), data, compCode, reason);
	}

	/** Gets a message into a new buffer of at most maxLength bytes (flipped for reading) */
	public ByteBuffer jmqiGet(Hconn hconn, Hobj hobj, MQMD mqmd, MQGMO mqgmo, int maxLength, Pint dataLength, Pint compCode, Pint reason) {
		ByteBuffer buffer = ByteBuffer.allocate(maxLength);
		MQGET(hconn, hobj, mqmd, mqgmo, maxLength, buffer, dataLength, compCode, reason);
		buffer.flip();
		return buffer;
	}

	/** The data of the buffers, one after the other */
	private static ByteBuffer gather(ByteBuffer[] buffers) {
		int length = 0;
		for (int i = 0; i < buffers.length; i++) {
			length += buffers[i].remaining();
		}
		ByteBuffer data = ByteBuffer.allocate(length);
		for (int i = 0; i < buffers.length; i++) {
			data.put(buffers[i]);
		}
		data.flip();
		return data;
	}
}
