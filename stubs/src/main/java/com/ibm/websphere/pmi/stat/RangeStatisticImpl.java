/*
 * Stand-in for WebSphere's range statistic (com.ibm.websphere.pmi.stat.RangeStatisticImpl): the
 * current value, its low and high water marks and its integral over time (value x milliseconds)
 * since the start time (set(value, time) records a new value at a time); the mean is the
 * integral over the time from the start to the last sample.
 */
package com.ibm.websphere.pmi.stat;

public class RangeStatisticImpl extends StatisticImpl implements WSRangeStatistic {
	private long current;
	private long lowWaterMark;
	private long highWaterMark;
	private double integral;

	public RangeStatisticImpl(String name, String unit, long startTime, long current) {
		super(name, unit, startTime, startTime, 5);
		this.current = current;
		this.lowWaterMark = current;
		this.highWaterMark = current;
	}

	public void set(long value, long time) {
		integral += (double) current * (time - getLastSampleTime());
		current = value;
		if (value < lowWaterMark) {
			lowWaterMark = value;
		}
		if (value > highWaterMark) {
			highWaterMark = value;
		}
		sampled(time);
	}

	public long getCurrent() {
		return current;
	}

	public long getLowWaterMark() {
		return lowWaterMark;
	}

	public long getHighWaterMark() {
		return highWaterMark;
	}

	public double getIntegral() {
		return integral;
	}

	public double getMean() {
		long elapsed = getLastSampleTime() - getStartTime();
		return elapsed <= 0 ? current : integral / elapsed;
	}
}
