/*
 * Stand-in for WebSphere's count statistic (com.ibm.websphere.pmi.stat.CountStatisticImpl).
 */
package com.ibm.websphere.pmi.stat;

public class CountStatisticImpl extends StatisticImpl implements WSCountStatistic {
	private long count;

	public CountStatisticImpl(String name, String unit, long startTime, long count) {
		super(name, unit, startTime, System.currentTimeMillis(), 2);
		this.count = count;
	}

	public long getCount() {
		return count;
	}

	public void increment(long delta) {
		count += delta;
		sampled(System.currentTimeMillis());
	}
}
