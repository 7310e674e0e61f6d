/*
 * Serializable value object that adds a range statistic's current value and high and low water
 * marks to the common StatisticData fields. The setters fill in these values, and toString(int)
 * prints everything as indented tag lines.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;

public class RangeStatisticData extends StatisticData implements Constants, Serializable
{

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)84   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/RangeStatisticData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:38";
  
  public static final String MAINT = "";
  
  private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.RangeStatisticData";
  private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
  
  /**
   * Type code returned by getType; it differs from the 7 used by StatisticData.
   */
  private int m_type = 13;
  
  /**
   * All three stay zero until their setters are called, and no ordering among them is enforced.
   */
  private long m_current;
  private long m_highWaterMark;
  private long m_lowWaterMark;
  
  public RangeStatisticData(String name, long lastSampleTime, long startTime, String unit, int id)
  {
    super(name, lastSampleTime, startTime, unit, id);
  }
  
  public int getType()
  {
    return m_type;
  }
    
  public long getCurrent()
  {
    return m_current;
  }

  public long getHighWaterMark()
  {
    return m_highWaterMark;
  }

  public long getLowWaterMark()
  {
    return m_lowWaterMark;
  }

  public void setCurrent(long current)
  {
    m_current = current;
  }

  public void setHighWaterMark(long high)
  {
    m_highWaterMark = high;
  }

  public void setLowWaterMark(long low)
  {
    m_lowWaterMark = low;
  }

  /**
   * Indents two spaces per level and prints the inherited fields at level + 1, so they sit one
   * step inside the RANGESTAT tags alongside the three range lines. At level 1 the tags get two
   * spaces and every inner line gets four. This returns a StringBuffer and does not override
   * Object.toString.
   */
  public StringBuffer toString(int level) 
  {
    StringBuffer dd = new StringBuffer();
    StringBuffer spaces = new StringBuffer();
    for(int i = 0; i < level; i++)
    {
      spaces.append("  ");
    }
    
    dd.append(spaces);
    dd.append("<RANGESTAT>  ").append(System.getProperty("line.separator"));
    dd.append(super.toString(level+1));
    
    dd.append(spaces);
    dd.append("  ");
    dd.append("<CURRENT>  ").append(m_current).append(System.getProperty("line.separator"));

    dd.append(spaces);
    dd.append("  ");
    dd.append("<HWAT>  ").append(m_highWaterMark).append(System.getProperty("line.separator"));

    dd.append(spaces);
    dd.append("  ");
    dd.append("<LWAT>  ").append(m_lowWaterMark).append(System.getProperty("line.separator"));
    
    dd.append(spaces);
    
    dd.append("</RANGESTAT>  ").append(System.getProperty("line.separator"));
    
    return dd;
    
  }
}
