/*
 * Adds the timer values of a TimeStatistic (count, maximum, minimum and total time) to the common
 * statistic fields, derives an average from them, and emits everything as XML or as a
 * TimeStatisticData. Like its parent, a node is built either around a Statistic, which populate()
 * reads, or from explicit values, which are kept as given. The m_populated flag makes populate()
 * skip reading when the value constructor was used. toObject copies the current fields, so for a
 * wrapped statistic it should follow populate().
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.math.BigDecimal;

import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.TimeStatistic;

public class TimeStatisticNode extends StatisticNode {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft5724-N95 \n(C) Copyright Examplesoft Inc. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.@(#)26   1.5.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/TimeStatisticNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:21:13";
	
	public static final String MAINT = "@(#)188215,PK81336";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit."
			+ "generic.TimeStatisticNode";

	private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER);

	private long m_count;

	private long m_maxTime;

	private long m_minTime;

	private long m_totalTime;

	private BigDecimal m_avgTime;

	/**
	 * Set only by the value constructor. When true, populate() keeps the given values instead of
	 * reading _statistic.
	 */
	private boolean m_populated;

	/**
	 * The statistic must implement TimeStatistic, because populate() casts it. StatsNode uses this
	 * constructor only for such objects.
	 */
	public TimeStatisticNode(Statistic statistic) {
		super(statistic);
	}

	public TimeStatisticNode(String name, String description,
			long lastSampleTime, long startTime, String unit, int id,
			long count, long maxTime, long minTime, long totalTime) {
		super(name, description, lastSampleTime, startTime, unit, id);
		m_count = count;
		m_maxTime = maxTime;
		m_minTime = minTime;
		m_totalTime = totalTime;
		// The average is computed here because populate() skips its own calculation for this node.
		calculateAverage();
		m_populated = true;
	}

	public void populate() {
		final String method = "populate()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// super.populate() runs first so the common fields are set together with the timer ones.
		if (!m_populated && _statistic != null) {
			super.populate();

			m_count = ((TimeStatistic) _statistic).getCount();
			m_maxTime = ((TimeStatistic) _statistic).getMaxTime();
			m_minTime = ((TimeStatistic) _statistic).getMinTime();
			m_totalTime = ((TimeStatistic) _statistic).getTotalTime();
			calculateAverage();
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Average time to two decimal places; with no samples the total is used.
	 */
	private void calculateAverage() {
		final String method = "calculateAverage()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// Example: total 1000 with count 3 gives 333.33 (ROUND_HALF_UP at scale 2), while a count
		// of 0 or less with total 50 gives 50 at scale 0.
		if (m_count > 0) {
			BigDecimal totalTime = BigDecimal.valueOf(m_totalTime);
			BigDecimal count = BigDecimal.valueOf(m_count);
			m_avgTime = totalTime.divide(count, 2, BigDecimal.ROUND_HALF_UP);
		} else {
			m_avgTime = new BigDecimal(String.valueOf(m_totalTime));
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Zeroes the timer counters after the parent's reset; m_avgTime and m_populated keep their
	 * values.
	 */
	public void clear() {
		super.clear();
		final String method = "clear()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		m_count = 0;
		m_maxTime = 0;
		m_minTime = 0;
		m_totalTime = 0;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Wraps the parent's common elements in a TimeStatistic element, then adds Count, MaxTime,
	 * MinTime, AvgTime and TotalTime in that order. The average prints in BigDecimal form, for
	 * example 333.33, or as null if it was never computed.
	 */
	public String toXML(int level) {
		final String method = "toXML(int level)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.entry(LogLevel.DEBUG_MAX, this, method, new Integer(level));
		}

		StringBuffer buff = new StringBuffer();
		buff.append("<TimeStatistic>\n");
		buff.append(super.toXML(level + 1));
		
		buff.append("<Count>");
		buff.append(m_count);
		buff.append("</Count>\n");
		
		buff.append("<MaxTime>");
		buff.append(m_maxTime);
		buff.append("</MaxTime>\n");
		
		buff.append("<MinTime>");
		buff.append(m_minTime);
		buff.append("</MinTime>\n");

		buff.append("<AvgTime>");
		buff.append(m_avgTime);
		buff.append("</AvgTime>\n");

		buff.append("<TotalTime>");
		buff.append(m_totalTime);
		buff.append("</TotalTime>\n");

		buff.append("</TimeStatistic>\n");
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, buff.toString());
		}

		return buff.toString();
	}
	
	/**
	 * Takes the common values through the parent's getters. The description is not passed because
	 * the TimeStatisticData constructor has no such parameter.
	 */
	public JmxData toObject() {
		final String method = "toObject()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		TimeStatisticData timeStatData = new TimeStatisticData(getName(),
				getLastSampleTime(), getStartTime(), getUnit(), getId());

		timeStatData.setCount(m_count);
		timeStatData.setMax(m_maxTime);
		timeStatData.setMin(m_minTime);
		timeStatData.setAvg(m_avgTime);
		timeStatData.setTotalTime(m_totalTime);

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, timeStatData);
		}

		return timeStatData;

	}

	public String toString() 
    {      
        return null;
    }

}
