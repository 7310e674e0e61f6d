/*
 * Pairs a captured J2C connection factory object with its lookup name, one string reachable
 * through both the lookup text and the connection factory lookup name accessors. Instead of asking
 * the trace logger on each construction, the constructor reads a static flag that the logger's
 * initialization callback sets to whether maximum debug tracing is on. Loading the class also
 * registers it with the bootstrap.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJNDI;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJ2CConnectionFactory;

public class RememberedJ2CConnectionFactory extends RememberedObject implements IRememberedJ2CConnectionFactory {
	private String connectionFactoryLookupName;

	public RememberedJ2CConnectionFactory(Object cf, String connectionFactoryLookupName) {
	  // Unlike the data source variant, this calls the one-argument parent constructor, and the
	  // class offers no cloning method.
	  super(cf);
	  if (maxTrace) {
		  traceLogger.entry(LogLevel.DEBUG_MAX, this, "RememberedJ2CConnectionFactory(Object cf, String connectionFactoryLookupName)", cf, connectionFactoryLookupName);
	  }
	  
	  this.connectionFactoryLookupName = connectionFactoryLookupName;
	  
	  if (maxTrace) {
		  traceLogger.exit(LogLevel.DEBUG_MAX, this, "RememberedJ2CConnectionFactory(Object cf, String connectionFactoryLookupName)");
	  }
	}

	/**
	 * Replaces the only stored name, so getConnectionFactoryLookupName returns the new text as
	 * well.
	 */
	public void setLookupText(String lookupText) {
		this.connectionFactoryLookupName = lookupText;
	}
	
	public String getLookupText() {
		return connectionFactoryLookupName;
	}

	public String getConnectionFactoryLookupName() {
		return connectionFactoryLookupName;
	}

  // Copyright and versioning constants
  public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n" +
      "\n" +
      "5724-L62\n" +
      "\n" +
      "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
  public static final String ID =
          "@(#)75 1.2.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJNDI/RememberedJ2CConnectionFactory.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/19/08 18:21:32";
  public static final String MAINT =
          "@(#) 179065,183141,190669,190832";
  
  // Cached max-trace flag, refreshed when the trace logger is initialized
  private static boolean maxTrace = false;

  // The trace logger
  public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJNDI.RememberedJ2CConnectionFactory";
  /**
   * Declared after maxTrace so that, if the callback runs while this logger is being obtained, the
   * false initializer has already been applied and cannot overwrite the flag the callback set.
   */
  private static ITraceLogger traceLogger =
      ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
    		public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
		    	  // The callback may run before the static block below has set ownClass, so it
		    	  // resolves the class itself; the static block then finds it non-null and skips
		    	  // the lookup.
		    	  if (ownClass==null)
		    	  	  try { ownClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJNDI.RememberedJ2CConnectionFactory"); }
		    	  	  catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		    	    // Writes the flag while holding the lock on this class's Class object.
		    	    synchronized(ownClass) {
		    	        maxTrace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
		    	    }
    		}
        });

  static Class ownClass;

  /* 
   * Register this class with the bootstrap as a product class.
   */
  static {
	  if (ownClass==null)
	  	  try { ownClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJNDI.RememberedJ2CConnectionFactory"); }
	  	  catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	  BcmBootstrap.registerProductClass(ownClass);
  }

}
