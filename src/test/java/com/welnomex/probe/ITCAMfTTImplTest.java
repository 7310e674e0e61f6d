/*
 * Sets the current correlator through TransactionManager, binds a token with ITCAMfTTImpl and
 * reads it back from TokenManager under that correlator, so all three share the current
 * transaction's data.
 */
package com.welnomex.probe;

import static org.junit.Assert.assertArrayEquals;

import com.ibm.tivoli.transperf.instr.tknmgr.TokenManager;
import com.ibm.tivoli.transperf.instr.tm.TransactionManager;

import org.junit.Test;

public class ITCAMfTTImplTest {

	/** The token is bound to the correlator of the thread's current transaction. */
	@Test
	public void bindsTheTokenToTheCurrentCorrelator() {
		byte[] correlator = {1, 2, 3};
		TransactionManager.getApplicationData().setCurrentCorrelator(correlator);
		ITCAMfTTImpl.getInstance().bindTokenToCorrelator(new byte[] {9, 8});
		assertArrayEquals(new byte[] {9, 8}, TokenManager.getInstance().getTokenForCorrelator(correlator));
	}
}
