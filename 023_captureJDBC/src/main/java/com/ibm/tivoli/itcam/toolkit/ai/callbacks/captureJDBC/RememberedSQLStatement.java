/*
 * Remembers a JDBC Statement together with its SQL text and a weak link to the remembered
 * connection it was created on. Data source lookups follow statement to connection to data source,
 * and every hop is a WeakReference. Any hop that is unset or collected makes
 * getRememberedDataSource return null and getDataSourceName return "". getRememberedDataSource
 * chains through getRememberedSQLConnection, while getDataSourceName reads the weak field itself
 * and then delegates to the connection's getDataSourceName. SQL text is independent of the
 * connection link and can be replaced through setSQLText.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedSQLConnection;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedSQLStatement;

import java.lang.ref.WeakReference;
import java.sql.Statement;

public class RememberedSQLStatement extends RememberedObject implements
		IRememberedSQLStatement {

	public final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n5724-L62\n\n"
			+ "(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or"
			+ "\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";

	public static final String ID = "@(#)67 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJDBC/RememberedSQLStatement.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/26/08 19:33:30";

	public static final String MAINT = "@(#) 179065,183141";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJDBC.RememberedSQLStatement";  

	private static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);

	static {
		// Initialize the class.
		BcmBootstrap.registerProductClass(RememberedSQLStatement.class);
	}

	/**
	 * May be null if the creator passed none; it is set in the constructor and can be replaced by
	 * setSQLText without affecting the connection link.
	 */
	private String sqlText;

	/**
	 * Weak so that a remembered statement does not keep its remembered connection record
	 * reachable; null when no connection was given.
	 */
	private WeakReference refToRememberedSQLConnection;

	public RememberedSQLStatement(Statement statement,
			String sqlText, IRememberedSQLConnection rsc) {
		// call superclass RememberedObject
		super(statement);
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(LogLevel.DEBUG_MID, this,
							"RememberedSQLStatement(Statement statement, String sqlText, IRememberedSQLConnection rsc)", new Object[] {statement,sqlText, rsc});
		}
		this.sqlText = sqlText;
		// Uses setSQLConnection so a null rsc leaves the field null rather than wrapping null.
		setSQLConnection(rsc);
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(LogLevel.DEBUG_MID, this,
							"RememberedSQLStatement(Statement statement, String sqlText, IRememberedSQLConnection rsc)");
		}
	}

	/**
	 * @return the SQLtext for this Statement
	 */
	public String getSQLText() {
		return sqlText;
	}

	/**
	 * @return the IRememberedSQLConnection for this Statement
	 */
	public IRememberedSQLConnection getRememberedSQLConnection() {
		// Returns null both when no connection was ever set and when the connection record has
		// been garbage-collected.
		IRememberedSQLConnection returnObject = null;
		if (refToRememberedSQLConnection != null) {
			returnObject = (IRememberedSQLConnection)refToRememberedSQLConnection.get();
		}
		return returnObject;
	}
	
	/**
	 * Get the IRememberedDataSource associated with the Connection
	 * 
	 * @return the IRememberedDataSource object, or null if none can be found.
	 */
	public IRememberedObject getRememberedDataSource() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"getRememberedDataSource()");
		}
		IRememberedObject rds = null;
		// Two weak hops are involved: if either the connection record or its data source record is
		// gone, rds stays null.
		IRememberedSQLConnection rsc = getRememberedSQLConnection();
		if (rsc != null) {
				rds = rsc.getRememberedDataSource();
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(LogLevel.DEBUG_MID, this, "getRememberedDataSource()", rds);
		}
		return rds;
	}

	/**
	 * Get the name of the Datasource associated with the Connection
	 * 
	 * @return the name of the datasource
	 */
	public String getDataSourceName() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"getDataSourceName()");
		}
		// Defaults to "" so a missing link never yields null here; for example, with the
		// connection collected the result is "", and with the connection present but its data
		// source collected the connection itself also returns "".
		String returnString = "";
		if (refToRememberedSQLConnection != null) {
			IRememberedSQLConnection rsc = (IRememberedSQLConnection) refToRememberedSQLConnection.get();	
			if (rsc != null) {
					returnString =  rsc.getDataSourceName();
				} 
		}		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(LogLevel.DEBUG_MID, this, "getDataSourceName()", returnString);
		}
		return returnString;
	}

	/**
	 * @param rsc
	 *            Set the Connection associated with this Statement
	 */
	public void setSQLConnection(IRememberedSQLConnection rsc) {
		// Replaces any earlier link; null clears it, so later data source lookups return null or
		// "".
		if (rsc != null) {
			refToRememberedSQLConnection = new WeakReference(rsc);
		} else {
			refToRememberedSQLConnection = null;
		}
	}

	/**
	 * Set the SQL used in this statement
	 * 
	 * @param sqlText
	 *            SQL Text for this Statement
	 */
	public void setSQLText(String sqlText) {
		// Overwrites only the SQL text; the connection link and any data source reached through it
		// are unchanged.
		this.sqlText = sqlText;
	}
}
