/*
 * Holds one node of a tree of JMX attribute data: a name, a type string, and either child JmxData
 * nodes or string values. Callers build it with setName, setAttrType, add and addValue, and
 * toString(int) renders the node and its subtree as indented tagged text, one line per tag.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;
import java.util.ArrayList;

public class AttrData implements Constants, JmxData, Serializable {

	public static final String COPYRIGHT = "Licensed Materials - Property of ExampleVendor"
			+ "5724-N95 \n"
			+ "(C) Copyright ExampleVendor 2006 All Rights Reserved."
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or"
			+ "disclosure restricted by GSA ADP Schedule "
			+ "Contract with ExampleVendor."
			+ "@(#)73   1.1   "
			+ "src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/AttrData.java, jmxe, camkit61fp5if11, "
			+ "2010611_FP5IF11 3/9/09 11:34:23";

	public static final String MAINT = "";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.AttrData";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	private String m_attrName = null;

	private String m_attrType;

	/**
	 * Set to 3 by the constructor and never changed; getType reports it.
	 */
	private int m_type; // AttrData == 3

	/**
	 * Holds JmxData children; toString renders each one through its own toString(int).
	 */
	private ArrayList m_subAttrData;
	private ArrayList m_attrValue;

	public AttrData() {
		m_subAttrData = new ArrayList();
		m_attrValue = new ArrayList();

		m_type = 3;
	}

	public void setName(String pname) {
		m_attrName = pname;
	}

	public void add(JmxData data) {
		m_subAttrData.add(data);
	}

	public void addValue(String value) {
		m_attrValue.add(value);
	}

	public String getName() {
		return m_attrName;
	}

	/**
	 * Returns the live list, so changes a caller makes to it alter this node.
	 */
	public ArrayList getSubAttrDataList() {
		return m_subAttrData;
	}

	public ArrayList getAttrValueList() {
		return m_attrValue;
	}

	public int getType() {
		return m_type;
	}

	public String getAttrType() {
		return m_attrType;
	}

	public void setAttrType(String attrType) {
		m_attrType = attrType;
	}

	/**
	 * Each level of numtabs adds two spaces; for example, numtabs 2 puts the AT and closing tags
	 * at four spaces, and the TYPE and VA lines at six.
	 */
	public StringBuffer toString(int numtabs) {
		StringBuffer dd = new StringBuffer();
		StringBuffer tabs = new StringBuffer();

		for (int i = 0; i < numtabs; i++) {
			tabs.append("  ");
		}

		dd.append(tabs);
		dd.append(new StringBuffer().append("<AT>  ").append(
				m_attrName).append(
				System.getProperty("line.separator")).toString());

		dd.append(tabs);
		dd.append("  ");
		dd.append(new StringBuffer().append("<TYPE>  ").append(
				m_attrType).append(
				System.getProperty("line.separator")).toString());

		// Children take precedence: values are printed only when there are no children, so a node
		// holding both shows only its children, each indented one level deeper.
		if (m_subAttrData != null && m_subAttrData.size() > 0) {
			for (int i = 0; i < m_subAttrData.size(); i++) {
				dd.append(((JmxData) m_subAttrData.get(i)).toString(
						numtabs + 1));
			}
		} else if (m_attrValue != null && m_attrValue.size() > 0) {
			for (int i = 0; i < m_attrValue.size(); i++) {
				dd.append(tabs);
				dd.append("  ");
				dd.append(new StringBuffer().append("<VA>  ")
						.append((String) m_attrValue.get(i)).append(
								System.getProperty("line.separator")).toString());
			}
		}

		// Closes the AT tag at the same indent as its opening tag.
		dd.append(tabs);
		dd.append(new StringBuffer().append("</AT> ").append(
				System.getProperty("line.separator")).toString());

		return dd;
	}

} // end class
