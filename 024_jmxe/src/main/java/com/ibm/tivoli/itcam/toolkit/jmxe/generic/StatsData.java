/*
 * Serializable result object that collects, in the order added, the JmxData built for one Stats
 * attribute and renders them as an indented text block. toString(level) places each child's own
 * toString(level + 1) between the STATS opening and closing lines, so each nesting step adds one
 * level of indentation.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;
import java.util.ArrayList;

public class StatsData implements Constants, JmxData, Serializable {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft5724-N95 \n(C) Copyright Examplesoft Inc. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.@(#)86   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/StatsData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:41";
	
	public static final String MAINT = "";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit."
		+ "generic.data.StatsData";

	private static final IExtendedLogger traceLogger = LogUtil
		.getTraceLogger(TRACE_LOGGER);

	/**
	 * Fixed type code, set to 4 by the constructor and returned by getType.
	 */
	private int m_type;
	
	/**
	 * add() does no checks. toString casts each entry to JmxData and calls it, so every entry must
	 * be a non-null JmxData. getStatisticDataList returns this list itself.
	 */
	private ArrayList m_statisticData;

	public StatsData() {
		m_type = 4;
		m_statisticData = new ArrayList();
	}

	public void add(JmxData statisticData) {
		m_statisticData.add(statisticData);
	}

	public String getName() {
		return "Stat";
	}

	public ArrayList getStatisticDataList() {
		return m_statisticData;
	}

	public int getType() {
		return m_type;
	}

	/**
	 * Indents by two spaces per level. For example, level 2 puts four spaces before both tags and
	 * passes level 3 to each child. An empty list yields only the two tag lines.
	 */
	public StringBuffer toString(int level) {
		StringBuffer dd = new StringBuffer();
		StringBuffer spaces = new StringBuffer();
		
		for (int i=0; i<level; i++){
			spaces.append("  ");
		}
		
		dd.append(spaces);
		dd.append("<STATS>  "+ System.getProperty("line.separator"));
		
		if (m_statisticData != null && m_statisticData.size() > 0) {
			for (int i=0; i<m_statisticData.size(); i++){
				dd.append(((JmxData)m_statisticData.get(i)).toString(level+1));
			}
		}
		dd.append(spaces);
		dd.append("</STATS> "+ System.getProperty("line.separator"));
		
		return dd;
	}

}
