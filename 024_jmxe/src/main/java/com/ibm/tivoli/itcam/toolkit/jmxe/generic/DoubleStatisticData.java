/*
 * Holds the values of one double-valued J2EE statistic for transfer: the superclass carries the
 * name, sample times and unit, and this class adds a double count. DoubleStatisticNode.toObject
 * creates it and calls setCount. toString(int) writes an indented tag block around the superclass
 * output.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;

/**
 * Contains data about a J2EE Double Statistic
 */

public class DoubleStatisticData extends StatisticData implements Constants,
		Serializable {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example5724-N95 \n(C) Copyright Example Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Example Corp.@(#)79   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/DoubleStatisticData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:31";

	public static final String MAINT = "";

	/* ******************************************* logger *********************** */

	// trace logger
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.CountStatisticData";

	private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER); // trace logger

	/* ************************************** globals ************************** */

	private int m_type = 12;

	/**
	 * Stays 0.0 until setCount is called.
	 */
	private double m_count;

	/* ******************************************************************************* */
	/* ***************************** public methods ********************************** */
	/* ******************************************************************************* */
	/**********************************************************************
	 * Constructor. Creates a StatisticData object with specified values.
	 */
	public DoubleStatisticData(String name, long lastSampleTime,
			long startTime, String unit, int type) {

		super(name, lastSampleTime, startTime, unit, type);
	}

	/**********************************************************************
	 * Returns type of the statistics data
	 */
	public int getType() {
		return m_type;
	}

	/**********************************************************************
	 * Returns count value for this double statistics
	 */
	public double getCount() {
		return m_count;
	}

	/**********************************************************************
	 * Sets count value for this double statistics
	 */
	public void setCount(double count) {
		m_count = count;
	}

	/* ******************************************************************************* */
	/* **************************** XML related methods ****************************** */
	/* ******************************************************************************* */

	/*************************************************************************
	 * Write xml representation of this object
	 */
	public StringBuffer toString(int level) {

		// Each level adds two spaces, so level 2 gives four spaces before the opening tag. The
		// superclass block is written one level deeper, and the count line gets two more spaces.
		StringBuffer dd = new StringBuffer();

		StringBuffer spaces = new StringBuffer();
		for (int i = 0; i < level; ++i) {
			spaces.append("  ");
		}

		dd.append(spaces);
		// Each line ends with the platform line.separator rather than a fixed newline.
		dd.append("<DOUBLESTAT>  "
				+ System.getProperty("line.separator"));
		dd.append(super.toString(level + 1));
		dd.append(spaces);
		dd.append("  ");
		dd.append("<CNT>  " + m_count
				+ System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("</DOUBLESTAT>  "
				+ System.getProperty("line.separator"));

		return dd;
	}

} // End of ****DoubleStatisticData class
