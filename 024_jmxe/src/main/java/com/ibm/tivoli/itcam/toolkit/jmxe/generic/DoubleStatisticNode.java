/*
 * Tree node for a double-valued J2EE statistic. It can be built from a live Statistic, which
 * populate() hands to the superclass, or from explicit values, which mark it as already populated.
 * toXML wraps the superclass XML with the count, and toObject copies the node's values into a
 * DoubleStatisticData for transfer.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.management.j2ee.statistics.Statistic;

public class DoubleStatisticNode extends StatisticNode {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example5724-N95 \n(C) Copyright Example Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Example Corp.@(#)03   1.3.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/DoubleStatisticNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:54";

	public static final String MAINT = "@(#)188215, PK81336";

	/* ******************************************* logger *********************** */
	// logger
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.DoubleStatisticNode";

	private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER); // trace logger

	/* ****************************** private class globals ************************** */

	private double m_count; // count value
	/**
	 * Set only by the value constructor; populate() never sets it, so a Statistic-based node calls
	 * super.populate() on every populate() call.
	 */
	private boolean m_populated; // flag indicating that this node was populated
									// already

	/* **************************************************************************** */
	/* ************************ public methods ************************************ */
	/* **************************************************************************** */

	/*************************************************************************
	 * Constructor
	 * 
	 * @param stat
	 *            statistic to wrap
	 */
	public DoubleStatisticNode(Statistic stat) {
		// This constructor leaves m_count at 0.0 and m_populated false, so the superclass populate
		// runs later.
		super(stat);
	}

	public DoubleStatisticNode(String name, String desc, long lastSampleTime,
			long startTime, String unit, int type, double count) {

		super(name, desc, lastSampleTime, startTime, unit, type);
		m_count = count;
		// Marking the node populated stops populate() from overwriting these explicit values
		// through the superclass.
		m_populated = true;
	}

	/***************************************************************************
	 * Populate DoubleStatisticNode instance
	 */
	public void populate() {

		String methodName = "populate()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName);

		if (!m_populated) {

			super.populate();
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);

	}

	/***************************************************************************
	 * Method to set all DoubleStatisticNode reference to null
	 */
	public void clear() {

		super.clear();
		// Resets the count after the superclass clears its own state, so a cleared node reports
		// 0.0.
		m_count = (double) 0;
	}

	public String toXML(int level) {

		StringBuffer buff = new StringBuffer();

		// Uses a fixed newline and no indentation; level only tells the superclass it is one level
		// deeper.
		buff.append("<DoubleStatistic>\n");
		buff.append(super.toXML(level + 1));
		buff.append("<Count>");
		buff.append(m_count);
		buff.append("</Count>\n");

		buff.append("</DoubleStatistic>\n");

		return buff.toString();
	}

	public JmxData toObject() {

		DoubleStatisticData dblStatData = null;

		// The superclass id is passed as the type argument, and the count is copied separately
		// after construction.
		dblStatData = new DoubleStatisticData(getName(), getLastSampleTime(),
				getStartTime(), getUnit(), getId());
		dblStatData.setCount(m_count);

		return dblStatData;
	}

	public String toString() {

		return null;
	}

}
