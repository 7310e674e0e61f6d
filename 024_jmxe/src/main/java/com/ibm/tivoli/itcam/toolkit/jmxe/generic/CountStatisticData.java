/*
 * Holds the values of a count statistic in serializable form. The name, times, unit and id are
 * passed to StatisticData at construction, and the count is set afterwards through setCount.
 * getType returns the fixed code in m_type, and toString(level) writes an indented text dump.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;

public class CountStatisticData extends StatisticData implements Constants, Serializable
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Systems" + "5724-N95 \n"
			+ "(C) Copyright Acme Systems 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication or"
			+ "disclosure restricted by GSA ADP Schedule Contract with Acme Systems@(#)77   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/CountStatisticData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:29"; //$NON-NLS-1$
	public static final String MAINT = "";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.CountStatisticData";

	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	// type code of a count statistic
	private int m_type = 11;

	/**
	 * Stays 0 until setCount is called.
	 */
	private long m_count;

	public CountStatisticData(String name, long lastSampleTime, long startTime, String unit, int id)
	{
		super(name, lastSampleTime, startTime, unit, id);
	}

	@Override
	public int getType()
	{
		return m_type;
	}

	public long getCount()
	{
		return m_count;
	}

	public void setCount(long count)
	{
		m_count = count;
	}

	/**
	 * With level 2 the opening tag gets four spaces, the superclass dump is written at level 3,
	 * and the count line gets six spaces, for example "      <CNT>  42". Every line ends with the
	 * platform line separator.
	 */
	@Override
	public StringBuffer toString(int level)
	{
		StringBuffer dd = new StringBuffer();
		StringBuffer spaces = new StringBuffer();

		for (int i=0; i<level; i++)       // construct indentation spaces
		{
			spaces.append("  "); //$NON-NLS-1$
		}

		dd.append(spaces);
		dd.append("<COUNTSTAT>  " + System.getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$

		// dump super class (StatisticData)
		dd.append(super.toString(level+1));

		dd.append(spaces);
		dd.append("  ");
		dd.append("<CNT>  " + m_count + System.getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$

		dd.append(spaces);
		dd.append("</COUNTSTAT>  " + System.getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$

		return dd;
	}
}
