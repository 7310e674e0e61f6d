/*
 * Glues the application server's JDBC resource-adapter classes to the monitoring toolkit through
 * static hooks that woven advice calls before, after or on failure of the wrapped code.
 * Configuration hooks copy the data source name into factory properties, link each data source to
 * its factory and each factory to its connection, and remember data sources and connections under
 * that name. Statement hooks push a SQL request on the per-thread context before a prepared
 * statement is built, then flush and pop it afterwards or on failure. Instance hooks forward to
 * one instance built in the static initializer, and every hook catches and logs any Throwable
 * rather than passing it to the server.
 */
package com.ibm.tivoli.itcam.was51.jdbc.callbacks;

import com.ibm.ejs.j2c.MBeanProps;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IDefinedFieldObjectAccessor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedDataSource;
import com.ibm.tivoli.itcam.was.jdbc.WASJDBCCallbackBase;
import com.ibm.ws.rsadapter.cci.WSRdbConnectionImpl;
import com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl;
import com.ibm.ws.rsadapter.spi.WSRdbDataSource;

import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * <b>Description: </b>
 * This class contains static methods called by the AI JDBC pointcuts
 * that are specific to WebSphere 5.1.
 *<br><br>
 */
public class CallbackWAS51JDBC extends WASJDBCCallbackBase implements
        IAspectConstants {

	// The copyright notice.
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n" + "5724-L62\n\n" + "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	// The ID for version identification
	public static final String ID = "@(#)14 1.6.1.4 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/was51/jdbc/callbacks/CallbackWAS51JDBC.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 17:56:53";

	// Maintenance tags
	public static final String MAINT = "@(#) 179605,182291,182914,183779,183141," + "184117,192056,192553.1,197481";

	// Trace logger
	public static final String TRACE_LOGGER = "CYN.trc.was51.jdbc.callbacks.CallbackWAS51JDBC";

	/**
	 * Assigned once in the static initializer and shared by every hook; error paths call it inside
	 * an inner try, so a null logger after a failed initializer is absorbed.
	 */
	static private com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger traceLogger;

	/**
	 * The MCF implementation class name to test for:
	 */
	static private final String MANAGED_CONNECTION_FACTORY_IMPL_CLASS_NAME = "com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl";

	// Boolean indicating if trace is enabled
	static private boolean traceEnabled;

	// Whether SQL statement capture is enabled
	static public volatile boolean enabled = false;

	/**
	 * Passed unchanged as the family argument to beforePrepareStatement.
	 */
	private String familyName;

	// Static variable to hold a single instance of the class
	static private CallbackWAS51JDBC instance;

	/**
	 * Fills in a missing data source name before a factory entry is created: the name comes from
	 * the MBean properties, and it is copied only for the one factory class named above. Example:
	 * props without dataSourceName (or with "") and a public name "jdbc/Orders" end with
	 * dataSourceName "jdbc/Orders"; an existing non-empty value is kept.
	 */
	public static void beforeExecuteCreateMCFEntry(ResourceAdapterDD radapter, Properties props, MBeanProps mbeanProps) {
		final String METHOD = "beforeExecuteCreateMCFEntry(ResourceAdapterDD radapter, Properties props, MBeanProps mbeanProps)";
		try {
			if (traceEnabled) {
				traceLogger.entry(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, CallbackWAS51JDBC.class, METHOD, new Object[]{radapter, props, mbeanProps});
			}

			if (mbeanProps != null) {
				String mcf = null;
				// Woven classes expose their added field through IDefinedFieldObjectAccessor;
				// otherwise the field is read by reflection under its name. A non-String value
				// throws ClassCastException, which the outer catch logs.
				if (mbeanProps instanceof IDefinedFieldObjectAccessor) {
					mcf = (String) ((IDefinedFieldObjectAccessor) mbeanProps)._cyn_getDefinedFieldObject();
				} else {
					mcf = (String) AspectBase.getReflectedFieldValue(mbeanProps, "publicName");
				}
				if (mcf != null && radapter != null && props != null) {
					// trim() tolerates surrounding whitespace in the descriptor value; a null
					// class name throws here and is logged below.
					if (radapter.getManagedConnectionFactoryClass().trim().equals(MANAGED_CONNECTION_FACTORY_IMPL_CLASS_NAME)) {
						if (props.getProperty("dataSourceName") == null || props.getProperty("dataSourceName").length() == 0) {
							props.setProperty("dataSourceName", mcf);
						}
					}
				}
			}
			if (traceEnabled) {
				traceLogger.exit(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, CallbackWAS51JDBC.class, METHOD);
			}
		} catch (Throwable t) {
			// Logging is guarded by its own try so that a failure while reporting the first error
			// never escapes into the server.
			try {
				if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
					traceLogger.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, CallbackWAS51JDBC.class, METHOD, t);
				}
			} catch (Throwable t1) {
			}
		}
	}

	/**
	 * Stores the data source on the factory's woven field so afterSetWSRdbConnectionImplmcfPC can
	 * later reach it, then remembers the data source's own woven object under the factory's data
	 * source name.
	 */
	public static void afterMCFISetDataSource(WSManagedConnectionFactoryImpl fact, WSRdbDataSource ds) {
		final String METHOD = "afterMCFISetDataSource(WSManagedConnectionFactoryImpl fact, WSRdbDataSource ds)";
		try {
			if (traceEnabled) {
				traceLogger.entry(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, CallbackWAS51JDBC.class, METHOD, fact, ds);
			}

			// The link is written even when ds is null, which clears any earlier value.
			if (fact instanceof IDefinedFieldObjectAccessor) {
				((IDefinedFieldObjectAccessor) fact)._cyn_setDefinedFieldObject(ds);
			} else {
				AspectBase.setReflectedFieldValue(fact, "publicDataSource", ds);
			}

			// Get the data source name and remember the DataSource.
			String dataSourceName = fact.getDataSourceName();
			// Nothing is remembered without a data source, a non-null woven object and a non-empty
			// name.
			if (ds != null) {
				Object publicDataSourceFromDS = null;
				if (ds instanceof IDefinedFieldObjectAccessor) {
					publicDataSourceFromDS = ((IDefinedFieldObjectAccessor) ds)._cyn_getDefinedFieldObject();
				} else {
					publicDataSourceFromDS = AspectBase.getReflectedFieldValue(ds, "publicDataSource");
				}
				if (publicDataSourceFromDS != null && dataSourceName != null && dataSourceName.length() > 0) {
					instance.rememberDataSource(publicDataSourceFromDS, dataSourceName);
				}
			}
			if (traceEnabled) {
				traceLogger.exit(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, CallbackWAS51JDBC.class, METHOD);
			}
		} catch (Throwable t) {
			try {
				if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
					traceLogger.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, CallbackWAS51JDBC.class, METHOD, t);
				}
			} catch (Throwable t1) {
			}
		}
	}

	/**
	 * Links the factory to the connection, then walks factory to data source to its woven object
	 * and remembers both the data source and this connection under the name. If
	 * afterMCFISetDataSource never ran for this factory, ds is null and nothing is remembered.
	 */
	public static void afterSetWSRdbConnectionImplmcfPC(WSRdbConnectionImpl conn, WSManagedConnectionFactoryImpl val) {
		final String METHOD = "afterSetWSRdbConnectionImplmcfPC(WSRdbConnectionImpl conn, WSManagedConnectionFactoryImpl val)";
		try {
			if (traceEnabled) {
				traceLogger.entry(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, CallbackWAS51JDBC.class, METHOD, conn, val);
			}

			if (conn instanceof IDefinedFieldObjectAccessor) {
				((IDefinedFieldObjectAccessor) conn)._cyn_setDefinedFieldObject(val);
			} else {
				AspectBase.setReflectedFieldValue(conn, "publicmcf", val);
			}

			if (val != null) {
				String dataSourceName = val.getDataSourceName();
				WSRdbDataSource ds = null;
				if (val instanceof IDefinedFieldObjectAccessor) {
					ds = (WSRdbDataSource) ((IDefinedFieldObjectAccessor) val)._cyn_getDefinedFieldObject();
				} else {
					ds = (WSRdbDataSource) AspectBase.getReflectedFieldValue(val, "publicDataSource");
				}
				// An empty name stops the walk, as in afterMCFISetDataSource, so no record is
				// keyed by "".
				if (dataSourceName != null && dataSourceName.length() > 0 && ds != null) {
					Object dsPublicDataSource = null;
					if (ds instanceof IDefinedFieldObjectAccessor) {
						dsPublicDataSource = ((IDefinedFieldObjectAccessor) ds)._cyn_getDefinedFieldObject();
					} else {
						dsPublicDataSource = AspectBase.getReflectedFieldValue(ds, "publicDataSource");
					}
					if (dsPublicDataSource != null) {
						// The connection is remembered only against a returned record; a null
						// result leaves the connection unrecorded.
						IRememberedDataSource rds = instance.rememberDataSource(dsPublicDataSource, dataSourceName);
						if (rds != null) {
							instance.rememberSQLConnection(rds, conn);
						}
					}
				}
			}
			if (traceEnabled) {
				traceLogger.exit(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, CallbackWAS51JDBC.class, METHOD);
			}
		} catch (Throwable t) {
			try {
				if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
					traceLogger.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, CallbackWAS51JDBC.class, METHOD, t);
				}
			} catch (Throwable t1) {
			}
		}
	}

	/**
	 * Forwards to the shared instance; if the initializer failed, instance is null and the call
	 * throws here, outside any catch.
	 */
	public static boolean beforeExecuteWSRdbConnectionImplgetPreparedStatement(int consumerMask, String className, String methodName, WSRdbConnectionImpl conn, String sqlText) {
		return instance.beforeExecuteWSRdbConnectionImplgetPreparedStatementInstance(consumerMask, className, methodName, conn, sqlText);
	}

	/**
	 * Always returns true, even after a logged error.
	 */
	private boolean beforeExecuteWSRdbConnectionImplgetPreparedStatementInstance(int consumerMask, String className, String methodName, WSRdbConnectionImpl conn, String sqlText) {
		final String METHOD = "beforeExecuteWSRdbConnectionImplgetPreparedStatementInstance(int consumerMask, String className, String methodName, WSRdbConnectionImpl conn, String sqlText)";
		try {
			if (traceEnabled) {
				traceLogger.entry(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, this, METHOD, new Object[]{new Integer(consumerMask), className, methodName, conn, sqlText});
			}

			// The push happens before the enabled check, so a SQL request is on the stack even
			// when capture is off; the after and throwing hooks rely on finding it to flush and
			// pop.
			IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
			if (enabled) {
				// A zero mask means no consumer wants this statement, so the capture callback is
				// skipped.
				int interestedPartiesString = getInterestedPartiesString(consumerMask, currentThread);
				if (interestedPartiesString != 0) {
					captureSQLStatementCallback.beforePrepareStatement(conn, sqlText, familyName, interestedPartiesString, blockedConsumers, className, methodName, currentThread, null);
				}
			}
			if (traceEnabled) {
				traceLogger.exit(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, this, METHOD, true);
			}
		} catch (Throwable t) {
			try {
				if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
					traceLogger.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {
			}
		}
		return true;
	}

	public static void afterExecuteWSRdbConnectionImplgetPreparedStatement(WSRdbConnectionImpl conn, String sqlText, PreparedStatement statement) {
		instance.afterExecuteWSRdbConnectionImplgetPreparedStatementInstance(conn, sqlText, statement);
	}

	/**
	 * Flushes the stack down to the request pushed by the before hook and pops it, then records
	 * the statement with its SQL text whether or not the request was found.
	 */
	private void afterExecuteWSRdbConnectionImplgetPreparedStatementInstance(WSRdbConnectionImpl conn, String sqlText, PreparedStatement statement) {
		final String METHOD = "afterExecuteWSRdbConnectionImplgetPreparedStatementInstance(WSRdbConnectionImpl conn, String sqlText, PreparedStatement statement)";
		try {
			if (traceEnabled) {
				traceLogger.entry(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, this, METHOD, new Object[]{conn, sqlText, statement});
			}

			IPerThreadContext currentThread = tcs.getContextForCurrentThread();

			// flush the requests on the stack down to the SQL statement
			// request and pop it.
			if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_SQL)) {
				// a transaction may have ended while the method was executing
				try {
					// A turbo transaction id above zero marks a transaction still open on this
					// thread; its completion is reported with code 0 before the pop.
					short turboTranId = currentThread.getTurboTransactionId();
					if (turboMode && turboTranId > 0) {
						// postTurboTransactionComplete is called BEFORE the
						// Turbo thread is popped
						captureSQLStatementCallback.postTurboTransactionComplete(0, currentThread, turboTranId);
					}
				} catch (Throwable t) {
					// A failure in turbo reporting is only logged so that the pop below still runs
					// and the stack stays balanced.
					if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
						traceLogger.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, this, METHOD, t);
					}
				}
				// Runs only when flushRequestsOnStackTo found the SQL request, so a request that
				// was never pushed is never popped.
				currentThread.pop(true); // pop the statement request
			}

			// create a remembered sql statement
			captureSQLStatementCallback.createRememberedSQLStatement(conn, sqlText, statement, null);

			if (traceEnabled) {
				traceLogger.exit(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, this, METHOD);
			}
		} catch (Throwable t) {
			try {
				if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
					traceLogger.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, this, METHOD, t);
				}
			} catch (Throwable t1) {
			}
		}
	}

	public static void afterThrowing(WSRdbConnectionImpl conn, String sqlText, Throwable t) {
		instance.afterThrowingInstance(conn, sqlText, t);
	}

	/**
	 * Failure path for statement creation: the exception is stored on the request first, turbo
	 * completion is reported with code 2, and the request is popped with false; no remembered
	 * statement is created.
	 */
	private void afterThrowingInstance(WSRdbConnectionImpl conn, String sqlText, Throwable t) {
		final String METHOD = "executeWSRdbConnectionImplgetPreparedStatementPCThrowing(WSRdbConnectionImpl conn, String sqlText, Throwable t)";
		try {
			if (traceEnabled) {
				traceLogger.entry(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, this, METHOD, new Object[]{conn, sqlText, t});
			}

			IPerThreadContext currentThread = tcs.getContextForCurrentThread();

			// if we can find the matching SQL statement request, we have to
			// pop it.
			if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_SQL)) {
				// immediately set the exception in the request.
				currentThread.setException(t);

				// Same guard as in the success path, so the pop happens even if reporting throws.
				try {
					short turboTranId = currentThread.getTurboTransactionId();
					if (turboMode && turboTranId > 0) {
						// postTurboTransactionComplete is called BEFORE the
						// Turbo thread is popped
						captureSQLStatementCallback.postTurboTransactionComplete(2, currentThread, turboTranId);
					}
				} catch (Throwable tt) {
					if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
						traceLogger.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, this, METHOD, tt);
					}
				}
				// Runs only when the matching request was found, so the stack is left untouched
				// when the before hook's push never happened.
				currentThread.pop(false); // pop the statement after the exception
			}

			if (traceEnabled) {
				traceLogger.exit(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.DEBUG_MAX, this, METHOD);
			}
		} catch (Throwable tt) {
			try {
				if (traceLogger.isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR)) {
					traceLogger.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, this, METHOD, tt);
				}
			} catch (Throwable tt1) {
			}
		}
	}

	/**
	 * Instance method but sets a static volatile flag, so it switches capture for every thread at
	 * once; only the before hook reads it, so in-flight requests are still popped after disabling.
	 */
	public void enable(boolean setEnabled) {
		enabled = setEnabled;
	}

	static {
		try {
			// Until the logger reports that it is initialized, traceEnabled stays false and entry
			// and exit tracing is skipped.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {

				public void notifyTraceLoggerInitialized(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger trcLogger) {
					// Synchronized on the class so the flag is written under the class lock.
					synchronized (CallbackWAS51JDBC.class) {
						traceEnabled = trcLogger.isLogging(LogLevel.DEBUG_MAX);
					}
				}
			});
			// Registration comes before the instance is built; if it throws, instance stays null
			// and every forwarding hook fails with a NullPointerException.
			BcmBootstrap.registerProductClass(CallbackWAS51JDBC.class);
			instance = new CallbackWAS51JDBC();
		} catch (Throwable t) {
			final String METHOD = "static initializer";
			try {
				// The failure is reported to the bootstrap even when the logger is null; the
				// logger call after it then throws into the inner catch.
				BcmBootstrap.exceptionOccurred(CallbackWAS51JDBC.class, METHOD, t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, CallbackWAS51JDBC.class, METHOD, t);
				}
			} catch (Throwable t1) {
			}
		}
	}

	/**
	 * Private so that the static initializer creates the only instance.
	 */
	private CallbackWAS51JDBC() {
	}
}
