/*
 * Stand-in for the transaction-tracking application data of the current thread (not available
 * here): holds the thread's current correlator.
 */
package com.ibm.tivoli.transperf.instr.tm;

public class ApplicationData {
	private byte[] currentCorrelator;

	public byte[] getCurrentCorrelator() {
		return currentCorrelator;
	}

	public void setCurrentCorrelator(byte[] correlator) {
		currentCorrelator = correlator;
	}
}
