/*
 * Wraps a J2EE BoundedRangeStatistic so that its lower and upper bounds, current value and high
 * and low water marks can be copied into fields, rendered as XML, or turned into a
 * BoundedRangeStatisticData. A node is built either around a live Statistic, whose values are read
 * only when populate runs, or from explicit values, which marks it populated so populate does
 * nothing. toXML and toObject read only the copied fields, so on a Statistic-backed node they give
 * zeros until populate has run. clear zeroes the fields and leaves m_populated unchanged.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.Statistic;

public class BoundedRangeStatisticNode extends StatisticNode
{
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme Systems" +
	"5724-N95 \n" +
	"(C) Copyright Acme Systems 2006 All Rights Reserved." +
	"US Government Users Restricted Rights - Use, duplication or" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Systems" +
	"@(#)00   1.3.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/BoundedRangeStatisticNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:48";
	public static final String MAINT = "@(#)188215, PK81336";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.BoundaryRangeStatisticNode";
	
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	private long m_lowerBound;
	private long m_upperBound;
	private long m_current;
	private long m_highWaterMark;
	private long m_lowWaterMark;
	/**
	 * Only the explicit-value constructor sets this. populate never sets it, so each populate call
	 * on a Statistic-backed node reads the statistic again.
	 */
	private boolean m_populated;
	
	/**
	 * The statistic is handed to the superclass, and the five values stay at their default of zero
	 * until populate is called.
	 */
	public BoundedRangeStatisticNode(Statistic statistic)
	{
		super(statistic);
	}
	
	/**
	 * Takes every value directly with no Statistic to read from, so the node counts as already
	 * populated.
	 */
	public BoundedRangeStatisticNode( String name, String description, long lastSampleTime,
									  long startTime, String unit, int id, long lowerBound,
									  long upperBound, long current, long highWaterMark,
									  long lowWaterMark)
	{
		super(name, description, lastSampleTime, startTime, unit, id);
		
		m_lowerBound = lowerBound;
		m_upperBound = upperBound;
		m_current = current;
		m_highWaterMark = highWaterMark;
		m_lowWaterMark = lowWaterMark;
		
		m_populated = true;
	}
	
	public void populate()
	{
		final String method = "populate";
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		// Skips the read for nodes built from explicit values and for nodes with no statistic,
		// which keeps the values those nodes already hold.
		if (!m_populated && _statistic != null)
		{
			super.populate();
		
			// The casts require the wrapped statistic to implement BoundedRangeStatistic; any
			// other Statistic throws ClassCastException here.
			m_lowerBound = ((BoundedRangeStatistic)_statistic).getLowerBound();
			m_upperBound = ((BoundedRangeStatistic)_statistic).getUpperBound();
			m_current = ((BoundedRangeStatistic)_statistic).getCurrent();
			m_highWaterMark = ((BoundedRangeStatistic)_statistic).getHighWaterMark();
			m_lowWaterMark = ((BoundedRangeStatistic)_statistic).getLowWaterMark();
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
	
	public void clear()
	{
		super.clear();
		
		m_lowerBound = 0;
		m_upperBound = 0;
		m_current = 0;
		m_highWaterMark = 0;
		m_lowWaterMark = 0;
	}
	
	/**
	 * The superclass output is nested at level+1, but this method adds no indentation of its own,
	 * so a node with lower bound 1 and upper bound 10 emits "<LowerBound>1</LowerBound>" and
	 * "<UpperBound>10</UpperBound>" at column zero.
	 */
	public String toXML(int level)
	{
		final String method = "toXML(int level)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Integer(level));
		
		StringBuffer buff = new StringBuffer();
		buff.append("<BoundedRangeStatistic>\n");
		
		buff.append(super.toXML(level+1));
		
		buff.append("<LowerBound>");
		buff.append(m_lowerBound);
		buff.append("</LowerBound>\n");
		
		buff.append("<UpperBound>");
		buff.append(m_upperBound);
		buff.append("</UpperBound>\n");

		buff.append("<Current>");
		buff.append(m_current);
		buff.append("</Current>\n");

		buff.append("<HighWaterMark>");
		buff.append(m_highWaterMark);
		buff.append("</HighWaterMark>\n");

		buff.append("<LowWaterMark>");
		buff.append(m_lowWaterMark);
		buff.append("</LowWaterMark>\n");
		
		buff.append("</BoundedRangeStatistic>\n");
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.exit(LogLevel.DEBUG_MAX, this, method, buff.toString());
		return buff.toString();
	}
	
	/**
	 * Builds the data object from the inherited name, sample time, start time, unit and id, then
	 * copies the five current field values into it; the description is not passed on.
	 */
	public JmxData toObject()
	{
		final String method = "toObject()";
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		BoundedRangeStatisticData bndStatistic = new BoundedRangeStatisticData(getName(), getLastSampleTime(), getStartTime(), getUnit(), getId());
		
		bndStatistic.setLowerBound(m_lowerBound);
		bndStatistic.setUpperBound(m_upperBound);
		bndStatistic.setCurrent(m_current);
		bndStatistic.setHighWaterMark(m_highWaterMark);
		bndStatistic.setLowWaterMark(m_lowWaterMark);
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.exit(LogLevel.DEBUG_MAX, this, method, bndStatistic);
		return bndStatistic;
	}
	
	public String toString()
	{
		return null;
	}
}
