/*
 * Groups the DefinedMBean entries and the default MBean type, server class and registration engine
 * class. prepare() prepares each entry in list order. getmbeanClassName names the class of the
 * entries that mbean holds. All sets compare equal to each other.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IMBeanConfiguration;

import java.util.List;
import java.util.Vector;

class DefinedMBeanSet  implements XMLParser.ParsableObject, IMBeanConfiguration {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Corp. 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)21 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/DefinedMBeanSet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:21";
	public static final String MAINT = "@(#) 150689,189922";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.DefinedMBeanSet";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * Each element must be a DefinedMBean; the cast in prepare() fails for any other type.
	 */
	public Vector mbean = new Vector();

	public String defaultMBeanType;
	public String defaultMBeanServerClassName;
	public String registrationEngineClassName;


	/**
	 * @see XMLParser.ParsableObject
	 */
	public void prepare() throws Exception {
		// The first entry that fails stops the loop, and its exception propagates, so later
		// entries stay unprepared.
		for(int i=0; i<mbean.size(); i++) {
			DefinedMBean dmb = (DefinedMBean)mbean.get(i);
			dmb.prepare();
		}
	}

	public boolean equals(Object o) {
		return (o instanceof DefinedMBeanSet);
	}

	//
	// Methods used to implement IMBeanConfiguration
	//
	
	/**
	 * @see IMBeanConfiguration
	 */
	public String getmbeanClassName() {
		// This name matches the DefinedMBean type that prepare() casts each element to.
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.DefinedMBean";
	}

	/**
	 * @see IMBeanConfiguration
	 */
	public List getDefinedMBeans() {
		// Returns the mbean vector itself, so changes made through the list change this set.
		return mbean;
	}

	/**
	 * @see IMBeanConfiguration
	 */
	public String getDefaultMBeanType() {
		// These defaults are not checked in prepare() and may be null.
		return defaultMBeanType;
	}

	/**
	 * @see IMBeanConfiguration
	 */
	public String getDefaultMBeanServerClassName() {
		return defaultMBeanServerClassName;
	}

	/**
	 * @see IMBeanConfiguration
	 */
	public String getRegistrationEngineClassName() {
		return registrationEngineClassName;
	}
}
