package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The consumer that records the transactions of the aspect families. The aspect manager creates
 * it: it takes a consumer ID, switches its families on for edge and nested requests, and each
 * transaction stopped (unless blocked for it) is written to the trace log with its family, name,
 * correlators, status, elapsed time and context values; the last ones are kept for a reader.
 */
public class TransactionRecorder implements ITransactionListener
{
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.boot.aspectmanager.TransactionRecorder";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	/**
	 * How many recorded transactions are kept
	 */
	private static final int KEPT_TRANSACTIONS = 100;

	private final IAspectManager manager;
	private final int consumerId;
	private final Set enabledFamilies = new HashSet();
	private final LinkedList recorded = new LinkedList();
	private volatile boolean dataCorrupt = false;

	/**
	 * One stopped transaction
	 */
	public static class RecordedTransaction
	{
		public final String familyName;
		public final String transactionName;
		public final Object correlator;
		public final Object parentCorrelator;
		public final int status;
		public final long elapsed;
		public final String[] contextNames;
		public final String[] contextValues;

		RecordedTransaction(String familyName, String transactionName, Object correlator, Object parentCorrelator, int status,
		                    long elapsed, String[] contextNames, String[] contextValues)
		{
			this.familyName = familyName;
			this.transactionName = transactionName;
			this.correlator = correlator;
			this.parentCorrelator = parentCorrelator;
			this.status = status;
			this.elapsed = elapsed;
			this.contextNames = contextNames;
			this.contextValues = contextValues;
		}

		/**
		 * The value of the named context property, or null
		 */
		public String getContextValue(String name)
		{
			for (int i = 0; i < contextNames.length; i++) {
				if (contextNames[i].equals(name)) {
					return contextValues[i];
				}
			}
			return null;
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer("Transaction ").append(familyName).append('/').append(transactionName)
				.append(' ').append(correlator).append(" parent ").append(parentCorrelator).append(" status ").append(status)
				.append(" elapsed ").append(elapsed).append(" ms");
			for (int i = 0; i < contextNames.length; i++) {
				sb.append(' ').append(contextNames[i]).append('=').append(contextValues[i]);
			}
			return sb.toString();
		}
	}

	TransactionRecorder(IAspectManager manager)
	{
		this.manager = manager;
		this.consumerId = manager.registerListener("TransactionRecorder", this);
		manager.defineNewArmListener(this);
	}

	public int getConsumerId()
	{
		return consumerId;
	}

	/**
	 * Switches the family on for this consumer, once
	 */
	public void enableFamily(String familyName)
	{
		synchronized (enabledFamilies) {
			if (familyName == null || !enabledFamilies.add(familyName)) {
				return;
			}
		}
		manager.enableForFamily(true, familyName, consumerId);
	}

	void transactionStopped(String familyName, String transactionName, Object correlator, Object parentCorrelator, int status,
	                        long elapsed, String[] contextNames, String[] contextValues)
	{
		RecordedTransaction tran = new RecordedTransaction(familyName, transactionName, correlator, parentCorrelator, status, elapsed,
		                                                   contextNames, (String[]) contextValues.clone());
		synchronized (recorded) {
			recorded.addLast(tran);
			if (recorded.size() > KEPT_TRANSACTIONS) {
				recorded.removeFirst();
			}
		}
		if (traceLogger.isLogging(LogLevel.INFO)) {
			traceLogger.log(LogLevel.INFO, this, "transactionStopped", (dataCorrupt ? "(data corrupt) " : "") + tran.toString());
		}
	}

	/**
	 * The kept transactions, oldest first
	 */
	public List getRecordedTransactions()
	{
		synchronized (recorded) {
			return new ArrayList(recorded);
		}
	}

	public void notifyTransactionDataCorrupt()
	{
		dataCorrupt = true;
	}

	public void notifyTransactionDataOK()
	{
		dataCorrupt = false;
	}
}
