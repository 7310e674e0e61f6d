/*
 * Holds a serializable snapshot of a boundary statistic, its lower and upper bound, on top of the
 * common fields kept by StatisticData. The bounds are set separately, with no check that lower
 * stays at or below upper. toString(int) renders them as an indented tag block.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;

public class BoundaryStatisticData extends StatisticData implements Constants, Serializable {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Examplesoft" +
        "5724-N95 \n" +
        "(C) Copyright Examplesoft 2006 All Rights Reserved." +
        "US Government Users Restricted Rights - Use, duplication or" +
        "disclosure restricted by GSA ADP Schedule Contract with Examplesoft." +
        "@(#)75   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/BoundaryStatisticData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:26";
    public static final String MAINT = "";
    
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.BoundaryStatisticData";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
    /**
     * Type code returned by getType. The value 9 sets this kind apart from the average (8) and
     * bounded-range (10) data.
     */
    private int m_type = 9;
    
    private long m_lowerBound;
    private long m_upperBound;
	
	public BoundaryStatisticData(String name, long lastSampleTime, long startTime, String unit, int id) {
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
    
	public void setLowerBound(long lowerBound) {
	    m_lowerBound = lowerBound;
	}
	
    public void setUpperBound(long upperBound) {
        m_upperBound  = upperBound;
    }

	/**
	 * Indents two spaces per level: the BNDSTAT tags at the given level, the parent fields at
	 * level + 1, and LBND and UBND one step in. For level 0 the bound lines start after 2 spaces.
	 */
	public StringBuffer toString(int level) {		
		StringBuffer dd = new StringBuffer();
		
		StringBuffer spaces = new StringBuffer();
		
		for (int i = 0; i < level; i++) {
			spaces.append("  ");
		}
				
		dd.append(spaces);
		dd.append("<BNDSTAT>  " + System.getProperty("line.separator"));
		// The parent output nests inside the BNDSTAT tags.
		dd.append(super.toString(level + 1));
		
		dd.append(spaces); dd.append("  ");
		dd.append("<LBND>  " + m_lowerBound + System.getProperty("line.separator"));
		dd.append(spaces); dd.append("  ");
		dd.append("<UBND>  " + m_upperBound + System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("</BNDSTAT>  " + System.getProperty("line.separator"));
		
		return dd;
	}
}
