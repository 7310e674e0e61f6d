/*
 * Describes one MBean to define: a class name, a name and an optional type. prepare() requires the
 * class name and the name, then applies the enablement handling of EnableableXMLTag. Two
 * definitions are equal when both class name and name match.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;
import com.ibm.tivoli.itcam.toolkit.ai.config.IDefinedMBean;

class DefinedMBean extends EnableableXMLTag implements XMLParser.ParsableObject, IDefinedMBean {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Corp. 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)20 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/DefinedMBean.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:19";
	public static final String MAINT = "@(#) 150689,189922";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.DefinedMBean";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	public String className;
	public String type;
	public String name;

	/**
	 * @see XMLParser.ParsableObject
	 */
	public void prepare() throws Exception {

		if (className == null) {
			throw new XML2ObjectException(MessageFormatter.getString("MISSING_DEFINEDMBEAN_CLASS"));
		}

		if (name == null) {
			throw new XML2ObjectException(MessageFormatter.getString("MISSING_DEFINEDMBEAN_NAME"));
		}

		// The required-field checks run first, so a missing class or name is reported before any
		// error in the enablement settings.
		super.prepare();
	}
	
	public boolean equals(Object o) {
		boolean bReturn = false;
		
		// A null argument or one that is not a DefinedMBean, or a null field, throws inside the
		// try; the stack trace is printed and false is returned.
		try {
			DefinedMBean other = (DefinedMBean)o;
			bReturn = (className.equals(other.className) && name.equals(other.name));
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return bReturn;
	}

	//
	// Methods used to implement IDefinedMBean
	//
	public String getClassName() {
		return className;
	}

	public String getName() {
		return name;
	}

	/**
	 * The type is not checked in prepare() and may be null.
	 */
	public String getType() {
		return type;
	}
}
