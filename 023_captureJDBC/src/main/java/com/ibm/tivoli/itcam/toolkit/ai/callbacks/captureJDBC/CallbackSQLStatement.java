/*
 * Records JDBC statement creation, preparation, execution and batching as monitored transactions,
 * through static before and after callbacks that the instrumented driver calls. Each static entry
 * point forwards to one singleton built in the static initializer. A before callback pushes a SQL
 * marker on the calling thread's context and looks up the remembered statement, connection and
 * data source linked to the JDBC object. It then starts an ARM-style transaction carrying class,
 * method, data source and SQL values, or in turbo mode sends start events straight to the JDBC
 * listeners. The matching after callback flushes back to that marker, sends the end event and pops
 * it, so before and after calls must pair up on one thread. The callbacks catch throwables and
 * report them through the bootstrap and the trace logger instead of rethrowing them into the
 * instrumented code.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot.IAspectFamilyInfo;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObjectAccessor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJDBCEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectSet;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedDataSource;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedFakeDataSource;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedSQLConnection;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedSQLStatement;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJNDI.RememberedDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

import javax.sql.DataSource;

/**
 * Callback class that is invoked when the following JDBC calls are made:
 * <ul>
 * <li>Connection.createStatement
 * <li>Connection.prepareStatement
 * <li>Statement.execute
 * <li>Statement.executeQuery
 * <li>Statement.executeUpdate
 * <li>PrepareStatement.execute
 * <li>PrepareStatement.executeQuery
 * <li>PrepareStatement.executeUpdate
 * <li>Statement.clearBatch
 * <li>Statement.addBatch
 * </ul>
 * 
 * This class is meant to be used with a Byte Code Modification facility.
 */
public class CallbackSQLStatement extends AspectBase implements IAspectConstants, ITurboTransactionGenerator {

public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
	+ "5724-L62\n\n"
	+ "(C) Copyright IBM Corp. 2004, 2008 "
	+ "All Rights Reserved.\n\n"
	+ "US Government Users Restricted Rights - Use, duplication or\n"
	+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

public static final String ID = "@(#)63 "
  + "1.8.1.6 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJDBC/CallbackSQLStatement.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:22";

/**
 * Maintenance numbers
 */
public static final String MAINT =  "@(#) 179065,180800,182717,183141,184244,184117,190669,190832,191329,193200,197481";

/**
 * the name of the trace logger for this class. 
 */
public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJDBC."
  + "CallbackSQLStatement";
/**
 * Assigned once in the static initializer. ERROR and DEBUG_MID checks ask it directly each time,
 * while DEBUG_MAX tracing is gated by traceEnabled instead.
 */
private static ITraceLogger traceLogger;
/**
 * Cached answer to the logger's DEBUG_MAX check. It is written by the initialization callback and
 * starts false, so entry, exit and detail tracing stay off until the logger reports that it is
 * ready.
 */
private static boolean traceEnabled = false;

/**
 * Whether the createStatement and prepareStatement callbacks start transactions.
 */
public static volatile boolean enabled = false;

/**
 * The BCM Aspect Manager
 */
private IAspectManagerBoot mgr;

/**
 * The calling thread's context comes from this store in every callback, and the before callbacks
 * push their SQL marker through it.
 */
private IThreadContextStore tcs;

/**
 * The Aspect family name.
 */
private String familyName;

/**
 * System property read once in the constructor. When it is true, getRememberedConnection falls
 * back to the remembered objects cached on the thread to supply a missing connection or a real
 * data source.
 */
private static final String GET_DATA_SOURCE_FROM_THREAD_CACHE_PROPERTY = "am.camtoolkit.gpe.assumedatasourcefromthread";
/**
 * Used both as the system property that switches on data-source relinking before each execute and
 * batch callback, and as the key under which a remembered object is tagged with Boolean true as a
 * linked data source.
 */
private final String LINK_DATASOURCE		  = "am.camtoolkit.gpe.link.broken.datasource";
/**
 * Set from the LINK_DATASOURCE property in the constructor. While it is true, every statement
 * callback first passes its statement through updateRememeberDataSource.
 */
private boolean bLinkageBrokenDatasource	  = false;	
private boolean bAssumeDataSourceFromThread   = false;

/**
 * The constructor creates these definitions. Whenever one is null it is fetched again by name, so
 * the names used at those fetches must match the names given to createArmTransactionDefinition.
 * The fields are volatile so that a definition fetched on one thread is seen by the others.
 */
private volatile IArmTranDefinition createStatementTranDef;
private volatile IArmTranDefinition executeTranDef;
private volatile IArmTranDefinition executeQueryTranDef;
private volatile IArmTranDefinition executeUpdateTranDef;
private volatile IArmTranDefinition prepareStatmentTranDef;

/**
 * Captured once from the aspect manager. When it is true, the callbacks build no transaction
 * wrappers and instead send start and end events directly to the turbo listeners.
 */
private boolean turboMode;

// singleton instance
private static CallbackSQLStatement instance;

    /**
     * Runs once at class load. The logger is obtained first, with a callback that refreshes
     * traceEnabled once logging is initialized. The singleton is built last because its
     * constructor already uses traceLogger. A failure anywhere is reported and not rethrown, so
     * class loading still completes.
     */
    static
    {
        try {
			// the following line will register the Trace Logger with BCM logging.
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient(){
				public void notifyTraceLoggerInitialized(ITraceLogger tl) {
					synchronized(CallbackSQLStatement.class){
						// Only DEBUG_MAX is cached here. Other levels are checked against the
						// logger at each use.
						traceEnabled = tl.isLogging(LogLevel.DEBUG_MAX);
					}
				}
			});

			BcmBootstrap.registerProductClass(CallbackSQLStatement.class);

			// All static callbacks forward to this one instance. Its fields, the thread context
			// store and the transaction definitions, are shared by every thread.
			instance = new CallbackSQLStatement();
    	}
        catch( Throwable t ){
        	// Reporting is wrapped in its own try so that a failure while logging cannot escape
        	// the static initializer. The callbacks below guard their error paths the same way.
        	try {
        		BcmBootstrap.exceptionOccurred(CallbackSQLStatement.class, "static initializer", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, CallbackSQLStatement.class, "static initializer", t);
		        }
        	} catch (Throwable ex) {}
        }
    }

    /**
     * Called before Connection.createStatement. The instance result is ignored and true is always
     * returned to the instrumented code.
     */
    public static boolean beforeCreateStatement(int consumerMask, String className, String methodName, Connection connection, IRememberedSQLConnection rsc) {
        instance.beforeCreateStatementInstance(consumerMask, className, methodName, connection, rsc);
        return true;
    }

	/**
	 * The SQL marker is pushed whether or not anything gets recorded, so the matching
	 * afterCreateStatement or afterThrowing always finds one entry to flush. A createStatement
	 * transaction starts only when enabled is set and at least one consumer is interested.
	 */
	private boolean beforeCreateStatementInstance(int consumerMask, String className, String methodName, Connection connection, IRememberedSQLConnection rsc) {

        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"beforeCreateStatement(int consumerMask, String className, String methodName, Connection connection, IRememberedSQLConnection rsc)",
	    			new Object[]{new Integer(consumerMask), className, methodName, connection, rsc});

	        IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
	
	        if (enabled) {
		        // getInterestedPartiesString and blockedConsumers come from the base class. A
		        // result of zero means no consumer wants this call for the given mask, so nothing
		        // is started.
		        int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
		
		        if (interestedParties != 0)
		            beforeCreateStatement(connection, familyName, interestedParties, blockedConsumers, className, methodName, rsc);
	        }

	    	if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"beforeCreateStatement(int consumerMask, String className, String methodName, Connection connection, IRememberedSQLConnection rsc)",
	    			true);
    	} catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "beforeCreateStatement(int consumerMask, String className, String methodName, Connection connection, IRememberedSQLConnection rsc)", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "beforeCreateStatement(int consumerMask, String className, String methodName, Connection connection, IRememberedSQLConnection rsc)", t);
		        }
        	} catch (Throwable ex) {}
        }
        
        return true;
    }

    public static void afterCreateStatement(String className, String methodName, Connection connection, Statement statement, IRememberedSQLConnection rsc) {
        instance.afterCreateStatementInstance(className, methodName, connection, statement, rsc);
    }

	/**
	 * Closes the call opened by beforeCreateStatementInstance and then links the new statement to
	 * a remembered statement. That remembered statement is what the execute and batch callbacks
	 * look up later.
	 */
	private void afterCreateStatementInstance(String className, String methodName, Connection connection, Statement statement, IRememberedSQLConnection rsc) {

        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"afterCreateStatementInstance(String className, String methodName, Connection connection, Statement statement, IRememberedSQLConnection rsc)",
	    			new Object[]{className, methodName, connection, statement, rsc});
	    
	        IPerThreadContext currentThread = tcs.getContextForCurrentThread();
        
	        // Completion is reported and the marker popped only when flushRequestsOnStackTo
	        // returns true. Otherwise the stack is left as it is.
	        if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_SQL)) {
		        short turboTranId = currentThread.getTurboTransactionId();
		        // Status 0 reports a normal return to the turbo listeners, while
		        // afterThrowingInstance sends 2. A turbo transaction id of zero or less sends no
		        // end event at all.
		        if( turboMode && turboTranId > 0)
		        	postTurboTransactionComplete(0, currentThread, turboTranId);
		        // pop(true) here, where afterThrowingInstance passes false, separates a normal
		        // return from a failure.
		        currentThread.pop(true);
	        }
	    
	        // The text is an empty string rather than null, so a later addBatch concatenation
	        // starts cleanly from an empty string.
	        createRememberedSQLStatement(connection, "", statement, currentThread, rsc);

	    	if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"afterCreateStatementInstance(String className, String methodName, Connection connection, Statement statement, IRememberedSQLConnection rsc)",
	    			statement);
    	} catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "afterCreateStatementInstance(String className, String methodName, Connection connection, Statement statement, IRememberedSQLConnection rsc)", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "afterCreateStatementInstance(String className, String methodName, Connection connection, Statement statement, IRememberedSQLConnection rsc)", t);
		        }
        	} catch (Throwable ex) {}
        }

    }

    public static boolean beforeStatementExecute(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss) {
        instance.beforeStatementExecuteInstance(consumerMask, className, methodName, statement, sqlText, rss);
        return true;
    }

	/**
	 * Handles Statement.execute, where the SQL arrives as a call argument. Unlike the create and
	 * prepare callbacks, it does not check enabled, so it records whenever a consumer is
	 * interested.
	 */
	private boolean beforeStatementExecuteInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss) {
        
        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"beforeStatementExecuteInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
	    			new Object[]{new Integer(consumerMask), className, methodName, statement, sqlText, rss});

	        // Relinking runs before rss is read, so that any data source it sets on the
	        // statement's remembered connection is already in place when getRememberedDataSource
	        // is called below.
	        if(bLinkageBrokenDatasource){
	        	rss = updateRememeberDataSource(statement, rss);
	        }
	        
	        // Pushed before any check, so every return path leaves exactly one marker for the
	        // after callback to flush.
	        IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
	    
	        int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
	    
	        if (interestedParties != 0){
	        
	            // When the thread's lowest transaction already has the JDBCexecute id, this call
	            // counts as nested within a duplicate. It is only traced, and no second
	            // JDBCexecute starts.
	            if( currentThread.getLowestTransactionId() != ASPECT_CONSTANT_JDBC_EXECUTE_TRAN_ID ){
	            	 if( executeTranDef == null )
			                executeTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCexecute");
			     
			            if( executeTranDef != null){
				            // Callers may pass null. The lookup then tries the statement's
				            // accessor interface, the reflected field and finally the external
				            // set.
				            if( rss == null)
				                rss = getRememberedStatement(statement);
				        
				            IRememberedObject rds = null;
				            String dataSourceName = "";
				        
				            // With no remembered statement nothing is recorded, although the
				            // marker stays pushed and the after callback still pops it.
				            if( rss != null){
				                rds = rss.getRememberedDataSource();
				        
				                if( rds != null )
				                    dataSourceName = rds.getLookupText();
				        		// Slot 0 holds the data source and slot 2 the remembered statement
				        		// for the rest of the call. Slot 1 is not written on this path.
				        		currentThread.setContextInfo(0, rds);
				        		currentThread.setContextInfo(2, rss);
				        		if(turboMode){
				        			// Slots 3 and 4 must be filled before the start event, because
				        			// postTurboTransactionComplete reads them back as the data
				        			// source name and SQL text of the end event.
				        			currentThread.setContextInfo(3, dataSourceName);
				        			currentThread.setContextInfo(4, sqlText );
				        			sendStartTurboTransaction(interestedParties, currentThread, ASPECT_CONSTANT_JDBC_EXECUTE_TRAN_ID, className, methodName, dataSourceName, sqlText);	
				        		} else {
				        			// Context values 0 to 3 follow the ClassName, MethodName,
				        			// DataSourceName and SQLText order declared for this
				        			// definition in the constructor.
				        			IArmTranWrapper tran = executeTranDef.getTransaction(null);
					    
					        		tran.setContextValue(0, className);
			        				tran.setContextValue(1, methodName);
					                tran.setContextValue(2, dataSourceName);
					                tran.setContextValue(3, sqlText);
					            
					                // The transaction goes onto the thread's stack together with
					                // the consumer masks, so afterReturning or afterThrowing can
					                // complete it when they flush to the marker.
					                currentThread.startTransaction(tran, blockedConsumers, interestedParties);
					          }    
					        }
					      }
						 }
			            else {
			            	if( traceEnabled )
			            		traceLogger.log( LogLevel.DEBUG_MAX, this, "beforeStatementExecuteInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
			            			new StringBuffer("Class ").append(className).append("  Method ").append(methodName).append(" will not create JDBCexecute transaction - nested within duplicate transaction").toString());
			    		     	
			            }
			   
		   } 
        
	        if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"beforeStatementExecuteInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
	    			true);
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "beforeStatementExecuteInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "beforeStatementExecuteInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)", t);
		        }
        	} catch (Throwable ex) {}
        }

        return true;
        }

    public static boolean beforeStatementExecuteQuery(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss) {
        instance.beforeStatementExecuteQueryInstance(consumerMask, className, methodName, statement, sqlText, rss);
        return true;
    }

	/**
	 * Follows the same flow as beforeStatementExecuteInstance, but records JDBCexecuteQuery. It is
	 * skipped only when the thread's lowest transaction is already a query, so a query inside a
	 * running JDBCexecute is still recorded.
	 */
	private boolean beforeStatementExecuteQueryInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss) {
    
        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"beforeStatementExecuteQueryInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
	    			new Object[]{new Integer(consumerMask), className, methodName, statement, sqlText, rss});
	        
	        if(bLinkageBrokenDatasource){
	        	rss = updateRememeberDataSource(statement, rss);
	        }
	        
	        IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
	
	        int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
	    
	        if (interestedParties != 0){
	            if( currentThread.getLowestTransactionId() != ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRAN_ID ){
	                    if(executeQueryTranDef == null)
	                            executeQueryTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCexecuteQuery");
	     
	                    if( executeQueryTranDef != null){
	                            if( rss == null)
	                                    rss = getRememberedStatement(statement);
	        
	                            IRememberedObject rds = null;
	                            String dataSourceName = "";
	        
	                            if( rss != null){
	                                    rds = rss.getRememberedDataSource();
	        
	                                    if( rds != null )
	                                            dataSourceName = rds.getLookupText();
	                        			currentThread.setContextInfo(0, rds);
	                        			currentThread.setContextInfo(2, rss);
	                        			
	                        			// In turbo mode no transaction wrapper is built. The
	                        			// listeners receive a start event carrying the query id.
	                        			if(turboMode){
		                        			currentThread.setContextInfo(3, dataSourceName);
		                        			currentThread.setContextInfo(4, sqlText );
		                        			sendStartTurboTransaction(interestedParties, currentThread, ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRAN_ID, className, methodName, dataSourceName, sqlText);	
	                        			} else {
	                        				IArmTranWrapper tran = executeQueryTranDef.getTransaction(null);
	                        				
	                        				tran.setContextValue(0, className);
	                				        tran.setContextValue(1, methodName);
	                				        tran.setContextValue(2, dataSourceName);
	                				        tran.setContextValue(3, sqlText);
	                				        
	                				        currentThread.startTransaction(tran, blockedConsumers, interestedParties);
	                				    }
	                                }
	                        }
							 }
	                       else {
            	if( traceEnabled )
            		traceLogger.log( LogLevel.DEBUG_MAX, this, "beforeStatementExecuteQueryInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
            			new StringBuffer("Class ").append(className).append("  Method ").append(methodName).append(" will not create JDBCexecuteQuery transaction - nested within duplicate transaction").toString());
    		     	
            }
			   
	        } 
    
		        if (traceEnabled)
		    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
		    			"beforeStatementExecuteQueryInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
		    			true);
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "beforeStatementExecuteQueryInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "beforeStatementExecuteQueryInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)", t);
		        }
        	} catch (Throwable ex) {}
        }

        return true;
        }

    public static boolean beforeStatementExecuteUpdate(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss) {
        instance.beforeStatementExecuteUpdateInstance(consumerMask, className, methodName, statement, sqlText, rss);
        return true;
    }

	/**
	 * Follows the same flow as beforeStatementExecuteInstance for Statement.executeUpdate. It
	 * records JDBCexecuteUpdate, unless the thread's lowest transaction already has that id.
	 */
	private boolean beforeStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss) {
        
        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"beforeStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
	    			new Object[]{new Integer(consumerMask), className, methodName, statement, sqlText, rss});
	        
	        if(bLinkageBrokenDatasource){
	        	rss = updateRememeberDataSource(statement, rss);
	        }
	        
	        IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
	    
	        int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
	        
	        if (interestedParties != 0){
	            
	            if( currentThread.getLowestTransactionId() != ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRAN_ID ){
	                    if( executeUpdateTranDef == null)
	                            executeUpdateTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCexecuteUpdate");
	     
	                    if( executeUpdateTranDef != null){
	                            if( rss == null)
	                                    rss = getRememberedStatement(statement);
	        
	                            IRememberedObject rds = null;
	                            String dataSourceName = "";
	        
	                            if( rss != null){
	                                    rds = rss.getRememberedDataSource();
	        
	                                    if( rds != null )
	                                            dataSourceName = rds.getLookupText();
	                        			currentThread.setContextInfo(0, rds);
	                        			currentThread.setContextInfo(2, rss);
	                        			if(turboMode){
		                        			currentThread.setContextInfo(3, dataSourceName);
		                        			currentThread.setContextInfo(4, sqlText );
		                        			sendStartTurboTransaction(interestedParties, currentThread, ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRAN_ID, className, methodName, dataSourceName, sqlText);	
	                        			} else {
		                        			IArmTranWrapper tran = executeUpdateTranDef.getTransaction(null);
				    
		                        			tran.setContextValue(0, className);
		                        			tran.setContextValue(1, methodName);
		                                    tran.setContextValue(2, dataSourceName);
		                                    tran.setContextValue(3, sqlText);
		                                
		                                    currentThread.startTransaction(tran, blockedConsumers, interestedParties);
		                                }
	                                }
	                        }
							 }
	                        else {
                    if( traceEnabled )
                    		traceLogger.log( LogLevel.DEBUG_MAX, this, "beforeStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
                    				new StringBuffer("Class ").append(className).append("  Method ").append(methodName).append(" will not create JDBCexecuteUpdate transaction - nested within duplicate transaction").toString());                     	
                }
			   
	        } 
        
	        if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"beforeStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)",
	    			true);
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "beforeStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "beforeStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, Statement statement, String sqlText, IRememberedSQLStatement rss)", t);
		        }
        	} catch (Throwable ex) {}
        }

        return true;
        }

    public static boolean beforePreparedStatementExecuteQuery(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss) {
        instance.beforePreparedStatementExecuteQueryInstance(consumerMask, className, methodName, statement, rss);
        return true;
    }

	/**
	 * Handles PreparedStatement.executeQuery, whose call carries no SQL. The text is read from the
	 * remembered statement, which afterConnectionPrepareInstance filled with the prepared SQL.
	 */
	private boolean beforePreparedStatementExecuteQueryInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss) {
        
        try {	
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"beforePreparedStatementExecuteQueryInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)",
	    			new Object[]{new Integer(consumerMask), className, methodName, statement, rss});
	        
	        if(bLinkageBrokenDatasource){
	        	rss = updateRememeberDataSource(statement, rss);
	        }
	        
	        IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
	    
	        int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
	    
	        if (interestedParties != 0){
	            if( currentThread.getLowestTransactionId() != ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRAN_ID ){
	                    if(executeQueryTranDef == null)
		                    executeQueryTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCexecuteQuery");
	     
	                    if( executeQueryTranDef != null){
	                        if( rss == null)
	                        	rss = getRememberedStatement(statement);
	        
	                        IRememberedObject rds = null;
	                        String dataSourceName = "";
	                        // Stays empty when no remembered statement is found, but in that case
	                        // no transaction starts anyway.
	                        String sqlText = "";
	        
	                        if( rss != null) {
	                            rds = rss.getRememberedDataSource();
	        
	                            if( rds != null )
	                                dataSourceName = rds.getLookupText();
	        
	                            // The SQL is taken exactly as stored on the remembered statement,
	                            // including any text that afterStatementAddBatch has appended to
	                            // it.
	                            sqlText = rss.getSQLText();
	                        	currentThread.setContextInfo(0, rds);
	                			currentThread.setContextInfo(2, rss);
	                			if(turboMode){
		                        	currentThread.setContextInfo(3, dataSourceName);
		                			currentThread.setContextInfo(4, sqlText );
		                			sendStartTurboTransaction(interestedParties, currentThread, ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRAN_ID, className, methodName, dataSourceName, sqlText);			                			
	                			} else {
		                            IArmTranWrapper tran = executeQueryTranDef.getTransaction(null);
		                            
		                            tran.setContextValue(0, className);
		        			        tran.setContextValue(1, methodName);
		                            tran.setContextValue(2, dataSourceName);
		                            tran.setContextValue(3, sqlText);
		                        
		                        	currentThread.startTransaction(tran, blockedConsumers, interestedParties);
		                        }
	                        }
	                        
	                    }
			   } else {
            	if( traceEnabled )
            		traceLogger.log( LogLevel.DEBUG_MAX, this, "beforePreparedStatementExecuteQueryInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)",
            			new StringBuffer("Class ").append(className).append("  Method ").append(methodName).append(" will not create JDBCexecuteQuery transaction - nested within duplicate transaction").toString());    			    	
            }
	        } 
        
		    if (traceEnabled)
		    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
		    			"beforePreparedStatementExecuteQueryInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)",
		    			true);
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "beforePreparedStatementExecuteQueryInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)", t);
        		if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "beforePreparedStatementExecuteQueryInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)", t);
		        }
        	} catch (Throwable ex) {}
        }
        
        return true;
        }

    public static boolean beforePreparedStatementExecuteUpdate(int consumerMask, String className, String methodName, Statement statement, IRememberedSQLStatement rss) {
        instance.beforePreparedStatementExecuteUpdateInstance(consumerMask, className, methodName, statement, rss);
        return true;
    }

	/**
	 * Handles PreparedStatement.executeUpdate, reading the SQL from the remembered statement as
	 * the prepared query path does. It records JDBCexecuteUpdate, unless one is already the
	 * thread's lowest transaction.
	 */
	private boolean beforePreparedStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, Statement statement, IRememberedSQLStatement rss) {
        
        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"beforePreparedStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)",
	    			new Object[]{new Integer(consumerMask), className, methodName, statement, rss});
	        
	        if(bLinkageBrokenDatasource){
	        	rss = updateRememeberDataSource(statement, rss);
	        }
	        IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
	    
	        int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
	        
	        if (interestedParties != 0){
	            if( currentThread.getLowestTransactionId() != ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRAN_ID ){
	                    if(executeUpdateTranDef == null)
	                        executeUpdateTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCexecuteUpdate");
	     
	                    if( executeUpdateTranDef != null){
	                        if( rss == null)
	                        	rss = getRememberedStatement(statement);
	        
	                        IRememberedObject rds = null;
	                        String dataSourceName = "";
	                        String sqlText = "";
	        
	                        if( rss != null) {
	                            rds = rss.getRememberedDataSource();
	        
	                            if( rds != null )
	                                dataSourceName = rds.getLookupText();
	        
	                            sqlText = rss.getSQLText();
	                        	currentThread.setContextInfo(0, rds);
	                			currentThread.setContextInfo(2, rss);
	                			if(turboMode){
		                        	currentThread.setContextInfo(3, dataSourceName);
		                			currentThread.setContextInfo(4, sqlText );
		                			sendStartTurboTransaction(interestedParties, currentThread, ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRAN_ID, className, methodName, dataSourceName, sqlText);			                			
	                			} else {
		                            IArmTranWrapper tran = executeUpdateTranDef.getTransaction(null);
		                            
		                            tran.setContextValue(0, className);
				        			tran.setContextValue(1, methodName);
		                            tran.setContextValue(2, dataSourceName);
		                            tran.setContextValue(3, sqlText);
		                        
		                        	currentThread.startTransaction(tran, blockedConsumers, interestedParties);
		                        }
	                        }
	                        
	                    }
			   } else {
            	if( traceEnabled )
            		traceLogger.log( LogLevel.DEBUG_MAX, this, "beforePreparedStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)",
            			new StringBuffer("Class ").append(className).append("  Method ").append(methodName).append(" will not create JDBCexecuteUpdate transaction - nested within duplicate transaction").toString());
    			
            }
	        } 
        
		    if (traceEnabled)
		    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
		    			"beforePreparedStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)",
		    			true);
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "beforePreparedStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)", t);
        		if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "beforePreparedStatementExecuteUpdateInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss)", t);
		        }
        	} catch (Throwable ex) {}
        }
        
        return true;	
        }

    public static boolean beforePreparedStatementExecute(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss) {
        instance.beforePreparedStatementExecuteInstance(consumerMask, className, methodName, statement, rss);
        return true;
    }

	/**
	 * Handles PreparedStatement.execute. The transaction type depends on the prepared SQL rather
	 * than on the method, so the call is reported as a query, an update or a generic execute.
	 */
	private boolean beforePreparedStatementExecuteInstance(int consumerMask, String className, String methodName, PreparedStatement statement, IRememberedSQLStatement rss) {
        
        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"beforePreparedStatementExecuteInstance(int consumerMask, String className, String methodName, PreparedStatement statement, RememberedSQLStatement rss)",
	    			new Object[]{new Integer(consumerMask), className, methodName, statement, rss});

	        if(bLinkageBrokenDatasource){
	        	rss = updateRememeberDataSource(statement, rss);
	        }
	    	
	        IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
	    
	        // The generic execute type is the default. The leading-keyword test below overrides it
	        // only for recognised query and update statements.
	        short tranId = ASPECT_CONSTANT_JDBC_EXECUTE_TRAN_ID;
	    
	        int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
	        
	        if (interestedParties != 0){
	            if( rss == null)
	                rss = getRememberedStatement(statement);
	        
	            String sqlText = "";
	        
	            if( rss != null) {
	                
	                sqlText = rss.getSQLText();
	                // Null text keeps the default type. A transaction can still start, with null
	                // as its SQL value.
	                if( sqlText != null ) {
	                    // pick the transaction type from the leading SQL keyword
	                    String testSqlText = sqlText.trim().toUpperCase();
	            
	                    // The text is trimmed and upper-cased first, so "  select a from t"
	                    // becomes "SELECT A FROM T" and picks the query type, and "update t set
	                    // x=1" picks the update type. The trailing space in each prefix means
	                    // "SELECT*", or SELECT followed by a newline, stays a generic execute, as
	                    // do CALL and MERGE statements.
	                    if( testSqlText.startsWith("SELECT ") )
	                        tranId = ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRAN_ID;
	                    else if( testSqlText.startsWith("INSERT ") ||
	                                testSqlText.startsWith("DELETE ") ||
	                                testSqlText.startsWith("UPDATE ") )
	                        tranId = ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRAN_ID;
	                } 
	    
	                // The duplicate check uses the type chosen above. So a query nested in a
	                // running JDBCexecute still starts, but a second query inside a query does
	                // not.
	                if( currentThread.getLowestTransactionId() != tranId ){
	                    // getArmTranDef maps the chosen id to its cached definition and fetches it
	                    // by name if it is missing.
	                    IArmTranDefinition tranDef = getArmTranDef(tranId);
	        
	                    if( tranDef != null){
	        
	                        IRememberedObject rds = null;
	                        String dataSourceName = "";
	        
	                        // rss is non-null here, because this whole block sits inside the
	                        // remembered-statement check above.
	                        rds = rss.getRememberedDataSource();
	                            
	                        if( rds != null )
	                            dataSourceName = rds.getLookupText();
	                        
	                        currentThread.setContextInfo(0, rds);
	            			currentThread.setContextInfo(2, rss);
	            			if(turboMode){
	                        	currentThread.setContextInfo(3, dataSourceName);
	                			currentThread.setContextInfo(4, sqlText );
	                			sendStartTurboTransaction(interestedParties, currentThread, tranId, className, methodName, dataSourceName, sqlText);			                			
	            			} else {
		                        IArmTranWrapper tran = tranDef.getTransaction(null);
		    
				        		tran.setContextValue(0, className);
		        				tran.setContextValue(1, methodName);
		                        tran.setContextValue(2, dataSourceName);
		                        tran.setContextValue(3, sqlText);
		                    
		                        currentThread.startTransaction(tran, blockedConsumers, interestedParties);
		                    }
	                    } 
			       } else {
            	if( traceEnabled )
            		traceLogger.log( LogLevel.DEBUG_MAX, this, "beforePreparedStatementExecuteInstance(int consumerMask, String className, String methodName, PreparedStatement statement, RememberedSQLStatement rss)",
            			new StringBuffer("Class ").append(className).append("  Method ").append(methodName).append(" will not create JDBC transaction - nested within duplicate transaction").toString());
    			
            }
	        }
	        }
        
		    if (traceEnabled)
		    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
		    			"beforePreparedStatementExecuteInstance(int consumerMask, String className, String methodName, PreparedStatement statement, RememberedSQLStatement rss)",
		    			true);
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "beforePreparedStatementExecuteInstance(int consumerMask, String className, String methodName, PreparedStatement statement, RememberedSQLStatement rss)", t);
        		if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "beforePreparedStatementExecuteInstance(int consumerMask, String className, String methodName, PreparedStatement statement, RememberedSQLStatement rss)", t);
		        }
        	} catch (Throwable ex) {}
        }
        
        return true;
        }

    public static void afterStatementClearBatch(Statement statement, IRememberedSQLStatement rss) {
        instance.afterStatementClearBatchInstance(statement, rss);
    }

    /**
     * Resets the remembered SQL of a plain Statement to empty, so the next addBatch appends to a
     * fresh string. PreparedStatement text is kept, because it holds the prepared SQL that the
     * prepared execute callbacks report.
     */
    private void afterStatementClearBatchInstance(Statement statement, IRememberedSQLStatement rss) {

        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"afterStatementClearBatchInstance(Statement statement, IRememberedSQLStatement rss)",
	    			statement, rss);
	    		
	    	if(bLinkageBrokenDatasource){
	            rss = updateRememeberDataSource(statement, rss);
	        }
	    
	        // Only plain statements are reset. A PreparedStatement passes through untouched even
	        // when rss is available.
	        if( !(statement instanceof PreparedStatement) ){
	    		  if( rss == null)
	                rss = getRememberedStatement(statement);
	          if( rss != null )
	                rss.setSQLText("");
	        }
    	
 	    	if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"afterStatementClearBatchInstance(Statement statement, IRememberedSQLStatement rss)");
	    		
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "afterStatementClearBatchInstance(Statement statement, IRememberedSQLStatement rss)", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "afterStatementClearBatchInstance(Statement statement, IRememberedSQLStatement rss)", t);
		        }
        	} catch (Throwable ex) {}
        }

        return;
        }

    // executeBatch empties the batch: once its transaction is recorded (returning or throwing), the
    // remembered text is reset as clearBatch resets it, so the next batch reports its own SQL alone.
    public static void afterStatementExecuteBatch(Statement statement, IRememberedSQLStatement rss) {
        instance.afterReturningInstance();
        instance.afterStatementClearBatchInstance(statement, rss);
    }

    public static void afterStatementExecuteBatchThrowing(Throwable t, Statement statement, IRememberedSQLStatement rss) {
        // Failure ends the transaction with status 2 and pop(false) before the batch text is
        // cleared.
        instance.afterThrowingInstance(t);
        instance.afterStatementClearBatchInstance(statement, rss);
    }

    public static void afterStatementAddBatch(Statement statement, String sqlText, IRememberedSQLStatement rss) {
        instance.afterStatementAddBatchInstance(statement, sqlText, rss);
    }

    /**
     * Joins each batched SQL string onto the remembered text with a ";" separator. Starting from
     * the empty text set at creation, addBatch("A") and then addBatch("B") give ";A;B". The joined
     * string is what later callbacks read from the remembered statement until clearBatch or
     * executeBatch resets it.
     */
    private void afterStatementAddBatchInstance(Statement statement, String sqlText, IRememberedSQLStatement rss) {

        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"afterStatementAddBatchInstance(Statement statement, String sqlText, RememberedSQLStatement rss)",
	    			new Object[]{statement, sqlText, rss});
	        
	    	if(bLinkageBrokenDatasource){
	            rss = updateRememeberDataSource(statement, rss);
	        }
	    	
	        if( rss == null)
	            rss = getRememberedStatement(statement);
	        if( rss != null){
	            // The stored text must not be null here. StringBuffer(String) throws on null, and
	            // that error is caught and reported below, leaving the text unchanged.
	            StringBuffer newSQLText = new StringBuffer(rss.getSQLText());
	            newSQLText.append(";").append(sqlText);
	            rss.setSQLText(newSQLText.toString());
	        }
	        
	 	    if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"afterStatementAddBatchInstance(Statement statement, String sqlText, RememberedSQLStatement rss)");
	    		
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "afterStatementAddBatchInstance(Statement statement, String sqlText, RememberedSQLStatement rss)", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "afterStatementAddBatchInstance(Statement statement, String sqlText, RememberedSQLStatement rss)", t);
		        }
        	} catch (Throwable ex) {}
        } 
        
        return;
        }

    public static void afterReturning() {
        instance.afterReturningInstance();
    }

    /**
     * The shared normal-return callback for the execute paths and for executeBatch. It sends
     * status 0 to the turbo listeners and pops the SQL marker with true.
     */
    private void afterReturningInstance() {

        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, "afterReturningInstance()");
	    		
	        IPerThreadContext currentThread = tcs.getContextForCurrentThread();
	    
	        // When no SQL marker is reached, flushRequestsOnStackTo returns false and nothing is
	        // reported or popped. A stray afterReturning therefore leaves the stack as it was.
	        if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_SQL)) {
	            short turboTranId = currentThread.getTurboTransactionId();
		        if( turboMode && turboTranId > 0)
		        	postTurboTransactionComplete(0, currentThread, turboTranId);
	            currentThread.pop(true);
	        }
	    
	        if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, "afterReturningInstance()");
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "afterReturningInstance()", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "afterReturningInstance()", t);
		        }
        	} catch (Throwable ex) {}
        }
        
        return;
        }


    public static boolean beforeConnectionPrepare(int consumerMask, String className, String methodName, Connection connection, String sqlText, IRememberedSQLConnection rsc) {
        instance.beforeConnectionPrepareInstance(consumerMask, className, methodName, connection, sqlText, rsc);
        return true;
    }

	/**
	 * Works like beforeCreateStatementInstance but for Connection.prepareStatement. It also
	 * requires enabled, and it passes the SQL so that the JDBCprepareStatement transaction carries
	 * it.
	 */
	private boolean beforeConnectionPrepareInstance(int consumerMask, String className, String methodName, Connection connection, String sqlText, IRememberedSQLConnection rsc) {
        
        try {
	    	if (traceEnabled)
    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
    			"beforeConnectionPrepare(int consumerMask, String className, String methodName, Connection connection, String sqlText, IRememberedSQLConnection rsc)",
    			new Object[]{new Integer(consumerMask), className, methodName, connection, sqlText, rsc});
	        
	    	// Pushed even when disabled, so afterConnectionPrepare or afterThrowing always has a
	    	// marker to flush.
	    	IPerThreadContext currentThread = tcs.pushReturningCurrentThread(CALLBACK_ID_SQL);
		
	        if (enabled) {
		    	int interestedParties = getInterestedPartiesString(consumerMask, currentThread);
		
		        if (interestedParties != 0)
		            beforePrepareStatement(connection, sqlText, familyName, interestedParties, blockedConsumers, className, methodName, currentThread, rsc);
		    }
		    
	    	if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"beforeConnectionPrepare(int consumerMask, String className, String methodName, Connection connection, String sqlText, IRememberedSQLConnection rsc)",
	    			true);
    	} catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "beforeConnectionPrepare(int consumerMask, String className, String methodName, Connection connection, String sqlText, IRememberedSQLConnection rsc)", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "beforeConnectionPrepare(int consumerMask, String className, String methodName, Connection connection, String sqlText, IRememberedSQLConnection rsc)", t);
		        }
        	} catch (Throwable ex) {}
        }
    
        return true;
        }

    public static void afterConnectionPrepare(String className, String methodName, Connection connection, String sqlText, PreparedStatement statement, IRememberedSQLConnection rsc) {
        instance.afterConnectionPrepareInstance(className, methodName, connection, sqlText, statement, rsc);
    }

    /**
     * Closes the call opened by beforeConnectionPrepareInstance, then stores the prepared SQL on
     * the statement's remembered object.
     */
    private void afterConnectionPrepareInstance(String className, String methodName, Connection connection, String sqlText, PreparedStatement statement, IRememberedSQLConnection rsc) {

        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"afterConnectionPrepare(String className, String methodName, Connection connection, String sqlText, PreparedStatement statement, IRememberedSQLConnection rsc)",
	    			new Object[]{className, methodName, connection, sqlText, statement, rsc});
	    		
	        IPerThreadContext currentThread = tcs.getContextForCurrentThread();
	    
	        if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_SQL)) {
	            short turboTranId = currentThread.getTurboTransactionId();
		        if( turboMode && turboTranId > 0)
		        	postTurboTransactionComplete(0, currentThread, turboTranId);
	            currentThread.pop(true);
	        }
	    
	        // The prepared-statement execute callbacks depend on this stored text, because their
	        // own calls carry no SQL.
	        createRememberedSQLStatement(connection, sqlText, statement, currentThread, rsc);
	        
	    	if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"afterConnectionPrepare(String className, String methodName, Connection connection, String sqlText, PreparedStatement statement, IRememberedSQLConnection rsc)");
	        
        } catch( Throwable t ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "afterConnectionPrepare(String className, String methodName, Connection connection, String sqlText, PreparedStatement statement, IRememberedSQLConnection rsc)", t);
        		if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "afterConnectionPrepare(String className, String methodName, Connection connection, String sqlText, PreparedStatement statement, IRememberedSQLConnection rsc)", t);
		        }
        	} catch (Throwable ex) {}
        }

    }

    public static void afterThrowing(Throwable t) {
        instance.afterThrowingInstance(t);
    }

    /**
     * The failure counterpart of afterReturningInstance. It ends the current SQL-level transaction
     * with status 2 and pops with false.
     */
    private void afterThrowingInstance(Throwable t) {

        try {
	    	if (traceEnabled)
	    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    			"afterThrowingInstance(Throwable t)", t);
	    		
	    	IPerThreadContext currentThread = tcs.getContextForCurrentThread();
	    
	        if (currentThread.flushRequestsOnStackTo(CALLBACK_ID_SQL)) {
	            // The throwable is attached to the thread context before the end event and the
	            // pop, while the marker is still on the stack.
	            currentThread.setException(t);
	            short turboTranId = currentThread.getTurboTransactionId();
		        if( turboMode && turboTranId > 0)
		        	postTurboTransactionComplete(2, currentThread, turboTranId);
	            currentThread.pop(false);
	        }
	    
	    	if (traceEnabled)
	    		traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"afterThrowingInstance(Throwable t)");
	    		
        } catch( Throwable t2 ){
        	try {
        		BcmBootstrap.exceptionOccurred(this.getClass(), "afterThrowingInstance(Throwable t)", t2);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "afterThrowingInstance(Throwable t)", t2);
		        }
        	} catch (Throwable ex) {}
        }

    }


    /**
     * Creates or updates the RememberedSQLStatement of a statement, using the
     * context of the current thread.
     */
    public IRememberedSQLStatement createRememberedSQLStatement(Object connection, String sqlText, Statement statement, IRememberedSQLConnection rsc) {
        // An overload that takes the calling thread's context from the store. It is used when the
        // caller has none at hand.
        return createRememberedSQLStatement(connection, sqlText, statement, tcs.getContextForCurrentThread(), rsc);
    }

    /**
     * Creates or updates the RememberedSQLStatement of a statement. If rsc is
     * null, the remembered connection is looked up.
     */
    public IRememberedSQLStatement createRememberedSQLStatement(Object connection, String sqlText, Statement statement, IPerThreadContext currentThread, IRememberedSQLConnection rsc) {
    
    	if (traceEnabled) {
	       	traceLogger.entry(LogLevel.DEBUG_MAX, this, 
    			"createRememberedSQLStatement(Object connection, String sqlText, Statement statement, IPerThreadContext currentThread, IRememberedSQLConnection rsc)",
    			new Object[]{connection, sqlText, statement, currentThread, rsc});
    	    traceLogger.log(LogLevel.DEBUG_MAX, this, 
    			"createRememberedSQLStatement(Object connection, String sqlText, Statement statement, IPerThreadContext currentThread, IRememberedSQLConnection rsc)",
    	    		new StringBuffer("Class name of Statement is ").append(statement.getClass().getName()).toString());
        }
        
        IRememberedSQLStatement returnObject = null;
        
        try {
	        // The connection is resolved first, so that a new or updated statement points at it.
	        // It may still be null when no lookup succeeds.
	        if( rsc == null )
	            rsc = getRememberedConnection(connection, currentThread);
	    
	        if( statement != null) {
	            // An existing link is reused and refreshed rather than replaced, so a statement
	            // object seen again gets the new connection and text.
	            returnObject = getRememberedStatement(statement);
	            
	            if( returnObject == null ){
	                // A new link is both created and attached, so later getRememberedStatement
	                // calls on the same statement find it.
	                returnObject = new RememberedSQLStatement(statement, sqlText, rsc);
	                setRememberedStatement(statement, returnObject);
	            }
	            else {
	            	returnObject.setSQLConnection(rsc);
	            	returnObject.setSQLText(sqlText);
	            }
	        }
        } catch( Throwable t ){
            // Errors are reported but not rethrown. The method then returns whatever it had found,
            // possibly null.
            BcmBootstrap.exceptionOccurred(this.getClass(), "createRememberedSQLStatement(Object connection, String sqlText, Statement statement, IPerThreadContext currentThread, IRememberedSQLConnection rsc)", t);
            if (traceLogger.isLogging(LogLevel.ERROR)){
	        	traceLogger.exception(LogLevel.ERROR, this, "createRememberedSQLStatement(Object connection, String sqlText, Statement statement, IPerThreadContext currentThread, IRememberedSQLConnection rsc)", t);
	        }
        }
        
    	if (traceEnabled)
	       	traceLogger.exit(LogLevel.DEBUG_MAX, this, 
    			"createRememberedSQLStatement(Object connection, String sqlText, Statement statement, IPerThreadContext currentThread, IRememberedSQLConnection rsc)",
    			returnObject);

        return returnObject;
        }

    /**
     * Given a JDBC connection, go to the pre-established classes to attempt to get connection information
     * 
     * @param connection
     * @param currentThread
     * 
     * @return the remembered connection, or null
     */
    private IRememberedSQLConnection getRememberedConnection(Object connection, IPerThreadContext currentThread) {
    	if (traceEnabled) {
    		traceLogger.entry(LogLevel.DEBUG_MAX, this, 
				"getRememberedConnection(Object connection, IPerThreadContext currentThread)",
				connection, currentThread);
        }
        
        IRememberedSQLConnection returnObject = null;

        try {
		    // Lookups go first to the data-source callback's own record, then to the shared
		    // "SQLConnection" set, then to the thread cache. Each later step runs only when the
		    // earlier ones left something missing.
		    returnObject = CallbackDataSource.getRememberedConnection(connection);
	    
			if (returnObject == null) {
			    RememberedObjectSet ros = RememberedObjectSet.getRememberedObjectSet("SQLConnection");
	
			    if (ros != null)
				    returnObject = (IRememberedSQLConnection) ros.locate(connection);
			}
			
			// The thread cache is consulted only when the property is on and the connection is
			// unknown, has no data source, or has only a fake one.
			if (bAssumeDataSourceFromThread && (returnObject==null || returnObject.getRememberedDataSource() == null || returnObject.getRememberedDataSource() instanceof IRememberedFakeDataSource)) {
				Collection cachedRememberedObjects = currentThread.getRememberedObjectCache();
				
				if(cachedRememberedObjects != null ){
					Iterator iter = cachedRememberedObjects.iterator();
					
					// Keeps the connection found so far, so that it can receive a real data source
					// copied from a cached connection below.
					IRememberedSQLConnection fakeConnection = returnObject;
					
					// The first cached object that is either a remembered connection or wraps a
					// DataSource ends the scan. The cache's iteration order therefore decides
					// which one is used.
					while( iter.hasNext() ){
						IRememberedObject ro = (IRememberedObject)iter.next();
						
						if( ro instanceof IRememberedSQLConnection ){
							// The cached connection becomes the result. The connection found
							// earlier is kept only as the target of the data-source copy below.
							returnObject = (IRememberedSQLConnection)ro;
							
				        	if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				        		traceLogger.log(LogLevel.DEBUG_MID, this, 
					    			"getRememberedConnection(Object connection, IPerThreadContext currentThread)",
					    			new StringBuffer("Using ").append(returnObject.toString()).append(" as RememberedSQLConnection for ").append(connection.toString()).toString());
				        	
				        	if( fakeConnection != null ){
					        	IRememberedObject rememberedDataSource = returnObject.getRememberedDataSource();
					        	if( rememberedDataSource != null ){
					        		// Only a data source whose original object is a real
					        		// DataSource is copied onto the earlier connection. Anything
					        		// else leaves that connection as it was.
					        		if( rememberedDataSource.getOriginalObject() instanceof DataSource ){
							        	if (traceLogger.isLogging(LogLevel.DEBUG_MID))
							        		traceLogger.log(LogLevel.DEBUG_MID, this, 
								    			"getRememberedConnection(Object connection, IPerThreadContext currentThread)",
								    			new StringBuffer("set ").append(rememberedDataSource.toString()).append(" as RememberedDataSource for ").append(fakeConnection.toString()).toString());
					        			fakeConnection.setDataSource(rememberedDataSource);
					        		}
					        	}
				        	}
				        	break;
						}
							
						Object realObject = ro.getOriginalObject();
						
						if( realObject != null ){
							if( realObject instanceof DataSource ) {
								// With no connection known, a new remembered connection is built
								// around the cached data source. It is registered with
								// CallbackDataSource, so that the first lookup step finds it next
								// time without scanning the cache.
								if( returnObject == null ){
									returnObject = new RememberedSQLConnection(connection, ro);
									
					        		CallbackDataSource.setRememberedConnection(connection, returnObject);

						        	if (traceLogger.isLogging(LogLevel.DEBUG_MID))
						        		traceLogger.log(LogLevel.DEBUG_MID, this, 
							    			"getRememberedConnection(Object connection, IPerThreadContext currentThread)",
							    			new StringBuffer("Using ").append(ro.toString()).append(" as RememberedDataSource for ").append(connection.toString()).toString());
								}
								else 
									returnObject.setDataSource(ro);
								
								break;
							}
						}
					}
				}
		    }
		   } catch( Throwable t ){
            BcmBootstrap.exceptionOccurred(this.getClass(), "getRememberedConnection(Object connection, IPerThreadContext currentThread)", t);
            if (traceLogger.isLogging(LogLevel.ERROR)){
	        	traceLogger.exception(LogLevel.ERROR, this, "getRememberedConnection(Object connection, IPerThreadContext currentThread)", t);
	        }
        }
        
    	if (traceEnabled)
    		traceLogger.exit(LogLevel.DEBUG_MAX, this,
    				"getRememberedConnection(Object connection, IPerThreadContext currentThread)",
    				returnObject);
	    
        return returnObject;
        }

    /**
     * Prepare before a connection returns a PreparedStatmentExecution.
     * 
     * @param connection
     * @param sqlText
     * @param familyName
     * @param interestedParties
     * @param blockedConsumers
     * @param className
     * @param methodName
     */
    public void beforePrepareStatement(Object connection, String sqlText, String familyName, int interestedParties, int[] blockedConsumers, String className, String methodName,
            IRememberedSQLConnection rsc) {
        // An overload that takes the calling thread's context from the store.
        beforePrepareStatement(connection, sqlText, familyName, interestedParties, blockedConsumers, className, methodName, tcs.getContextForCurrentThread(), rsc);
        }

    /**
     * Prepare before a connection returns a PreparedStatmentExecution.
     * 
     * @param connection
     * @param sqlText
     * @param familyName
     * @param interestedParties
     * @param blockedConsumers
     * @param className
     * @param methodName
     * @param currentThread
     */
    public void beforePrepareStatement(Object connection, String sqlText, String familyName, int interestedParties, int[] blockedConsumers, String className, String methodName,
            IPerThreadContext currentThread, IRememberedSQLConnection rsc) {
        // Shares beforeStatement with beforeCreateStatement. The only differences are the
        // prepareStatement id and the SQL text passed along.
        beforeStatement(ASPECT_CONSTANT_JDBC_PREPARESTATEMENT_TRAN_ID, connection, sqlText, familyName, interestedParties, blockedConsumers, className, methodName, currentThread, rsc);
        }

    /**
     * Prepare before a connection returns a StatmentExecution.
     * 
     * @param tranId
     * @param connection
     * @param sqlText
     * @param familyName
     * @param interestedParties
     * @param blockedConsumers
     * @param className
     * @param methodName
     * @param currentThread
     * @param rsc
     */
    private void beforeStatement(short tranId, Object connection, String sqlText, String familyName, int interestedParties, int[] blockedConsumers, String className, String methodName,
            IPerThreadContext currentThread, IRememberedSQLConnection rsc) {

        if (traceEnabled)
        	traceLogger.entry(LogLevel.DEBUG_MAX, this,
		        	"beforeStatement(int tranId, Object connection, String sqlText, String familyName, int interestedPartiesString, int[] blockedConsumers, String className, String methodName, IPerThreadContext currentThread, IRememberedSQLConnection rsc)",
		    	    new Object[]{new Short(tranId), connection, sqlText, familyName, new Integer(interestedParties), blockedConsumers, className, methodName, currentThread, rsc});
	        
    	try {
    	    // The same duplicate rule as the execute callbacks: no second transaction of this type
    	    // starts while the thread's lowest transaction already has this id.
    	    if( currentThread.getLowestTransactionId() != tranId ){
	    	    
	    	    if( rsc == null)
		    	      rsc = getRememberedConnection(connection, currentThread);
		    	  
	    	    IRememberedObject rds = null;
	    	    String dataSourceName = "";
		    	  
	    	    // Without a remembered connection the data source stays null and its name empty.
	    	    // The slots are still written and the transaction still starts.
	    	    if( rsc != null ){
	    	       rds = rsc.getRememberedDataSource();
	    	        
	    	       if( rds != null )
	    	          dataSourceName = rds.getLookupText();
	    	    }
		    	  
	    	    // place the data source and the JDBC connection in the current thread context
	        	currentThread.setContextInfo(0, rds);
	    		currentThread.setContextInfo(1, rsc);
		    	        
	    	   // An id outside the five known JDBC ids gives a null definition, in which case
	    	   // nothing starts but the slots stay written.
	    	   IArmTranDefinition tranDef = getArmTranDef(tranId);
	    	    
	           if( tranDef != null){
	        	  // Slots 3 and 4 are filled only in turbo mode, where the end event reads them
	        	  // back.
	        	  if(turboMode){
                	currentThread.setContextInfo(3, dataSourceName);
        			currentThread.setContextInfo(4, sqlText );
        			sendStartTurboTransaction(interestedParties, currentThread, tranId, className, methodName, dataSourceName, sqlText);			                			
        		  } else {	    		                              		    
            		IArmTranWrapper tran = tranDef.getTransaction(null);
            		                        
		    		  // Value 3 receives sqlText even when it is null, as it is on the
		    		  // createStatement path.
		    		  tran.setContextValue(0, className);
        			  tran.setContextValue(1, methodName);
                      tran.setContextValue(2, dataSourceName);
                      tran.setContextValue(3, sqlText);
                        
                      currentThread.startTransaction(tran, blockedConsumers, interestedParties);
            	  }
                  
	           }
       		} else {
    	    	if( traceEnabled )
        			traceLogger.log( LogLevel.DEBUG_MAX, this, "beforeStatement(int tranId, Object connection, String sqlText, String familyName, int interestedPartiesString, int[] blockedConsumers, String className, String methodName, IPerThreadContext currentThread, IRememberedSQLConnection rsc)",
        			new StringBuffer("Class ").append(className).append("  Method ").append(methodName).append(" will not create JDBC transaction - nested within duplicate transaction").toString());
    			
    		}
	          } catch( Throwable t ){
	            BcmBootstrap.exceptionOccurred(this.getClass(), "beforeStatement(int tranId, Object connection, String sqlText, String familyName, int interestedPartiesString, int[] blockedConsumers, String className, String methodName, IPerThreadContext currentThread, IRememberedSQLConnection rsc)", t);
	            if (traceLogger.isLogging(LogLevel.ERROR)){
	        	traceLogger.exception(LogLevel.ERROR, this, "beforeStatement(int tranId, Object connection, String sqlText, String familyName, int interestedPartiesString, int[] blockedConsumers, String className, String methodName, IPerThreadContext currentThread, IRememberedSQLConnection rsc)", t);
	        }
	        }
        
		if (traceEnabled)
			traceLogger.exit(LogLevel.DEBUG_MAX, this,
		        	"beforeStatement(int tranId, Object connection, String sqlText, String familyName, int interestedPartiesString, int[] blockedConsumers, String className, String methodName, IPerThreadContext currentThread, IRememberedSQLConnection rsc)");
		
        return;
         }

    public void beforeCreateStatement(Object connection, String familyName, int interestedParties, int[] blockedConsumers, String className, String methodName, IRememberedSQLConnection rsc) {
        beforeCreateStatement(connection, familyName, interestedParties, blockedConsumers, className, methodName, tcs.getContextForCurrentThread(), rsc);
        }

    public void beforeCreateStatement(Object connection, String familyName, int interestedParties, int[] blockedConsumers, String className, String methodName, IPerThreadContext currentThread, IRememberedSQLConnection rsc) {
        // The SQL passed on is null, because createStatement has no statement text to record.
        beforeStatement(ASPECT_CONSTANT_JDBC_CREATESTATEMENT_TRAN_ID, connection, null, familyName, interestedParties, blockedConsumers, className, methodName, currentThread, rsc);
        }

    /**
     * Name of the external set used for any statement that has neither the accessor interface nor
     * the reflected field, plain Statement objects included.
     */
    public static final String SQLSTATEMENT_SET_NAME = "SQLPreparedStatement";

    /**
     * Field name read and written by reflection on statement classes, whenever the base class
     * reports that remembered fields are available.
     */
    private static final String sqlStatementRememberedObjectFieldName = "_rememberedObject";
    
    /**
     * Associates a RememberedSQLStatement with the given statement.
     * 
     * @param statement
     * @param rememberedStatement
     */
    protected static void setRememberedStatement(Statement statement, IRememberedSQLStatement rememberedStatement) {
    	
    	if (traceEnabled) {
	    	traceLogger.entry(LogLevel.DEBUG_MAX, CallbackSQLStatement.class, 
    			"setRememberedStatement(Statement statement, IRememberedSQLStatement rememberedStatement)",
    			statement, rememberedStatement);
        }
        
        boolean foundIntertypeField = false;

        // Links are attached through the accessor interface first, then the reflected field, then
        // the external set. getRememberedStatement tries the same order, so a link is read back
        // from where it was written.
        if (statement instanceof IRememberedObjectAccessor){
			  ((IRememberedObjectAccessor)statement)._cyn_setRememberedObject(rememberedStatement);
			  foundIntertypeField = true;
    	}

	  // gotRememberedFields comes from the base class. A reflection failure leaves
	  // foundIntertypeField false, so the external set is used as the fallback.
	  if (gotRememberedFields && !foundIntertypeField){
		  try {
			  setReflectedFieldValue(statement, sqlStatementRememberedObjectFieldName, rememberedStatement);
			  foundIntertypeField = true;
		  }
		  catch (Throwable t){
			// Reflection failures are reported only when DEBUG_MID logging is on.
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
			   	BcmBootstrap.exceptionOccurred(CallbackSQLStatement.class, "setRememberedStatement(Statement statement, IRememberedSQLStatement rememberedStatement)", t);
	        	traceLogger.exception(LogLevel.DEBUG_MID, CallbackSQLStatement.class, "setRememberedStatement(Statement statement, IRememberedSQLStatement rememberedStatement)", t);
	        }
		}
	  	}

	  if (!foundIntertypeField) {
		  // must use external map
		  RememberedObjectSet ros = RememberedObjectSet.getRememberedObjectSet(SQLSTATEMENT_SET_NAME);

		  // When the set does not exist the link is stored nowhere, and later lookups for this
		  // statement return null.
		  if (ros != null)
		      ros.rememberThis(statement, rememberedStatement);
		  }
        
    	if (traceEnabled)
    	    	traceLogger.exit(LogLevel.DEBUG_MAX, CallbackSQLStatement.class, 
		    		"setRememberedStatement(Statement statement, IRememberedSQLStatement rememberedStatement)");

        }

    /**
     * Gets an existing RememberedSQLStatement object.
     * 
     * @param statement
     * @return an existing RememberedSQLStatement object.
     */
    protected static IRememberedSQLStatement getRememberedStatement(Statement statement) {
        
	if (traceEnabled) {
		traceLogger.entry(LogLevel.DEBUG_MAX, CallbackSQLStatement.class, 
			"getRememberedStatement(Statement statement)",
			statement);
	    }
	    
	IRememberedSQLStatement returnObject = null;

	boolean foundIntertypeField = false;

	// A result from the accessor is final even when it is null, so neither reflection nor the set
	// is tried afterwards.
	if (statement instanceof IRememberedObjectAccessor){
	   returnObject = (IRememberedSQLStatement)((IRememberedObjectAccessor)statement)._cyn_getRememberedObject();
	   foundIntertypeField = true;
	}
	
	if (gotRememberedFields && !foundIntertypeField){
	    try {
		  returnObject = (IRememberedSQLStatement)getReflectedFieldValue(statement, sqlStatementRememberedObjectFieldName);
		  // A successful reflective read also ends the search, even when the field holds null.
		  // Only a thrown error falls through to the set.
		  foundIntertypeField = true;
	    }
	    catch (Throwable t){
	    	if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
			   	BcmBootstrap.exceptionOccurred(CallbackSQLStatement.class, "getRememberedStatement(Statement statement)", t);
	        	traceLogger.exception(LogLevel.DEBUG_MID, CallbackSQLStatement.class, "getRememberedStatement(Statement statement)", t);
	        }
			}
	    }

	if (!foundIntertypeField) {
		// must use external map
	    RememberedObjectSet ros = RememberedObjectSet.getRememberedObjectSet(SQLSTATEMENT_SET_NAME);

	    if (ros != null)
		returnObject = (IRememberedSQLStatement) ros.locate(statement);
	    }
	        
	if (traceEnabled) {
		traceLogger.exit(LogLevel.DEBUG_MAX, CallbackSQLStatement.class, 
			"getRememberedStatement(Statement statement)",
			returnObject);
	    }
	        
	return returnObject;    
	}

	/**
	 * @param setEnabled
	 */
	public void enable(boolean setEnabled) {
		// Writes the static volatile flag, so the setting applies to all threads and to every
		// entry point, not just to this instance.
		enabled = setEnabled;
	}

	/**
	 * @return the instance
	 */
	public static CallbackSQLStatement getInstance() {
		return instance;
	}

// constructor
public CallbackSQLStatement() 
{
	super();
	try {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "callbackSQLStatement()");

		// The thread context store and the turbo setting are captured once here. Later changes to
		// the manager's turbo setting do not reach this instance.
		mgr = AspectManagerBoot.getInstance();
	    tcs = mgr.getThreadContextStore();
	    turboMode = mgr.turboModeEnabled();

	    // The family name comes from the aspect definition for this class and defaults to "JDBC".
	    // It is the key for registering the aspect and for fetching transaction definitions by
	    // name later.
	    IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(this.getClass().getName());

	    if (info != null) {
	        familyName = info.getFamilyName();
	    }
	    if (familyName == null){
	        familyName = "JDBC";
	    }

	    mgr.registerNewAspect(familyName, this);

	    // Boolean.getBoolean returns true only for a system property whose value is "true",
	    // ignoring case. An absent or different value leaves the feature off.
	    bAssumeDataSourceFromThread =  Boolean.getBoolean(GET_DATA_SOURCE_FROM_THREAD_CACHE_PROPERTY);
	    bLinkageBrokenDatasource    =  Boolean.getBoolean(LINK_DATASOURCE);
	    
	    String[] nullStringArray = new String[0];
	    
	    createStatementTranDef = mgr.createArmTransactionDefinition(familyName, "JDBCcreateStatement", ASPECT_CONSTANT_JDBC_CREATESTATEMENT_TRAN_ID, nullStringArray, nullStringArray, new String[] { "ClassName", "MethodName", "DataSourceName" });
	    // The context-name order here is the order in which the callbacks fill transaction values
	    // 0 to 3. Reordering the names would mislabel those values.
	    executeTranDef = mgr.createArmTransactionDefinition(familyName, "JDBCexecute", ASPECT_CONSTANT_JDBC_EXECUTE_TRAN_ID, nullStringArray, nullStringArray, new String[] { "ClassName", "MethodName", "DataSourceName", "SQLText" });
	    executeQueryTranDef = mgr.createArmTransactionDefinition(familyName, "JDBCexecuteQuery", ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRAN_ID, nullStringArray, nullStringArray, new String[] { "ClassName", "MethodName", "DataSourceName", "SQLText" });
	    executeUpdateTranDef = mgr.createArmTransactionDefinition(familyName, "JDBCexecuteUpdate", ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRAN_ID, nullStringArray, nullStringArray, new String[] { "ClassName", "MethodName", "DataSourceName", "SQLText" });
	    prepareStatmentTranDef = mgr.createArmTransactionDefinition(familyName, "JDBCprepareStatement", ASPECT_CONSTANT_JDBC_PREPARESTATEMENT_TRAN_ID, nullStringArray, nullStringArray, new String[] { "ClassName", "MethodName", "DataSourceName", "SQLText" });

	    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
    		traceLogger.exit(LogLevel.DEBUG_MID, this, "callbackSQLStatement()");
	
	} catch( Throwable t ){
            // A failure part-way through leaves the remaining fields unset. The transaction
            // definitions can still be fetched lazily by name in the callbacks.
            try {
            	BcmBootstrap.exceptionOccurred(this.getClass(), "callbackSQLStatement()", t);
		        if (traceLogger.isLogging(LogLevel.ERROR)){
		        	traceLogger.exception(LogLevel.ERROR, this, "callbackSQLStatement()", t);
		        }
            } catch (Throwable ex) {}
        }
    }
    
	public static boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Maps a transaction id to its definition, fetching a missing one by name under the family. An
	 * id outside the five JDBC ids returns null, so the callers start nothing.
	 */
	private IArmTranDefinition getArmTranDef( int tranId ){
    	
    	if (traceEnabled)
    	    traceLogger.entry(LogLevel.DEBUG_MAX, this, "getArmTranDef(int tranId)", new Integer(tranId));
    		
    	IArmTranDefinition tranDef = null;
    	
    	switch( tranId ){
    	
    	case ASPECT_CONSTANT_JDBC_CREATESTATEMENT_TRAN_ID:
    	 
    		if( createStatementTranDef == null)
    		        createStatementTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCcreateStatement");
    	      
    	      tranDef = createStatementTranDef;
    		
    		break;
    		
    	case ASPECT_CONSTANT_JDBC_EXECUTE_TRAN_ID:
    	 
    	    if( executeTranDef == null )
    	          executeTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCexecute");
    		  
    	    tranDef = executeTranDef;
    		
    		break;
    		
    	case ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRAN_ID:
    	 
    	     
    	    if( executeQueryTranDef == null)
    	        executeQueryTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCexecuteQuery");
    	      
    	    tranDef = executeQueryTranDef;
    		
    		break;
    		
    	case ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRAN_ID:
    	 
    	    if( executeUpdateTranDef == null )
    	          executeUpdateTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCexecuteUpdate");
    	      
    	    tranDef = executeUpdateTranDef;
    		
    		break;
    		
    	case ASPECT_CONSTANT_JDBC_PREPARESTATEMENT_TRAN_ID:
    		 
    	    if( prepareStatmentTranDef == null)
    	         prepareStatmentTranDef = mgr.getArmTransactionDefinition(familyName, "JDBCprepareStatement");
    	      
    	    tranDef = prepareStatmentTranDef;
    		
    		break;
    		
    	}
    	
    	if (traceEnabled)
    	    traceLogger.exit(LogLevel.DEBUG_MAX, this, "getArmTranDef(int tranId)", tranDef);
    	
    	return tranDef;
	}
	
	public void sendStartTurboTransaction(int interestedParties, IPerThreadContext currentThread, short tranId,
            String className, String methodName, String dataSourceName, String sqlText ){
		
		if (traceEnabled)
    	    traceLogger.entry(LogLevel.DEBUG_MAX, this, 
    	    			"sendStartTurboTransaction(IPerThreadContext currentThread, short tranId, String className, String methodName, String dataSourceName, String sqlText)",
    	    			new Object[]{currentThread, new Short(tranId), className, methodName, dataSourceName, sqlText});
		
		// Request type 0x01 marks an edge request, used when the thread has no transaction on its
		// stack (top level -1). Otherwise the request is 0x02, a nested one.
		byte requestType = 0x02; 		

		if (currentThread.getTopTransactionStackLevel() == -1)
			requestType = 0x01;

		// Listeners are notified only when the thread context accepts the turbo transaction for
		// this id and consumer mask.
		if (currentThread.startTurboTransaction(tranId, this, interestedParties)) {
			// The listener array is read into a local once, so the loop works on a single array
			// even if the field is replaced meanwhile.
			ITurboAspectEventListener[] tempTurboListeners = turboListeners;
			if( tempTurboListeners != null &&  tempTurboListeners.length > 0 ){
				int iNumListeners = tempTurboListeners.length;
				for(int i=0; i < iNumListeners; i++){
					// The cast assumes every listener is a JDBC listener, the only kind that
					// isTurboModeSupported accepts.
					ITurboJDBCEventListener nextListener = (ITurboJDBCEventListener)tempTurboListeners[i];
					boolean shouldPass;
					
					// Each listener decides, from the id and its entry in transactionNames,
					// whether it wants edge or nested requests. transactionNames must therefore
					// have an entry at index tranId.
					if (requestType == 0x01)                                // Edge transaction
		                shouldPass = nextListener.edgeRequestsVisible(tranId,transactionNames[tranId]);
					else
						shouldPass = nextListener.nestedRequestsVisible(tranId,transactionNames[tranId]);
					
					if( shouldPass )
						nextListener.jdbcStartEvent(requestType, tranId, currentThread, className, methodName, dataSourceName,sqlText, null, null);
				}				
			}
		}
		
		if (traceEnabled)
    	    traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    			"sendStartTurboTransaction(IPerThreadContext currentThread, short tranId, String className, String methodName, String dataSourceName, String sqlText)");
	}
	
	public void postTurboTransactionComplete(int txnStatus,
            IPerThreadContext currentThread, short turboTranId) {
		
		if (traceEnabled)
	    	    traceLogger.entry(LogLevel.DEBUG_MAX, this, 
	    	    			"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId)",
	    	    			new Object[]{new Integer(txnStatus), currentThread, new Short(turboTranId)});

		try {
		     ITurboAspectEventListener[] tempTurboListeners = turboListeners;
		
		     if( tempTurboListeners != null &&  tempTurboListeners.length > 0 ) {

		          int iNumListeners = tempTurboListeners.length;
		          byte requestType = 0x02;
		          // The end side counts as an edge when the top transaction level equals the
		          // current stack level. This mirrors the -1 test used when the start event was
		          // sent.
		          if (currentThread.getTopTransactionStackLevel() == currentThread.getStackLevel())
		              requestType = 0x01;		
		    		
		          currentThread.getTurboConsumerMask();
		        		  
		          // Listeners are visited last to first, the reverse of the order in which start
		          // events were sent.
		          for(int i= iNumListeners-1 ; i >= 0; i--) {
		              ITurboJDBCEventListener nextListener = (ITurboJDBCEventListener)tempTurboListeners[i];
		              boolean shouldPass;
		            		  
		              if (requestType == 0x01)                        // Edge transaction
		                    shouldPass = nextListener.edgeRequestsVisible(turboTranId,
		                             	AspectBase.transactionNames[turboTranId]);
		              else
		                    shouldPass = nextListener.nestedRequestsVisible(turboTranId,
		                             AspectBase.transactionNames[turboTranId]);
		                
		              if( shouldPass )             	  
		                    nextListener.jdbcEndEvent(requestType, turboTranId, currentThread, (String)currentThread.getContextInfo(3), (String)currentThread.getContextInfo(4), txnStatus, null, null);
		         }	               
		    }
		 } catch( Throwable t ){
		 	// A listener failure is reported but not rethrown, so the caller still pops the marker
		 	// afterwards.
		 	BcmBootstrap.exceptionOccurred(this.getClass(), "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId)", t);
	        if (traceLogger.isLogging(LogLevel.ERROR)){
	        	traceLogger.exception(LogLevel.ERROR, this, "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId)", t);
	        }
		 }
		
		if (traceEnabled)
	    	    traceLogger.exit(LogLevel.DEBUG_MAX, this, 
	    	    			"postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread, short turboTranId)");
	}
	
    /**
     * Turbo support needs turbo mode on and a listener of the JDBC kind. The casts in the start
     * and end loops depend on this.
     */
    public boolean isTurboModeSupported(ITurboAspectEventListener listener ) {
    	
    	boolean bReturn = false; 
    
    	if( turboMode && listener instanceof ITurboJDBCEventListener )
    		bReturn = true;
    
    	return bReturn;
	}
    	
	public void turboTransactionFailed(short turboTranId,
            IPerThreadContext currentThread) {
		
		// Reports the failed turbo transaction with status 2, the same status
		// afterThrowingInstance uses.
		postTurboTransactionComplete(2, currentThread, turboTranId);		
	}
	
	/**
	 * Repairs a missing or fake data source on a statement's remembered connection before an
	 * execute or batch callback reads it. The same rss is returned, and the repair works by
	 * mutating the connection it refers to.
	 */
	protected IRememberedSQLStatement updateRememeberDataSource( Statement statement, IRememberedSQLStatement rss){
		try{
    		
			if (traceEnabled)
	    	   traceLogger.entry(LogLevel.DEBUG_MAX, this,
	    		       "updateRememeberDataSource(Statement statement, IRememberedSQLStatement rss)",
	    		       new Object[]{statement, rss});

	    	IRememberedObject potentialDS = null;
			
			if( statement != null){
			   try {
				   // The candidate comes from the data-source callback's record for the
				   // statement's live connection. A failing getConnection is reported and leaves
				   // no candidate.
				   IRememberedSQLConnection rsc = CallbackDataSource.getRememberedConnection(statement.getConnection());
				   if( rsc != null )
					   potentialDS = rsc.getRememberedDataSource();
				   
				   if( potentialDS != null ){
						// Only a candidate wrapping a real DataSource is kept.
						if( !(potentialDS.getOriginalObject() instanceof DataSource ))
							potentialDS= null;
					}
			   } catch (Exception e){
			       BcmBootstrap.exceptionOccurred(this.getClass(), "updateRememeberDataSource(Statement statement, IRememberedSQLStatement rss)", e);
			       if (traceLogger.isLogging(LogLevel.ERROR)){
			          traceLogger.exception(LogLevel.ERROR, this, "updateRememeberDataSource(Statement statement, IRememberedSQLStatement rss)", e);
			       }
			    }
			 }

			IRememberedObject rds = null;

			if( rss == null ){
				if (potentialDS != null ){
					IRememberedDataSource markedDS = new RememberedDataSource(potentialDS.getOriginalObject(),  potentialDS.getLookupText());
					markedDS.attachObject(LINK_DATASOURCE, new Boolean(true));
				}
			}
			
			if( rss != null){
	               rds = rss.getRememberedDataSource();
	               // Only a statement whose data source is absent or fake is repaired. One that
	               // already has a real data source is left alone.
	               if(rds == null || rds instanceof IRememberedFakeDataSource){
		   			IRememberedSQLConnection rememberedConnection = rss.getRememberedSQLConnection();
	                if( rememberedConnection != null)  {
	                	// A candidate from the live connection takes precedence over the thread
	                	// cache.
	                	if( potentialDS != null ){
	                		 
	                		rememberedConnection.setDataSource(potentialDS);
	                	} else {
	                		// look in the thread cache for a data source marked as linked
	                		search: {
		                		if(tcs.getRememberedObjectCache() != null){
		                			Iterator it = tcs.getRememberedObjectCache().iterator();
			                		while( it.hasNext() ){
			                			IRememberedObject rememberObject = (IRememberedObject)it.next();
			                			if( new Boolean(true).equals(rememberObject.getAttachedObject(LINK_DATASOURCE)) ){
			                				rds = rememberObject;
			                				break search;
			                			}
			                		}
		                		}
		                	}
		                	// With no tagged object found, rds keeps the statement's current
		                	// value, null or fake, and that value is set back on the connection.
		                	rememberedConnection.setDataSource(rds);	                		
	                	}
	               }
			
	            }
		    }
		} catch( Throwable t ){
		   	BcmBootstrap.exceptionOccurred(this.getClass(), "updateRememeberDataSource(Statement statement, IRememberedSQLStatement rss)", t);
			   if (traceLogger.isLogging(LogLevel.ERROR)){
				   traceLogger.exception(LogLevel.ERROR, this, 
						   "updateRememeberDataSource(Statement statement, IRememberedSQLStatement rss)", t);
			   }
		}
		
		if (traceEnabled)
			traceLogger.exit(LogLevel.DEBUG_MAX, this,
	        		"updateRememeberDataSource(Statement statement, IRememberedSQLStatement rss)",
	              	rss);
		{
			  return rss;
		}
		
	}

}
