package com.ibm.tivoli.itcam.dc.ctg.callbacks;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import org.junit.Test;

/**
 * An ECI request's flow through a gateway (the request object handed over as Object): the
 * callbacks around it reach the aspect manager as CTGASPECTS GATEWAYFLOW with the class and
 * method of the call, and nothing when the family is off.
 */
public class CTGCallbackTest {

	static class EciRequest {
	}

	@Test
	public void aGatewayFlowIsRecordedOnlyWhileTheFamilyIsOn() {
		int mask = RecordedTransactions.mask("CTGASPECTS");
		int from = RecordedTransactions.count();
		CTGCallback.beforeJavaGatewayFlow(mask, "com.example.JavaGateway", "flow", new EciRequest());
		CTGCallback.afterReturning();
		RecordedTransaction tran = RecordedTransactions.only(from);
		assertEquals("CTGASPECTS", tran.familyName);
		assertEquals("GATEWAYFLOW", tran.transactionName);
		assertEquals("com.example.JavaGateway", tran.getContextValue("ClassName"));
		assertEquals("flow", tran.getContextValue("MethodName"));

		from = RecordedTransactions.count();
		CTGCallback.beforeJavaGatewayFlow(0, "com.example.JavaGateway", "flow", new EciRequest());
		CTGCallback.afterReturning();
		assertEquals(0, RecordedTransactions.since(from).size());
	}
}
