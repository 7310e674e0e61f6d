package com.ibm.tivoli.itcam.toolkit.ai.callbacks.utility;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureEJB.EJBCallback;

import org.junit.Test;

/**
 * A business method whose after callback never came leaves its request on the thread's stack;
 * with am.camtoolkit.gpe.flush.stack.on.idle (and stack integrity checking) on, the flush the
 * injected code calls when the thread goes idle ends that request as failed, so the next request
 * on the thread is an edge request again.
 */
public class StackFlusherTest {

	static {
		System.setProperty("am.camtoolkit.gpe.flush.stack.on.idle", "true");
		System.setProperty("am.camtoolkit.gpe.validate.stack.integrity", "true");
	}

	private static void beginBusinessMethod(String methodName) {
		EJBCallback.beforeEJBMethod(RecordedTransactions.mask("EJB"), "example.OrderBean", methodName, "()V", new Object());
	}

	@Test
	public void anIdleThreadsUnfinishedRequestEndsAsFailed() {
		int from = RecordedTransactions.count();
		beginBusinessMethod("order");
		StackFlusher.flushCurrentStack();
		RecordedTransaction lost = RecordedTransactions.only(from);
		assertEquals("EJBBusinessMethod", lost.transactionName);
		assertEquals("order", lost.getContextValue("MethodName"));
		assertEquals(2, lost.status);

		beginBusinessMethod("price");
		EJBCallback.afterEJBMethodReturning("example.OrderBean", "price", new Object());
		RecordedTransaction next = RecordedTransactions.only(from + 1);
		assertEquals(null, next.parentCorrelator);
		assertEquals(0, next.status);
	}
}
