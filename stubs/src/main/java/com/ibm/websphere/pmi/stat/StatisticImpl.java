/*
 * Stand-in for the common part of WebSphere's PMI statistic implementations: name, unit, sample
 * times and the data description (its type set by the subclass).
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

import java.io.Serializable;

public abstract class StatisticImpl implements Statistic, Serializable {
	private final String name;
	private final String unit;
	private final long startTime;
	private long lastSampleTime;
	private final PmiDataInfo dataInfo;

	protected StatisticImpl(String name, String unit, long startTime, long lastSampleTime, int type) {
		this.name = name;
		this.unit = unit;
		this.startTime = startTime;
		this.lastSampleTime = lastSampleTime;
		this.dataInfo = new PmiDataInfo(name, type);
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public String getDescription() {
		return name;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getLastSampleTime() {
		return lastSampleTime;
	}

	protected void sampled(long time) {
		lastSampleTime = time;
	}

	public PmiDataInfo getDataInfo() {
		return dataInfo;
	}
}
