/*
 * Pairs a captured data source object with the name it is known by, keeping that name as one
 * string that serves both as lookup text and as data source name. The constructor and the cloning
 * method trace entry and exit at mid debug level only after checking that level is enabled.
 * Loading the class registers it with the bootstrap.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJNDI;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedDataSource;

public class RememberedDataSource extends RememberedObject implements IRememberedDataSource {
	private String dataSourceName;

	public RememberedDataSource(Object ds, String dataSourceName) {
	  super(ds, true);
	  if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
		  traceLogger.entry(LogLevel.DEBUG_MID, this, "RememberedDataSource(Object ds, String dataSourceName)", ds, dataSourceName);
	  }
	  
	  this.dataSourceName = dataSourceName;
	  
	  if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
		  traceLogger.exit(LogLevel.DEBUG_MID, this, "RememberedDataSource(Object ds, String dataSourceName)");
	  }
	}

	/**
	 * Lookup text and data source name share one field, so setting the lookup text also changes
	 * what getDataSourceName returns.
	 */
	public void setLookupText(String lookupText) {
		this.dataSourceName = lookupText;
	}

	public String getLookupText() {
		return dataSourceName;
	}
	
	public String getDataSourceName() {
		return dataSourceName;
	}

	public IRememberedDataSource createClonedRememberedDataSourceFor(Object ds) {
	  if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
		  traceLogger.entry(LogLevel.DEBUG_MID, this, "createClonedRememberedDataSourceFor(Object ds)", ds);
	  }
		
	  // The copy wraps the given object but carries over the current name into its own field, so a
	  // later setLookupText on either instance does not affect the other.
	  IRememberedDataSource returnObject = new RememberedDataSource(ds, dataSourceName);
	  
	  if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
		  traceLogger.exit(LogLevel.DEBUG_MID, this, "createClonedRememberedDataSourceFor(Object ds)", returnObject);
	  }

	  return returnObject;
	}

  // Copyright and versioning constants
  public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n" +
      "\n" +
      "5724-L62\n" +
      "\n" +
      "(C) Copyright Example Corp. 2004, 2008 All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
  public static final String ID =
          "@(#)74 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJNDI/RememberedDataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/3/08 19:04:28";
  public static final String MAINT =
          "@(#) 179065,183141,185610,192360";
  
  // The trace logger
  public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJNDI.RememberedDataSource";
  /**
   * Created during static initialization ahead of the static block, so it is ready by the time any
   * constructor traces.
   */
  private static ITraceLogger traceLogger =
      ProxyLogger.getTraceLogger(TRACE_LOGGER);
  
  static Class ownClass;

  /* 
   * Register this class with the bootstrap as a product class.
   */
  static {
	  // Resolves the class by its fully qualified name; a ClassNotFoundException becomes a
	  // NoClassDefFoundError, which makes class initialization fail.
	  if (ownClass==null)
	  	  try { ownClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJNDI.RememberedDataSource"); }
	  	  catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	  // Runs once, when the class is initialized, before any instance can be built.
	  BcmBootstrap.registerProductClass(ownClass);
  }

}
