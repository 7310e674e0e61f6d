package com.ibm.tivoli.itcam.dc.mqi.callbacks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DataCollectorRun;

import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Starts the MQ example application under the data collector the way the README does
 * (examples/hosts/run.sh), from the classes and libraries of this build: the engine weaves the MQ
 * classes' queue put (the stand-in of stubs/) with the MQ callbacks of the shipped configuration,
 * and each put reaches the aspect manager's transaction recorder as MQASPECTS/MQPUT with its
 * queue manager and queue, nested in the application's edge request; so do the queue's gets, the
 * queue manager's puts (MQPUT1), the session's MQI calls (its gets with the queue of the session's
 * queue) and a get from the empty queue (status 2), with the thread context store's stack check on.
 */
public class MQUnderDataCollectorTest {

	@Test
	public void queuePutsAreRecordedUnderTheDataCollector() throws Exception {
		DataCollectorRun run = new DataCollectorRun("hosts", "dc", Collections.singletonMap("JAVA_TOOL_OPTIONS", "-Dam.camtoolkit.gpe.validate.stack.integrity=true"),
			"sh", "examples/hosts/run.sh");
		assertTrue(run.output, run.output.contains("Put 2 orders on QM1/ORDERS.IN, read back: order 1"));

		String trace = run.trace();
		assertFalse(trace, trace.contains("Unable to locate ThreadContextStackElement"));
		for (int i = 1; i <= 2; i++) {
			assertTrue(trace, trace.contains("INFO: Transaction MQASPECTS/MQPUT MQASPECTS.MQPUT." + i + " parent CUSTOM.CUSTOMrequest.1 status 0 elapsed "));
		}
		assertTrue(trace, trace.contains(" ms ClassName=com.ibm.mq.MQQueue MethodName=put MQQueueManagerName=QM1 MQQueueName=ORDERS.IN"));

		assertTrue(run.output, run.output.contains("Session on QM1 took order 3 last, depth 0 of at most 5000"));
		assertRecorded(trace, "MQGET.1", "status 0", "com.ibm.mq.MQQueue MethodName=get MQQueueManagerName=QM1 MQQueueName=ORDERS.IN");
		assertRecorded(trace, "MQGETBROWSE.1", "status 0", "com.ibm.mq.MQQueue MethodName=get MQQueueManagerName=QM1 MQQueueName=ORDERS.IN");
		assertRecorded(trace, "MQPUT1.1", "status 0", "com.ibm.mq.MQQueueManager MethodName=put MQQueueManagerName=QM1 MQQueueName=ORDERS.IN");
		assertRecorded(trace, "MQPUT1.2", "status 0", "com.ibm.mq.MQQueueManager MethodName=put MQQueueManagerName=QM1 MQQueueName=ORDERS.AUDIT");
		for (String call : new String[] { "MQCONN", "MQCONNX", "MQOPEN", "MQCLOSE", "MQINQ", "MQSET", "MQBEGIN", "MQCMIT", "MQBACK", "MQDISC" }) {
			assertRecorded(trace, call + ".1", "status 0", "com.ibm.mq.MQSESSION MethodName=" + call + " MQQueueManagerName=QM1\n");
		}
		assertRecorded(trace, "MQGET.2", "status 0", "com.ibm.mq.MQSESSION MethodName=MQGET MQQueueManagerName=QM1 MQQueueName=ORDERS.IN");
		assertRecorded(trace, "MQGET.5", "status 2", "com.ibm.mq.MQQueue MethodName=get MQQueueManagerName=QM1 MQQueueName=ORDERS.IN");
	}

	/** Asserts the trace line of transaction MQASPECTS.id (e.g. MQGET.1) with the status and the context from the class name on */
	private static void assertRecorded(String trace, String id, String status, String context) {
		String name = id.substring(0, id.indexOf('.'));
		assertTrue(trace, Pattern.compile(Pattern.quote("INFO: Transaction MQASPECTS/" + name + " MQASPECTS." + id + " parent CUSTOM.CUSTOMrequest.1 " + status
			+ " elapsed ") + "\\d+" + Pattern.quote(" ms ClassName=" + context)).matcher(trace).find());
	}
}
