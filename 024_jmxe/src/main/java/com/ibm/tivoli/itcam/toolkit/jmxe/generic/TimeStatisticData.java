/*
 * Serializable value object for one timer statistic. The common fields go to the StatisticData
 * superclass, and count, max, min, total and average are filled in afterwards through setters.
 * toString(level) renders a TIMERSTAT block that nests the superclass output one level deeper,
 * then lists the timing values one indentation step past the opening tag.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;
import java.math.BigDecimal;

public class TimeStatisticData extends StatisticData implements
		Constants, Serializable {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft5724-N95 \n(C) Copyright Examplesoft Inc. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.@(#)87   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/TimeStatisticData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:43";

	public static final String MAINT = "";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit."
			+ "generic.data.TimerStatisticData";

	private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER);

	/**
	 * Fixed type code 14, returned by getType; no setter changes it.
	 */
	private int m_type = 14;

	private long m_count;

	private long m_max;

	private long m_min;

	private long m_total;

	/**
	 * Stays null until setAvg is called; toString prints it in BigDecimal's string form.
	 */
	private BigDecimal m_avg;

	/**
	 * The timing fields start at 0 and the average at null until the setters fill them.
	 */
	public TimeStatisticData(String name, long lastSampleTime, long startTime,
			String unit, int id) {
		super(name, lastSampleTime, startTime, unit, id);
	}

	public int getType() {
		return m_type;
	}

	public long getCount() {
		return m_count;
	}

	public long getMax() {
		return m_max;
	}

	public long getMin() {
		return m_min;
	}

	public long getTotal() {
		return m_total;
	}

	public BigDecimal getAvg() {
		return m_avg;
	}

	public void setCount(long count) {
		m_count = count;
	}

	public void setMax(long t) {
		m_max = t;
	}

	public void setMin(long t) {
		m_min = t;
	}

	/**
	 * Sets m_total, the same field that getTotal returns.
	 */
	public void setTotalTime(long t) {
		m_total = t;
	}

	public void setAvg(BigDecimal avg) {
		m_avg = avg;
	}

	/**
	 * Example at level 1: both tags get two spaces, the superclass block renders at level 2, and
	 * the CNT through AVG lines get four spaces each. Every line ends with the platform line
	 * separator.
	 */
	public StringBuffer toString(int level) {
		StringBuffer dd = new StringBuffer();
		StringBuffer spaces = new StringBuffer();
		
		for (int i=0; i<level; i++){
			spaces.append("  ");
		}
		
		dd.append(spaces);
		dd.append("<TIMERSTAT>  "+System.getProperty("line.separator"));
		dd.append(super.toString(level+1));
		dd.append(spaces);
		dd.append("  ");		
		dd.append("<CNT>  " + m_count+System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("  ");		
		dd.append("<MIN>  " + m_min +System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("  ");		
		dd.append("<MAX>  " + m_max +System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("  ");		
		dd.append("<TOT>  " + m_total +System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("  ");		
		dd.append("<AVG>  " + m_avg +System.getProperty("line.separator"));
		dd.append(spaces);	
		dd.append("</TIMERSTAT>  "+System.getProperty("line.separator"));
		return dd;
	}
}
