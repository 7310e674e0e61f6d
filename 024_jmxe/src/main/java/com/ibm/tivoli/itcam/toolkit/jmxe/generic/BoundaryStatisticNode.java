/*
 * Wraps one boundary statistic as a tree node that can be built two ways. It can come from a live
 * JavaEE Statistic, read lazily on populate(), or from values already known, which marks it
 * populated at once. The node then renders itself as XML or copies itself into a
 * BoundaryStatisticData. clear() zeroes the values but does not touch the populated flag, so a
 * node built from values stays zeroed after clear, while one built from a Statistic can be
 * refilled by populate().
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.management.j2ee.statistics.BoundaryStatistic;
import javax.management.j2ee.statistics.Statistic;

/**
 * Represents a node in the statstics tree.  The node is mapped directly to a
 * JavaEE Statistic.  In this case, the node represents a Boundary Statistic.
 * 
 */

public class BoundaryStatisticNode extends StatisticNode {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft"
			+ "5724-N95 \n"
			+ "(C) Copyright Examplesoft 2006 All Rights Reserved."
			+ "US Government Users Restricted Rights - Use, duplication or"
			+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft."
			+ "@(#)99   1.3.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/BoundaryStatisticNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:46";

	public static final String MAINT = "@(#)188215, PK81336";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic."
			+ "BoundaryStatisticNode";

	private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER);

	private long m_lowerBound;

	private long m_upperBound;

	private boolean m_populated;

	/**
	 * Leaves the bounds at 0 and the node unpopulated until populate() reads them from the
	 * statistic.
	 */
	public BoundaryStatisticNode(Statistic statistic) {
		super(statistic);
	}

	public BoundaryStatisticNode(String name, String description,
			long lastSampleTime, long startTime, String unit, int id,
			long lowerBound, long upperBound) {
		super(name, description, lastSampleTime, startTime, unit, id);

		m_lowerBound = lowerBound;
		m_upperBound = upperBound;
		m_populated = true;
	}

	/**
	 * Populates the node.
	 * 
	 */
	public void populate() {
		String method = "populate";

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// Only the Statistic constructor leaves the flag false, and nothing in this class sets it
		// to true later, so each call re-reads the statistic. The statistic must be a
		// BoundaryStatistic or the casts throw ClassCastException. A null statistic leaves
		// everything unchanged.
		if (!m_populated && _statistic != null) {
			super.populate();
			m_lowerBound = ((BoundaryStatistic) _statistic).getLowerBound();
			m_upperBound = ((BoundaryStatistic) _statistic).getUpperBound();
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Clears the node.
	 * 
	 */
	public void clear() {
		super.clear();

		m_lowerBound = 0;
		m_upperBound = 0;
	}

	/**
	 * Converts the node to its xml representation.
	 * 
	 */
	public String toXML(int level) {
		String method = "toXML(int level)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Integer(
					level));
		}

		// The own tags carry no indent; only the parent XML gets level + 1. The entry trace boxes
		// the level so it can be logged as an object.
		StringBuffer buff = new StringBuffer();
		buff.append("<BoundaryStatistic>\n");
		buff.append(super.toXML(level + 1));

		// BoundaryStatistic data
		buff.append("<LowerBound>");
		buff.append(m_lowerBound);
		buff.append("</LowerBound>\n");

		buff.append("<UpperBound>");
		buff.append(m_upperBound);
		buff.append("</UpperBound>\n");

		buff.append("</BoundaryStatistic>\n");

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
		return buff.toString();
	}

	/**
	 * Converts the statistic node to a statistic object.
	 * 
	 */
	public JmxData toObject() {
		String method = "toObject()";

		BoundaryStatisticData bndryStatisticData = null;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// Copies the name, times, unit and id through the inherited getters, then the two bounds.
		// On a node that was never populated the bounds are 0.
		bndryStatisticData = new BoundaryStatisticData(getName(),
				getLastSampleTime(), getStartTime(), getUnit(), getId());
		bndryStatisticData.setLowerBound(m_lowerBound);
		bndryStatisticData.setUpperBound(m_upperBound);

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method,
					bndryStatisticData);
		}
		return bndryStatisticData;
	}

	public String toString() {
		return null;
	}
}
