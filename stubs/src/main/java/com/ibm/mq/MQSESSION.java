/*
 * Stand-in for the MQ classes' session (com.ibm.mq.MQSESSION): the MQI calls on one managed
 * connection to an in-memory queue manager (the queues of the MQQueueManager stand-in of the
 * connection's name): connect and disconnect, open and close queues, get (completion code 2 with
 * reason 2033 when the queue is empty; browse options leave the message), inquire and set a
 * queue's int attributes (MQIA_CURRENT_Q_DEPTH inquires the number of messages) and a unit of work
 * whose gets MQBACK puts back on their queues (MQCMIT and MQDISC keep them). A call on a session
 * not connected ends with reason 2018, one on a handle not open with reason 2019.
 */
package com.ibm.mq;

import com.ibm.mq.constants.CMQC;
import com.ibm.mq.jmqi.handles.Pint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MQSESSION {
	public static final int MQCC_OK = 0;
	public static final int MQCC_FAILED = 2;
	public static final int MQRC_HCONN_ERROR = 2018;
	public static final int MQRC_HOBJ_ERROR = 2019;
	public static final int MQRC_NO_MSG_AVAILABLE = 2033;
	public static final int MQIA_CURRENT_Q_DEPTH = 3;

	/** The session's managed connection (public: the data collector reads it) */
	public MQManagedConnectionJ11 exposedmqManCon;

	/** The queue manager while connected */
	private MQQueueManager queueManager;
	/** The names of the queues opened, by object handle - 1 (null once closed) */
	private final List opened = new ArrayList();
	/** The gets of the unit of work begun: the queue's messages and the message, in pairs */
	private List unitOfWork;

	public MQSESSION(MQManagedConnectionJ11 manCon) {
		this.exposedmqManCon = manCon;
	}

	public void MQCONN(Pint compCode, Pint reason) {
		queueManager = new MQQueueManager(exposedmqManCon.exposedQMgrName);
		result(compCode, reason, 0);
	}

	public void MQCONNX(int options, Pint compCode, Pint reason) {
		queueManager = new MQQueueManager(exposedmqManCon.exposedQMgrName);
		result(compCode, reason, 0);
	}

	public void MQDISC(Pint compCode, Pint reason) {
		if (connected(compCode, reason)) {
			queueManager = null;
			unitOfWork = null;
			opened.clear();
		}
	}

	public int MQOPEN(String queueName, int options, Pint compCode, Pint reason) {
		if (!connected(compCode, reason)) {
			return -1;
		}
		opened.add(queueName.trim());
		return opened.size();
	}

	public void MQCLOSE(int hobj, int options, Pint compCode, Pint reason) {
		if (queueOf(hobj, compCode, reason) != null) {
			opened.set(hobj - 1, null);
		}
	}

	public void MQGET(int hobj, MQMessage message, MQGetMessageOptions getMessageOptions, Pint compCode, Pint reason) {
		String queueName = queueOf(hobj, compCode, reason);
		if (queueName == null) {
			return;
		}
		List messages = queueManager.messagesOf(queueName);
		synchronized (messages) {
			if (messages.isEmpty()) {
				result(compCode, reason, MQRC_NO_MSG_AVAILABLE);
				return;
			}
			if ((getMessageOptions.options & (CMQC.MQGMO_BROWSE_FIRST | CMQC.MQGMO_BROWSE_NEXT | CMQC.MQGMO_BROWSE_MSG_UNDER_CURSOR)) != 0) {
				message.setText(((MQMessage) messages.get(0)).getText());
				return;
			}
			MQMessage got = (MQMessage) messages.remove(0);
			message.setText(got.getText());
			if (unitOfWork != null) {
				unitOfWork.add(messages);
				unitOfWork.add(got);
			}
		}
	}

	public void MQINQ(int hobj, int[] selectors, int[] intAttrs, Pint compCode, Pint reason) {
		String queueName = queueOf(hobj, compCode, reason);
		if (queueName == null) {
			return;
		}
		Map attributes = queueManager.attributesOf(queueName);
		for (int i = 0; i < selectors.length; i++) {
			if (selectors[i] == MQIA_CURRENT_Q_DEPTH) {
				List messages = queueManager.messagesOf(queueName);
				synchronized (messages) {
					intAttrs[i] = messages.size();
				}
			} else {
				synchronized (attributes) {
					Integer value = (Integer) attributes.get(new Integer(selectors[i]));
					intAttrs[i] = value == null ? 0 : value.intValue();
				}
			}
		}
	}

	public void MQSET(int hobj, int[] selectors, int[] intAttrs, Pint compCode, Pint reason) {
		String queueName = queueOf(hobj, compCode, reason);
		if (queueName == null) {
			return;
		}
		Map attributes = queueManager.attributesOf(queueName);
		synchronized (attributes) {
			for (int i = 0; i < selectors.length; i++) {
				attributes.put(new Integer(selectors[i]), new Integer(intAttrs[i]));
			}
		}
	}

	public void MQBEGIN(Pint compCode, Pint reason) {
		if (connected(compCode, reason)) {
			unitOfWork = new ArrayList();
		}
	}

	public void MQCMIT(Pint compCode, Pint reason) {
		if (connected(compCode, reason)) {
			unitOfWork = null;
		}
	}

	public void MQBACK(Pint compCode, Pint reason) {
		if (connected(compCode, reason) && unitOfWork != null) {
			for (int i = unitOfWork.size() - 2; i >= 0; i -= 2) {
				List messages = (List) unitOfWork.get(i);
				synchronized (messages) {
					messages.add(0, unitOfWork.get(i + 1));
				}
			}
			unitOfWork = null;
		}
	}

	/** Whether the session is connected (completion code and reason set accordingly) */
	private boolean connected(Pint compCode, Pint reason) {
		result(compCode, reason, queueManager == null ? MQRC_HCONN_ERROR : 0);
		return queueManager != null;
	}

	/** The name of the queue the handle has open, or null (completion code and reason set accordingly) */
	private String queueOf(int hobj, Pint compCode, Pint reason) {
		if (!connected(compCode, reason)) {
			return null;
		}
		String queueName = hobj > 0 && hobj <= opened.size() ? (String) opened.get(hobj - 1) : null;
		result(compCode, reason, queueName == null ? MQRC_HOBJ_ERROR : 0);
		return queueName;
	}

	private static void result(Pint compCode, Pint reason, int reasonCode) {
		compCode.x = reasonCode == 0 ? MQCC_OK : MQCC_FAILED;
		reason.x = reasonCode;
	}
}
