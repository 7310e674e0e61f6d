/*
 * Wraps a J2EE CountStatistic. A node either reads the count from a live Statistic when populate
 * runs, or takes the count directly in its value constructor, which marks it populated. The copied
 * count is what toXML renders and what toObject copies into a CountStatisticData, so a
 * Statistic-backed node reports 0 until populate has run. clear resets the count but not the
 * populated flag.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

public class CountStatisticNode extends StatisticNode
{
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme Systems" +
	"5724-N95 \n" +
	"(C) Copyright Acme Systems 2006 All Rights Reserved." +
	"US Government Users Restricted Rights - Use, duplication or" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Systems" +
	"@(#)01   1.3.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/CountStatisticNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:50";
	public static final String MAINT = "@(#)188215, PK81336";
	
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.CountStatisticNode";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
	private long m_count;
	/**
	 * Only the value constructor sets this to true, so a node built from a Statistic re-reads the
	 * count on every populate call.
	 */
	private boolean m_populated;
	
	public CountStatisticNode( Statistic statistic )
	{
		super(statistic);
	}
	
	public CountStatisticNode( String name, String description, long lastSampleTime, 
							   long startTime, String unit, int id, long count )
	{
		super(name, description, lastSampleTime, startTime, unit, id);
		
		m_count = count;
		
		m_populated = true;
	}
	
	public void populate()
	{
		final String method = "populate";
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		// Nodes built from explicit values, and nodes with no statistic, keep their current count.
		if (!m_populated && _statistic != null)
		{
			super.populate();
		
			// Throws ClassCastException if the wrapped statistic is not a CountStatistic.
			m_count = ((CountStatistic)_statistic).getCount();
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	}
	
	public void clear()
	{
		super.clear();
		
		m_count = 0;
	}
	
	/**
	 * For a count of 42 the result is "<CountStatistic>", then the superclass XML, then
	 * "<Count>42</Count>" and the closing tag, each on its own line. Only the superclass part is
	 * nested at level+1.
	 */
	public String toXML(int level)
	{
		final String method = "toXML(int level)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Integer(level));
		
		StringBuffer buff = new StringBuffer();
		buff.append("<CountStatistic>\n");
		
		buff.append(super.toXML(level+1));
		
		buff.append("<Count>");
		buff.append(m_count);
		buff.append("</Count>\n");
		
		buff.append("</CountStatistic>\n");
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.exit(LogLevel.DEBUG_MAX, this, method, buff.toString());
		return buff.toString();
	}
	
	/**
	 * Copies the name, times, unit and id from the node, plus the count as it stands now; the
	 * description is not carried over.
	 */
	public JmxData toObject()
	{
		final String method = "toObject()";
		CountStatisticData cntStatistic = null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		
		cntStatistic = new CountStatisticData(getName(), getLastSampleTime(), getStartTime(), getUnit(), getId());
		cntStatistic.setCount(m_count);
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) traceLogger.exit(LogLevel.DEBUG_MAX, this, method, cntStatistic);
		return cntStatistic;
	}
	
	public String toString()
	{
		return null;
	}
}
