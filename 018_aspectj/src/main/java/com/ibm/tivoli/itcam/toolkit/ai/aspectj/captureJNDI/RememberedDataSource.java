/*
 * Keeps a looked-up data source object, handed to RememberedObject, together with the name used
 * for the lookup. One name field backs the constructor, setLookupText, getLookupText and
 * getDataSourceName, so setting the lookup text also changes what getDataSourceName returns.
 * Loading the class registers it with BcmBootstrap.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJNDI;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;

/**
 * Remembers a data source object together with the name it was
 * looked up by.
 */
public class RememberedDataSource extends RememberedObject {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Acme Widgets" + "\n" +
        "\n" + 
        "5724-L62" + "\n" + 
        "\n" + 
        "(C) Copyright Acme Widgets 2006 All Rights Reserved." + "\n" + "\n" +
        "US Government Users Restricted Rights - Use, duplication or" +
        "\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Widgets." + "\n";

    public static final String ID = "@(#)92 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureJNDI/RememberedDataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/19/08 15:53:27";
    public static final String MAINT = "@(#) 151044,165187,185610";

    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.aspectj.captureJNDI.RememberedDataSource";
    
    /**
     * Jras Trace Logger
     */
    private static ITraceLogger traceLogger = ProxyLogger
            .getTraceLogger(TRACE_LOGGER);
    
    /**
     * The lookup name, stored exactly as passed (null included) and read by both getters.
     */
    private String dataSourceName;
    
    /**
     * Constructor for the RememberedDataSource
     * 
     * @param ds
     *            the ds object to remember
     * @param dataSourceName
     *            the name the data source was looked up by
     */
    public RememberedDataSource(Object ds, String dataSourceName)
    {
        super(ds, true);
        // The DEBUG_MID level is checked on every construction rather than cached, so a trace
        // level change takes effect at once; entry and exit are only logged while that level is
        // on.
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
            traceLogger.entry(LogLevel.DEBUG_MID, this, "RememberedDataSource(Object ds, String dataSourceName)", ds, dataSourceName);
        }
        this.dataSourceName = dataSourceName;
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
            traceLogger.exit(LogLevel.DEBUG_MID, this, "RememberedDataSource(Object ds, String dataSourceName)");
        }
    }
    
    /**
     * Set the lookup text.
     */
    public void setLookupText(String lookupText)
    {
        // Replaces the name given to the constructor; getDataSourceName returns the new value
        // afterwards.
        dataSourceName = lookupText;
    }
   
    /**
     * Get the lookup text.
     */
    public String getLookupText()
    {
        return dataSourceName;
    }
    
    public String getDataSourceName() {
        return dataSourceName;
    }    

    static Class registeredClass = null;
    static {
    	if (registeredClass == null) {
    		try {
    			// Resolves this class by its own name; a ClassNotFoundException becomes a
    			// NoClassDefFoundError, which makes class initialization fail instead of leaving
    			// the class unregistered.
    			registeredClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJNDI.RememberedDataSource");
    		} catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    	}
    	// Runs once for each loading of this class, after registeredClass has been set.
    	BcmBootstrap.registerProductClass(registeredClass);
    }
}
