package com.ibm.tivoli.itcam.dc.jmqi.callbacks;

import static org.junit.Assert.assertEquals;

import com.ibm.mq.constants.CMQC;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import org.junit.Test;

/**
 * A queue opened and read through the MQ JMQI layer (its connection, object handle, object
 * descriptor and get-message options reached by reflection, as the callbacks reach the host's
 * objects): the open names the handle's queue, and a get reaches the aspect manager as JMQI_MQGET
 * with the queue manager and queue, or as JMQI_MQGETBROWSE when its options browse.
 */
public class JMQIMQCallbacksTest {

	public static class Hconn {
		public String getName() { return "QM1 "; }
		public int getUid() { return 7; }
	}

	public static class Hobj {
		public int getIntegerHandle() { return 101; }
	}

	public static class Phobj {
		public Hobj getHobj() { return new Hobj(); }
	}

	public static class MQOD {
		public String getObjectName() { return "ORDERS.IN  "; }
	}

	public static class MQGMO {
		private final int options;
		MQGMO(int options) { this.options = options; }
		public int getOptions() { return options; }
	}

	private static RecordedTransaction get(Hconn hconn, int options) {
		int mask = RecordedTransactions.mask("MQASPECTS");
		String cls = "com.ibm.mq.jmqi.local.LocalMQ";
		Object mqmd = new Object();
		MQGMO gmo = new MQGMO(options);
		int from = RecordedTransactions.count();
		JMQIMQCallbacks.beforeJmqiGet(mask, cls, "MQGET", null, hconn, new Hobj(), mqmd, gmo);
		JMQIMQCallbacks.afterJmqiGet(mask, cls, "MQGET", null, hconn, new Hobj(), mqmd, gmo, null, null);
		return RecordedTransactions.only(from);
	}

	@Test
	public void getsAreRecordedWithTheOpenedQueueAndBrowsesApart() {
		Hconn hconn = new Hconn();
		int mask = RecordedTransactions.mask("MQASPECTS");
		Phobj phobj = new Phobj();
		JMQIMQCallbacks.beforeMQOPEN(mask, "com.ibm.mq.jmqi.local.LocalMQ", "MQOPEN", null, hconn, new MQOD(), 0, phobj);
		JMQIMQCallbacks.afterMQOPEN(mask, "com.ibm.mq.jmqi.local.LocalMQ", "MQOPEN", null, hconn, new MQOD(), 0, phobj);

		RecordedTransaction get = get(hconn, 0);
		assertEquals("MQASPECTS", get.familyName);
		assertEquals("JMQI_MQGET", get.transactionName);
		assertEquals("QM1", get.getContextValue("MQQueueManagerName"));
		assertEquals("ORDERS.IN", get.getContextValue("MQQueueName"));

		assertEquals("JMQI_MQGETBROWSE", get(hconn, CMQC.MQGMO_BROWSE_FIRST).transactionName);
		assertEquals("JMQI_MQGETBROWSE", get(hconn, CMQC.MQGMO_BROWSE_MSG_UNDER_CURSOR).transactionName);
		assertEquals("JMQI_MQGET", get(hconn, 0x00002000 /* MQGMO_FAIL_IF_QUIESCING */).transactionName);
	}

	@Test
	public void aFailedFirstLookupIsRetriedOnTheNextCall() throws Exception {
		java.lang.reflect.Constructor c = JMQIHelper.class.getDeclaredConstructor();
		c.setAccessible(true);
		JMQIHelper helper = (JMQIHelper) c.newInstance();
		assertEquals(0, helper.invokeMQGMOGetOptions(new Object()));
		assertEquals(CMQC.MQGMO_BROWSE_FIRST, helper.invokeMQGMOGetOptions(new MQGMO(CMQC.MQGMO_BROWSE_FIRST)));
	}
}
