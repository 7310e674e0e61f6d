/*
 * Keeps a looked-up connection factory object, handed to RememberedObject, with the name it was
 * looked up by. The name is held in one field that the constructor sets and setLookupText
 * overwrites; getLookupText and getConnectionFactoryLookupName both read it, so they always agree.
 * Trace output at DEBUG_MAX depends on a flag read once when the class loads. Loading the class
 * also registers it with BcmBootstrap.
 */
package com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJNDI;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;

/**
 * This class keeps the ConnectionFactory name and Connection Factory
 * handle from lookup. 
 *
 */
public class RememberedJ2CConnectionFactory extends
   RememberedObject {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Acme Widgets" + "\n" +
        "\n" + 
        "5724-L62" + "\n" + 
        "\n" + 
        "(C) Copyright Acme Widgets 2006 All Rights Reserved." + "\n" + "\n" +
        "US Government Users Restricted Rights - Use, duplication or" +
        "\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Widgets." + "\n";

    public static final String ID = "@(#)93 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/aspectj/captureJNDI/RememberedJ2CConnectionFactory.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:00:20";
    public static final String MAINT = "@(#) 151044,165187";

    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.aspectj.captureJNDI.RememberedJ2CConnectionFactory";

    /**
     * Jras Trace Logger
     */
    private static ITraceLogger traceLogger = ProxyLogger
            .getTraceLogger(TRACE_LOGGER);
 
    /**
     *  True if we are running at DEBUG_MAX.
     */
    private static boolean maxTrace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
  

    
    /**
     * connectionFactoryLookupName is the name we used to lookup the
     * J2C connection factory.
     */
    private String connectionFactoryLookupName;
    
    
    /**
     * Constructor for the RememberedJ2CConnectionFactory
     * 
     * @param cf
     *            the connection factory object to remember
     */
    public RememberedJ2CConnectionFactory(Object cf, String connectionFactoryLookupName)
    {
        // Uses the one-argument RememberedObject constructor, unlike RememberedDataSource, which
        // passes an extra true flag.
        super(cf);
        // maxTrace was read when the class loaded, so raising the trace level later does not turn
        // these entry and exit records on.
        if (maxTrace) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,"RememberedJ2CConnectionFactory(Object cf, String connectionFactoryLookupName)", cf, connectionFactoryLookupName );
        }
        // Stored as given; a null name is not rejected.
        this.connectionFactoryLookupName = connectionFactoryLookupName;
        if (maxTrace) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,"RememberedJ2CConnectionFactory(Object cf, String connectionFactoryLookupName)" );
        }	
    }
    
    /**
     * Set the lookup text.
     */
    public void setLookupText(String lookupText)
    {
        // Overwrites the name given to the constructor; getConnectionFactoryLookupName sees the
        // change.
        connectionFactoryLookupName = lookupText;
    }
   
    /**
     * Get the lookup text.
     */
    public String getLookupText()
    {
        return connectionFactoryLookupName;
    }
    
    public String getConnectionFactoryLookupName() {
        // Returns the same value as getLookupText.
        return connectionFactoryLookupName;
    }
    
    static Class registeredClass = null;
    static {
    	if (registeredClass == null) {
    		try {
    			// Looks up its own name; a ClassNotFoundException is rethrown as
    			// NoClassDefFoundError so class initialization fails.
    			registeredClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.aspectj.captureJNDI.RememberedJ2CConnectionFactory");
    		} catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    	}
    	// Registers with BcmBootstrap during class initialization, which completes before any
    	// instance is built.
    	BcmBootstrap.registerProductClass(registeredClass);
    }
}
