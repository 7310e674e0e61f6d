/*
 * Stand-in for the MQ classes' queue on a session (com.ibm.mq.MQSPIQueue): opened by the session's
 * MQOPEN; get, inquire, set and close are the session's MQGET, MQINQ, MQSET and MQCLOSE on its
 * handle. A call that fails throws MQException with the call's completion code and reason.
 */
package com.ibm.mq;

import com.ibm.mq.jmqi.handles.Pint;

public class MQSPIQueue {
	/** The queue's name (public, as the MQ classes' managed objects have it) */
	public String name;

	private final MQSESSION session;
	private final int hobj;
	private final Pint compCode = new Pint();
	private final Pint reason = new Pint();

	public MQSPIQueue(MQSESSION session, String name, int openOptions) throws MQException {
		this.session = session;
		this.name = name;
		hobj = session.MQOPEN(name, openOptions, compCode, reason);
		check();
	}

	public void get(MQMessage message, MQGetMessageOptions getMessageOptions) throws MQException {
		session.MQGET(hobj, message, getMessageOptions, compCode, reason);
		check();
	}

	public void inquire(int[] selectors, int[] intAttrs) throws MQException {
		session.MQINQ(hobj, selectors, intAttrs, compCode, reason);
		check();
	}

	public void set(int[] selectors, int[] intAttrs) throws MQException {
		session.MQSET(hobj, selectors, intAttrs, compCode, reason);
		check();
	}

	public void close() throws MQException {
		session.MQCLOSE(hobj, 0, compCode, reason);
		check();
	}

	private void check() throws MQException {
		if (compCode.x != MQSESSION.MQCC_OK) {
			throw new MQException(compCode.x, reason.x);
		}
	}
}
