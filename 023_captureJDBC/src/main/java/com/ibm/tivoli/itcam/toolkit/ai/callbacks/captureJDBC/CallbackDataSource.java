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
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObjectAccessor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJDBCEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectSet;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IFakeDataSource;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedFakeDataSource;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedSQLConnection;

import java.sql.Connection;
import java.sql.Driver;

import javax.sql.DataSource;

/**
 * This class is responsible for capture of JDBC connections via callbacks
 * from aspects.
 */


public class CallbackDataSource extends AspectBase implements IAspectConstants, ITurboTransactionGenerator
{
    // Define copyright string constant
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Systems\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Northwind Systems 2004, 2008 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n";

    // Define build identifier
    public static final String ID = "@(#)62 1.4.1.7 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJDBC/CallbackDataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:19";

    // Define Maintenance identifiers
    public static final String MAINT =
        "@(#) 179065,180800,183141,184117,190669,190832,191329, "+
        "192490,197481";

    // Define ITraceLogger
    public static final String TRACE_LOGGER =
                         "CYN.trc.toolkit.ai.callbacks.captureJDBC.CallbackDataSource";
    private static ITraceLogger traceLogger;
    private static boolean traceEnabled;

    ////// Configuration ////////////////////////////////////////////////////

    /**
     * Flag indicating whether this class is enabled or not. Default false,
     * so no transactions are created until this class has been enabled.
     */
    public volatile static boolean enabled = false;

    ////// Utility Fields ////////////////////////////////////////////////////

    /**
     * Reference to the AspectManager
     */
    private IAspectManagerBoot mgr;

    /**
     * Thread context store
     */
    private IThreadContextStore tcs;

    /**
     * Aspect family name
     */
    private String familyName;

    /**
     * Transaction definition we create for getConnection() calls.
     */
    private volatile IArmTranDefinition tranDef;

    private boolean turboMode;

   /**
    * The single instance of this class, created in the static initializer
    * and used by the static callback methods.
    */
   private static CallbackDataSource instance;

    // Specify the RememberedObject Set names that this class needs
    public static final String SQLCONNECTION_SET_NAME = "SQLConnection";

    // Specify the names of fields that the aspects will create.
    private final static String dataSourceRememberedObjectFieldName = "_rememberedObject";
    private final static String connectionRememberedObjectFieldName = "_rememberedObject";

    /**
     * Initialize trace logging and construct the single instance.
     */
    static
    {
        try
        {
           // The callback fires once the real logger is ready. Until then traceEnabled stays
           // false, so all debug tracing is skipped.
           traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
                   new ITraceLoggerInitNotifyRecipient()
           {
               public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)
               {
                    synchronized (CallbackDataSource.class) {
                        traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
                    }
               }
           });

           // The instance is built after registration, so the constructor can use the aspect
           // manager. If this block fails, instance stays null and the static callbacks will
           // throw.
           BcmBootstrap.registerProductClass(CallbackDataSource.class);

           // Force construction of the instance. Our constructor creates
           // instance data that's needed to create tran defns, later.
            instance = new CallbackDataSource();
        }
        catch (Throwable t)
        {
            try {
                BcmBootstrap.exceptionOccurred(CallbackDataSource.class, "static initializer", t);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, CallbackDataSource.class, "static initializer", t);
                }
            } catch (Throwable ignore) {}
        }
    }

    public CallbackDataSource()
    {
        try {
            if (traceEnabled)
            {
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "CallbackDataSource()");
            }

            // Get the reference to the AspectManager...
            mgr = AspectManagerBoot.getInstance();

            // Retrieve the thread context manager
            tcs = mgr.getThreadContextStore();
            // Turbo mode is read once here. Later changes in the manager do not affect this
            // instance.
            turboMode = mgr.turboModeEnabled();

            // Register this family of aspects w/ the aspect manager.
            IAspectManagerBoot.IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(getClass().getName());
            if (info != null)
                familyName = info.getFamilyName();
            // "JDBC" is the fallback family name when no aspect definition gives one.
            if (familyName == null)
                familyName = "JDBC";
            mgr.registerNewAspect(familyName, this);

            // Define the new transaction.
            String names[] = new String[0];
            // The definition has transaction id 5, no identity or caller-linkage tokens, and three
            // context properties, given by index in beforeGetConnectionInstance.
            tranDef = mgr.createArmTransactionDefinition(familyName,
                  "JDBCgetConnection",
                  ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID,
                  names,  // identity tokens
                  names,  // callerlinkage tokens
                  new String[] {"ClassName",
                                "MethodName",
                                "DataSourceName"} );

            if (traceEnabled)
            {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "CallbackDataSource()");
            }
        } catch (Throwable x)
        {
            try {
                BcmBootstrap.exceptionOccurred(getClass(), "CallbackDataSource()", x);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, this,
                            "CallbackDataSource()", x);
                }
            } catch (Throwable ignore) {}
        }

    }

    public static CallbackDataSource getInstance()
    {
        return instance;
    }

    ////// Callback Methods /////////////////////////////////////////////////

    /**
     * Called from a BEFORE advice method.
     *
     * @param consumerMask      Which interested parties to create context
     * @param className         Name of the class calling getConnection; to be reported in trans trace
     * @param methodName        Name of the method; to be reported in trans trace
     * @param currentDataSource The 'this' data source for the getConnection call
     * @param rds               The rememberedObject associated with the currentDataSource, or null
     * @return                  Always true, meaning run the real getConnection
     */
    private boolean beforeGetConnectionInstance(int consumerMask,
                                          String className,
                                          String methodName,
                                          DataSource currentDataSource,
                                          IRememberedObject rds)
    {
        try
        {
            if (traceEnabled)
            {
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforeGetConnectionInstance(int consumerMask, " +
                        "String className, " +
                        "String methodName, " +
                        "DataSource dataSource, IRememberedObject rds)",
                        new Object[] {(new Integer(consumerMask)),
                        className,
                        methodName,
                        currentDataSource,
                        rds});
            }

            // The frame is pushed at level 3 before any other work, so afterGetConnection and
            // afterGetConnectionThrowing can always flush back to level 3 and pop it, even when no
            // transaction is started below.
            IPerThreadContext ptc = tcs.pushReturningCurrentThread(CALLBACK_ID_DATASOURCE);
            // The name stays empty when no remembered object is found, so the transaction is still
            // reported, with a blank data source name.
            String name="";

            // If no remembered object was passed in, look one up for this data source
            if (rds == null)
            {
                rds=getRememberedDataSource(currentDataSource);
            }

            if (rds != null)
            {
                name=rds.getLookupText();
                // Slot 0 carries the remembered data source to afterGetConnectionInstance, which
                // links it to the returned connection.
                ptc.setContextInfo(0, rds);
            }

            // A result of zero means no consumer wants this transaction. The frame stays pushed
            // anyway, so the matching after-callback still pops it.
            int consumerMaskToUse = getInterestedPartiesString(consumerMask, ptc);
            if (consumerMaskToUse != 0 && enabled)
            {
               boolean startTran = true;
               int currentTran = ptc.getLowestTransactionId();
               // Transaction id 5 is the getConnection transaction itself. When it is already the
               // lowest active transaction on this thread, a nested getConnection call (for
               // example one data source delegating to another) starts no second transaction.
               if (currentTran == ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID)
               {
                  startTran = false;

                  if (traceEnabled)
                  {
                       traceLogger.log(LogLevel.DEBUG_MAX, this,
                        "beforeGetConnectionInstance(int consumerMask, " +
                        "String className, " +
                        "String methodName, " +
                        "DataSource dataSource, IRememberedObject rds)",
                        "Class " + className +
                        "  Method " + methodName +
                        " will not create JDBCgetConnection transaction " +
                        "- nested within duplicate transaction");
                  }
               }
               // tranDef is volatile and may still be null if the constructor failed or ran before
               // the definition could be created. It is looked up again here and cached for later
               // calls.
               if (startTran && tranDef == null)
               {
                   // Definition may not have been created yet; look it up
                   tranDef = mgr.getArmTransactionDefinition(familyName, "JDBCgetConnection");
               }
               if (startTran && tranDef != null)
               {
                   // Otherwise begin the transaction
                   if ( turboMode)
                   {  // Turbo Transaction Mode
                      // The data source name is stored in context slot 3 because
                      // postTurboTransactionComplete reads it back from there when it reports the
                      // end event. The two slot numbers must stay in step.
                      ptc.setContextInfo(3,name);
                      sendStartTurboTransaction(consumerMaskToUse, ptc, className, methodName, name);
                   }  // Turbo Transaction Mode
                   else
                   {  // Normal Transaction Mode - No Turbo
                       // Create the transaction
                       IArmTranWrapper tran = tranDef.getTransaction(null);
                       // Context indexes 0, 1 and 2 follow the order of the "ClassName",
                       // "MethodName" and "DataSourceName" properties given to
                       // createArmTransactionDefinition in the constructor.
                       tran.setContextValue(0, className);
                       tran.setContextValue(1, methodName);
                       tran.setContextValue(2, name);
                       ptc.startTransaction(tran, blockedConsumers, consumerMaskToUse);
                   }  // Normal Transaction Mode
               }
            }  // consumerMask
            if (traceEnabled)
            {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "beforeGetConnectionInstance(int consumerMask, " +
                        "String className, " +
                        "String methodName, " +
                        "DataSource dataSource, IRememberedObject rds)",
                        true);
            }
        }  // try block
        catch (Throwable e)
        {
            try {
                BcmBootstrap.exceptionOccurred(getClass(), "beforeGetConnectionInstance(int consumerMask, " +
                        "String className, " +
                        "String methodName, " +
                        "DataSource dataSource, IRememberedObject rds)",e);
                if(traceLogger.isLogging(LogLevel.ERROR))
                {
                   traceLogger.exception(LogLevel.ERROR, this, "beforeGetConnectionInstance(int consumerMask, " +
                        "String className, " +
                        "String methodName, " +
                        "DataSource dataSource, IRememberedObject rds)",e);
                }
            } catch (Throwable x) {}
        } // catch

        // Whatever else happens, return true meaning run the real getConnection
        return true;
    }

    public static boolean beforeGetConnection(int consumerMask,
                                                        String className,
                                                      String methodName,
                                                      DataSource dataSource,
                                                      IRememberedObject rds)
    {
        return instance.beforeGetConnectionInstance(consumerMask,
                                                    className,
                                                    methodName,
                                                    dataSource,
                                                    rds);
    }


    /**
     * Called after getConnection returns.
     * Instruct the destination aspect manager to end the current transaction
     * if it was created by us
     * @param dataSource        The 'this' data source calling getConnection
     * @param conn              The connection returned by getConnection
     */
   public static void afterGetConnection(DataSource dataSource,
                                         Connection conn)
   {
        instance.afterGetConnectionInstance(dataSource,
                                            conn);
   }

   private void afterGetConnectionInstance(DataSource dataSource,
                                         Connection conn)
   {
        try
        {
            if (traceEnabled)
            {
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterGetConnection(DataSource dataSource, " +
                        "Connection connection)",
                        dataSource,
                        conn);
            }

            IRememberedObject rds = null;

            IPerThreadContext ptc = tcs.getContextForCurrentThread();

            // This only proceeds when a level-3 frame pushed by beforeGetConnection is found on
            // this thread. Without one there is nothing to end or pop.
            if (ptc.flushRequestsOnStackTo(CALLBACK_ID_DATASOURCE))
            {

                try
                {
                     // The cast is guarded separately so that a bad slot value is logged but the
                     // turbo end event and the pop below still happen.
                     rds = (IRememberedObject) ptc.getContextInfo(0);
                }
                catch (Throwable e)
                {
                    BcmBootstrap.exceptionOccurred(
                            getClass(),
                            "afterGetConnection(DataSource dataSource, " +
                            "Connection connection)", e);
                    if (traceLogger.isLogging(LogLevel.ERROR))
                    {
                        traceLogger.exception(LogLevel.ERROR, this,
                                "afterGetConnection(DataSource dataSource, " +
                                "Connection connection)",
                                e);
                    }
                }

                short turboTranStatus = ptc.getTurboTransactionId();
                // An end event is only posted when turbo mode is on and a turbo transaction was
                // actually started, which is shown by an id greater than 0. This avoids an end
                // event with no matching start.
                if ( turboMode && turboTranStatus > 0)
                {  // Turbo Transaction Mode
                   postTurboTransactionComplete(0, ptc);
                }  // Turbo Transaction Mode
                // The frame is popped before the connection is linked, so any failure while
                // linking cannot leave the frame on the stack.
                ptc.pop(true);

                // if we have found the rememberedObject then associate
                // it with the connection
                if (rds != null && conn != null)
                {
                    IRememberedSQLConnection rsc =
                        (IRememberedSQLConnection)getRememberedConnection(conn);
                    // If we don't have an RSC for this connection then create one
                    if (rsc == null)
                    {
                        setRememberedConnection(conn,
                                new RememberedSQLConnection(conn, rds));
                    }
                    else
                    {
                        // Mark it as not being fake
                        rsc.setDataSource(rds);
                        rsc.setFakeDataSource(null);
                    }
                }  // rds != null && conn != null
            }

            if (traceEnabled)
            {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "afterGetConnection(DataSource dataSource, " +
                        "Connection connection)");
            }
        }
        catch (Throwable e)
        {
            try {
                BcmBootstrap.exceptionOccurred(getClass(), "afterGetConnection(DataSource dataSource, " +
                "Connection connection)", e);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, this,
                            "afterGetConnection(DataSource dataSource, " +
                            "Connection connection)",
                            e);
                }
            } catch (Throwable x) {}
        }
    }

    /**
     * Called when getConnection throws.
     * Instruct the destination aspect manager to end the transaction and pass
     * along the given Throwable, which will cause the transaction to be marked
     * as failed
     * @param t the Throwable thrown by getConnection
     */
    public static void afterGetConnectionThrowing(Throwable t)
    {
        instance.afterGetConnectionThrowingInstance(t);
    }

    private void afterGetConnectionThrowingInstance(Throwable t)
    {
        try {
            if (traceEnabled)
            {
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterGetConnectionThrowingInstance(Throwable t)", t);
            }

            IPerThreadContext ptc = tcs.getContextForCurrentThread();

            // Status 2 marks the turbo transaction as failed, and pop(false) ends the frame as
            // unsuccessful after the exception has been recorded.
            if (ptc.flushRequestsOnStackTo(CALLBACK_ID_DATASOURCE))
            {
                // The exception is attached before the pop so that the ending transaction is
                // marked as failed.
                ptc.setException(t);

                short turboTranStatus = ptc.getTurboTransactionId();
                if ( turboMode && turboTranStatus > 0)
                {   // Turbo Transaction Mode
                    postTurboTransactionComplete(2, ptc);
                }   // Turbo Transaction Mode
                ptc.pop(false);
            }

            if (traceEnabled)
            {
                traceLogger.exit(
                LogLevel.DEBUG_MAX, this, "afterGetConnectionThrowingInstance(Throwable t)");
            }
        } catch (Throwable t2) {
            try {
                BcmBootstrap.exceptionOccurred(getClass(), "afterGetConnectionThrowingInstance(Throwable t)", t2);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, this, "afterGetConnectionThrowingInstance(Throwable t)", t2);
                }
            } catch (Throwable ignore) {}
        }
    }

    /**
     * Called from an aspect that's capturing a connection in case where there's
     * only a driver available.
     *
     * @param driver    Driver object used to create the connection
     * @param url       String containing the URL
     * @param conn      The newly created connection
     */
    public static void afterCaptureConnFromDriverPC(
            Driver driver,
            String url,
            Connection  conn)
    {
        instance.afterCaptureConnFromDriverPCInstance(
                driver,
                url,
                conn);
    }

    private void afterCaptureConnFromDriverPCInstance(
            Driver driver,
            String url,
            Connection  conn)
    {
        try
        {
            if (traceEnabled)
            {
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterCaptureConnFromDriverPCInstance(Driver driver, " +
                        "String url, Connection conn)",
                        new Object[] {driver,url,conn});
            }


            // Create a new Fake Data Source
            IFakeDataSource fds = new FakeDataSource(url,driver);

            // Create a new remembered object
            IRememberedFakeDataSource rfds = new RememberedFakeDataSource(fds,url);
            // Now store this object for later retrieval
            RememberedObjectSet ros =
                RememberedObjectSet.getRememberedObjectSet("RememberedDataSource");

            if (ros != null)
            {
                // If the "RememberedDataSource" set is missing, the connection is left without any
                // association and nothing else is recorded.
                ros.rememberThis(fds, (IRememberedObject)rfds);

                // Remember the rfds for the connection as well
                ros = RememberedObjectSet.getRememberedObjectSet(SQLCONNECTION_SET_NAME);

                if (ros != null)
                {
                    IRememberedSQLConnection rsc =
                        getRememberedConnection(conn);

                    // An existing record for the connection is updated in place rather than
                    // replaced, so its other state is kept.
                    if (rsc != null)
                    {
                        rsc.setDataSource((IRememberedObject)rfds);
                        rsc.setFakeDataSource(fds);
                    }
                    else
                    {
                        rsc=new RememberedSQLConnection(conn,(IRememberedObject)rfds,fds);
                        setRememberedConnection(conn, rsc);
                    }
                }
            }


            if (traceEnabled)
            {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "afterCaptureConnFromDriverPCInstance(Driver driver, " +
                        "String url, Connection conn)");
            }
        }
        catch (Throwable ex)
        {
            try {
                BcmBootstrap.exceptionOccurred(getClass(), "afterCaptureConnFromDriverPCInstance(Driver driver, " +
                                  "String url, Connection conn)", ex);
                if (traceLogger.isLogging(LogLevel.ERROR))
                {
                    traceLogger.exception(LogLevel.ERROR, this,
                            "afterCaptureConnFromDriverPCInstance(Driver driver, " +
                            "String url, Connection conn)", ex);
                }
            } catch (Throwable ignore) {}
        }
    }


    ////// Setting state ////////////////////////////////////////////////////

    /**
     * Enable or disable creation of getConnection transactions by this class.
     */

    public void enable(boolean setEnabled)
    {
        // This is an instance method but sets the static flag, so it affects all callers. The flag
        // is read on every beforeGetConnection.
        enabled = setEnabled;
    }

    ////// Access info to pass to remote JVM ///////////////////////////////////////////

    // Utility routine for associating a remembered object with a data source
    public static void setRememberedDataSource(Object dataSourceObject, IRememberedObject rememberedDataSource)
    {
        if (traceEnabled)
        {
            traceLogger.entry(LogLevel.DEBUG_MAX, CallbackDataSource.class,
                    "setRememberedDataSource(DataSource dataSource, IRememberedObject rememberedDataSource)",
                    dataSourceObject, rememberedDataSource);
        }
        boolean foundIntertypeField = false;
        // The lookup order is fixed: first the accessor interface added by the aspects, then the
        // reflected "_rememberedObject" field, and only when neither applies, the shared
        // RememberedObjectSet. The get methods must use the same order as the set methods, or a
        // value stored one way will not be found the other way.
        if (dataSourceObject instanceof IRememberedObjectAccessor) {
            ((IRememberedObjectAccessor) dataSourceObject)._cyn_setRememberedObject(rememberedDataSource);
            foundIntertypeField = true;
        }
        if (gotRememberedFields && !foundIntertypeField)  {
            try {
                setReflectedFieldValue(dataSourceObject,
                                       dataSourceRememberedObjectFieldName,
                                       rememberedDataSource);
                foundIntertypeField = true;
            }
            catch (Throwable t) {
                // A failed reflective access is only reported when tracing is on. Otherwise it
                // silently falls through to the set-based store.
                if (traceEnabled) {
                    BcmBootstrap.exceptionOccurred(CallbackDataSource.class, "setRememberedDataSource(DataSource dataSource, IRememberedObject rememberedDataSource)", t);
                    traceLogger.exception(LogLevel.DEBUG_MAX,  CallbackDataSource.class,"setRememberedDataSource(DataSource dataSource, IRememberedObject rememberedDataSource)",t);
                }
            }
        }

        if (! foundIntertypeField)
        {
            RememberedObjectSet ros =
            RememberedObjectSet.getRememberedObjectSet("RememberedDataSource");

            if (ros != null)
                ros.rememberThis(dataSourceObject, rememberedDataSource);
        }

        if (traceEnabled)
        {
            traceLogger.exit(LogLevel.DEBUG_MAX, CallbackDataSource.class,
                    "setRememberedDataSource(DataSource dataSource, IRememberedObject rememberedDataSource)");
        }
   }

   public static IRememberedObject getRememberedDataSource(Object dataSourceObject)
   {
       if (traceEnabled)
        {
            traceLogger.entry(LogLevel.DEBUG_MAX, CallbackDataSource.class,
                    "getRememberedDataSource(DataSource dataSource)",dataSourceObject);
        }
        boolean foundIntertypeField = false;
        IRememberedObject returnObject = null;
        // When the accessor path applies, a null result is returned as it is and the set is not
        // consulted.
        if (dataSourceObject instanceof IRememberedObjectAccessor) {
            returnObject = ((IRememberedObjectAccessor) dataSourceObject)._cyn_getRememberedObject();
            foundIntertypeField = true;
        }
        if (gotRememberedFields && !foundIntertypeField)  {
            try {
                returnObject = (IRememberedObject)getReflectedFieldValue(dataSourceObject,
                                                                         dataSourceRememberedObjectFieldName);
                foundIntertypeField = true;
            }
            catch (Throwable t) {
                if (traceEnabled) {
                    BcmBootstrap.exceptionOccurred(CallbackDataSource.class, "getRememberedDataSource(DataSource dataSource)", t);
                    traceLogger.exception(LogLevel.DEBUG_MAX,  CallbackDataSource.class,"getRememberedDataSource(DataSource dataSource)",t);
                }
            }
        }

        if (! foundIntertypeField)
        {

            RememberedObjectSet ros =
            RememberedObjectSet.getRememberedObjectSet("RememberedDataSource");

            if (ros != null)
                returnObject= ros.locate(dataSourceObject);
        }


        if (traceEnabled)
        {
            traceLogger.exit(LogLevel.DEBUG_MAX, CallbackDataSource.class,
                    "getRememberedDataSource(DataSource dataSource)",returnObject);
        }
        return returnObject;
   }

    // Utility routine for associating an IRememberedSQLConnection with a connection
    public static void setRememberedConnection(Object connectionObject, IRememberedSQLConnection rememberedConnection)
    {
        if (traceEnabled)
        {
            traceLogger.entry(LogLevel.DEBUG_MAX, CallbackDataSource.class,
                    "setRememberedConnection(Object connection, IRememberedSQLConnection rememberedConnection)",
                    connectionObject, rememberedConnection);
        }
        boolean foundIntertypeField = false;
        // Only real Connection objects use the field paths. Any other object always goes to the
        // SQLConnection set.
        if (connectionObject instanceof Connection &&
            connectionObject instanceof IRememberedObjectAccessor) {
            ((IRememberedObjectAccessor) connectionObject)._cyn_setRememberedObject(rememberedConnection);
            foundIntertypeField = true;
        }

        if (connectionObject instanceof Connection && gotRememberedFields && !foundIntertypeField)  {
            try {
                setReflectedFieldValue(connectionObject,
                                       connectionRememberedObjectFieldName,
                                       rememberedConnection);
                foundIntertypeField = true;
            }
            catch (Throwable t) {
                if (traceEnabled) {
                    BcmBootstrap.exceptionOccurred(CallbackDataSource.class, "setRememberedConnection(Object connection, IRememberedSQLConnection rememberedConnection)", t);
                    traceLogger.exception(LogLevel.DEBUG_MAX,  CallbackDataSource.class,"setRememberedConnection(Object connection, IRememberedSQLConnection rememberedConnection)",t);
                }
            }
        }

        if (! foundIntertypeField)
        {

           RememberedObjectSet ros =
             RememberedObjectSet.getRememberedObjectSet(SQLCONNECTION_SET_NAME);

           if (ros != null)
           {
                ros.rememberThis(connectionObject, rememberedConnection);
           }
        }

        if (traceEnabled)
        {
            traceLogger.exit(LogLevel.DEBUG_MAX, CallbackDataSource.class,
                    "setRememberedConnection(Object connection, IRememberedSQLConnection rememberedConnection)");
        }
   }


    public static IRememberedSQLConnection getRememberedConnection(Object connectionObject)
    {
       if (traceEnabled)
       {
          traceLogger.entry(LogLevel.DEBUG_MAX, CallbackDataSource.class,
                  "getRememberedConnection(Object connection)",connectionObject);
       }
       boolean foundIntertypeField = false;
       IRememberedSQLConnection returnObject = null;

       if (connectionObject instanceof Connection &&
           connectionObject instanceof IRememberedObjectAccessor) {
           returnObject =
               (IRememberedSQLConnection)((IRememberedObjectAccessor) connectionObject)._cyn_getRememberedObject();
           foundIntertypeField = true;
       }

      if (connectionObject instanceof Connection && gotRememberedFields && !foundIntertypeField)  {
          try {
              returnObject = (IRememberedSQLConnection)getReflectedFieldValue(connectionObject,
                                                                              connectionRememberedObjectFieldName);
              foundIntertypeField = true;
          }
          catch (Throwable t) {
              if (traceEnabled) {
                  BcmBootstrap.exceptionOccurred(CallbackDataSource.class, "getRememberedConnection(Object connection)", t);
                  traceLogger.exception(LogLevel.DEBUG_MAX,  CallbackDataSource.class,"getRememberedConnection(Object connection)",t);
              }
          }
      }

      if (! foundIntertypeField) {

          RememberedObjectSet ros =
          RememberedObjectSet.getRememberedObjectSet(SQLCONNECTION_SET_NAME);

          if (ros != null)
          {
               returnObject = (IRememberedSQLConnection)ros.locate(connectionObject);
          }
      }


      if (traceEnabled)
      {
          traceLogger.exit(LogLevel.DEBUG_MAX, CallbackDataSource.class,
                  "getRememberedConnection(Object connection)",returnObject);
      }
      return returnObject;
   }


    /**
     * Required to implement ITurboTransactionGenerator
     * Check whether or not this generator supports turbo transaction reporting to
     * the consumer.
     */
    public boolean isTurboModeSupported(ITurboAspectEventListener listener)
    {
        boolean bReturn = false;
        // Turbo events are only offered to JDBC-specific listeners, and only when turbo mode was
        // on when this instance was built.
        if ( turboMode && (listener instanceof ITurboJDBCEventListener))
        { // Turbo check
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * Create a new TurboTransaction with the given context.
     *
     *
     * @param consumerMaskToUse
     * @param  ptc The current threads context
     * @param className The name of the class to be reported in the transaction
     * @param methodName The name of the method to be reported in the transaction
     * @param dSName String name of data source
     */
    public void sendStartTurboTransaction(
            int consumerMaskToUse,
            IPerThreadContext ptc,
            String className,
            String methodName,
            String dSName)
    {  // Start Check
        if (traceEnabled)
        { // Trace
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                     "sendStartTurboTransaction" +
                     "(IPerThreadContext currentThread," +
                     " JoinPoint.StaticPart joinPointStaticPart," +
                     " String dataSourceName)",
                     new Object[] {(new Integer(consumerMaskToUse)), ptc,className,methodName, dSName});
        } // Trace

        // 2 = nested request, 1 = edge request
        byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
        // A stack level of -1 means no enclosing transaction, so this getConnection is reported as
        // an edge request (1). Otherwise it is nested (2).
        if (ptc.getTopTransactionStackLevel() == -1)
        {
            requestType = ITurboAspectEventListener.EDGE_REQUEST;
        }

        // Listeners are only notified if the thread context accepted the turbo transaction with id
        // 5.
        if (ptc.startTurboTransaction(ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID, this, consumerMaskToUse ))
        { // Turbo Check
           // The listener array is copied to a local variable so the loop sees one stable array
           // even if the field is replaced while it runs.
           ITurboAspectEventListener[] tempTurboListeners = turboListeners;

           if (tempTurboListeners != null && tempTurboListeners.length > 0)
           { // If we have listeners
              int iNumListeners = tempTurboListeners.length;
              for (int i=0; i<iNumListeners; i++)
              { // Loop thru all the active listeners
                  // The cast assumes that every registered listener is an ITurboJDBCEventListener,
                  // as isTurboModeSupported only accepts those.
                  ITurboJDBCEventListener nextListener = (ITurboJDBCEventListener)tempTurboListeners[i];

                  // If the listener is interested in this turbo event
                  boolean shouldPass = false;
                  if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
                  {
                      shouldPass = nextListener.edgeRequestsVisible(
                              ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID, "JDBCgetConnection");
                  }
                  else
                  {
                      shouldPass = nextListener.nestedRequestsVisible(
                              ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID, "JDBCgetConnection");
                  }

                  if (shouldPass)
                  {
                      nextListener.jdbcStartEvent(requestType,
                                                   ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID,
                                                   ptc,
                                                   className,
                                                   methodName,
                                                   dSName,
                                                   null      /* No REUSE*/,
                                                   null      /* No HashMap*/,
                                                   null);    /* No DataSource Info*/
                  }  // Should pass turbo event
              }  // Loop thru all the active listeners
           } // If we have listeners

        } // Turbo Check


        if (traceEnabled)
        { // Trace
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                     "sendStartTurboTransaction" +
                     "(IPerThreadContext currentThread," +
                     " JoinPoint.StaticPart joinPointStaticPart," +
                     " String dataSourceName)");
        } // Trace
    } // End Check

    /**
     * Required to implement ITurboTransactionGenerator
     * Post turbo transaction complete to consumer.
     *
     * @param status The txn status
     * @param  ptc The current threads context
     */
    public void postTurboTransactionComplete(int status, IPerThreadContext ptc)
    {   // Start Check
       if (traceEnabled)
       {
           traceLogger.entry(LogLevel.DEBUG_MAX, this,
                   "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread)", new Integer(status), ptc);
       } // Trace
       try
       {
           ITurboAspectEventListener[] tempTurboListeners = turboListeners;

          if (tempTurboListeners != null && tempTurboListeners.length > 0)
          { // If we have listeners
             int iNumListeners = tempTurboListeners.length;

             // Edge request (1) if this transaction is at the top of the stack,
             // otherwise nested request (2)
             byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
             // Here edge and nested are decided by comparing the top transaction level with the
             // current stack level, because the transaction is still on the stack at this point,
             // not by checking for -1 as at the start.
             if (ptc.getTopTransactionStackLevel() == ptc.getStackLevel())
             {
                 requestType = ITurboAspectEventListener.EDGE_REQUEST;
             }

             ptc.getTurboConsumerMask();
             // Loop backwards so that response events are passed in the opposite order
             // of the request events
             for (int i=iNumListeners-1; i >= 0; i--)
             { // Loop thru all the active listeners in the reverse order
                 ITurboJDBCEventListener nextListener = (ITurboJDBCEventListener)tempTurboListeners[i];

                 // If the listener is interested in this turbo event
                 boolean shouldPass = false;
                 if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
                 {
                     shouldPass = nextListener.edgeRequestsVisible(ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID, "JDBCgetConnection");
                 }
                 else
                 {
                     shouldPass = nextListener.nestedRequestsVisible(ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID, "JDBCgetConnection");
                 }

                 if (shouldPass)
                 {
                     nextListener.jdbcEndEvent(requestType,
                                                ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID,
                                                ptc,
                                                (String)ptc.getContextInfo(3),  // datasource name
                                                null,      /* No REUSE*/
                                                status,
                                                null,      /* No HashMap*/
                                                null);
                 }  // Should pass turbo event
             } // Loop thru all the active listeners in rev order
          } // If we have listeners
        } // Start Check
        catch (Throwable t)
        {
            BcmBootstrap.exceptionOccurred(getClass(), "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread)", t);
            if (traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger.exception(LogLevel.ERROR, this,
                        "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread)",
                        t);
            }
        } // Start Check

        if (traceEnabled)
        {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "postTurboTransactionComplete(int txnStatus, IPerThreadContext currentThread)");
        } // Trace


    }  // End Check



    /**
     * Required to implement ITurboTransactionGenerator
     * Notify the generator that the turbo transaction failed.
     *
     * @param tranId The turbo transaction id
     * @param  ptc The current threads context
     */
    public void turboTransactionFailed(short tranId,
                                       IPerThreadContext ptc)
    {  // Start Check
        // A failure is reported as status 2, the same status afterGetConnectionThrowing uses.
        postTurboTransactionComplete(2, ptc);
    }  // End Check

    public static boolean isEnabled()
    {
        return enabled;
    }
}
