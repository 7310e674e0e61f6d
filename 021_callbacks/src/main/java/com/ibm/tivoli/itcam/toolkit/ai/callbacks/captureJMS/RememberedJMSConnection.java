package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSConnection;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;

/**
 * Remembers information about a JMS connection:  stores a copy of the
 * JMS name, so that it won't disappear if the connection object is 
 * closed by the application.
 * 
 */
public class RememberedJMSConnection extends RememberedObject implements IRememberedJMSConnection {
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

	public final static String ID = "@(#)70 1.2.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJMS/RememberedJMSConnection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/23/09 11:01:36";
	
	public final static String MAINT = "@(#) 179065,183141";
	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJMS.RememberedJMSConnection";
	private static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);
	/**
	 * Captured once in the constructor, because the metadata may no longer be readable after the
	 * application closes the connection.
	 */
	private String jmsProviderName;
	
	// Static initialization to tell the BCM bootstrap the name of this product class.
	static {
		BcmBootstrap.registerProductClass(RememberedJMSConnection.class);
	}
	// Standard constructor.
	RememberedJMSConnection(Connection connection) {
		super(connection);		

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"RememberedJMSConnection(Connection connection)", connection);
		}
		// Find the JMS provider name and save it, so that it isn't lost if the
		// connection is closed.
		jmsProviderName = getJMSProviderNameInt();
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"RememberedJMSConnection(Connection connection)");
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSConnection#getJMSProviderName()
	 */
	public String getJMSProviderName() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"getJMSProviderName()");
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"getJMSProviderName()", jmsProviderName);
		}
		// Returns the value cached at construction and never queries the connection again, so it
		// stays the same after the connection is closed.
		return jmsProviderName;
	}

	/**
	 * Internal method to find the JMS provider name from the JMS API.  If
	 * the JMS provider name cannot be found, returns an empty string, ""
	 * @return the JMS provider name
	 */
	private String getJMSProviderNameInt() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"getJMSProviderNameInt()");
		}
		// Starts as "", so a null original object, null metadata or any thrown error all give an
		// empty name rather than null. It can still be null if the provider itself returns null.
		String returnString="";
		
		try
		{
			// The cast is inside the try block, so a remembered object that is not a Connection is
			// logged and yields "" instead of failing the constructor.
			Connection connection = (Connection)getOriginalObject();

			if (connection != null)
			{
				ConnectionMetaData cmd;
	
				cmd = connection.getMetaData();
				if (cmd != null)
				{
					returnString = cmd.getJMSProviderName();
				}
				
			}
		}
		catch (Throwable exception) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"getJMSProviderNameInt()", exception);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"getJMSProviderNameInt()",returnString);
		}
		return returnString;
	}

}
