package com.ibm.tivoli.itcam.toolkit.jmxe.connector.localgeneric;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanCommonSettings;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Local Generic Settings Class - Processes call back events from SAX parser and
 * saves off locally defined variables for local mbeanserver based on xml
 * configuration file
 */



public class LocalGenericSettings extends MBeanCommonSettings implements
		Constants {
	public static final String COPYRIGHT = "Licensed Materials - Property of ExampleVendor"
			+ "5724-N95 \n"
			+ "(C) Copyright ExampleVendor 2006 All Rights Reserved."
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or"
			+ "disclosure restricted by GSA ADP Schedule "
			+ "Contract with ExampleVendor."
			+ "@(#)92   1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/"
			+ "connector/localgeneric/LocalGenericSettings.java, jmxe, camkit61fp5if11, "
			+ "2010611_FP5IF11 4/6/06 16:01:00";

	//local variables for local server
	private String domain;

	// local variables
	private int currentElementId;

	// Trace logger variables
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.connector.LocalGenericSettings";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Constructor for settings class
	 *
	 * 	@param configfilename full file path name of xml configuration file
	 *
	 */
	public LocalGenericSettings(String configfilename) throws Exception {
		// set the application name
		super("Local", configfilename);

		String method = "LocalGenericSettings";

		// check for detailed trace level
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			// Log method entry to trace logger
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			// Log method exit to trace logger
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}

	}

	/**
	 * Process a start element event
	 *
	 * 	 @param uri  String - unified resource identifier
	 * 	 @param pElementName String - element name
	 * 	 @param saxlocalName String - element name in raw format
	 * 	 @param attributes String - element attributes
	 * 	 @return int - elementId
	 */
	public int processElement(String uri, String pElementName, String saxlocalName,
			Attributes attributes) throws SAXException {

		String methodName = "processElement ";

		// map the element name to its element id
		if (saxlocalName.equalsIgnoreCase("domain")) {
			// 8 is the id checkProcessing matches on; the two numbers must stay equal or the
			// domain value is dropped.
			currentElementId = 8;
		} else {
			// element is invalid; continue
			currentElementId = -1;
		}

		// return the element id for start processing
		return currentElementId;

	}

	/**
	 * Confirm state of current id processing in the xml file
	 *
	 * @param curr_id int - current id processing in xml file
	 */
	public boolean checkProcessing(int curr_id, String temp) {
		String method = "boolean checkProcessing(int elementId, String temp)";

		boolean currentStatus = true;

		// Only id 8 is stored; any other id, including -1, is logged and makes the method return
		// false.
		switch (curr_id) {

			case 8:
				// If the domain element appears more than once, the last value read wins.
				domain = new String(temp);
				if (traceLogger.isLogging(LogLevel.INFO)) {
					// The INFO message goes out through entry(), not log(), so it shows up as a
					// method entry record.
					traceLogger.entry(LogLevel.INFO, this, method,
					"Parm domain for Local  = " + domain);
				}
				break;
			default:
				if (traceLogger.isLogging(LogLevel.INFO)) {
					traceLogger.entry(LogLevel.INFO, this, method,
					"Invalid local parm -" + " " + temp);
				}
				currentStatus = false;
				break;
		}
		return currentStatus;

	}

	/**
	 * Get Domain name for local MBean instance
	 *
	 * @return String - domain name
	 */
	public String getDomainName() {
		// check to make sure domain name is valid
		if (domain == null) {
			// An empty string is stored in place of null so callers can use the value without a
			// null check; after this, the field is never null.
			domain = new String("");
		}

		return domain;
	}


	 // Check parms; the local settings have no parameters to validate

	public void checkParms() throws Exception {
		String method = "checkParms ";

		// check for detailed trace level
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			// Log method entry to trace logger
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// check for detailed trace level
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			// Log method exit to trace logger
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

}
