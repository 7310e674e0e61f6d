/*
 * Stand-in for WebSphere's AverageStatistic implementation (com.ibm.websphere.pmi.stat.AverageStatisticImpl):
 * count, total, minimum and maximum of the values added.
 */
package com.ibm.websphere.pmi.stat;

public class AverageStatisticImpl extends StatisticImpl implements WSAverageStatistic {
	private long count;
	private long total;
	private long min;
	private long max;

	public AverageStatisticImpl(String name, String unit, long startTime) {
		super(name, unit, startTime, startTime, 6);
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
