/*
 * Data record for a Java bean's collected attributes. It reuses MBeanData's attribute list and
 * category, but reports the fixed name JavaBean and type 5 instead of the base type 2.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;
import java.util.ArrayList;

public class JavaBeanData extends MBeanData implements Constants, Serializable {
	public final static String COPYRIGHT = "Copyright notice placeholder";
	public final static String MAINT = "";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.data.JavaBeanData";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	private int m_type = 5;

	public String getName() {
		return "JavaBean";
	}

	public int getType() {
		return m_type;
	}

	/**
	 * Renders a JMB block indented two spaces per level, with the category on the opening line and
	 * each attribute rendered at level+1. For example, level 1 puts two spaces before <JMB>, and
	 * the children indent by four.
	 */
	public StringBuffer toString(int level) {
		ArrayList attrData = getAttrDataList();
		StringBuffer dd = new StringBuffer();
		StringBuffer spaces = new StringBuffer();

		for (int i = 0; i < level; i++) {
			spaces.append("  ");
		}
		dd.append(spaces);
		dd.append("<JMB>  " + getCategory()+ System.getProperty("line.separator"));
		dd.append(spaces);
		// The first child's own indentation follows these two extra spaces on the same line.
		dd.append("  ");

		if (attrData != null && attrData.size() > 0) {
			for (int i = 0; i < attrData.size(); i++) {
				dd.append(((JmxData) attrData.get(i)).toString(level+1));
			}
		}
		dd.append(spaces);
		dd.append("</JMB>" + " " + System.getProperty("line.separator"));

		return dd;
	}

}
