/*
 * Wraps one average statistic as a node of the statistics tree, built from values already read,
 * and turns it into XML or into an AverageStatisticData. The constructor fills every field and
 * marks the node populated, so populate() here only traces and never reaches the parent's
 * populate. clear() zeroes the inherited and own values but leaves the populated flag set, so a
 * later populate() does not refill them.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * Represents a node in the statstics tree.  The node is mapped directly to a
 * JavaEE Statistic.  In this case, the node represents an AverageStatistic.
 * 
 */

public class AverageStatisticNode extends StatisticNode {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft"
			+ "5724-N95 \n"
			+ "(C) Copyright Examplesoft 2006 All Rights Reserved."
			+ "US Government Users Restricted Rights - Use, duplication or"
			+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft."
			+ "@(#)94   1.4.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/AverageStatisticNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:44";

	public static final String MAINT = "@(#)188215, PK81336";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic."
			+ "AverageStatisticNode";

	private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER);

	private long m_count;

	private long m_max;

	private long m_min;

	private long m_total;

	private double m_mean;

	private double m_sumOfSquares;

	/**
	 * Set to true by the constructor and never reset in this class. It gates the call to the
	 * parent populate.
	 */
	private boolean m_populated;

	public AverageStatisticNode(String name, String description,
			long lastSampleTime, long startTime, String unit, int id,
			long count, long min, long max, long total, double mean,
			double sumOfSquares) {
		super(name, description, lastSampleTime, startTime, unit, id);

		m_count = count;
		m_min = min;
		m_max = max;
		m_total = total;
		m_mean = mean;
		m_sumOfSquares = sumOfSquares;
		m_populated = true;
	}

	public void populate() {
		String method = "populate()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// Skipped for nodes built by the constructor, since their values are already in place.
		if (!m_populated) {
			super.populate();
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	public void clear() {
		super.clear();

		m_mean = 0;
		m_sumOfSquares = 0;
		m_count = 0;
		m_min = 0;
		m_max = 0;
		m_total = 0;
	}

	/**
	 * The level is only passed on to the parent XML, one step deeper. The own tags carry no
	 * indent, each ends with a newline, and they come in the order Count, Max, Min, SumOfSquares,
	 * Mean, Total.
	 */
	public String toXML(int level) {
		StringBuffer buff = new StringBuffer();
		buff.append("<AverageStatistic>\n");
		buff.append(super.toXML(level + 1));

		// AverageStatistic data
		buff.append("<Count>");
		buff.append(m_count);
		buff.append("</Count>\n");

		buff.append("<Max>");
		buff.append(m_max);
		buff.append("</Max>\n");

		buff.append("<Min>");
		buff.append(m_min);
		buff.append("</Min>\n");

		buff.append("<SumOfSquares>");
		buff.append(m_sumOfSquares);
		buff.append("</SumOfSquares>\n");

		buff.append("<Mean>");
		buff.append(m_mean);
		buff.append("</Mean>\n");

		buff.append("<Total>");
		buff.append(m_total);
		buff.append("</Total>\n");

		buff.append("</AverageStatistic>\n");

		return buff.toString();
	}

	/**
	 * Converts the statistic node to a statistic object.
	 * 
	 */
	public JmxData toObject() {
		// Copies the node's identity through the getters into a new data object, then each value.
		// The total goes through setTotalTime and the sum of squares through setSum.
		AverageStatisticData avgStatData = new AverageStatisticData(getName(), getLastSampleTime(),
				getStartTime(), getUnit(), getId());
		avgStatData.setCount(m_count);
		avgStatData.setMax(m_max);
		avgStatData.setMin(m_min);
		avgStatData.setMean(m_mean);
		avgStatData.setSum(m_sumOfSquares);
		avgStatData.setTotalTime(m_total);
		return avgStatData;
	}

	public String toString() {
		return null;
	}
}
