/*
 * Holds one excluded class name, which prepare() requires. Two tags are equal when their names
 * match exactly.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;

public class ExcludeClass implements XMLParser.ParsableObject, ISingleStringFieldTag {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)74 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ExcludeClass.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:53";
	public static final String MAINT = "@(#) 162475,189922";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.IncludeClass";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * Required; prepare() throws if it is null.
	 */
	public String exclude;

	/**
	 * @see XMLParser.ParsableObject
	 */
	public void prepare() throws Exception {
		if (exclude == null) {
			throw new XML2ObjectException(MessageFormatter.getString("CLASS_LOADER_CLASS_NAME_MISSING"));
		}
	}
	
	public boolean equals(Object o) {
		boolean bReturn = false;
		
		try {
			ExcludeClass other = (ExcludeClass)o;
			// The comparison is case-sensitive, so "a.B" and "a.b" differ. A null argument, a
			// non-ExcludeClass argument or a null field throws here; the exception is logged at
			// ERROR when that level is active, and false is returned.
			bReturn = (exclude.equals(other.exclude));
			
		} catch(Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, "equals(Object o)", e);
			}
		}
		
		return bReturn;
	}

}
