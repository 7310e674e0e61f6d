package com.ibm.tivoli.itcam.dc.mqi.callbacks;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import org.junit.Test;

/**
 * An MQ classes queue put, the queue and its queue manager reached by reflection as the callbacks
 * reach the host's objects: the put reaches the aspect manager as MQPUT with the queue manager
 * and queue names; a put that throws is recorded as failed.
 */
public class MQCallbacksTest {

	/** What the callbacks read of the MQ classes' queue manager: its public name field */
	public static class QueueManager {
		public String name;

		QueueManager(String name) {
			this.name = name;
		}
	}

	/** What the callbacks read of the MQ classes' queue: its public name and connection fields */
	public static class Queue {
		public String name;
		public Object connectionReference;

		Queue(String name, QueueManager qmgr) {
			this.name = name;
			this.connectionReference = qmgr;
		}

		/** The instrumented put: the callbacks around it as the injected code places them */
		void put(Object message, boolean fail) {
			MQCallbacks.beforeMqqueuePut(RecordedTransactions.mask("MQASPECTS"), getClass().getName(), "put", this, message);
			if (fail) {
				IllegalStateException e = new IllegalStateException("MQRC 2053 queue full");
				MQCallbacks.afterThrowing(e);
				return;
			}
			MQCallbacks.afterReturning();
		}
	}

	@Test
	public void aPutIsRecordedWithItsQueueAndQueueManager() {
		Queue queue = new Queue("ORDERS.IN", new QueueManager("QM1"));
		int from = RecordedTransactions.count();
		queue.put("order 42", false);
		RecordedTransaction tran = RecordedTransactions.only(from);
		assertEquals("MQASPECTS", tran.familyName);
		assertEquals("MQPUT", tran.transactionName);
		assertEquals(0, tran.status);
		assertEquals("QM1", tran.getContextValue("MQQueueManagerName"));
		assertEquals("ORDERS.IN", tran.getContextValue("MQQueueName"));
		assertEquals("put", tran.getContextValue("MethodName"));

		from = RecordedTransactions.count();
		queue.put("order 43", true);
		assertEquals(2, RecordedTransactions.only(from).status);
	}
}
