/*
 * A serializable JmxData node holding a name, a stats type string, a fixed type code, and two
 * lists of child JmxData entries: statistics and nested stats. Callers fill it through the setters
 * and add methods. toString(int) then renders an indented tag tree, recursing into every statistic
 * and then every nested stats entry one level deeper.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a named stats entry together with its statistics and nested stats.
 */
public class WASStatsData implements Constants, JmxData, Serializable {
    public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM" +
     "5724-N95 \n" +
    "(C) Copyright IBM Corp. 2006 All Rights Reserved." +
    "US Government Users Restricted Rights - Use, duplication or" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
    "@(#)88   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/WASStatsData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:44";

	public static final String MAINT = "";

	// Instance of trace logger for this class
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.WASStatsData";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	private String m_name = null;
	/**
	 * Set to 15 by the constructor and only read by getType; no setter changes it.
	 */
	private int m_type;
	private String m_statsType= null;

	private ArrayList m_statistics= null;
	private ArrayList m_subStats=null;

	/**
	 * Constructor
	 *
	 */
	public WASStatsData() {
		// type code for WAS stats data
		m_type = 15;
		// Both lists are created here, so the add methods and the rendering loops never meet null
		// lists. Name and stats type stay null until their setters run.
		m_statistics = new ArrayList();
		m_subStats= new ArrayList();
	}

    public void setName(String name){
    	this.m_name=name;
	}

    public void setStatsType(String type){
    	this.m_statsType=type;
	}

    public void addStatistics(JmxData statistics){
        	this.m_statistics.add(statistics);
	}

    public void addSubStats(JmxData subStats){
    	this.m_subStats.add(subStats);
	}

    public String getName(){
    	return this.m_name;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter this object and its
     * later rendering.
     */
    public ArrayList getStatistics(){
    	return this.m_statistics;
    }

    public ArrayList getsubStats(){
    	return this.m_subStats;
    }

	public int getType(){
		return this.m_type;
	}

	public String getStatsType(){
		return this.m_statsType;
	}

	/*
	 * Convert the object to string.
	 */
	public StringBuffer toString(int level) {
		// Each level adds two spaces of indent; at level 2 the tags get four spaces and the NAME
		// and TYPE lines get six.
		StringBuffer dd = new StringBuffer();
		StringBuffer spaces = new StringBuffer();
		for (int i = 0; i < level; i++) {
			spaces.append("  ");
		}

		dd.append(spaces);
		dd.append("<WASSTATS>  " +System.getProperty("line.separator"));

		dd.append(spaces);
		dd.append("  ");
		// A null name or stats type is rendered as the text "null" by string concatenation.
		dd.append("<NAME>  " + m_name + System.getProperty("line.separator"));

		dd.append(spaces);
		dd.append("  ");
		dd.append("<TYPE>  " + m_statsType + System.getProperty("line.separator"));

		if (m_statistics!= null && m_statistics.size() > 0) {
			for (int i = 0; i < m_statistics.size(); i++) {
				// Children render at level + 1, so their tags line up with the NAME line; all
				// statistics are written before any nested stats.
				dd.append(((JmxData) m_statistics.get(i)).toString(level + 1));
			}
		}

		if (m_subStats!= null && m_subStats.size() > 0) {
			for (int i = 0; i < m_subStats.size(); i++) {
				dd.append(((JmxData) m_subStats.get(i)).toString(level + 1));
			}
		}
		
		dd.append(spaces);
		// The closing tag uses the same indent as the opening tag.
		dd.append("</WASSTATS> " + System.getProperty("line.separator"));

		return dd;
	}

}
