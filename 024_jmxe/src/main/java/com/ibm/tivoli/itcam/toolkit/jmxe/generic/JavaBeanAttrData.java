/*
 * Attribute record for Java bean attributes that reuses AttrData's name and value list and renders
 * them as an indented text block with a fixed type id. Only getType and toString(int) are defined
 * here.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;
import java.util.ArrayList;

public class JavaBeanAttrData extends AttrData 
	implements Constants, Serializable {
	
	public static final String COPYRIGHT 
	= "Licensed Materials - Property of Acme5724-N95 \n(C) Copyright Acme Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.@(#)80   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/JavaBeanAttrData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:33";

	public static final String MAINT = "";
	
	private static final String TRACE_LOGGER 
	= "CYN.trc.jmxe.itcam.toolkit.generic.data.JavaBeanAttrData";
	
	private static final IExtendedLogger traceLogger 
		= LogUtil.getTraceLogger(TRACE_LOGGER);
	
	// Attribute data type id for Java bean attributes
	private int m_type = 6;
	

	public int getType() {
		return m_type;
	}
	
	/**
	 * Writes the attribute as indented AT, TYPE and VA lines. Each level adds two spaces, so
	 * level=2 gives four spaces before AT and six before TYPE and VA.
	 */
	public StringBuffer toString(int level) {
		
		// Each value is cast to String, so a list element of another type throws
		// ClassCastException.
		ArrayList attrValue = super.getAttrValueList();
		
		StringBuffer dd = new StringBuffer();
		int i;
		StringBuffer spaces = new StringBuffer();
		// Level 0 gives no indent, and a negative level gives none either because the loop does
		// not run.
		for (i = 0; i < level; i++)
			spaces.append("  ");

		dd.append(spaces);
		// Each line ends with the platform line separator, so the output differs between systems.
		dd.append(new StringBuffer().append("<AT>  ").append(super.getName()).append(
				System.getProperty("line.separator")).toString());
		dd.append(spaces);
		dd.append("  ");
		dd.append(new StringBuffer().append("<TYPE>  ").append(this.getType())
				.append(System.getProperty("line.separator")).toString());
		// A null or empty value list writes only the AT, TYPE and closing lines.
		if (attrValue != null && attrValue.size() > 0) {
			for (i = 0; i < attrValue.size(); i++) {
				dd.append(spaces);
				dd.append("  ");
				dd.append(new StringBuffer().append("<VA>  ").append(((String) attrValue.get(i)))
						.append(System.getProperty("line.separator")).toString());
			}
		}
		dd.append(spaces);
		dd.append(new StringBuffer().append("</AT> ").append(
				System.getProperty("line.separator")).toString());
		// Returns the buffer itself rather than a String, so a caller can append further text to
		// it.
		return dd;
	}
	
}
