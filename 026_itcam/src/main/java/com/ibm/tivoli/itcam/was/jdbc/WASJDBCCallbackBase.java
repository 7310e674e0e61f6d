package com.ibm.tivoli.itcam.was.jdbc;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedDataSource;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedSQLConnection;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC.CallbackDataSource;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC.CallbackSQLStatement;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC.RememberedSQLConnection;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJNDI.RememberedDataSource;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * 
 * Base class for aspects that remember JDBC data sources and connections (WASJDBC)
 *
 */
public abstract class WASJDBCCallbackBase extends AspectBase
   implements IAspectConstants
  {

      /**
       * Copyright notice
       */
      public static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor\n" +
        "\n" +
        "5724-L62\n" +
        "\n" +
        "(C) Copyright Sample Vendor Ltd. 2004, 2006 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\n";

      /**
       * ID Constant
       */
      public final static String ID =
        "@(#)93 1.2.1.2 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/was/jdbc/WASJDBCCallbackBase.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 12/3/08 12:50:44";

      /**
       * Maintenance Flags
       */
      public final static String MAINT = "@(#) 180537,183141,192490, 192490.1";

      public static final String TRACE_LOGGER = "CYN.trc.was.jdbc.WASJDBCCallbackBase";
      private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

      /**
       * Read once when the class loads, so raising the trace level to DEBUG_MAX later will not
       * turn on entry and exit tracing in the remember methods.
       */
      private static boolean traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);

      /**
       * Reference to the AspectManager
       */
      protected IAspectManagerBoot mgr;

      /**
       * The thread context store
       */
      protected IThreadContextStore tcs;

      /**
       * The name of the DC aspect
       */
      protected String familyName;

      /**
       * Used to create IRememberedDataSource objects
       */
      protected CallbackDataSource captureDataSourceCallback;

      /**
       * Used to create IRememberedSQLStatement objects
       */
      protected CallbackSQLStatement captureSQLStatementCallback;

      /**
       * True if turbo mode is enabled
       */
      protected boolean turboMode;

      /**
       * Ctor.
       */
      public WASJDBCCallbackBase()
       {
         super();

         String METHOD = "WASJDBCCallbackBase()";
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
           traceLogger.entry(LogLevel.DEBUG_MID, this, METHOD);

         // The manager must be obtained before the thread context store, turbo flag and family
         // lookup, all of which come from it.
         mgr = AspectManagerBoot.getInstance();
         tcs = mgr.getThreadContextStore();
         turboMode = mgr.turboModeEnabled();
         
         // See if this class comes from the AspectDatabase. If it does,
         // then use the family name specified in that definition.
         IAspectManagerBoot.IAspectFamilyInfo family = 
         mgr.getAspectDefinitionForClass(this.getClass().getName());
         // A class defined in the aspect database takes its family name from that definition; the
         // definition may also give a null name, handled next.
         if (family != null)
           this.familyName = family.getFamilyName();
         
         // Falls back to "JDBC" so registration never runs with a null family name.
         if (this.familyName == null)
           this.familyName = "JDBC"; // default name

         // Registration happens during construction, so the manager holds this object before the
         // callback fields below are assigned.
         mgr.registerNewAspect(this.familyName,this);

         // Both callbacks are shared instances obtained through getInstance rather than created
         // per aspect.
         captureDataSourceCallback = CallbackDataSource.getInstance();
         captureSQLStatementCallback = CallbackSQLStatement.getInstance();
         
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
           traceLogger.exit(LogLevel.DEBUG_MID, this, METHOD);
       } // end ctor.


    /**
    * Creates an IRememberedDataSource object for the specified object,
    * if it is not already remembered.
    *
    * @param dataSource the data source object
    * @param dataSourceName the name under which the data source was looked up
    * @return IRememberedDataSource object, or null if none could be found
    */
   protected IRememberedDataSource rememberDataSource(Object dataSource, String dataSourceName) {
      String METHOD = "rememberDataSource(Object dataSource, String dataSourceName)";
      if (traceEnabled)
        traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, dataSource, dataSourceName);
      IRememberedDataSource rds = null;

     // Only the three JDBC data source interfaces are remembered; any other object, including
     // null, skips the lookup and the method returns null.
     if( dataSource instanceof DataSource || 
         dataSource instanceof XADataSource || 
         dataSource instanceof ConnectionPoolDataSource) {
      try
       {
         // Looks up an existing remembered wrapper first so a data source seen again keeps one
         // wrapper instead of getting a second.
         rds = (IRememberedDataSource)CallbackDataSource.getRememberedDataSource(dataSource);
         if (rds == null) {
            rds = new RememberedDataSource(dataSource, dataSourceName);
            CallbackDataSource.setRememberedDataSource(dataSource, rds);
         }
         else {
            // A data source already remembered keeps its wrapper but takes the latest lookup name,
            // so a data source looked up under several names reports the most recent one.
            rds.setLookupText(dataSourceName);
         }
       }
      catch (Throwable e)
       {
         if (traceLogger.isLogging(LogLevel.ERROR)) 
           traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
       }      
     }
     if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, rds);
     return rds;
   }

    /**
    * Creates an IRememberedSQLConnection object for the specified object,
    * if it is not already remembered.
    *
    * @param rds the IRememberedDataSource object corresponding to the data source
    *                       from which this connection was obtained
    * @param conn the connection object
    * @return IRememberedSQLConnection object, or null if none could be found
    */
   protected IRememberedSQLConnection rememberSQLConnection(IRememberedDataSource rds, Object conn) {
      String METHOD = "rememberSQLConnection(IRememberedDataSource rds, Object conn)";
      if (traceEnabled)
        traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, rds, conn);
      IRememberedSQLConnection rsc = null;

      try
       {
         // Reuses the connection's existing wrapper when there is one; in that case the rds passed
         // in is ignored, so a connection stays tied to the data source it was first recorded
         // with.
         rsc = CallbackDataSource.getRememberedConnection(conn);
         if (rsc == null) {
           rsc = new RememberedSQLConnection(conn, rds);
           CallbackDataSource.setRememberedConnection(conn,rsc);
         }
       }
      catch (Throwable e)
       {
         if (traceLogger.isLogging(LogLevel.ERROR)) 
           traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
       }
     if (traceEnabled)
        traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, rsc);
     return rsc;
   }


   } // end of class WASJDBCCallbackBase
