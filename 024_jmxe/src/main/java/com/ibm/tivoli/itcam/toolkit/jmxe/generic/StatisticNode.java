/*
 * Holds the common fields of one javax.management.j2ee statistic (name, description, unit, start
 * and last sample times, and an id) and writes them out as XML elements. A node is built either
 * around a live Statistic, whose values are copied into the fields only when populate() is called,
 * or directly from explicit values. toXML reflects whatever populate or the value constructor last
 * stored. clear() drops both the copied values and the Statistic reference. Subclasses read their
 * typed values through the protected Statistic field.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.management.j2ee.statistics.Statistic;

public class StatisticNode implements Constants, Node {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft5724-N95 \n(C) Copyright Examplesoft Inc. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.@(#)18   1.5.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/StatisticNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:21:09";
	
	public static final String MAINT = "@(#)182769,188215,PK81336";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit."
			+ "generic.StatisticNode";

	private static final IExtendedLogger traceLogger = LogUtil
	.getTraceLogger(TRACE_LOGGER);

	private String m_name;

	private String m_description;
	
	private long m_lastSampleTime;
	
	private long m_startTime;
	
	private String m_unit;
	
	/**
	 * Source for populate(). It is null after clear() or when the value constructor was used, and
	 * then populate() leaves the fields untouched.
	 */
	protected Statistic _statistic;
	
	/**
	 * Optional identifier, set only by the value constructor. The value 0 means none, so toXML
	 * omits the Id element for it.
	 */
	private int m_id;

	
	/**
	 * Wraps the statistic without reading it. The fields stay null or 0 until populate() runs.
	 */
	public StatisticNode (Statistic statistic) {
		_statistic = statistic;
	}
	
	/**
	 * Builds a node from explicit values with no Statistic behind it, so a later populate()
	 * changes nothing here.
	 */
	public StatisticNode(String name, String description,
								 long lastSampleTime, long startTime,
								 String unit, int id) {
		m_name = name;
		m_description = description;
		m_lastSampleTime = lastSampleTime; 
		m_startTime = startTime;
		m_unit = unit; 
		m_id = id;
	}
	
	/**
	 * Copies the Statistic's values into the fields, or does nothing if no Statistic is held.
	 * Calling it again re-reads the current values.
	 */
	public void populate() {
		final String method = "populate()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method );
		}
	
		if(_statistic != null) {
			m_name = _statistic.getName();
			m_description = _statistic.getDescription();
			m_unit = _statistic.getUnit();
			m_lastSampleTime = _statistic.getLastSampleTime();
			m_startTime = _statistic.getStartTime();
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method );
		}

	}

	/**
	 * Resets the copied values and drops the Statistic, so a later populate() does nothing. m_id
	 * keeps its value.
	 */
	public void clear() {
		final String method = "clear()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method );
		}
	
		m_name = null;
		m_description = null;
		m_unit = null;
		m_lastSampleTime = 0;
		m_startTime = 0;
		_statistic = null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method );
		}
	}
	/**
	 * The level argument is only traced and gives no indentation. A null name or unit is written
	 * as the text null by StringBuffer.append.
	 */
	public String toXML(int level){
		final String method = "toXML(int level)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Integer(level));
		}
		
		StringBuffer buff = new StringBuffer();
		
		buff.append("<Name>");
		buff.append(m_name);
		buff.append("</Name>\n");
		
		buff.append("<Description> </Description>\n");
		
		buff.append("<LastSampleTime>");
		buff.append(m_lastSampleTime);
		buff.append("</LastSampleTime>\n");
		
		buff.append("<StartTime>");
		buff.append(m_startTime);
		buff.append("</StartTime>\n");
		
		buff.append("<Unit>");
		buff.append(m_unit);
		buff.append("</Unit>\n");
		
		// For example, id 7 adds <Id>7</Id> and id 0 adds nothing.
		if (m_id != 0) {
			buff.append("<Id>");
			buff.append(m_id);
			buff.append("</Id>\n");
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, buff.toString());
		}

		return buff.toString();
	}
	
	public JmxData toObject() {
		final String method = "toObject()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method );
		}
	
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method );
		}

		return null;

	}
    
	public String toString() 
    {      
        return null;
    }
    
	public String getName() {
		return m_name;
	}
	
	public long getLastSampleTime() {
		return m_lastSampleTime;
	}

	public long getStartTime() {
		return m_startTime;
	}
	
	public String getUnit() {
		return m_unit;
	}

	public int getId() {
		return m_id;
	}
}
