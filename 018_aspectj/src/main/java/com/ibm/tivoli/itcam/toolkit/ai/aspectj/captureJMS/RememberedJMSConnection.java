/*
 * Keeps a JMS Connection through RememberedObject and reads the provider name from its metadata
 * when asked. RememberedJMSSession holds a weak link to this object, and queue and accessor
 * records reach getJMSProviderName through that session. Nothing is cached here, so each call
 * queries the connection metadata again.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;

public class RememberedJMSConnection   extends RememberedObject {
	static
	{
		BcmBootstrap.registerProductClass(com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJMS.RememberedJMSConnection.class);
	}

	//version tracking
	public static final String COPYRIGHT = 
		 "Licensed Materials - Property of Example Vendor\n\n" +
		 "5724-L62\n\n" +
		 "(C) Copyright Example Vendor 2006" + 
		 " All Rights Reserved.\n\n" +
		 "US Government Users Restricted Rights - Use, duplication or\n" +
		 "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
		 

	public static final String ID = "@(#)89	1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureJMS/RememberedJMSConnection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/19/06 15:33:15";
	public static final String MAINT = "@(#) 151044,165187,169134";	
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspectj.captureJMS.RememberedJMSConnection";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.aspectj.captureJMS.RememberedJMSConnection");
	
	/**
	 * Only hands the connection to the base constructor; getJMSProviderName later casts the result
	 * of getOriginalObject to Connection.
	 */
	RememberedJMSConnection(Connection connection) {
		super(connection);
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
				"RememberedJMSConnection(Connection connection)",
				connection);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
				"RememberedJMSConnection(Connection connection)");
		}
	}
	
	/**
	 * Reads the provider name from the connection's metadata. Exceptions are logged
	 * and leave the result as an empty string.
	 */
	public String getJMSProviderName() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,"getJMSProviderName()");
        }
		// Starts as "", so a null connection, null metadata or any exception gives an empty
		// string. Only a provider name that the metadata itself returns as null makes the result
		// null.
		String returnString = ""; 
		// Throwable is caught, so a JMSException from getMetaData or getJMSProviderName, and a
		// failed cast, are logged at ERROR instead of propagating to the caller.
		try {
			Connection connection  = (Connection)getOriginalObject();
			
			if (connection != null) {
				ConnectionMetaData metaData = connection.getMetaData();
				if (metaData != null) {
					returnString = metaData.getJMSProviderName();
				}
			}
		} catch (Throwable e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, "getJMSProviderName()", e);
			}	
		}
        // The exit trace records the value actually returned, including the empty string after a
        // failure.
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,"getJMSProviderName()",returnString);
        }		
		return returnString;
	}
}
