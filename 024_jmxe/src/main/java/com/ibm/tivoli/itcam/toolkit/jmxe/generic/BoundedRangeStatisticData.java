/*
 * Holds a serializable snapshot of a bounded-range statistic (lower and upper bound, current
 * value, and low and high water marks) on top of the common fields kept by StatisticData. Each
 * value is set on its own, with no check that the current value or the water marks fall within the
 * bounds. toString(int) renders them as an indented tag block.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;

public class BoundedRangeStatisticData extends StatisticData implements Constants, Serializable {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Examplesoft" +
        "5724-N95 \n" +
        "(C) Copyright Examplesoft 2006 All Rights Reserved." +
        "US Government Users Restricted Rights - Use, duplication or" +
        "disclosure restricted by GSA ADP Schedule Contract with Examplesoft." +
        "@(#)76   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/BoundedRangeStatisticData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:27";
    public static final String MAINT = "";
    
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.BoundedRangeStatisticData";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
    /**
     * Type code returned by getType. The value 10 marks this kind, next to 8 for average and 9 for
     * boundary data.
     */
    private int m_type = 10;
    
    private long m_lowerBound;
    private long m_upperBound;
    private long m_current;
    private long m_highWaterMark;
    private long m_lowWaterMark;
	
	public BoundedRangeStatisticData(String name, long lastSampleTime, long startTime, String unit, int id) {
	    super(name, lastSampleTime, startTime, unit, id);
	}

    public int getType() {
        return m_type;
    }

    public long getLowerBound() {
        return m_lowerBound;
    }

    public long getUpperBound() {
        return m_upperBound;
    }
	
    public long getCurrent() { 
        return m_current;
    }
    public long getHighWaterMark() {
        return m_highWaterMark;
    }
    public long getLowWaterMark() {
        return m_lowWaterMark;
    }
    
	public void setCurrent(long val) {
	    m_current = val;
	}
	
	public void setLowerBound(long val) {
	    m_lowerBound= val;
	}
	
	public void setUpperBound(long val) {
	    m_upperBound  = val;
	}
    public void setHighWaterMark(long high) {
        m_highWaterMark = high;
    }
    public void setLowWaterMark(long low) {
        m_lowWaterMark = low;
    }

	/**
	 * Indents two spaces per level: the BNDRANGESTAT tags at the given level, the parent fields at
	 * level + 1, and each own value one step in. For level 2 the tags start after 4 spaces and the
	 * values after 6.
	 */
	public StringBuffer toString(int level) {
		StringBuffer dd = new StringBuffer();
		
		StringBuffer spaces = new StringBuffer();
		
		for (int i = 0; i < level; i++) {
			spaces.append("  ");
		}

		dd.append(spaces);
		dd.append("<BNDRANGESTAT>  " + System.getProperty("line.separator"));
		// The parent output nests one level inside BNDRANGESTAT.
		dd.append(super.toString(level + 1));

		dd.append(spaces); dd.append("  ");
		dd.append("<LBOUND>  " + m_lowerBound + System.getProperty("line.separator"));

		dd.append(spaces); dd.append("  ");
		dd.append("<UBOUND>  " + m_upperBound + System.getProperty("line.separator"));

		dd.append(spaces); dd.append("  ");
		dd.append("<CURRENT>  " + m_current + System.getProperty("line.separator"));

		// The low water mark is printed before the high one, the reverse of the order in which the
		// getters and setters are declared.
		dd.append(spaces); dd.append("  ");
		dd.append("<LWAT>  " + m_lowWaterMark + System.getProperty("line.separator"));

		dd.append(spaces); dd.append("  ");
		dd.append("<HWAT>  " + m_highWaterMark + System.getProperty("line.separator"));

		dd.append(spaces);
		dd.append("</BNDRANGESTAT>  " + System.getProperty("line.separator"));
		
		return dd;
	}
}
