/*
 * Stand-in for WebSphere's TimeStatistic implementation (com.ibm.websphere.pmi.stat.TimeStatisticImpl):
 * count, total, minimum and maximum of the values added.
 */
package com.ibm.websphere.pmi.stat;

public class TimeStatisticImpl extends StatisticImpl implements WSTimeStatistic {
	private long count;
	private long total;
	private long min;
	private long max;

	public TimeStatisticImpl(String name, String unit, long startTime) {
		super(name, unit, startTime, startTime, 4);
	}

	public void add(long value) {
		if (count == 0 || value < min) {
			min = value;
		}
		if (count == 0 || value > max) {
			max = value;
		}
		count++;
		total += value;
		sampled(System.currentTimeMillis());
	}

	public long getCount() {
		return count;
	}

	public long getTotal() {
		return total;
	}

	public double getMean() {
		return count == 0 ? 0 : (double) total / count;
	}

	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}
}
