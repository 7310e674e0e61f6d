package com.ibm.tivoli.itcam.dc.mqi.callbacks;

import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DataCollectorRun;

import java.util.Collections;

import org.junit.Test;

/**
 * Starts the MQ example application under the data collector the way the README does
 * (examples/dc12/run.sh), from the classes and libraries of this build: the engine weaves the MQ
 * classes' queue put (the stand-in of stubs/) with the MQ callbacks of the shipped configuration,
 * and each put reaches the aspect manager's transaction recorder as MQASPECTS/MQPUT with its
 * queue manager and queue, nested in the application's edge request.
 */
public class MQUnderDataCollectorTest {

	@Test
	public void queuePutsAreRecordedUnderTheDataCollector() throws Exception {
		DataCollectorRun run = new DataCollectorRun("dc12", "dc", Collections.emptyMap(), "sh", "examples/dc12/run.sh");
		assertTrue(run.output, run.output.contains("Put 2 orders on QM1/ORDERS.IN, read back: order 1"));

		String trace = run.trace();
		for (int i = 1; i <= 2; i++) {
			assertTrue(trace, trace.contains("INFO: Transaction MQASPECTS/MQPUT MQASPECTS.MQPUT." + i + " parent CUSTOM.CUSTOMrequest.1 status 0 elapsed "));
		}
		assertTrue(trace, trace.contains(" ms ClassName=com.ibm.mq.MQQueue MethodName=put MQQueueManagerName=QM1 MQQueueName=ORDERS.IN"));
	}
}
