/*
 * Remembers a JDBC connection object as a RememberedObject and links it to the remembered data
 * source it came from and, optionally, to a fake data source. The data source link is a
 * WeakReference, so this record does not keep the data source record alive. getDataSourceName goes
 * through getRememberedDataSource and asks that record for its lookup text. It falls back to an
 * empty string when the link was never set or its target has been collected. Constructor and
 * getters emit DEBUG_MID entry and exit traces only when that level is enabled.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IFakeDataSource;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedSQLConnection;

import java.lang.ref.WeakReference;

public class RememberedSQLConnection extends RememberedObject implements
		IRememberedSQLConnection {

	public final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n5724-L62\n\n"
			+ "(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or"
			+ "\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";

	public static final String ID = 
		"@(#)66 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJDBC/RememberedSQLConnection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/29/08 09:08:01";

	public static final String MAINT = "@(#) 179065,183141,184117";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJDBC.RememberedSQLConnection";

	private static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);

	static {
		// Initialize the class.
		BcmBootstrap.registerProductClass(RememberedSQLConnection.class);
	}

	/**
	 * Null when no data source was supplied; otherwise a weak link whose target may vanish, so
	 * readers must check both the field and get().
	 */
	private WeakReference refToRememberedDataSource;

	/**
	 * Held strongly, unlike the data source link; set by the three-argument constructor or by
	 * setFakeDataSource.
	 */
	private IFakeDataSource fakeDataSource;
	
	/**
	 * Convenience form for connections that have no fake data source wrapped around them.
	 */
	public RememberedSQLConnection(Object connection, IRememberedObject rds) {
		this(connection, rds, null);
	}

	public RememberedSQLConnection(Object connection, IRememberedObject rds, IFakeDataSource fakeDataSource) {
		super(connection, true);
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"RememberedSQLConnection(Object connection, IRememberedObject rds, IFakeDataSource fakeDataSource)", new Object[] {connection, rds, fakeDataSource});
		}
		// Goes through setDataSource so that a null rds leaves the reference field null instead of
		// wrapping null.
		setDataSource(rds);
		this.fakeDataSource = fakeDataSource;
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"RememberedSQLConnection(Object connection, IRememberedObject rds, IFakeDataSource fakeDataSource)");
		}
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
		// Null field means never set or cleared; a non-null field whose get() returns null means
		// the data source record was collected.
		if (refToRememberedDataSource != null) {
			rds = (IRememberedObject) refToRememberedDataSource.get();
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
		// Empty string is the default, so callers get "" rather than null when the data source is
		// missing or collected.
		String returnString = "";
		IRememberedObject rds = getRememberedDataSource();
		if (rds != null) {
				returnString =  rds.getLookupText();
			} 
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(LogLevel.DEBUG_MID, this, "getDataSourceName()", returnString);
		}
		return returnString;
	}

	/**
	 * Replaces any earlier link; passing null clears it, after which getRememberedDataSource
	 * returns null and getDataSourceName returns "".
	 */
	public void setDataSource(IRememberedObject rds) {
		if (rds != null) {
			refToRememberedDataSource = new WeakReference(rds);
		} else {
			refToRememberedDataSource = null;
		}
	}
	
	/**
	 * Set the wrapper Fake datasource if there was one
	 */
	public void setFakeDataSource(IFakeDataSource fakeDataSource) {
		this.fakeDataSource = fakeDataSource;
	}
}
