/*
 * Pairs an intercepted portlet object with the portlet's name, so instrumentation can report work
 * under that name through getResourceName. Unlike WPSRememberedPage, this class has no later
 * override: the name is fixed at construction.
 */
package com.ibm.tivoli.itcam.wsportal.intf;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class WPSRememberedPortlet extends RememberedObject implements IWPSRememberedPortlet {


	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n" +
		"\n" +
		"5724-L62\n" +
		"\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
		"";

	public static final String ID = "@(#)18 1.3 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/WPSRememberedPortlet.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 9/30/08 07:34:50";
	public static final String MAINT="@(#) 155211,184067,PK72644";

	public static final String TRACE_LOGGER = "CYN.trc.wasportal.WPSRememberedPortlet";
	public static IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	private String portletName;
	private Object originalObject;

	/**
	 * The entry trace record includes both arguments, but only when DEBUG_MID tracing is on.
	 */
	public WPSRememberedPortlet(Object originalObject, String portletName)
	{
		super(originalObject);
		this.originalObject = originalObject;
		final String METHOD = "WPSRememberedPortlet(Object originalObject, String portletName)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, METHOD,originalObject, portletName);
		}
		this.portletName = portletName;
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}
	/**
	 * Returns the constructor argument unchanged, including null.
	 */
	public String getResourceName()
	{
		return portletName;
	}
}
