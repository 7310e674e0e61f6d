/*
 * Serializable holder for the fields every statistic shares: name, sample and start times, unit
 * and id. The constructor sets them once and no setters are provided. toString(int) prints them as
 * indented tag lines that subclasses such as RangeStatisticData wrap in their own tags.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;

public class StatisticData implements Constants, JmxData, Serializable
{

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)85   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/StatisticData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:40";
  
  public static final String MAINT = "";
  
  private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.StatisticData";
  private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

  /**
   * Type code reported by getType. RangeStatisticData keeps its own field and getter with a
   * different code.
   */
  private int m_type = 7;
  
  private long m_lastSampleTime;
  private long m_startTime;
  private int m_id;
  private String m_unit;
  private String m_statName;
  
  public StatisticData(String name, long lastSampleTime, long startTime, String unit, int id)
  {
    m_statName = name;
    m_lastSampleTime = lastSampleTime;
    m_startTime = startTime;
    m_unit = unit;
    m_id = id;
  }
  
  public String getName()
  {
    return m_statName;
  }
    
  public int getType()
  {
    return m_type;
  }
    
  public long getLastSampleTime()
  {
  return m_lastSampleTime;
  }
  
  public long getStartTime()
  {
  return m_startTime;
  }
  
  public String getUnit()
  {
  return m_unit;
  }
  
  public int getId()
  {
  return m_id;
  }
  
  
  /**
   * Prefixes each of the five lines with two spaces per level, so level 2 puts four spaces before
   * "<NAME>  ". It writes no enclosing tag, leaving that to the caller. A null name or unit prints
   * as "null", and each line ends with the platform line separator.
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
    dd.append("<NAME>  ").append(m_statName).append(System.getProperty("line.separator"));
    
    dd.append(spaces);
    dd.append("<LASTSAMPTIME>  ").append(m_lastSampleTime).append(System.getProperty("line.separator"));

    dd.append(spaces);
    dd.append("<STARTTIME>  ").append(m_startTime).append(System.getProperty("line.separator"));
    
    dd.append(spaces);
    dd.append("<UNIT>  ").append(m_unit).append(System.getProperty("line.separator"));
    
    dd.append(spaces);
    dd.append("<ID>  ").append(m_id).append(System.getProperty("line.separator"));
    return dd;
    
  }

}
