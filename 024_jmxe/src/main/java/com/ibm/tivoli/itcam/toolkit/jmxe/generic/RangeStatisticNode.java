/*
 * Node for one JSR-77 RangeStatistic. It gets current, high and low water marks either from a
 * wrapped Statistic when populate is called, or directly from the value constructor. toXML emits
 * them as XML and toObject copies them into a RangeStatisticData, each building on the
 * StatisticNode parent for the shared fields.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Statistic;

/**
 * Node encapsulating a JMX range statistic.
 */
public class RangeStatisticNode extends StatisticNode implements Constants {

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)17   1.3.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/RangeStatisticNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:21:06";

  public static final String MAINT = "@(#)188215,PK81336";

  private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.RangeStatisticNode";
  private static final IExtendedLogger traceLogger = LogUtil
      .getTraceLogger(TRACE_LOGGER);

  private long m_current;
  private long m_highWaterMark;
  private long m_lowWaterMark;

  /**
   * True only for nodes built from explicit values, which makes populate leave those values alone.
   * populate itself never sets it, so a wrapped statistic is read again on each call.
   */
  private boolean m_populated;

  /**
   * The range values stay zero until populate runs.
   */
  public RangeStatisticNode(Statistic statistic) {
    super(statistic);
  }

  public RangeStatisticNode(String name, String description, long lastSampleTime,
      long startTime, String unit, int id, long current, long highWaterMark, long lowWaterMark)
  {
    super(name, description, lastSampleTime, startTime, unit, id);
    m_current = current;
    m_highWaterMark = highWaterMark;
    m_lowWaterMark = lowWaterMark;
    m_populated = true;
  }

  public void populate() {
    String method = "populate()";
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
    }
    // The wrapped statistic must be a RangeStatistic; any other kind fails the cast with
    // ClassCastException.
    if (!m_populated && _statistic != null) {
      super.populate();
      m_current = ((RangeStatistic) _statistic).getCurrent();
      m_highWaterMark = ((RangeStatistic) _statistic).getHighWaterMark();
      m_lowWaterMark = ((RangeStatistic) _statistic).getLowWaterMark();
    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    }
  }

  /**
   * Zeroes the range values after the parent clears its own. m_populated is left as it was, so a
   * value-built node still skips populate afterwards.
   */
  public void clear() {
    super.clear();
    m_current = 0;
    m_highWaterMark = 0;
    m_lowWaterMark = 0;
  }

  /**
   * Passes the level to the parent's XML one step deeper, but writes its own tags without
   * indentation or escaping. For example, a current of 5 gives "<Current>5</Current>" on its own
   * line.
   */
  public String toXML(int level) {
    String method = "toXML(int level)";
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Integer(level));
    }
    StringBuffer buff = new StringBuffer();

    buff.append("<RangeStatistic>\n");

    buff.append(super.toXML(level + 1));

    buff.append("<Current>");
    buff.append(m_current);
    buff.append("</Current>\n");

    buff.append("<HighWaterMark>");
    buff.append(m_highWaterMark);
    buff.append("</HighWaterMark>\n");

    buff.append("<LowWaterMark>");
    buff.append(m_lowWaterMark);
    buff.append("</LowWaterMark>\n");

    buff.append("</RangeStatistic>\n");

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method, buff.toString());
    }
    return buff.toString();
  }

  /**
   * Copies name, times, unit, id and the three range values into a new RangeStatisticData, which
   * has no description field, so the description is dropped. For a wrapped statistic, populate
   * must run first or the range values copied are zeros.
   */
  public JmxData toObject() {
    String method = "toObject()";
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
    }
    RangeStatisticData rangeStatData = new RangeStatisticData(getName(), getLastSampleTime(), getStartTime(), getUnit(), getId());
    rangeStatData.setCurrent(m_current);
    rangeStatData.setHighWaterMark(m_highWaterMark);
    rangeStatData.setLowWaterMark(m_lowWaterMark);
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method, rangeStatData);
    }
    return rangeStatData;
  }
  
  public String toString() {
    return null;
  }
}
