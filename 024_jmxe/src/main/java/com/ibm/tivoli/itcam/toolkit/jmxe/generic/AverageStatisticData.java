/*
 * Holds a flat, serializable snapshot of an average-style statistic (count, min, max, total, mean
 * and sum of squares) on top of the name, times, unit and id kept by StatisticData. The setters
 * fill the values one by one, with no checks between them, and the getters read them back.
 * toString(int) renders them as an indented tag block for tracing.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;

public class AverageStatisticData extends StatisticData implements Constants, Serializable {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Examplesoft" +
        "5724-N95 \n" +
        "(C) Copyright Examplesoft 2006 All Rights Reserved." +
        "US Government Users Restricted Rights - Use, duplication or" +
        "disclosure restricted by GSA ADP Schedule Contract with Examplesoft." +
        "@(#)74   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/AverageStatisticData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:24";
    public static final String MAINT = "";
    
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.AverageStatisticData";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
    /**
     * Type code returned by getType. The value 8 marks this statistic kind, while the boundary and
     * bounded-range data classes report 9 and 10.
     */
    private int m_type = 8;
    
    private long m_count;
    private long m_max;
    private long m_min;
    private long m_total;
    
    private double m_mean; //Average
    private double m_sumOfSquares;
	
	public AverageStatisticData(String name, long lastSampleTime, long startTime, String unit, int id) {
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

    public double getMean() {
        return m_mean;
    }
    
    public double getSumOfSquares()
    {
        return m_sumOfSquares;
    }
    
	public void setCount(long count) {
	    m_count = count;
	}
	
	public void setMax(long t) {
	    m_max  = t;
	}
	
    public void setMin(long t) {
        m_min  = t;
    }

    /**
     * Stores the total that getTotal returns and that toString prints under TOT.
     */
    public void setTotalTime(long t) {
        m_total  = t;
    }

    public void setMean(double mean) {
        m_mean = mean;
    }
    
    /**
     * Despite the name, the value goes into the sum-of-squares field that getSumOfSquares reads.
     */
    public void setSum(double sum)
    {
        m_sumOfSquares = sum;
    }
    
	/**
	 * Builds the block at two spaces per level: the open tag at the current indent, the inherited
	 * fields at level + 1, then each own field one step further in. For level 1 the open tag
	 * starts after 2 spaces and CNT after 4. A negative level adds no indent.
	 */
	public StringBuffer toString(int level) {
		StringBuffer dd = new StringBuffer();
		
		StringBuffer spaces = new StringBuffer();
		
		for (int i = 0; i < level; i++) {
			spaces.append("  ");
		}
		
		dd.append(spaces);
		dd.append("<AVGSTAT>  " + System.getProperty("line.separator"));
		// The parent block is rendered one level deeper so it nests inside AVGSTAT.
		dd.append(super.toString(level + 1));
		dd.append(spaces); dd.append("  ");
		dd.append("<CNT>  " + m_count + System.getProperty("line.separator"));
		dd.append(spaces); dd.append("  ");
		dd.append("<MIN>  " + m_min + System.getProperty("line.separator"));
        dd.append(spaces); dd.append("  ");
        dd.append("<MAX>  " + m_max + System.getProperty("line.separator"));
        dd.append(spaces); dd.append("  ");
        dd.append("<TOT>  " + m_total + System.getProperty("line.separator"));
        dd.append(spaces); dd.append("  ");
        dd.append("<MEAN>  " + m_mean + System.getProperty("line.separator"));
        dd.append(spaces); dd.append("  ");
        dd.append("<SUM>  " + m_sumOfSquares + System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("</AVGSTAT>  " + System.getProperty("line.separator"));
		return dd;
	}
}
