/*
 * Builds a tree node for one javax.management.j2ee Stats value. populate() reads the Stats'
 * statistics, wraps each one in the most specific StatisticNode subclass for its interface,
 * populates it, and keeps the nodes in order. These children feed two outputs: toXML concatenates
 * their XML inside a Stats element, and toObject collects each child's JmxData into a StatsData.
 * clear() clears every child and nulls the list, the Stats and the parent, so it belongs last in
 * the call sequence.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;

import javax.management.j2ee.statistics.BoundaryStatistic;
import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

public class StatsNode implements Constants, Node {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft5724-N95 \n(C) Copyright Examplesoft Inc. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.@(#)19   1.4.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/StatsNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:21:11";
	
	public static final String MAINT = "@(#)182769,188215,PK81336";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit."
			+ "generic.StatsNode";

	private static final IExtendedLogger traceLogger = LogUtil
	.getTraceLogger(TRACE_LOGGER);

	/**
	 * Holds the children in the order the Stats returned them. Each populate() call appends to it,
	 * so calling populate twice adds every statistic again.
	 */
	private ArrayList m_statistics;
	
	private Stats m_stats;
	
	/**
	 * Owning attribute node, stored here and released by clear().
	 */
	private AttributeNode m_parent;

		
	/**
	 * Starts with an empty child list; nothing is read from stats until populate().
	 */
	public StatsNode (AttributeNode parent, Stats stats)
	{
		m_parent = parent;
		m_stats = stats;
		m_statistics = new ArrayList();
	}
	
	public void populate() {
		
		final String method = "populate()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method );
		}
	
		// m_stats must be non-null here. A null or empty array leaves the child list unchanged.
		Statistic[] statistics = m_stats.getStatistics();
		if(statistics != null 
				&& statistics.length != 0){
			populateStatistics(statistics);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method );
		}

	}
	
	private void populateStatistics(Statistic[] statistics) {
		
		final String method = "populateStatistics(Statistic[] statistics)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, statistics );
		}
		
		// Each child is populated before it is added, so the list holds only nodes whose values
		// are already copied.
		for(int i = 0; statistics != null && i < statistics.length; i++) {
			StatisticNode node = createStatisticNode(statistics[i]);
			node.populate();
			m_statistics.add(node);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method );
		}

	}

	/**
	 * Picks the node class by instanceof tests on the statistic's interfaces. Anything matching
	 * none of them gets a plain StatisticNode with only the common fields. For example, an object
	 * implementing only TimeStatistic fails the first four tests and becomes a TimeStatisticNode.
	 */
	private StatisticNode createStatisticNode(Statistic stat) {
		
		final String method = "populateStatistics(Statistic[] statistics)";
		StatisticNode statisticNode = null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, stat);
		}
		
		// More specific statistic types are checked before their parent types
		if (stat instanceof BoundedRangeStatistic) {
			statisticNode = new BoundedRangeStatisticNode(stat);
		} else if (stat instanceof BoundaryStatistic) {
			statisticNode = new BoundaryStatisticNode(stat);
		} else if (stat instanceof RangeStatistic) {
			statisticNode = new RangeStatisticNode(stat);
		} else if (stat instanceof CountStatistic) {
			statisticNode = new CountStatisticNode(stat);
		} else if (stat instanceof TimeStatistic) {
			statisticNode = new TimeStatisticNode(stat);
		} else {
			statisticNode = new StatisticNode(stat);
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method );
		}
		
		return statisticNode;
	}
	
	/**
	 * Returns an empty string, not an empty Stats element, when there are no children. Each child
	 * is cast to StatisticNode and rendered with level + 1.
	 */
	public String toXML(int level){
		final String method = "populateStatistics(Statistic[] statistics)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Integer(level));
		}
		
		StringBuffer buff = new StringBuffer(); 
		
		if (m_statistics != null && m_statistics.size() > 0) {
		
			buff.append("<Stats>\n");
			for(int i = 0; i < m_statistics.size(); i++){
				Object statistic = m_statistics.get(i);
				buff.append(((StatisticNode)statistic).toXML(level + 1));
			}
			buff.append("</Stats>\n");
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, buff.toString());
		}
		
		return buff.toString();
	}
	
	/**
	 * Always returns a StatsData, which is empty when there are no children. Each child's result
	 * is added as returned, including the null that a plain StatisticNode gives.
	 */
	public JmxData toObject() {
		final String method = "toObject()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method );
		}
		StatsData statsData = new StatsData();
		if (m_statistics != null && m_statistics.size() > 0 ){
			for (int i=0; i <m_statistics.size(); i++){
				Object statistic = m_statistics.get(i);
				JmxData statisticData = ((StatisticNode)statistic).toObject();
				statsData.add(statisticData);
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, statsData);
		}
		
		return statsData;
	}
	
	public void clear() {
		final String method = "clear()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method );
		}
	
		// Children are cleared before the list is emptied, so each one releases its own Statistic.
		for (int i= 0; i < m_statistics.size(); i++) {
			((StatisticNode)m_statistics.get(i)).clear();
		}
		m_statistics.clear();
		m_statistics = null;
		m_stats = null;
		m_parent = null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method );
		}
	}

}
