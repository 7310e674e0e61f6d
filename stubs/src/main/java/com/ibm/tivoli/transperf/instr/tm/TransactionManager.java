/*
 * Stand-in for the transaction-tracking transaction manager (not available here): one
 * ApplicationData per thread.
 */
package com.ibm.tivoli.transperf.instr.tm;

public class TransactionManager {
	private static final ThreadLocal data = new ThreadLocal() {
		protected Object initialValue() {
			return new ApplicationData();
		}
	};

	public static ApplicationData getApplicationData() {
		return (ApplicationData) data.get();
	}
}
