/*
 * Turns an int from 0 to 255 into a two-character uppercase hex string by looking up each four-bit
 * half in a sixteen-entry digit table. Entry and exit are traced at maximum debug level, and a
 * failed lookup is traced at error level.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.common;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class ConvertByteToHex {

	/**
	 * COPYRIGHT <br> This COPYRIGHT slot provides the module version
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" +
			"5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
			"US Government Users Restricted Rights - Use, duplication or" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
			"@(#)70   1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/common/ConvertByteToHex.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 16:00:03";

	/**
	 * Trace logger initialization
	 */

	private static final String TRACE_LOGGER =
    "CYN.trc.jmxe.itcam.toolkit.common.ConvertByteToHEX";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	

	/**
	 * Index n holds the hex digit for n, so valid indexes run from 0 to 15.
	 */
	private static String[] hexTable = { "0", "1", "2", "3", "4", "5", "6", "7",
		"8", "9", "A", "B", "C", "D", "E", "F" };

	/**
	 * For example, 171 gives 171 >>> 4 = 10, which is "A", and 171 & 0xF = 11, which is "B", so
	 * the result is "AB".
	 */
	public static String convert(int bytes) {
		String mn = "Convert()";
		String sHexString = "00";
		// calls the logger to log an entry message
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(
				LogLevel.DEBUG_MAX,
				ConvertByteToHex.class.getName(),
				mn);
		}
		try {
			// high nibble first, then low nibble; out-of-range input falls back to "00"
			int highNibble =  (bytes >>> 4);
			sHexString = hexTable[highNibble];
			// The mask keeps only the low four bits, so this lookup can never go out of range.
			int lowNibble = (bytes & 0xF);
			sHexString = sHexString + hexTable[lowNibble];
			
		} catch (Exception e) {
		// The failure is only logged; the method still returns normally.
		if (traceLogger.isLogging(LogLevel.ERROR)) {
			traceLogger.log(
				LogLevel.ERROR,
				ConvertByteToHex.class.getName(),
				mn,
				"Error while convertin to HEX - " 
				+ bytes);
			traceLogger.exception(
				LogLevel.ERROR,
				ConvertByteToHex.class.getName(),
				mn,
				e);
		}
	}
		
	if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		traceLogger.exit(
			LogLevel.DEBUG_MAX,
			ConvertByteToHex.class.getName(),
			mn,
			sHexString);
	}
	// The result is two digits on success, or the initial "00" when the high-nibble lookup throws.
	return sHexString;
	}
}
